package com.galroro;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.gqzb.cr.R;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.VAL;
import com.rendara.views.LogDetailDialog;
import com.selvarel.ExActCls;
import com.utils.AppMain;

import java.io.File;
import java.util.ArrayList;

import app.binding.LoginUiBinding;
import app.binding.ScrollTextBinding;
import app.pin.PasswordDialog;
import binding.ListLayoutBinding;
import binding.LiveLoadingBinding;
import player.ChannelAdapter;
import player.ChannelInfo;
import player.ExitDialog;
import player.KindAdapter;
import player.PlayerPrefs;
import player.UpdateDialog;

/**
 * The start: the PIN first, then activation, the channel list and the player. The library calls
 * back on its worker threads, so every callback posts to the UI thread.
 */
public class MainActivity extends Activity {

    private static final String APP_KEY = "API_KEY";
    private static final String CONF_NAME = "usr.cfg";

    private LoginUiBinding binding;
    private ListLayoutBinding listBinding;
    private LiveLoadingBinding loadingBinding;
    private ScrollTextBinding scrollBinding;
    private ChannelAdapter chalAdapter;
    private String playing;
    private boolean actOk;
    private final ActListener actListener = new ActListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // my_anim is the base layer. Overlays added to the same content frame later draw above it.
        binding = DataBindingUtil.setContentView(this, R.layout.my_anim);
        listBinding = overlay(R.layout.list_layout);
        loadingBinding = overlay(R.layout.live_loading);
        scrollBinding = overlay(R.layout.scroll_text);
        listBinding.kindList.setOnItemClickListener((parent, view, pos, id) -> selectKind(pos));
        // Here pos is a row in the selected kind. It only becomes a channel index once play wraps
        // it.
        listBinding.chalList.setOnItemClickListener((parent, view, pos, id) -> {
            if (AppMain.selKindIndex == AppMain.kindNum - 1) {
                // the decoder kind comes last: hardware first, then software
                PlayerPrefs.getInstance().setUsingMediaCodec(pos == 0);
                // Decoder rows are not channels, so the current channel restarts with the chosen
                // decoder.
                play(AppMain.kindIndex, AppMain.curChalIndex);
            } else {
                play(AppMain.selKindIndex, pos);
            }
        });
        // Once the stream is prepared, the loading overlay and the speed updates started in play
        // are turned off.
        binding.videoView.setOnPreparedListener(mp -> {
            loadingBinding.getRoot().setVisibility(View.GONE);
            ExActCls.Ins().stopUpdateSpeed();
        });
        // The PIN comes first. Nothing else starts until handlePs gets true.
        new PasswordDialog(this, R.style.Dialog).show();
    }

    /**
     * Inflates with attachToRoot false so the binding's root is the layout itself, then adds it
     * once, hidden, above the content.
     */
    private <T extends ViewDataBinding> T overlay(int layoutId) {
        ViewGroup content = findViewById(android.R.id.content);
        T b = DataBindingUtil.inflate(getLayoutInflater(), layoutId, content, false);
        b.getRoot().setVisibility(View.GONE);
        content.addView(b.getRoot());
        return b;
    }

    public void handlePs(boolean ok) {
        // On a false result nothing starts and the app stays at the PIN stage.
        if (!ok) return;
        // A ViewStub inflates only once; a second successful call here would throw.
        binding.loginStub.getViewStub().inflate();
        ExActCls act = ExActCls.Ins();
        act.init(this, BuildConfig.HOST, BuildConfig.APPLICATION_ID, APP_KEY, CONF_NAME,
                BuildConfig.PROVIDER, BuildConfig.TEXT_IMG_TAG, false, VAL.TYPE_DEV_DEALER);
        act.setActivity(this);
        // The same listener takes both the activation callbacks and the speed text.
        act.addActListener(actListener);
        act.addSpeedListener(actListener);
        act.startInitTask(this, false);
    }

    private void selectKind(int kind) {
        AppMain.selKindIndex = kind;
        // The adapter is rebuilt per kind. play needs it set, so this must run before the first
        // play.
        chalAdapter = new ChannelAdapter(AppMain.kindVals.get(AppMain.kindKeys.get(kind).getName()));
        // Keeps the playing mark when switching kinds.
        chalAdapter.setPlayingChannel(playing);
        listBinding.chalList.setAdapter(chalAdapter);
    }

    private void play(int kind, int chal) {
        String kindName = AppMain.kindKeys.get(kind).getName();
        ArrayList<ChannelInfo> list = AppMain.kindVals.get(kindName);
        // For a missing or empty kind nothing changes, including the saved position.
        if (list == null || list.isEmpty()) return;
        AppMain.chalNum = list.size();
        // Wraps the index both ways. With 10 channels, -1 becomes 9 and 10 becomes 0.
        chal = (chal + AppMain.chalNum) % AppMain.chalNum;
        ChannelInfo info = list.get(chal);
        AppMain.kindIndex = kind;
        AppMain.curChalIndex = chal;
        playing = info.getName();
        // Kind and channel are saved by name, not by index.
        AppAdapter.getInstance(this).saveStr("CUR-KIND", kindName);
        AppAdapter.getInstance(this).saveStr("CUR-CHAL", playing);
        chalAdapter.setPlayingChannel(playing);
        chalAdapter.notifyDataSetChanged();
        // Clears the previous stream's speed before the overlay shows.
        loadingBinding.loadingSpeed.setText("");
        loadingBinding.getRoot().setVisibility(View.VISIBLE);
        ExActCls.Ins().startUpdateSpeed();
        binding.videoView.setVideoPath(info.getUrl());
        binding.videoView.start();
    }

    private void toggleFav() {
        AppAdapter adapter = AppAdapter.getInstance(this);
        ArrayList<String> favs = adapter.keyExists("FAV-LIST") ? (ArrayList<String>) adapter.getObj("FAV-LIST") : new ArrayList<>();
        // This toggles the channel: if it was present it is removed, otherwise it is added. For
        // example, ["A"] with "A" playing becomes [].
        if (!favs.remove(playing)) {
            favs.add(playing);
        }
        adapter.saveObj("FAV-LIST", favs);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back always opens the exit dialog and consumes the key.
            case KeyEvent.KEYCODE_BACK:
                ExitDialog exitDialog = new ExitDialog(this, R.style.Dialog);
                exitDialog.setOnResultListener(isExit -> {
                    exitDialog.dismiss();
                    ExActCls.Ins().release(this);
                    finish();
                });
                exitDialog.show();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Before anything has played, the key falls through to the default handling.
                if (playing == null) break;
                // Up means the previous channel and down the next, both wrapped by play.
                play(AppMain.kindIndex, AppMain.curChalIndex + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1));
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (playing == null) break;
                View list = listBinding.getRoot();
                list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            case KeyEvent.KEYCODE_MENU:
                // Menu toggles the favorite while playing. Without playback, and only when
                // activation failed, it shows the login log.
                if (playing != null) {
                    toggleFav();
                } else if (!actOk) {
                    LogDetailDialog logDialog = new LogDetailDialog(this, R.style.Dialog);
                    logDialog.show();
                    ExActCls.Ins().readDetailsLog(this, logDialog);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ActListener extends OnSimpleActListener implements OnSpeedListener {
        @Override
        public void onAct(boolean success, String errInfo) {
            runOnUiThread(() -> {
                // actOk is written only on the UI thread, where onKeyDown reads it.
                actOk = success;
                binding.loginStub.getRoot().setVisibility(View.GONE);
                // Success clears the status text; failure shows the library's error.
                binding.statusText.setText(success ? "" : errInfo);
                if (success) {
                    ExActCls.Ins().scanChalList();
                    ExActCls.Ins().checkUpdate();
                }
            });
        }

        @Override
        public void onGetDataOver() {
            runOnUiThread(() -> {
                // With no channels, the list stays hidden and nothing plays.
                if (ExActCls.Ins().getChalTotalNum() <= 0) return;
                listBinding.kindList.setAdapter(new KindAdapter());
                // Resumes AppMain's current kind and channel.
                selectKind(AppMain.kindIndex);
                listBinding.getRoot().setVisibility(View.VISIBLE);
                play(AppMain.kindIndex, AppMain.curChalIndex);
            });
        }

        @Override
        public void onInfo(String text, long time) {
            runOnUiThread(() -> {
                scrollBinding.scrollText.setText(text);
                scrollBinding.getRoot().setVisibility(View.VISIBLE);
            });
        }

        @Override
        public void onUpdate(File f, String tips) {
            runOnUiThread(() -> {
                UpdateDialog updateDialog = new UpdateDialog(MainActivity.this, R.style.Dialog, tips);
                updateDialog.setApkFile(f);
                updateDialog.show();
            });
        }

        @Override
        public void onSpeed(String text) {
            // Speed text arrives off the UI thread.
            runOnUiThread(() -> loadingBinding.loadingSpeed.setText(text));
        }
    }
}
