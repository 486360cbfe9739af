/*
 * Runs ExActCls's jobs (sign-in, heartbeat, pay, update check and other method calls) against the
 * replies standIn serves, for several device types. Rec gathers the listener callbacks in volatile
 * fields because they arrive on worker threads, and tests await a field turning non-null. signIn
 * sets up ExActCls, registers Rec as both act and token listener and starts the init task; a
 * non-null ok means sign-in has answered.
 */
package com.selvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.galroro.BuildConfig;
import com.gqzb.cr.R;
import com.rendara.data.Dev;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;
import com.rendara.views.LogDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import player.UpdateDialog;
import standin.HostsStandIn;
import standin.StandInTestBase;

/** The activation library's jobs, run by ExActCls against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExActClsTest extends StandInTestBase {
    /** Collects the callbacks, which come on worker threads. */
    static class Rec extends OnSimpleActListener implements OnTokenListener {
        /**
         * Boxed Boolean, so null means the callback has not come yet.
         */
        volatile Boolean ok, paid;
        volatile String text, payMsg, notice;
        volatile List<String> imgs;
        volatile File apk;
        volatile ArrayMap<String, String> token;

        public void onAct(boolean success, String errInfo) { text = errInfo; ok = success; }
        public void onPay(boolean success, String msg) { payMsg = msg; paid = success; }
        public void onUpdate(File f, String m) { apk = f; }
        /**
         * Copies the list, so later changes by the caller do not alter what is checked.
         */
        public void onImg(List<String> urls) { imgs = List.copyOf(urls); }
        public void onInfo(String code, long spd) { notice = code; }
        /**
         * A null result is ignored, so token stays null until a real one arrives.
         */
        public void onToken(ArrayMap<String, String> ret) { if (ret != null) token = new ArrayMap<>(ret); }
    }

    private final Rec rec = new Rec();

    private void init(int devType) {
        ExActCls.Ins().init(app, BuildConfig.HOST, BuildConfig.APPLICATION_ID, "API_KEY", "usr.cfg",
                BuildConfig.PROVIDER, BuildConfig.TEXT_IMG_TAG, false, devType);
    }

    private void signIn(int devType) throws Exception {
        init(devType);
        ExActCls.Ins().addActListener(rec);
        ExActCls.Ins().addTokenListener(rec);
        ExActCls.Ins().startInitTask(app, false);
        await(() -> rec.ok != null);
    }

    /**
     * The marker name is built from the config's absolute path, so it matches the file written
     * after the user is saved.
     */
    private File marker(String conf) {
        return new File(Utils.getRootPath(app), "." + Utils.enF(new File(Utils.getRootPath(app), conf).getAbsolutePath()));
    }

    @Test
    public void unpaidSignInTellsWhyAndKeepsTheExchangeInTheLoginLog() throws Exception {
        signIn(VAL.TYPE_DEV_DEALER);
        String mac = Utils.getDevID(app);
        // Without markPaid sign-in fails, and errInfo is no_act_tips filled with the MAC without
        // colons, the MAC, code 10016, the server message, the MAC again and the hardware.
        assertFalse(rec.ok);
        assertEquals(app.getString(com.rendara.R.string.no_act_tips, mac.replace(":", ""), mac, 10016,
                "Device not activated, please recharge", mac, Dev.Ins().getHardware()), rec.text);

        LogDetailDialog dialog = new LogDetailDialog(app, R.style.Dialog);
        // The log fills in later, so the test waits until the sign-in request appears in it.
        ExActCls.Ins().readDetailsLog(app, dialog);
        TextView log = dialog.findViewById(com.rendara.R.id.log_detail_text);
        await(() -> log.getText().toString().contains("method=1-1-2"));
        // The log starts with the host, and further on it holds the 10016 reply.
        assertTrue(log.getText().toString().startsWith("host=" + BuildConfig.HOST));
        assertTrue(log.getText().toString().contains("\"code\":10016"));
    }

    @Test
    public void paidSignInSavesUserThenHeartbeatBringsTokenNoticeImagesAndUpdate() throws Exception {
        serve("notice.txt", "Welcome");
        serve("images.txt", "http://img.example/a.png");
        serve("upgrade.json", "[{\"packagename\":\"com.gqzb.cr\",\"version\":\"20221010\",\"url\":\"" + HostsStandIn.DATA_HOST + "/apk/new.apk\"}]");
        serveApk("apk/new.apk");
        standIn.delayFiles(2000);
        standIn.markPaid(Utils.getDevID(app));
        signIn(VAL.TYPE_DEV_DEALER);
        assertTrue(rec.ok);
        // the heartbeat naming the update again goes on while the first download runs
        await(() -> rec.token != null);
        // A token without an apk shows the heartbeat ran before the delayed download ended.
        assertNull(rec.apk);
        await(() -> rec.token != null && rec.notice != null && rec.imgs != null && rec.apk != null);
        String id = Utils.getDevID(app).replace(":", "");
        // userid is the device ID without colons, and usertoken starts with tk-.
        assertEquals(id, rec.token.get("userid"));
        assertTrue(rec.token.get("usertoken").startsWith("tk-"));
        assertEquals("Welcome", rec.notice);
        assertEquals(Arrays.asList("http://img.example/a.png"), rec.imgs);
        // The apk is saved under the root path with the file name from its url.
        assertEquals(new File(Utils.getRootPath(app), "new.apk"), rec.apk);
        assertTrue(marker("usr.cfg").exists());

        // the next start reads the saved user back
        ExActCls.Ins().release(app);
        // After release, a new init and readUserInfo restore the id, MAC and token from usr.cfg.
        init(VAL.TYPE_DEV_DEALER);
        UsrInfo.Ins().readUserInfo(app);
        assertEquals(id, UsrInfo.Ins().getUsrID());
        assertEquals(Utils.getDevID(app), UsrInfo.Ins().getUsrMAC());
        assertTrue(UsrInfo.Ins().getUsrTOKEN().startsWith("tk-"));
    }

    @Test
    public void globalDeviceStoresUserThroughCYUtil() throws Exception {
        // Global devices are marked paid by OEM id, which comes back as both user id and SN.
        String oem = Utils.getOemID(app);
        standIn.markPaid(oem);
        signIn(VAL.TYPE_DEV_GLOBAL);
        assertTrue(rec.ok);
        // The marker may be written after ok is reported, so the test waits for it.
        await(() -> marker("usr.cfg").exists());
        ExActCls.Ins().release(app);
        init(VAL.TYPE_DEV_GLOBAL);
        UsrInfo.Ins().readUserInfo(app);
        assertEquals(oem, UsrInfo.Ins().getUsrID());
        assertEquals(oem, UsrInfo.Ins().getUsrSN());
        assertTrue(UsrInfo.Ins().getUsrTOKEN().startsWith("tk-"));
    }

    @Test
    public void initTaskThatDiedInAListenerIsStartedAgain() throws Exception {
        serve("notice.txt", "Welcome");
        standIn.markPaid(Utils.getDevID(app));
        init(VAL.TYPE_DEV_DEALER);
        ExActCls.Ins().addActListener(new OnSimpleActListener() {
            // This listener throws when onInfo fires, ending the init task that called it.
            public void onInfo(String text, long time) { throw new IllegalStateException(text); }
        });
        ExActCls.Ins().startInitTask(app, false);
        await(() -> standIn.requests().stream().anyMatch(r -> r.contains("\"method\":\"1-1-3\"")));
        // Calls startInitTask until it returns false; a second 1-1-2 request then shows that a new
        // task ran.
        await(() -> !ExActCls.Ins().startInitTask(app, false));
        await(() -> standIn.requests().stream().filter(r -> r.contains("\"method\":\"1-1-2\"")).count() == 2);
    }

    @Test
    public void global119SignsInWith119() throws Exception {
        serve("notice.txt", "Hi 119");
        standIn.markPaid(Utils.getOemID(app));
        signIn(VAL.TYPE_DEV_GLOBAL_119);
        assertTrue(rec.ok);
        await(() -> rec.notice != null);
        assertEquals("Hi 119", rec.notice);
        // Every request from a 119 device uses method 1-1-9.
        assertTrue(standIn.requests().stream().allMatch(r -> r.contains("\"method\":\"1-1-9\"")));
    }

    @Test
    public void noLoginDeviceIsSignedInWithoutAsking() throws Exception {
        signIn(VAL.TYPE_DEV_NO_LOGIN);
        assertTrue(rec.ok);
        assertNull(rec.text);
        // The no-login type reports success with no text and sends no request.
        assertTrue(standIn.requests().isEmpty());
    }

    @Test
    public void payRefusesAnUnknownCardAndTakesAValidOne() throws Exception {
        signIn(VAL.TYPE_DEV_DEALER);
        ExActCls.Ins().pay(app, "SN1", "PW1");
        await(() -> rec.paid != null);
        assertFalse(rec.paid);
        // On refusal payMsg is the host, a newline, the 1-1-6 request with the card number, and
        // the server's reply.
        assertTrue(rec.payMsg.startsWith(BuildConfig.HOST + "\n{\"method\":\"1-1-6\""));
        assertTrue(rec.payMsg.contains("\"card_sn\":\"SN1\"") && rec.payMsg.endsWith("\"msg\":\"Recharge card not valid\",\"data\":{}}"));

        standIn.markCardValid("SN1", "PW1", 30);
        // Cleared so await waits for the second callback, not the first.
        rec.paid = null;
        ExActCls.Ins().pay(app, "SN1", "PW1");
        await(() -> rec.paid != null);
        assertTrue(rec.paid);
        assertEquals(app.getString(com.rendara.R.string.pay_success), rec.payMsg);
    }

    @Test
    public void othMethodValReturnsTheServersReply() throws Exception {
        signIn(VAL.TYPE_DEV_DEALER);
        String reply = ExActCls.Ins().getOthMethodVal("1-1-13");
        // getOthMethodVal returns the reply text for method 1-1-13 as the server sent it.
        assertEquals("{\"code\":0,\"msg\":\"ok\",\"data\":{},\"method\":\"1-1-13\"}", reply);
    }

    @Test
    public void checkUpdateShowsUpdateDialogThatInstallsThroughFileProvider() throws Exception {
        // This list uses package_name, while the heartbeat's upgrade list uses packagename.
        serve("static/ug2ydw78/20282/appupdate.json", "[{\"package_name\":\"com.gqzb.cr\",\"version\":\"20221010\",\"url\":\"" + HostsStandIn.DATA_HOST + "/apk/new.apk\"}]");
        serveApk("apk/new.apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        init(VAL.TYPE_DEV_DEALER);
        // The activity is where the dialog is shown, and the data host is added so checkUpdate has
        // one to read from.
        ExActCls.Ins().setActivity(activity);
        HostUtil.Ins().addDataHost(HostsStandIn.DATA_HOST);
        ExActCls.Ins().checkUpdate();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.download_update_install).performClick();
        // The install intent is ACTION_VIEW on a content URI whose authority is
        // BuildConfig.PROVIDER.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals(BuildConfig.PROVIDER, intent.getData().getAuthority());
    }
}
