/*
 * Reads one JSON response into per-instance state, then applies it to shared app state. parse()
 * first calls reset(), then walks the top-level object with a streaming JsonReader, going through
 * data into app (contact, notice, img, upgrade) and server (host), with one method per nesting
 * level filling this instance's fields and lists. After the walk it sets login and pay flags on
 * UsrInfo from the response code and registers hosts with HostUtil. It then resolves relative
 * image URLs against the current data host and compares the image URLs and the notice with values
 * stored through AppAdapter to set the two need-update flags. The getters return the results of
 * the last parse, and release() drops the two lists so their getters return null until the next
 * reset or parse.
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
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the results of one response at a time; each parse call overwrites them.
 */
public class Parser119 {
    private static final String TAG = "Parser119";
    /**
     * Used for the package manager, the own package name, AppAdapter and CYUtil.clear.
     */
    private Context mCtx;
    /**
     * Set during parse only when the stored value changed; callers can clear it through the
     * setters once handled.
     */
    private boolean needUpdateImgUrl;
    private boolean needUpdateNotice;
    private long noticeTime;
    private String msgStr, contactStr, noticeStr;
    /**
     * hosts gets server.host[].url values in document order, with duplicates kept; imgUrls gets
     * the img array for the current content tag.
     */
    private List<String> imgUrls, hosts;
    private List<UpdateApp> updateApps;
    private AppAdapter appAdapter;
    /**
     * Stays -1 after reset when no "code" value is read, which parse uses to skip CYUtil.clear.
     */
    private int code;
    public Parser119(Context context) {
        mCtx = context;
    }

    /**
     * Only updateApps and imgUrls are cleared and nulled; hosts and the scalar fields keep their
     * values.
     */
    private void clearDatas() {
        if (null != updateApps) {
            updateApps.clear();
            updateApps = null;
        }
        if (null != imgUrls) {
            imgUrls.clear();
            imgUrls = null;
        }
    }

     /**
      * Expects the reader to be at the value of "app"; each recognised key hands off to a method
      * that consumes exactly that key's value.
      */
     private void parseApp(JsonReader jsonReader) {
        // Read once per call: when it is true, "upgrade" falls through to skipValue, so updateApps
        // stays empty for this response.
        boolean refuseUpdate = appAdapter.getB("KEY_USR_REFUSE_UPDATE");
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("contact")){
                        contactStr = jsonReader.nextString();
                    } else if(name.equals("notice")){
                        parseNotice(jsonReader);
                    } else if(name.equals("img")){
                        parseImg(jsonReader);
                    } else if(name.equals("upgrade") && !refuseUpdate){
                        parseUpgrade(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else {
                    // a value a nested parser could not begin
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            // Closes the app object so parseData's loop can go on to the next name; a failure here
            // is swallowed.
            try{
                jsonReader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * Only the app and server members of "data" are read; any other member is skipped whole.
     */
    private void parseData(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("app")){
                        parseApp(jsonReader);
                    } else if(name.equals("server")){
                        parseServer(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            try{
                jsonReader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * server.host is an array of objects; non-object elements are skipped without adding a host.
     */
    private void parseHost(JsonReader jsonReader) {
        try {
            jsonReader.beginArray();
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.BEGIN_OBJECT.equals(jsonToken)){
                    parseHostItem(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                jsonReader.endArray();
            }catch (Exception e){}
        }
    }

    /**
     * Each "url" string is appended to hosts; an item without one adds nothing, and repeated URLs
     * are all kept.
     */
    private void parseHostItem(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("url")){
                        hosts.add(jsonReader.nextString());
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                jsonReader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * Only the member whose key equals Dev.Ins().getContentTag() is read, so images listed under
     * any other tag are ignored.
     */
    private void parseImg(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals(Dev.Ins().getContentTag())){
                        parseImgForTag(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try{
                jsonReader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * Non-string elements are skipped; URLs are stored as given, and relative ones are only
     * completed later in parse.
     */
    private void parseImgForTag(JsonReader jsonReader) {
        try {
            jsonReader.beginArray();
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.STRING.equals(jsonToken)){
                    imgUrls.add(jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try{
                jsonReader.endArray();
            }catch (Exception e){}
        }
    }

    /**
     * Uses the same content-tag selection as parseImg, so only the current tag's notices are read.
     */
    private void parseNotice(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals(Dev.Ins().getContentTag())){
                        parseNoticeForTag(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try{
                jsonReader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * Every object element writes to the same noticeTime and noticeStr fields, so with several
     * items the last time and text read win.
     */
    private void parseNoticeForTag(JsonReader jsonReader) {
        try {
            jsonReader.beginArray();
            while(jsonReader.hasNext()){
                if(JsonToken.BEGIN_OBJECT.equals(jsonReader.peek())){
                    parseNoticeForTagItem(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try{
                jsonReader.endArray();
            }catch (Exception e){}
        }
    }

    private void parseNoticeForTagItem(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("time")){
                        try{
                            // The value is read as a string and then parsed; if parsing fails,
                            // noticeTime keeps its previous value. For example, "abc" leaves it at
                            // 0 after reset, and parse then treats the notice as absent.
                            noticeTime = Long.valueOf(jsonReader.nextString());
                        }catch (Exception e){}
                    } else if(name.equals("txt")){
                        noticeStr = jsonReader.nextString();
                    } else {
                        jsonReader.skipValue();
                    }
                } else {
                    // a time the catch above could not read
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            try{
                // a failed read leaves the rest of this item, which is always an object here
                while(jsonReader.hasNext()) jsonReader.skipValue();
                jsonReader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * Only "host" is read from the server object; other members are skipped.
     */
    private void parseServer(JsonReader jsonReader) {
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()) {
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("host")){
                        parseHost(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                jsonReader.endObject();
            }catch (Exception e){}
        }
    }

    /**
     * Builds three lists that share positions: the own package with its installed versionCode and
     * the first tip, then each configured package. It then matches the "upgrade" array entries
     * against them.
     */
    private void parseUpgrade(JsonReader jsonReader) {
        String[] needCheckUpdatePckNames = (String[])appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");
        String[] needCheckUpdateTips = (String[])appAdapter.getObj("KEY_EX_NEED_CHECK_UPDATE_TIPS");
        // A missing stored array counts as zero entries, so the loop below adds nothing.
        int needCheckUpdatePckNum = null == needCheckUpdatePckNames ? 0 : needCheckUpdatePckNames.length;
        int needCheckUpdateTipNum = null == needCheckUpdateTips ? 0 : needCheckUpdateTips.length;
        PackageManager pm = mCtx.getPackageManager();
        List<String> packageNameList = new ArrayList<>();
        List<String> tipsList = new ArrayList<>();
        List<Integer> versionList = new ArrayList<>();
        String appPkg = mCtx.getPackageName();
        try {
            // If this lookup fails, the own package is not listed, and its upgrade entries never
            // match.
            PackageInfo packageInfo = pm.getPackageInfo(appPkg, 0);
            packageNameList.add(appPkg);
            versionList.add(packageInfo.versionCode);
            if(needCheckUpdateTipNum > 0) tipsList.add(needCheckUpdateTips[0]);
        } catch (Exception e) {}

        // entries have the form "<package>-<flag>"; flag "1" only counts installed packages
        for(int index = 0, tipIndex = 1; index < needCheckUpdatePckNum; index++, tipIndex++){
            String val = needCheckUpdatePckNames[index];
            if(TextUtils.isEmpty(val)) continue;
            String[] vals = val.split("-");
            // The split must give exactly two parts. For example, "p-1" gives ["p","1"], while an
            // entry with no dash or with two dashes is skipped.
            if(vals.length != 2) continue;
            String pkg = vals[0];
            int vc = 0;
            PackageInfo packageInfo = null;
            try {
                // A package that is not installed throws NameNotFoundException here, leaving
                // packageInfo null and vc 0. With {"p-0","q-1"} and neither package installed, p
                // is listed with version 0 and q is left out.
                packageInfo = pm.getPackageInfo(pkg, 0);
                vc = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {}
            if(vals[1].equals("0") || (vals[1].equals("1") && null != packageInfo)){
                packageNameList.add(pkg);
                versionList.add(vc);
                // tipIndex starts at 1 because tip 0 went to the own package; a tip is added only
                // when the tips array has an element at that position.
                if(needCheckUpdateTipNum > tipIndex) tipsList.add(needCheckUpdateTips[tipIndex]);
            }
        }

        try {
            // Non-object elements of the upgrade array are skipped; each object is checked by
            // parseUpgradeItem.
            jsonReader.beginArray();
            boolean isObj;
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                isObj = JsonToken.BEGIN_OBJECT.equals(jsonToken);
                if(isObj){
                    parseUpgradeItem(jsonReader, packageNameList, versionList, tipsList);
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                jsonReader.endArray();
            }catch (Exception e){}
        }
    }

    /**
     * Keys may come in any order. A missing packagename leaves pkg null, so the check below fails.
     * A packagename not in packageNameList gives index -1, so the item is ignored.
     */
    private void parseUpgradeItem(JsonReader jsonReader, List<String> packageNameList, List<Integer> versionList, List<String> tipsList) {
        String pkg = null, vc = null, url = null;
        int index = 0;
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("packagename")){
                        pkg = jsonReader.nextString().trim();
                        index = packageNameList.indexOf(pkg);
                    } else if(name.equals("version")){
                        vc = jsonReader.nextString().trim();
                    } else if(name.equals("url")){
                        url = jsonReader.nextString().trim();
                    } else {
                        jsonReader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{
                jsonReader.endObject();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // All three values must be non-empty, and the package must have been listed by
        // parseUpgrade.
        if(index >= 0 && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(vc) && !TextUtils.isEmpty(url)){
            try {
                // The version must parse as an int, or the item is dropped silently. Example:
                // listed version 5 and offered "7" gives 5 < 7, so an UpdateApp is added; an
                // offered "5" adds nothing.
                int version = Integer.valueOf(vc), curVersion = versionList.get(index);
                if(curVersion < version){
                    UpdateApp app = new UpdateApp();
                    app.setPackageName(pkg);
                    app.setVersion(version);
                    // tipsList can be shorter than packageNameList; an entry past its end gets
                    // no tip.
                    if(tipsList.size() > index){
                        app.setTips(tipsList.get(index));
                    }
                    app.setUrl(url);
                    updateApps.add(app);
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Calls reset() first, so an empty or null content returns with code -1 and empty lists,
     * without touching UsrInfo, HostUtil or the stored values.
     */
    public void parse(String content) {
        reset();
        if(TextUtils.isEmpty(content)) return;
        StringReader stringReader = new StringReader(content);
        JsonReader jsonReader = new JsonReader(stringReader);
        try {
            jsonReader.beginObject();
            String name;
            while(jsonReader.hasNext()){
                JsonToken jsonToken = jsonReader.peek();
                if(JsonToken.NAME.equals(jsonToken)){
                    name = jsonReader.nextName();
                    if(name.equals("code")){
                        code = jsonReader.nextInt();
                    } else if(name.equals("msg")){
                        msgStr = jsonReader.nextString();
                    } else if(name.equals("data")){
                        parseData(jsonReader);
                    } else {
                        jsonReader.skipValue();
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        } finally {
            // Each close step has its own try, so a failure in one still lets the later ones run.
            try{jsonReader.endObject();}catch (Exception e){}
            try{jsonReader.close();}catch (Exception e){}
            try{stringReader.close();}catch (Exception e){}
        }
        UsrInfo usrInfo = UsrInfo.Ins();
        // Codes 0, 10020, 10017 and 10012 set login ok with no pay; 10016 sets login false with
        // pay needed; any other code sets both false.
        switch (code) {
            case 0:
            case 10020:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                break;
            case 10016:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(true);
                break;
            case 10017:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                break;
            case 10012:
                usrInfo.setLoginOk(true);
                usrInfo.setNeedPay(false);
                break;
            default:
                usrInfo.setLoginOk(false);
                usrInfo.setNeedPay(false);
                // Only a code of zero or above reaches CYUtil.clear; -1, the value left when no
                // code was read, does not.
                if(code > -1) {
                    CYUtil.clear(mCtx);
                }
                break;
        }
        HostUtil hostUtil = HostUtil.Ins();
        int hostNum = hosts.size();
        String apiHost = hostUtil.getCurApiHost();
        // The suffix keeps the slash. For a current API host whose last segment is /v2, apiSubfix
        // is "/v2", and a data host D becomes the API host D + "/v2".
        String apiSubfix = TextUtils.isEmpty(apiHost) ? null : apiHost.substring(apiHost.lastIndexOf("/"));
        // When the current API host is all digits, only data hosts are registered and no API hosts
        // are saved.
        boolean needSubfix = !TextUtils.isDigitsOnly(apiHost);
        List<String> apiHosts = new ArrayList<>();
        String dataHost;
        for(int index = 0; index < hostNum; index++){
            dataHost = hosts.get(index);
            if(needSubfix){
                String newApiHost = String.format("%s%s", dataHost, apiSubfix);
                hostUtil.addApiHost(newApiHost);
                apiHosts.add(newApiHost);
            }
            hostUtil.addDataHost(dataHost);
        }
        // API hosts are persisted only when at least one was built from this response.
        if(apiHosts.size() > 0) AppAdapter.getInstance(mCtx).saveHost(apiHosts);
        dataHost = hostUtil.getCurDataHost();
        boolean hasDataHost = !TextUtils.isEmpty(dataHost);
        StringBuilder sb = new StringBuilder();
        int imgUrlNum = imgUrls.size();
        for(int index = 0; index < imgUrlNum; index++){
            String url = imgUrls.get(index);
            // The "http" prefix check covers both http and https. A relative URL is prefixed by
            // plain concatenation: data host D and "/a.png" give "D/a.png". Without a data host,
            // the URL stays relative in imgUrls and is left out of the saved string.
            if(!url.startsWith("http")){
                if(hasDataHost){
                    url = String.format("%s%s", dataHost, imgUrls.get(index));
                    imgUrls.set(index, url);
                    sb.append(url).append("\n");
                }
            } else {
                sb.append(url).append("\n");
            }
        }
        String oldImgUrls = appAdapter.getStr("KEY_IMG_URLS");
        boolean hasOldImgUrls = !TextUtils.isEmpty(oldImgUrls);
        // The saved string is each URL followed by "\n". The flag is set when it differs from the
        // stored one or nothing was stored. An empty list with a stored value removes that value
        // and still sets the flag.
        if(imgUrlNum > 0) {
            String newImgUrls = sb.toString();
            if(!hasOldImgUrls || !newImgUrls.equals(oldImgUrls)) {
                needUpdateImgUrl = true;
                appAdapter.saveStr("KEY_IMG_URLS", newImgUrls);
            }
        } else if(hasOldImgUrls) {
            appAdapter.remove("KEY_IMG_URLS");
            needUpdateImgUrl = true;
        }

        String oldNotice = appAdapter.getStr("KEY_NOTICE");
        // A notice counts only when it has non-empty text and a positive time.
        boolean hasNotice = !TextUtils.isEmpty(noticeStr) && noticeTime > 0;
        long oldNoticeTime = appAdapter.getLong("KEY_NOTICE_TIME");
        if(hasNotice) {
            if (TextUtils.isEmpty(oldNotice) || !oldNotice.equals(noticeStr) || noticeTime != oldNoticeTime) {
                needUpdateNotice = true;
            }
        } else {
            // When there is no notice, the flag is set on every parse, and the current noticeStr
            // and noticeTime are stored below.
            needUpdateNotice = true;
        }
        if (needUpdateNotice) {
            appAdapter.saveStr("KEY_NOTICE", noticeStr);
            appAdapter.saveLong("KEY_NOTICE_TIME", noticeTime);
        }
    }

    /**
     * Must run before the parse methods, which add to these lists and use appAdapter; parse calls
     * it first for that reason.
     */
    public void reset() {
        clearDatas();
        imgUrls = new ArrayList<>();
        updateApps = new ArrayList<>();
        hosts = new ArrayList<>();
        needUpdateNotice = false;
        needUpdateImgUrl = false;
        noticeTime = 0;
        code = -1;
        noticeStr = null;
        contactStr = null;
        msgStr = null;
        appAdapter = AppAdapter.getInstance(mCtx);
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the live list, including URLs that parse rewrote with the data host; returns null
     * after release.
     */
    public List<String> getImgUrls() {
        return imgUrls;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public String getNoticeStr() {
        return noticeStr;
    }

    public long getNoticeTime(){
        return noticeTime;
    }

    /**
     * Holds only packages whose offered version is greater than the listed one; returns null after
     * release.
     */
    public List<UpdateApp> getUpdateApps() {
        return updateApps;
    }

    public boolean needUpdateImgUrl() {
        return needUpdateImgUrl;
    }

    public boolean needUpdateNotice() {
        return needUpdateNotice;
    }

    /**
     * Drops only the two lists; hosts, code and the notice fields keep their values.
     */
    public void release() {
        clearDatas();
    }

    public void setNeedUpdateImgUrl(boolean b) {
        needUpdateImgUrl = b;
    }

    public void setNeedUpdateNotice(boolean b) {
        needUpdateNotice = b;
    }
}
