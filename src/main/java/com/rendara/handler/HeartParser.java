/*
 * Parses a JSON status reply with a streaming Gson JsonReader and keeps the results in fields that
 * callers read through getters. parse resets all per-reply state, walks the top-level object for
 * "code", "msg" and "data", and hands "data" to a chain of private parsers: the "app" object
 * yields upgrade candidates, a notice and image URLs, and the "client" object yields the session
 * token and the time left before it expires. Notice text and image URLs are compared with copies
 * persisted through AppAdapter, so the update flags mean the content changed since it was last
 * stored. After the walk, the reply code sets login and payment flags on the shared UsrInfo
 * singleton and may force restart. Each sub-parser catches its own errors and tries to close its
 * object or array in finally, so a malformed section is logged rather than thrown.
 */
package com.rendara.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.rendara.data.Dev;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance is reused across replies, and each parse overwrites the previous results, so fields
 * and returned lists hold only until the next parse or reset.
 */
public class HeartParser {
    private static final String TAG = "HeartParser";

    /**
     * Milliseconds left before the token expires, less the offsetTime margin, as derived in
     * parseCliObj; 0 after reset.
     */
    private long duration;
    //default use 2min
    private long offsetTime = 2 * 60 * 1000;
    /**
     * Text of the top-level "msg" string; null when absent.
     */
    private String msgStr;

    /**
     * Resolved image URLs in reply order; getImgUrls hands out this same list object.
     */
    private List<String> imgUrls;
    /**
     * UpdateApp entries from the "upgrade" array and from "upgrade_version".
     */
    private List<UpdateApp> updateApps;
    /**
     * Newline-terminated join of imgUrls, e.g. "h/a.png\nh/b.png\n", used only to compare with the
     * stored copy.
     */
    private StringBuilder imgUrlBuilder;

    /**
     * -1 means no numeric "code" was read, which sends parse to the default branch of its switch.
     */
    private int code = -1;
    /**
     * Installed version code of this app, read once in the constructor and compared with
     * "upgrade_version".
     */
    private int verCode;

    private String pckName;
    private String updateStr;
    private String notice;

    /**
     * Set only when the stored notice differed and was overwritten; cleared by reset or
     * resetUpdateNotice.
     */
    private boolean updateNotice;
    /**
     * Set only when the stored URL text changed or was removed; cleared by reset or
     * resetUpdateImg.
     */
    private boolean updateImg;

    /**
     * Set by an expired token in parseCliObj or by any non-success code in parse.
     */
    private boolean restart;

    private AppAdapter appAdapter;
    /**
     * Stays -2 from reset when no notice item supplies "time", and that -2 is what gets stored and
     * compared on the next reply.
     */
    private long noticeShowTime;
    /**
     * Used only to format timestamps for debug logs.
     */
    private SimpleDateFormat sdf;

    /**
     * Count of URLs added during this parse; 0 means the reply gave none.
     */
    private int imgUrlNum;
    private Context mCtx;

    /**
     * Captures the package name and its version code once, so verCode reflects the version
     * installed at construction; the Context is kept for AppAdapter and PackageManager lookups.
     */
    public HeartParser(Context ctx) {
        pckName = ctx.getPackageName();
        verCode = Utils.getVerCode(ctx, pckName);

        mCtx = ctx;
        imgUrls = new ArrayList<>();
        imgUrlBuilder = new StringBuilder();
        appAdapter = AppAdapter.getInstance(mCtx);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Linear match of key against the listed names; a null key never matches because equals is
     * called on the listed strings.
     */
    private boolean isNeedKey(String key, String... tmpKeys) {
        for (String tmp : tmpKeys) {
            if (tmp.equals(key)) return true;
        }
        return false;
    }

    //解析app
    private void parseAppObj(JsonReader reader) {
        // When the user has refused updates, "upgrade_url" and "upgrade" fall through to the
        // skipValue at the bottom of the loop; "upgrade_version" is still read.
        boolean refuseUpdate = appAdapter.getB("KEY_USR_REFUSE_UPDATE");
        //需要检查更新的app提示
        String[] needCheckUpdateTips = (String[]) AppAdapter.getInstance(mCtx).getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
        // The tip count guards the read of index 0 below.
        int needCheckUpdateTipNum = 0;
        if (needCheckUpdateTips != null) {
            needCheckUpdateTipNum = needCheckUpdateTips.length;
        }
        int upVer = 0;
        try {
            String key = null;
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    key = reader.nextName();

                    if (key.equals("upgrade_version")) {  //升级版本
                        try {
                            // nextString also returns a JSON number as text, so both "13" and 13
                            // are accepted; anything unparsable becomes 0 and adds no entry for a
                            // positive verCode.
                            upVer = Integer.valueOf(reader.nextString());
                        } catch (Exception e) {
                            upVer = 0;
                        }
                        continue;
                    }

                    if (key.equals("upgrade_url") && !refuseUpdate) {  //升级下载地址
                        updateStr = reader.nextString();
                        continue;
                    }

                    if (key.equals("contact")) {
                        AppAdapter.getInstance(mCtx).saveStr("contact", reader.nextString());
                        continue;
                    }

                    //公告
                    if (key.equals("notice")) {
                        // The notice comes either as a plain string or as an object; a failed
                        // string read leaves the object unconsumed, so parseNoticeObj can start on
                        // it. Only the object path compares with the stored notice and sets
                        // updateNotice.
                        try {
                            notice = reader.nextString();
                        } catch (Exception e) {
                            parseNoticeObj(reader);
                        }
                        continue;
                    }

                    if (key.equals("img")) {
                        parseImgObj(reader);
                        continue;
                    }

                    if (key.equals("upgrade") && !refuseUpdate) {
                        parseUpgrade(reader);
                        continue;
                    }
                }
                // Reached for keys not handled above, including refused upgrade keys, so every
                // value is consumed and the reader stays in step.
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try {
                // Closing is attempted even after an error; if it fails too, the exception is
                // swallowed and the enclosing parser continues from wherever the reader stopped.
                reader.endObject();
            } catch (Exception e) {
            }
        }

        // Runs after the loop, so key order in the reply does not matter. With verCode 12 and
        // "upgrade_version" "13", one entry is appended with the upgrade_url read above (null if
        // absent or refused), after any entries parseUpgrade added.
        if (upVer > verCode) {
            UpdateApp app = new UpdateApp();

            app.setUrl(updateStr);
            app.setPackageName(pckName);
            app.setVersion(upVer);
            if (needCheckUpdateTipNum > 0) {
                app.setTips(needCheckUpdateTips[0]);
            }

            updateApps.add(app);
        }
    }

    /**
     * Collects the token, expiry and server time first and evaluates them after the loop, so
     * "token" and "time" may appear in either order.
     */
    private void parseCliObj(JsonReader reader) {
        try {
            String token = null;
            // Seconds; stays 0 when "time" is absent, and the difference below is then simply the
            // token's own timestamp in milliseconds.
            long serTime = 0;
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken tmpToken = reader.peek();
                if (JsonToken.NAME.equals(tmpToken)) {
                    String key = reader.nextName();

                    if (key.equals("token")) {
                        token = reader.nextString();
                        continue;
                    }

                    if (key.equals("expire_time")) {
                        long expTime = reader.nextLong();
                        //usr info
                        UsrInfo.Ins().setExpireTimeStamp(expTime);
                        continue;
                    }

                    if (key.equals("time")) {
                        serTime = reader.nextLong();
                        continue;
                    }

                    reader.skipValue();
                }
            }

            if (!TextUtils.isEmpty(token)) {
                UsrInfo.Ins().setUsrTOKEN(token);
                String[] tmpStrs = token.split("-");
                // Only a token with exactly five dash-separated parts is timed, and its second
                // part is read as seconds. A non-numeric part throws, is caught below, and leaves
                // restart and duration at their reset values.
                if (tmpStrs.length == 5) {
                    //token expire time
                    Date serDt = new Date(serTime * 1000);
                    // The current device time is only logged; the comparison uses server time.
                    Date curDt = new Date();
                    Date dataDt = new Date(Long.parseLong(tmpStrs[1]) * 1000);

                    MLog.d(TAG, "tokenTime " + sdf.format(dataDt));
                    MLog.d(TAG, "ser Time " + sdf.format(serDt));
                    MLog.d(TAG, "cur Time " + sdf.format(curDt));

                    // Example: token part 1600 and time 1000 give a diff of 600000 ms, above the
                    // 120000 ms offset, so duration becomes 480000; a diff of 90000 keeps duration
                    // at 90000; a negative diff means the token is already past at server time and
                    // sets restart.
                    long diffTime = dataDt.getTime() - serDt.getTime();
                    if (diffTime < 0) {
                        restart = true;
                    } else {
                        //check expired
                        restart = false;
                        duration = diffTime;
                        if (duration < 0) {
                            duration = 0;
                        } else if (diffTime > offsetTime) {
                            duration = duration - offsetTime;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Remembers the last name so that the next object value can be routed to parseAppObj or
     * parseCliObj; values under any other name are skipped at once.
     */
    private void parseDataObj(JsonReader reader) {
        try {
            reader.beginObject();
            String key = null;
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    key = reader.nextName();

                    // A kept name's value is handled on the next pass according to its token type.
                    if (!isNeedKey(key, "app", "client")) {
                        reader.skipValue();
                    }
                    continue;
                }

                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    if (key.equals("app")) {
                        parseAppObj(reader);
                        continue;
                    }

                    if (key.equals("client")) {
                        parseCliObj(reader);
                    }
                    continue;
                }

                // Any other value of "app" or "client" (an array, a string, null) is skipped,
                // because only the object form carries anything used here.
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }

    private void parseImgArr(JsonReader reader) {
        // The data host is read once, before the loop, and serves as the prefix for every relative
        // URL in this array.
        String tmpHost = HostUtil.Ins().getCurDataHost();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    reader.nextName();
                    continue;
                }

                if (JsonToken.STRING.equals(token)) {
                    String url = reader.nextString();
                    if (!TextUtils.isEmpty(url)) {
                        // With host "h/", "x.png" becomes "h/x.png"; a value starting with "http"
                        // is kept as it is, and empty strings are dropped.
                        if (!url.startsWith("http")) {
                            url = String.format("%s%s", tmpHost, url);
                        }

                        //split url with \n
                        imgUrlBuilder.append(url).append("\n");

                        imgUrls.add(url);
                        imgUrlNum++;
                    }
                    continue;
                }
                // Numbers, objects and nulls in the array are skipped.
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
    }

    //解析img
    private void parseImgObj(JsonReader reader) {
        // Set when reading the object fails; a string value makes beginObject throw without
        // consuming it, so nextString below can still read it.
        boolean isStr = false;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String key = reader.nextName();
                    // Only the entry named by Dev.Ins().getContentTag() is read, so image lists
                    // under other tags are ignored.
                    if (key.equals(Dev.Ins().getContentTag())) {
                        parseImgArr(reader);
                    } else {
                        reader.skipValue();
                    }
                    continue;
                }
                // a tag entry that is not an array is left by parseImgArr
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "parse img obj err, try parse string");
            isStr = true;
        } finally {
            //when falling back to a plain string the object is not closed here
            if (!isStr) {
                try {
                    reader.endObject();
                } catch (Exception e) {
                }
            }
        }

        if (isStr) {
            try {
                String url = reader.nextString();
                if (!TextUtils.isEmpty(url)) {
                    if (!url.startsWith("http")) {
                        url = String.format("%s%s", HostUtil.Ins()
                                .getCurDataHost(), url);
                    }

                    //split url with \n
                    imgUrlBuilder.append(url).append("\n");

                    imgUrls.add(url);
                    imgUrlNum++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e(TAG, "parse img string err, end");
            }
        }

        // Change detection: the newline-joined URLs are compared with the copy stored under
        // "KEY_IMG_URLS". Any difference sets updateImg and stores the new text, so an identical
        // reply next time sets nothing.
        //check old img url
        String oldImgUrls = appAdapter
                .getStr("KEY_IMG_URLS");

        boolean isOldNotNull = !TextUtils.isEmpty(oldImgUrls);

        //compare with old img url
        if (imgUrlNum > 0) {
            String tmpStr = imgUrlBuilder.toString();
            if (!isOldNotNull || !tmpStr.equals(oldImgUrls)) {
                //need update img
                updateImg = true;
                appAdapter.saveStr("KEY_IMG_URLS", tmpStr);
            }
        } else {
            // A reply with no URLs only counts as a change when something was stored, and then the
            // stored copy is removed.
            if (isOldNotNull) {
                appAdapter.remove("KEY_IMG_URLS");
                updateImg = true;
            }
        }
    }

    /**
     * Parses items only while notice is empty, so the first item with a non-empty "txt" wins and
     * later items are skipped; an item with an empty "txt" lets the next one be tried.
     */
    private void parseNoticeArr(JsonReader reader) {
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();

                if (JsonToken.NAME.equals(token)) {
                    reader.nextName();
                    continue;
                }

                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    if (TextUtils.isEmpty(notice)) {
                        parseNoticeArrObj(reader);
                    } else {
                        reader.skipValue();
                    }
                    continue;
                }
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads one item's "time" and "txt", then compares them with the stored pair and saves on any
     * difference. The compare runs for each item parsed, so an empty item ahead of a filled one is
     * also saved before being overwritten.
     */
    private void parseNoticeArrObj(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String key = reader.nextName();
                    if (key.equals("time")) {
                        try {
                            // Accepts a number or a numeric string; anything else becomes 0, while
                            // a missing key keeps the -2 set by reset.
                            noticeShowTime = Long.valueOf(reader.nextString());
                        } catch (Exception e) {
                            noticeShowTime = 0;
                        }
                        continue;
                    }

                    if (key.equals("txt")) {
                        notice = reader.nextString();
                        continue;
                    }
                }
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // a failed read leaves the rest of this item, which is always an object here
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endObject();
            } catch (Exception e) {
            }
        }

        String oldNotice = appAdapter.getStr("KEY_NOTICE");
        long oldTime = appAdapter.getLong("KEY_NOTICE_TIME");
        // A null notice never equals the stored text, so an item without "txt" also counts as
        // changed.
        if (TextUtils.isEmpty(oldNotice)
                || !oldNotice.equals(notice)
                || noticeShowTime != oldTime) {
            updateNotice = true;
        }
        if (updateNotice) {
            appAdapter.saveStr("KEY_NOTICE", notice);
            appAdapter.saveLong("KEY_NOTICE_TIME", noticeShowTime);
        }
    }

    //解析公告
    private void parseNoticeObj(JsonReader reader) {
        // Uses the same tag-keyed layout as img: only the entry named by Dev.Ins().getContentTag()
        // is passed on as the notice array.
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String key = reader.nextName();
                    if (key.equals(Dev.Ins().getContentTag())) {
                        parseNoticeArr(reader);
                    } else {
                        reader.skipValue();
                    }
                    continue;
                }
                // a tag entry that is not an array is left by parseNoticeArr
                reader.skipValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
            }
        }
    }


    //解析更新
    private void parseUpgrade(JsonReader reader) {
        // Builds three index-aligned lists (package names, base version codes, tips) from the
        // locally stored package list, then matches each object of the reply's "upgrade" array
        // against them in parseUpgradeItem.
        String[] needCheckUpdatePckNames = (String[]) appAdapter
                .getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
        String[] needCheckUpdateTips = (String[]) appAdapter
                .getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");

        int needCheckUpdatePckNum = 0;
        if (needCheckUpdatePckNames != null) {
            needCheckUpdatePckNum = needCheckUpdatePckNames.length;
        }

        int needCheckUpdateTipNum = 0;
        if (needCheckUpdateTips != null) {
            needCheckUpdateTipNum = needCheckUpdateTips.length;
        }

        PackageManager pm = mCtx.getPackageManager();

        //需要升级的app
        List<String> needUpdates = new ArrayList<>();
        List<String> needTips = new ArrayList<>();
        List<Integer> baseVers = new ArrayList<>();

        //当前包名加入,如果发现服务器与本地版本不一致,也在提醒升级列表里
        String curPackage = mCtx.getPackageName();
        // The app's own package always goes first, at index 0 with tip 0, so configured entries
        // start at tip index 1.
        try {
            PackageInfo tmpInfo = pm.getPackageInfo(curPackage, 0);
            needUpdates.add(curPackage);
            baseVers.add(tmpInfo.versionCode);
            if (needCheckUpdateTipNum > 0) {
                needTips.add(needCheckUpdateTips[0]);
            }
        } catch (Exception e) {
        }

        // tipIndex advances for every configured entry, added or not, so tip i+1 stays tied to
        // configured entry i.
        int tipIndex = 1;
        for (int i = 0; i < needCheckUpdatePckNum; i++) {
            String tmpStr = needCheckUpdatePckNames[i];
            if (!TextUtils.isEmpty(tmpStr)) {
                // Each configured entry is "package-flag", and entries that do not split into
                // exactly two parts are ignored. Flag "0" adds the package even when it is not
                // installed, with base version 0; flag "1" adds it only when installed; any other
                // flag adds nothing.
                String[] tmpStrs = tmpStr.split("-");
                if (tmpStrs.length == 2) {
                    String packageName = tmpStrs[0];
                    MLog.d(TAG, "parseUpgrade " + packageName);
                    PackageInfo tmpInfo = null;
                    int tmpVer = 0;
                    try {
                        tmpInfo = pm.getPackageInfo(packageName, 0);
                        tmpVer = tmpInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {

                    }

                    //0表示必须要检测
                    if (tmpStrs[1].equals("0")) {
                        //No Package Install Also Install
                        needUpdates.add(packageName);
                        // A base of 0 makes any positive offered version count as newer.
                        baseVers.add(tmpVer);
                        if (needCheckUpdateTipNum > tipIndex) {
                            needTips.add(needCheckUpdateTips[tipIndex]);
                        }
                        //安装了才检测
                    } else if (tmpStrs[1].equals("1") && tmpInfo != null) {
                        needUpdates.add(packageName);
                        baseVers.add(tmpVer);
                        if (needCheckUpdateTipNum > tipIndex) {
                            needTips.add(needCheckUpdateTips[tipIndex]);
                        }
                    }
                }
            }

            tipIndex++;
        }
        try {
            // The reply's "upgrade" value must be an array; its non-object items are skipped.
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    //upgrade obj
                    parseUpgradeItem(reader, needUpdates, baseVers, needTips);
                } else {
                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try {
                reader.endArray();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads "packagename", "version" and "url" in any order, then adds an UpdateApp only if the
     * package is in the local list, all three values are non-empty and the offered version is
     * above the base. Example: base 5 and "7" add an entry; "5" adds none, and "abc" adds none
     * through a swallowed NumberFormatException.
     */
    private void parseUpgradeItem(
            JsonReader reader, List<String> packageNames,
            List<Integer> baseVers, List<String> needTips) {
        int targetIndex = -1;
        String packageName = null;
        String verStr = null;
        String url = null;

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String key = reader.nextName();
                    if (key.equals("packagename")) {
                        packageName = reader.nextString().trim();
                        // The trimmed name must match a listed name exactly; the result is -1 when
                        // it is not listed, and the first match when it is listed twice.
                        targetIndex = packageNames.indexOf(packageName);
                        continue;
                    }

                    if (key.equals("version")) {
                        verStr = reader.nextString().trim();
                        continue;
                    }

                    if (key.equals("url")) {
                        url = reader.nextString().trim();
                        continue;
                    }

                    reader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try {
                reader.endObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (targetIndex < 0) return;
        if (!TextUtils.isEmpty(packageName)
                && !TextUtils.isEmpty(verStr)
                && !TextUtils.isEmpty(url)) {
            try {
                int ver = Integer.valueOf(verStr);

                int curVer = baseVers.get(targetIndex);
                if (curVer < ver) {
                    UpdateApp app = new UpdateApp();

                    app.setPackageName(packageName);
                    app.setVersion(ver);

                    // needTips can be shorter than the package list when fewer tips are
                    // configured.
                    if (needTips.size() > targetIndex) {
                        app.setTips(needTips.get(targetIndex));
                    }

                    app.setUrl(url);

                    //add into array
                    updateApps.add(app);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empties and drops both result lists; because the getters return these same objects, a list a
     * caller got earlier is emptied here. getImgUrls and getUpdateApps return null until reset
     * runs.
     */
    public void clearDatas() {
        if (imgUrls != null) {
            imgUrls.clear();
            imgUrls = null;
        }
        if (updateApps != null) {
            updateApps.clear();
            updateApps = null;
        }
    }

    /**
     * Resets state, streams the reply, and then applies the code to UsrInfo. A null or empty
     * string skips reading, so code stays -1 and the default branch runs.
     */
    public void parse(String jsonStr) {
        reset();

        if (!TextUtils.isEmpty(jsonStr)) {
            StringReader sr = new StringReader(jsonStr);
            JsonReader reader = new JsonReader(sr);

            try {
                JsonToken token;
                String key = null;

                // A reply that is not an object makes this throw; the error is logged and the
                // switch still runs with code -1.
                reader.beginObject();
                while (reader.hasNext()) {
                    token = reader.peek();
                    if (JsonToken.BEGIN_OBJECT.equals(token)) {
                        //level 1 key is null
                        if (TextUtils.isEmpty(key)) {
                            reader.beginObject();
                            continue;
                        }

                        if (key.equals("data")) {
                            parseDataObj(reader);
                        }

                        continue;
                    }

                    if (JsonToken.END_OBJECT.equals(token)) {
                        reader.endObject();
                        continue;
                    }

                    if (JsonToken.NAME.equals(token)) {
                        key = reader.nextName();
                        // The name is remembered and its value is handled by token type on the
                        // next pass; values under other names are skipped here.
                        if (!isNeedKey(key, "data", "code", "msg")) {
                            reader.skipValue();
                        }
                        continue;
                    }

                    if (JsonToken.STRING.equals(token)) {
                        String tmpStr = reader.nextString();
                        if (key.equals("msg")) {
                            msgStr = tmpStr;
                        }
                        continue;
                    }

                    if (JsonToken.NUMBER.equals(token)) {
                        // nextInt throws on a fraction or a value outside int range, which ends
                        // the walk through the catch below with code unchanged.
                        int tmpInt = reader.nextInt();
                        if (key.equals("code")) {
                            code = tmpInt;
                        }
                        continue;
                    }

                    if (JsonToken.BEGIN_ARRAY.equals(token)) {
                        // An array under "data" carries nothing used here and is skipped.
                        if (key.equals("data")) {
                            reader.skipValue();
                        }
                        continue;
                    }

                    // null or a boolean under "data", "code" or "msg"
                    reader.skipValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e(TAG, "parseAct err");
            } finally {
                try {
                    // Each close is attempted separately and swallows its own failure.
                    reader.close();
                } catch (Exception e) {

                }
                try {
                    sr.close();
                } catch (Exception e) {

                }
            }
        }

        // Codes 0, 10012, 10017 and 10020 set login ok without payment and leave restart as
        // parseCliObj set it; 10016 sets payment needed; every other code, -1 included, clears
        // both flags. Both non-success branches force restart whatever the token said.
        switch (code) {
            case 0:
            case 10012:
            case 10017:
            case 10020:
                //已经收费成功
                UsrInfo.Ins().setLoginOk(true);

                //update into usrinfo
                UsrInfo.Ins().setNeedPay(false);
                break;

            case 10016:
                //需要支付
                UsrInfo.Ins().setLoginOk(false);

                //update usr info
                UsrInfo.Ins().setNeedPay(true);

                restart = true;
                break;

            default:
                UsrInfo.Ins().setLoginOk(false);

                //update usr info
                UsrInfo.Ins().setNeedPay(false);

                restart = true;
                break;
        }
    }

    /**
     * Restores every per-reply field and is called first by parse. The old lists are emptied by
     * clearDatas and then replaced, while pckName, verCode and the context are kept.
     */
    public void reset() {
        clearDatas();

        imgUrls = new ArrayList<>();
        updateApps = new ArrayList<>();
        imgUrlBuilder.setLength(0);

        msgStr = null;
        code = -1;

        updateStr = null;
        notice = null;
        noticeShowTime = -2;

        duration = 0;
        imgUrlNum = 0;
        updateNotice = false;
        updateImg = false;

        restart = false;
    }

    @Override
    public String toString() {
        // Summary of the main results for logging.
        return "[HeartParser: code=" + code + " msg=" + msgStr + " restart=" +
                restart + " duration=" + duration + " vercode=" + verCode + " update url=" + updateStr + "]";
    }

    public int getCode() {
        return code;
    }

    /**
     * Milliseconds; 0 when the token was not timed or had expired.
     */
    public long getDuration() {
        return duration;
    }

    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * -2 when no notice item supplied a time.
     */
    public long getNoticeShowTime() {
        return noticeShowTime;
    }

    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    /**
     * Raw "upgrade_url" text; null when absent or when updates are refused.
     */
    public String getUpdateStr() {
        return updateStr;
    }

    public int getVerCode() {
        return verCode;
    }

    /**
     * True after an expired token or a non-success code, unless the caller overrides it with
     * setRestart.
     */
    public boolean isRestart() {
        return restart;
    }

    /**
     * Stays true until reset or resetUpdateImg, so a caller can poll it after parse.
     */
    public boolean isUpdateImg() {
        return updateImg;
    }

    public boolean isUpdateNotice() {
        return updateNotice;
    }

    /**
     * parseAppObj and parseUpgrade read mCtx, so they see null after this call.
     */
    public void release() {
        mCtx = null;
    }

    /**
     * Lets the caller acknowledge a handled image change without waiting for the next parse.
     */
    public void resetUpdateImg() {
        updateImg = false;
    }

    public void resetUpdateNotice() {
        updateNotice = false;
    }

    /**
     * A caller override; the next parse sets duration back to 0 and derives it again.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * A caller override; the next parse clears it and may set it again.
     */
    public void setRestart(boolean restart) {
        this.restart = restart;
    }
}
