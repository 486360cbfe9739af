/*
 * Drives MainActivity end to end under Robolectric: it opens the activity, answers the PIN dialog,
 * and checks the screens that follow against replies served by the base class. startPlaying chains
 * the usual path: serve the channel list, mark the device paid, open, type 1313, and wait until
 * the video view gets a path. Most tests start from there. Keys go straight to onKeyDown, and the
 * ShadowVideoView gives the playing path and lets a test fire the prepared listener by hand.
 */
package com.galroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.gqzb.cr.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.rendara.views.LogDetailDialog;
import com.selvarel.ExActCls;
import com.utils.AppMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

import app.binding.LoginUiBinding;
import app.pin.PasswordDialog;
import player.ExitDialog;
import player.PlayerPrefs;
import player.UpdateDialog;
import standin.StandInTestBase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTestBase {
    /**
     * The categories become kinds: News and Sport, with all, favourites and decoder added, give
     * the five kinds counted in channelsListAndPlay.
     */
    private static final String LIST = "{\"data\":["
            + "{\"category\":\"News\",\"name\":\"N1\",\"url\":\"http://tv.example/n1\"},"
            + "{\"category\":\"News\",\"name\":\"N2\",\"url\":\"http://tv.example/n2\"},"
            + "{\"category\":\"News\",\"name\":null,\"url\":\"http://tv.example/none\"},"
            + "{\"category\":\"Sport\",\"name\":\"S1\",\"url\":\"http://tv.example/s1\"}]}";

    private MainActivity activity;
    private LoginUiBinding binding;

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content view's first child carries the LoginUiBinding the activity set, so tests
        // reach videoView, statusText and loginStub through it.
        binding = DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * typePin fills these fields in this order, one character each.
     */
    private static final int[] PIN_IDS = {R.id.ps_one, R.id.ps_two, R.id.ps_three, R.id.ps_four};

    private void typePin(String pin) {
        for (int i = 0; i < PIN_IDS.length; i++) {
            // pin needs at least four characters, or substring throws.
            typeDigit(i, pin.substring(i, i + 1));
        }
    }

    /**
     * Always writes into the latest shown dialog, so it only works while the PIN dialog is the
     * newest one.
     */
    private void typeDigit(int field, String digit) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(PIN_IDS[field])).setText(digit);
    }

    /** Opens the app, types the right PIN and waits for the first channel to play. */
    private void startPlaying() throws Exception {
        serve("list/ghjnvq5o/cr.json", LIST);
        standIn.markPaid(Utils.getDevID(app));
        open();
        typePin("1313");
        await(() -> video().getVideoPath() != null);
    }

    private ShadowVideoView video() {
        return shadowOf(binding.videoView);
    }

    private void key(int code) {
        // Calls onKeyDown directly, without dispatch or focus, so only the activity's own key
        // handling is exercised.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pinGuardsTheApp() throws Exception {
        open();
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PasswordDialog && pin.isShowing());
        typePin("1234");
        typeDigit(3, "5"); // typed again before the wrong entry is cleared
        // The wrong PIN shows the error tip and clears the fields, while the dialog stays open and
        // the login stub stays uninflated.
        await(() -> pin.findViewById(R.id.ps_tips_err).getVisibility() == View.VISIBLE);
        assertEquals("", ((EditText) pin.findViewById(R.id.ps_one)).getText().toString());
        assertEquals("", ((EditText) pin.findViewById(R.id.ps_four)).getText().toString());
        assertTrue(pin.isShowing());
        assertFalse(binding.loginStub.isInflated());

        typeDigit(0, "1");
        typeDigit(1, "2");
        typeDigit(1, "3"); // an edited digit counts once
        typeDigit(2, "1");
        typeDigit(3, "3");
        // The digits end as 1, 3, 1, 3, so the PIN is right: the dialog closes and the stub
        // inflates.
        assertFalse(pin.isShowing());
        assertTrue(binding.loginStub.isInflated());
        // After a right PIN the app sends a request whose method is 1-1-2.
        await(() -> standIn.requests().stream().anyMatch(r -> r.contains("\"method\":\"1-1-2\"")));
    }

    @Test
    public void unpaidShowsWhyAndTheLoginLog() throws Exception {
        open();
        typePin("1313");
        // Without markPaid the reply carries code 10016, and the status text shows it.
        await(() -> binding.statusText.getText().toString().contains("Code: 10016"));

        // Before playback, menu opens the LogDetailDialog; while playing, the same key toggles a
        // favourite, as favouriteKeyTogglesThePlayingChannel shows.
        key(KeyEvent.KEYCODE_MENU);
        Dialog log = ShadowDialog.getLatestDialog();
        assertTrue(log instanceof LogDetailDialog && log.isShowing());
        TextView logText = log.findViewById(R.id.log_detail_text);
        await(() -> logText.getText().toString().contains("method=1-1-2"));
    }

    @Test
    public void channelsListAndPlay() throws Exception {
        startPlaying();
        ListView kinds = activity.findViewById(R.id.kind_list);
        ListView chals = activity.findViewById(R.id.chal_list);
        assertEquals(View.VISIBLE, ((View) kinds.getParent()).getVisibility());
        assertEquals(5, kinds.getAdapter().getCount()); // all, News, Sport, favourites, decoder
        assertEquals("http://tv.example/n1", video().getVideoPath());
        // A null convertView makes a fresh row for channel 0, which is the playing one, so its
        // play tag is visible.
        View row = chals.getAdapter().getView(0, null, chals);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgPlayTag).getVisibility());

        // Down moves to the next channel in the playing kind, N1 to N2; up goes back to N1, and up
        // again wraps to the last, S1.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("http://tv.example/n2", video().getVideoPath());
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("http://tv.example/s1", video().getVideoPath()); // wraps round

        // Kind 2 is Sport, counting all as 0 and News as 1, and it holds one channel.
        kinds.performItemClick(null, 2, 2);
        assertEquals(1, chals.getAdapter().getCount());
        chals.performItemClick(null, 0, 0);
        assertEquals("http://tv.example/s1", video().getVideoPath());
        AppAdapter prefs = AppAdapter.getInstance(app);
        // Choosing a channel saves its kind and name under CUR-KIND and CUR-CHAL.
        assertEquals("Sport", prefs.getStr("CUR-KIND"));
        assertEquals("S1", prefs.getStr("CUR-CHAL"));

        // Kind 4 is the decoder kind: row 1 leaves MediaCodec off, and row 0 turns it on and
        // replays S1, so the loading panel shows again.
        kinds.performItemClick(null, 4, 4);
        chals.performItemClick(null, 1, 1);
        assertFalse(PlayerPrefs.getInstance().isUsingMediaCodec());
        video().getOnPreparedListener().onPrepared(null);
        chals.performItemClick(null, 0, 0);
        assertTrue(PlayerPrefs.getInstance().isUsingMediaCodec());
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.loading_speed).getParent()).getVisibility());
        assertEquals("http://tv.example/s1", video().getVideoPath());
    }

    @Test
    public void favouriteKeyTogglesThePlayingChannel() throws Exception {
        startPlaying();
        // With N1 playing, menu adds it to FAV-LIST; the second press empties the list.
        key(KeyEvent.KEYCODE_MENU);
        AppAdapter prefs = AppAdapter.getInstance(app);
        assertEquals("[N1]", String.valueOf(prefs.getObj("FAV-LIST")));

        // scanChalList rebuilds kindVals on another thread, so the test waits for the favourites
        // kind, keyed by the sc_tv string, to hold one channel.
        ExActCls.Ins().scanChalList();
        await(() -> AppMain.kindVals.get(app.getString(R.string.sc_tv)).size() == 1);
        assertEquals("N1", AppMain.kindVals.get(app.getString(R.string.sc_tv)).get(0).getName());

        key(KeyEvent.KEYCODE_MENU);
        assertEquals(new ArrayList<String>(), prefs.getObj("FAV-LIST"));
    }

    @Test
    public void noticeScrolls() throws Exception {
        serve("notice.txt", "Tonight: the final, live");
        startPlaying();
        // The served notice.txt becomes the scrolling text, and its panel is visible.
        await(() -> text(R.id.scroll_text).equals("Tonight: the final, live"));
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.scroll_text).getParent()).getVisibility());
    }

    @Test
    public void speedShowsWhileLoading() throws Exception {
        startPlaying();
        View loading = (View) activity.findViewById(R.id.loading_speed).getParent();
        assertEquals(View.VISIBLE, loading.getVisibility());
        // While loading, the speed text is refreshed with a value ending in /S.
        await(() -> text(R.id.loading_speed).endsWith("/S"));

        // Firing the prepared listener by hand hides the loading panel.
        video().getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, loading.getVisibility());
        ((TextView) activity.findViewById(R.id.loading_speed)).setText("");
        // The text is cleared and then two seconds pass through await; if it is still empty, no
        // speed update came after playback began.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) await(() -> true);
        assertEquals("", text(R.id.loading_speed));
    }

    @Test
    public void updateNamedBySignInIsOffered() throws Exception {
        // upgrade.json names this package at version 20221010 with a url relative to the server.
        serve("upgrade.json", "[{\"packagename\":\"com.gqzb.cr\",\"version\":\"20221010\",\"url\":\"/apk/new.apk\"}]");
        serveApk("apk/new.apk");
        startPlaying();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.download_update_install).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent points at the downloaded apk through the app's file provider.
        assertEquals("content://com.gqzb.cr.fileprovider/files/new.apk", install.getData().toString());
    }

    @Test
    public void backOffersExit() throws Exception {
        startPlaying();
        key(KeyEvent.KEYCODE_BACK);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitDialog && exit.isShowing());
        // The exit dialog shows the version, user id and days left; cancel closes it without
        // finishing the activity.
        assertEquals("Version: 20221009.0", ((TextView) exit.findViewById(R.id.version_tips)).getText().toString());
        assertEquals("User ID: " + UsrInfo.Ins().getUsrID(), ((TextView) exit.findViewById(R.id.user_id)).getText().toString());
        assertEquals("Days left: 30", ((TextView) exit.findViewById(R.id.day_tips)).getText().toString());
        exit.findViewById(R.id.cancel_button).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // Exit finishes the activity and replaces the ExActCls instance, so Ins then gives a
        // different object.
        ExActCls act = ExActCls.Ins();
        key(KeyEvent.KEYCODE_BACK);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
        assertNotSame(act, ExActCls.Ins());
    }
}
