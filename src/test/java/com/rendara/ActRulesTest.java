package com.rendara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galroro.BuildConfig;
import com.rendara.data.UsrInfo;
import com.rendara.handler.HeartParser;
import com.rendara.handler.LoginParser;
import com.rendara.handler.Parser119;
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
            boolean in = code != 10016 && code != 10015 && code != 1;
            String reply = "{\"code\":" + code + ",\"msg\":\"m\",\"data\":{}}";
            new LoginParser(app).parse(reply);
            assertEquals("" + code, in, u.isLoginOk());
            assertEquals(code == 10016, u.isNeedPay());
            assertEquals(code == 10015, u.isNeedPS());

            HeartParser heart = new HeartParser(app);
            heart.parse(reply);
            assertEquals(in, u.isLoginOk());
            assertEquals(code == 10016, u.isNeedPay());
            assertEquals(!in, heart.isRestart());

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
        String reply = "{\"code\":0,\"data\":{\"client\":{\"token\":\"t-%d-x-x-x\",\"time\":" + now + "},"
                + "\"app\":{\"notice\":{\"live\":[{\"time\":\"60\",\"txt\":\"N\"}]},\"img\":{\"live\":[\"http://i/a.png\"]}}}}";
        HeartParser heart = new HeartParser(app);
        heart.parse(String.format(reply, now + 600));
        assertTrue(heart.isUpdateNotice() && heart.isUpdateImg());
        assertEquals(480000, heart.getDuration()); // token life less 2 minutes
        heart.parse(String.format(reply, now + 600));
        assertFalse(heart.isUpdateNotice() || heart.isUpdateImg());
        heart.parse(String.format(reply, now - 1));
        assertTrue(heart.isRestart());
    }

    @Test
    public void savedMacIsKeptOnlyWhenItIsAMac() throws Exception {
        init(VAL.TYPE_DEV_DEALER);
        UsrInfo u = UsrInfo.Ins();
        saveConf("id\nps\nnot-a-mac\nsn\ntk\n");
        u.readUserInfo(app);
        assertEquals("id", u.getUsrID());
        assertEquals(Utils.getDevID(app), u.getUsrMAC());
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
    }

    @Test
    public void appAdapterKeepsHostsAndObjects() {
        AppAdapter a = AppAdapter.getInstance(app);
        a.saveHost(Arrays.asList("http://a/api/K", "http://b/api/K"));
        assertEquals(Arrays.asList("http://a/api/K", "http://b/api/K"), a.getHost());
        List<String> favs = new ArrayList<>(Arrays.asList("CCTV1", "CCTV2"));
        assertTrue(a.saveObj("FAV-LIST", favs));
        assertEquals(favs, a.getObj("FAV-LIST"));
    }
}
