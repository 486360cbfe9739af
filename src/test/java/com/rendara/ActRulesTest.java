/*
 * Checks, without the UI, the rules the activation classes keep: how LoginParser, HeartParser and
 * Parser119 set UsrInfo's login, pay and password flags from the reply code; how the heartbeat
 * reports changes and times the next beat; that replies with nulls or odd types still parse to the
 * end; how updates, the saved user, hosts and AppAdapter prefs behave. Parser tests call init
 * first with a device type, and saveConf writes the config lines together with their marker file.
 */
package com.rendara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galroro.BuildConfig;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.handler.HeartParser;
import com.rendara.handler.LoginParser;
import com.rendara.handler.Parser119;
import com.rendara.handler.PayParser;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;
import com.selvarel.ExActCls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInTestBase;

/** The rules the activation jobs rest on: reply codes, heartbeat changes, saved user, hosts, prefs. */
@RunWith(RobolectricTestRunner.class)
public class ActRulesTest extends StandInTestBase {

    private void init(int devType) {
        ExActCls.Ins().init(app, BuildConfig.HOST, BuildConfig.APPLICATION_ID, "API_KEY", "usr.cfg",
                BuildConfig.PROVIDER, BuildConfig.TEXT_IMG_TAG, false, devType);
    }

    /** Writes the config lines and the marker UsrInfo.readUserInfo looks for; returns the marker. */
    private File saveConf(String lines) throws Exception {
        File cfg = new File(Utils.getRootPath(app), "usr.cfg");
        Utils.saveFileContentForPath(cfg.getPath(), lines);
        // The marker's name is a dot followed by Utils.enF of the config path, so a different path
        // gives a different marker.
        File marker = new File(Utils.getRootPath(app), "." + Utils.enF(cfg.getPath()));
        marker.createNewFile();
        return marker;
    }

    @Test
    public void replyCodesSetLoginPayAndPasswordState() throws Exception {
        init(VAL.TYPE_DEV_GLOBAL_119);
        HostUtil.Ins().addApiHost(BuildConfig.HOST);
        UsrInfo u = UsrInfo.Ins();
        for (int code : new int[]{0, 10012, 10017, 10020, 10016, 10015, 1}) {
            // Codes 0, 10012, 10017 and 10020 count as signed in; 10016 and 10015 do not and each
            // sets its own flag, while 1 sets neither.
            boolean in = code != 10016 && code != 10015 && code != 1;
            String reply = "{\"code\":" + code + ",\"msg\":\"m\",\"data\":{}}";
            new LoginParser(app).parse(reply);
            assertEquals("" + code, in, u.isLoginOk());
            assertEquals(code == 10016, u.isNeedPay());
            assertEquals(code == 10015, u.isNeedPS());

            // HeartParser sets login and pay the same way, its password flag is not checked, and
            // it asks for a restart whenever the code does not sign in.
            HeartParser heart = new HeartParser(app);
            heart.parse(reply);
            assertEquals(in, u.isLoginOk());
            assertEquals(code == 10016, u.isNeedPay());
            assertEquals(!in, heart.isRestart());

            // A fresh config and marker before each Parser119 run, since a failing code deletes
            // them.
            File marker = saveConf("a\nb\nc\nd\ne\n");
            new Parser119(app).parse(reply);
            assertEquals(in, u.isLoginOk());
            assertEquals(code == 10016, u.isNeedPay());
            // any other code forgets the saved user
            assertEquals(in || code == 10016, marker.exists());
        }
    }

    @Test
    public void heartbeatReportsOnlyNewNoticeAndImagesAndTimesTheNextBeatByTheToken() throws Exception {
        init(VAL.TYPE_DEV_DEALER);
        long now = System.currentTimeMillis() / 1000;
        // The token's second field is its expiry in seconds, filled by %d, and time is the
        // server's now.
        String reply = "{\"code\":0,\"data\":{\"client\":{\"token\":\"t-%d-x-x-x\",\"time\":" + now + "},"
                + "\"app\":{\"notice\":{\"live\":[{\"time\":\"60\",\"txt\":\"N\"}]},\"img\":{\"live\":[\"http://i/a.png\"]}}}}";
        HeartParser heart = new HeartParser(app);
        heart.parse(String.format(reply, now + 600));
        assertTrue(heart.isUpdateNotice() && heart.isUpdateImg());
        // Expiry now+600 less now gives 600 s; less 120 s that is 480 s, or 480000 ms.
        assertEquals(480000, heart.getDuration()); // token life less 2 minutes
        // The same notice and image again report no update, since only a change is reported.
        heart.parse(String.format(reply, now + 600));
        assertFalse(heart.isUpdateNotice() || heart.isUpdateImg());
        // A token that expired one second ago makes the parser ask for a restart.
        heart.parse(String.format(reply, now - 1));
        assertTrue(heart.isRestart());
    }

    /** Runs one parse on its own thread and fails if it does not finish. */
    private static void parses(Runnable parse) throws Exception {
        // A daemon thread does not keep the JVM alive if the parser hangs, and join waits at most
        // five seconds.
        Thread thread = new Thread(parse);
        thread.setDaemon(true);
        thread.start();
        thread.join(5000);
        assertFalse("the parser hangs", thread.isAlive());
    }

    @Test
    public void repliesWithNullsOrOddValuesAreParsedToTheEnd() throws Exception {
        init(VAL.TYPE_DEV_DEALER);
        UsrInfo u = UsrInfo.Ins();
        HostUtil h = HostUtil.Ins();
        long now = System.currentTimeMillis() / 1000;
        // This valid client block is reused so each heartbeat below can still be timed at 480000
        // ms.
        String client = "\"client\":{\"token\":\"t-" + (now + 600) + "-x-x-x\",\"time\":" + now + "}";

        LoginParser login = new LoginParser(app);
        // The hosts list mixes null, a bare string and an object; the object's url joined with api
        // becomes the current api host.
        parses(() -> login.parse("{\"code\":0,\"msg\":null,\"data\":{\"app\":{\"contact\":null},\"client\":null,"
                + "\"server\":{\"hosts\":[null,\"x\",{\"url\":\"http://d1\"}],\"api\":\"/api/K\"}}}"));
        assertTrue(u.isLoginOk());
        assertEquals("http://d1/api/K", h.getCurApiHost());
        // app given as an array and server as null still let client_id reach UsrInfo.
        parses(() -> login.parse("{\"code\":0,\"data\":{\"app\":[],\"server\":null,\"client\":{\"client_id\":\"id1\"}}}"));
        assertEquals("id1", u.getUsrID());

        HeartParser heart = new HeartParser(app);
        // img and notice as strings instead of lists, and a null upgrade_version, still leave the
        // token read.
        parses(() -> heart.parse("{\"code\":0,\"msg\":null,\"data\":{\"app\":{\"upgrade_version\":null,"
                + "\"img\":{\"live\":\"a.png\"},\"notice\":{\"live\":\"N\"}}," + client + "}}"));
        assertEquals(480000, heart.getDuration());
        // an img given as a string, last in app, leaves the keys after app to data
        parses(() -> heart.parse("{\"code\":0,\"data\":{\"app\":{\"img\":\"http://i/b.png\"}," + client + "}}"));
        assertEquals(Arrays.asList("http://i/b.png"), heart.getImgUrls());
        assertEquals(480000, heart.getDuration());
        // Notice entries that are a string or have null fields are skipped, and the complete one,
        // N, is kept.
        parses(() -> heart.parse("{\"code\":0,\"data\":{\"app\":{\"notice\":{\"live\":[\"x\",{\"time\":null,\"txt\":null},"
                + "{\"time\":\"60\",\"txt\":\"N\"}]}},\"client\":null}}"));
        assertEquals("N", heart.getNotice());

        Parser119 p119 = new Parser119(app);
        // Here the hosts come under server.host, and their urls end up among the data hosts.
        parses(() -> p119.parse("{\"code\":0,\"msg\":\"ok\",\"data\":{\"server\":{\"host\":[{\"url\":\"http://d2\"}]},"
                + "\"app\":{\"notice\":{\"live\":[\"x\",{\"time\":\"60\",\"txt\":null},{\"time\":\"60\",\"txt\":\"N\"}]},\"contact\":null}}}"));
        assertTrue(u.isLoginOk());
        assertEquals("N", p119.getNoticeStr());
        assertTrue(h.getDataHosts().contains("http://d2"));

        // PayParser keeps msg whether data, client or recharge_days is null.
        PayParser pay = new PayParser();
        parses(() -> pay.parse("{\"code\":0,\"msg\":\"m1\",\"data\":null}"));
        assertEquals("m1", pay.getMsg());
        parses(() -> pay.parse("{\"code\":0,\"msg\":\"m2\",\"data\":{\"client\":{\"recharge_days\":null}}}"));
        assertEquals("m2", pay.getMsg());
        parses(() -> pay.parse("{\"code\":0,\"msg\":\"m3\",\"data\":{\"client\":null}}"));
        assertEquals("m3", pay.getMsg());
    }

    @Test
    public void anUpdateBeyondTheConfiguredTipsIsKeptWithoutATip() throws Exception {
        init(VAL.TYPE_DEV_DEALER);
        AppAdapter a = AppAdapter.getInstance(app);
        // One package entry and one tip are saved; each of the three parsers still returns the
        // upgrade for com.other.app, but with a null tip.
        a.saveObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE", new String[]{"com.other.app-0"});
        a.saveObj("KEY_EX_NEED_CHECK_UPDATE_TIPS", new String[]{"own tip"});
        HostUtil.Ins().addApiHost(BuildConfig.HOST);
        String reply = "{\"code\":0,\"data\":{\"app\":{\"upgrade\":[{\"packagename\":\"com.other.app\",\"version\":\"5\",\"url\":\"http://d/o.apk\"}]}}}";
        HeartParser heart = new HeartParser(app);
        heart.parse(reply);
        LoginParser login = new LoginParser(app);
        login.parse(reply);
        Parser119 p119 = new Parser119(app);
        p119.parse(reply);
        for (List<UpdateApp> apps : Arrays.asList(heart.getUpdateApps(), login.getUpdateApps(), p119.getUpdateApps())) {
            assertEquals(1, apps.size());
            assertEquals("com.other.app", apps.get(0).getPackageName());
            assertNull(apps.get(0).getTips());
        }
    }

    @Test
    public void savedMacIsKeptOnlyWhenItIsAMac() throws Exception {
        init(VAL.TYPE_DEV_DEALER);
        UsrInfo u = UsrInfo.Ins();
        // The third line is the MAC; a value that is not a MAC is replaced by Utils.getDevID.
        saveConf("id\nps\nnot-a-mac\nsn\ntk\n");
        u.readUserInfo(app);
        assertEquals("id", u.getUsrID());
        assertEquals(Utils.getDevID(app), u.getUsrMAC());
        // reset clears the loaded user so the second read starts fresh.
        u.reset();
        saveConf("id\nps\naabbccddeeff\nsn\ntk\n");
        u.readUserInfo(app);
        assertEquals("aabbccddeeff", u.getUsrMAC());
    }

    @Test
    public void hostsRotateFromTheFirstAndApiHostsNeedApi() {
        HostUtil h = HostUtil.Ins();
        for (String url : new String[]{"http://a/api/K", "http://x/", "http://a/api/K", "http://b/api/K"}) {
            h.addApiHost(url);
        }
        assertEquals(2, h.getApiHostNum());
        assertEquals("http://a/api/K", h.getCurApiHost());
        // Switching goes from a to b and back to a, wrapping at the end; data hosts rotate the
        // same way.
        h.switchNextApiHost();
        assertEquals("http://b/api/K", h.getCurApiHost());
        h.switchNextApiHost();
        assertEquals("http://a/api/K", h.getCurApiHost());
        h.addDataHost("http://d1");
        h.addDataHost("http://d2");
        assertEquals("http://d1", h.getCurDataHost());
        h.switchNextDataHost();
        assertEquals("http://d2", h.getCurDataHost());
        h.switchNextDataHost();
        assertEquals("http://d1", h.getCurDataHost());
        // After reset there is no data host, and with one host, switching stays on it.
        h.reset();
        assertNull(h.getCurDataHost());
        h.addDataHost("http://d3");
        h.switchNextDataHost();
        assertEquals("http://d3", h.getCurDataHost());
    }

    @Test
    public void appAdapterKeepsHostsAndObjects() {
        AppAdapter a = AppAdapter.getInstance(app);
        // saveHost and getHost keep the order; saveObj reports success, and getObj gives back an
        // equal list.
        a.saveHost(Arrays.asList("http://a/api/K", "http://b/api/K"));
        assertEquals(Arrays.asList("http://a/api/K", "http://b/api/K"), a.getHost());
        List<String> favs = new ArrayList<>(Arrays.asList("CCTV1", "CCTV2"));
        assertTrue(a.saveObj("FAV-LIST", favs));
        assertEquals(favs, a.getObj("FAV-LIST"));
    }
}
