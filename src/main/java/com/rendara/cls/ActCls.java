/*
 * Runs a client's background work against a list of API hosts: an init loop that logs in and then
 * sends repeated 1-1-3 requests, a card payment request, app-update downloads, a network-speed
 * meter and a reader for the saved login log. Callers first call init to store app settings, then
 * startInitTask. Every job is a Runnable submitted to one fixed pool of ten threads, and results
 * reach listeners registered through the OnActListener, OnTokenListener and OnSpeedListener
 * callbacks. Requests are built as REGCls objects from the shared UsrInfo and Dev singletons,
 * signed through CYUtil.genS, serialized by genJsonStr with a Gson version picked per method, and
 * posted to HostUtil's current API host. The tasks hold a back-reference to this object and null
 * it in release.
 */
package com.rendara.cls;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rendara.R;
import com.rendara.data.Dev;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.handler.HeartParser;
import com.rendara.handler.LoginParser;
import com.rendara.handler.Parser119;
import com.rendara.handler.PayParser;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.CYUtil;
import com.rendara.utils.FileLog;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;
import com.rendara.views.LogDetailDialog;

import androidx.collection.ArrayMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

public class ActCls {

    private static final String TAG = ActCls.class.getSimpleName();

    /**
     * Set by setBackground; the InitTask loop checks it at the top of each pass and stops itself
     * when it is true.
     */
    private boolean isBackground = false;

    private UsrInfo usrInfo;
    private HostUtil hostUtil;
    private Dev dev;

    private String appHostStr;

    /**
     * Listener lists change only through the add and del methods, which skip nulls and duplicates;
     * the tasks walk them by index up to the matching count field rather than by size().
     */
    private List<OnActListener> actListeners;
    private List<OnSpeedListener> speedListeners;
    /**
     * Each count rises and falls together with its list, so it matches that list's size as long as
     * the lists are changed only through the add and del methods.
     */
    private int actListenerNum;
    private int speedListenerNum;
    private int tokenListenerNum;

    private List<OnTokenListener> tokenListeners;
    /**
     * Set once by init and never cleared here; startInitTask throws until it is true.
     */
    private boolean inited;
    /**
     * Holds one download Future per package name, so a second update for the same package is
     * ignored while the first is still running.
     */
    private ArrayMap<String, Future<DownloadUpdateTask>> updateTaskMap = new ArrayMap<>();
    /**
     * Each task is kept twice: the Runnable, so its release can be called, and the Future, so it
     * can be cancelled with an interrupt.
     */
    private InitTask initTaskObj;
    private Future<?> initTask;
    private PayTask payTaskObj;
    private Future<?> payTask;
    private ReadDetailsLogTask readDetailsLogTaskObj;
    private Future<?> readDetailsLogTask;
    /**
     * One fixed pool of ten threads serves every task here. The init loop and the speed meter each
     * hold a thread for as long as they run, and the remaining threads serve downloads, payment
     * and log reading.
     */
    private ExecutorService taskPool;

    /**
     * Binds the UsrInfo, HostUtil and Dev singletons once, so the tasks read and write the same
     * user and device state as the rest of the app.
     */
    protected ActCls() {
        usrInfo = UsrInfo.Ins();
        hostUtil = HostUtil.Ins();
        dev = Dev.Ins();
        actListeners = new ArrayList<>();
        tokenListeners = new ArrayList<>();
        speedListeners = new ArrayList<>();
        taskPool = Executors.newFixedThreadPool(10);
    }

    private String genJsonStr(String method, REGCls regCls) {
        int devType = Dev.Ins().getDevType();
        if (devType == 17177172 || devType == 17177173) {
            Gson gson = new GsonBuilder().setVersion(2.0).create();
            return gson.toJson(regCls);
        } else {
            Gson gson;
            switch (method) {
                case "1-1-13":
                    gson = new GsonBuilder().setVersion(1.5).create();
                    break;
                case "1-1-6":
                    gson = new GsonBuilder().setVersion(1.4).create();
                    break;
                case "1-1-3":
                    gson = new GsonBuilder().setVersion(1.3).create();
                    break;
                case "1-1-2":
                    if (!TextUtils.isEmpty(usrInfo.getUsrID()) && !TextUtils.isEmpty(usrInfo.getUsrPS())) {
                        gson = new GsonBuilder().setVersion(1.2).create();
                    } else {
                        gson = new GsonBuilder().setVersion(1.1).create();
                    }
                    break;
                default:
                    gson = new GsonBuilder().setVersion(1.3).create();
                    break;
            }
            return gson.toJson(regCls);
        }
    }

    /**
     * Releases the Runnable before cancelling its Future. Release sets isRunning false and nulls
     * hostCls, so the do-while loop ends at its next check even where the interrupt does not end
     * it. InitTask also calls this from its own loop, in which case the running thread cancels its
     * own Future.
     */
    private void stopInitTask() {
        if (initTaskObj != null) {
            initTaskObj.release();
            initTaskObj = null;
        }
        if(initTask != null){
            initTask.cancel(true);
            initTask = null;
        }
    }

    /**
     * Adds the listener once. A null listener, a listener already present, or a call after release
     * (when the list is null) is ignored.
     */
    public void addActListener(OnActListener listener) {
        if (listener != null && actListeners != null) {
            int index = actListeners.indexOf(listener);
            if (index < 0) {
                actListeners.add(listener);
                actListenerNum++;
            }
        }
    }

    public void addSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null) {
            int index = speedListeners.indexOf(listener);
            if (index < 0) {
                speedListeners.add(listener);
                speedListenerNum++;
            }
        }
    }

    /**
     * Before registering, gives the new listener the current ID and token headers under
     * VAL.HEADER_KEYS[0] and [1] if both are non-empty. A listener added after login therefore
     * gets them at once instead of waiting for the next 1-1-3 response.
     */
    public void addTokenListener(OnTokenListener listener) {
        if (listener != null && tokenListeners != null) {
            int index = tokenListeners.indexOf(listener);
            if (index < 0) {
                String usrID = usrInfo.getUsrID();
                String usrTOKEN = usrInfo.getUsrTOKEN();
                if (!TextUtils.isEmpty(usrID) && !TextUtils.isEmpty(usrTOKEN)) {
                    ArrayMap<String, String> allHeader = new ArrayMap<>();
                    allHeader.put(VAL.HEADER_KEYS[0], usrInfo.getUsrID());
                    allHeader.put(VAL.HEADER_KEYS[1], usrInfo.getUsrTOKEN());
                    listener.onToken(allHeader);
                }
                tokenListeners.add(listener);
                tokenListenerNum++;
            }
        }
    }

    /**
     * Removes the listener and lowers the count only when the listener is present, so a second
     * delete or a delete of an unknown listener leaves actListenerNum unchanged.
     */
    public void delActListener(OnActListener listener) {
        if (listener != null && actListeners != null) {
            int index = actListeners.indexOf(listener);
            if (index >= 0) {
                actListeners.remove(listener);
                actListenerNum--;
            }
        }
    }

    public void delSpeedListener(OnSpeedListener listener) {
        if (listener != null && speedListeners != null) {
            int index = speedListeners.indexOf(listener);
            if (index >= 0) {
                speedListeners.remove(listener);
                speedListenerNum--;
            }
        }
    }

    public void delTokenListener(OnTokenListener listener) {
        if (listener != null && tokenListeners != null) {
            int index = tokenListeners.indexOf(listener);
            if (index >= 0) {
                tokenListeners.remove(listener);
                tokenListenerNum--;
            }
        }
    }

    /**
     * Starts at most one download per package name. A stored Future that is done is cancelled,
     * which does nothing once it has finished, and is replaced by a fresh DownloadUpdateTask. A
     * Future that is still running makes this call do nothing.
     */
    public void downloadUpdate(Context context, UpdateApp updateApp) {
        final String pkg = updateApp.getPackageName();
        Future<DownloadUpdateTask> downloadFuture = updateTaskMap.get(pkg);
        if (downloadFuture == null || downloadFuture.isDone()) {
            if (downloadFuture != null) {
                downloadFuture.cancel(true);
                updateTaskMap.remove(pkg);
            }
            // submit(Runnable) returns Future<?>, so the raw cast is what lets it fit the map's
            // Future<DownloadUpdateTask> type; its result value is null.
            downloadFuture = (Future) taskPool.submit(new DownloadUpdateTask(updateApp, context, this));
            updateTaskMap.put(pkg, downloadFuture);
        }
    }

    /**
     * Builds a request that carries the stored user fields (ID, password, SN, token, and MAC as
     * device_id) and the device fields (hardware, version code). It adds a system block with the
     * app ID, version "V1" and a fresh nonce. It then stamps time and sign from
     * CYUtil.genS(method), whose array holds the sign at index 0 and the time at index 1.
     */
    public REGCls genCommonREGClsForMethod(String method) {
        REGCls regCls = new REGCls();
        Params params = new Params();
        params.setClient_id(usrInfo.getUsrID());
        params.setPassword(usrInfo.getUsrPS());
        params.setSn(usrInfo.getUsrSN());
        params.setToken(usrInfo.getUsrTOKEN());
        params.setHardware(dev.getHardware());
        params.setVersion(dev.getVerCode());
        params.setDevice_id(usrInfo.getUsrMAC());
        com.rendara.data.System system = new com.rendara.data.System();
        system.setFrom(dev.getAppID());
        system.setVersion("V1");
        system.setNonce(Utils.genNonceStr());

        regCls.setMethod(method);
        regCls.setSystem(system);
        regCls.setParams(params);

        String[] signStr = CYUtil.genS(method);
        regCls.getSystem().setTime(signStr[1]);
        regCls.getSystem().setSign(signStr[0]);
        MLog.d(TAG, String.format("genCommonREGClsForMethod method=%s regCls -> %s", method, regCls));
        return regCls;
    }

    /**
     * Builds the common request for the method, serializes it and posts it to the current API
     * host. The raw response text is the return value, so the caller's thread waits for the
     * network.
     */
    public String getOthMethodVal(String method) {
        REGCls regCls = genCommonREGClsForMethod(method);
        String jsonStr = genJsonStr(method, regCls);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, jsonStr));
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), jsonStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    /**
     * Works like the one-argument form but posts a request built by the caller. A null request
     * returns an empty string without any network call.
     */
    public String getOthMethodVal(String method, REGCls regCls) {
        if(regCls == null) return "";
        String jsonStr = genJsonStr(method, regCls);
        MLog.d(TAG, String.format("method=%s regJson -> %s", method, jsonStr));
        String valStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), jsonStr);
        MLog.d(TAG, String.format("method=%s valStr -> %s", method, valStr));
        return valStr;
    }

    public int getActListenerNum() {
        return actListenerNum;
    }

    /**
     * Returns the live list itself; adding or removing through it leaves actListenerNum unchanged.
     */
    public List<OnActListener> getActListeners() {
        return actListeners;
    }

    public int getTokenListenerNum() {
        return tokenListenerNum;
    }

    public List<OnTokenListener> getTokenListeners() {
        return tokenListeners;
    }

    /**
     * Only the first call has an effect; later calls are ignored even with different arguments. It
     * stores the ';'-separated extra host string that InitTask reads, and puts the device type and
     * app identity into the Dev and UsrInfo singletons. It also removes stored update-refusal,
     * update-tip and notice keys, so values kept from an earlier run are dropped.
     */
    public void init(Context context, String appHostStr, String appID, String appKEY, String confName, String provider, String contentTag, boolean showTips, int devType) {
        if (!inited) {
            this.appHostStr = appHostStr;
            dev.setDevType(devType);

            dev.setAppID(appID);
            dev.setAppKey(appKEY);
            dev.setProvider(provider);
            dev.setContentTag(contentTag);
            dev.setShowTips(showTips);
            usrInfo.setConfName(confName);
            AppAdapter appAdapter = AppAdapter.getInstance(context);
            appAdapter.remove("KEY_USR_REFUSE_UPDATE");
            appAdapter.remove("KEY_EX_NEED_CHECK_UPDATE_TIPS");
            appAdapter.remove("KEY_EX_NEED_CHECK_UPDATE_PACKAGE");

            appAdapter.remove("KEY_NOTICE_TIME");
            appAdapter.remove("KEY_NOTICE");

            inited = true;
        }
    }

    public boolean isBackground() {
        return isBackground;
    }

    /**
     * Cancels any payment still in flight, then submits a new PayTask with the card ID and
     * password; the outcome arrives through OnActListener.onPay.
     */
    public void pay(Context context, String id, String ps) {
        stopPay();
        payTaskObj = new PayTask(this, context, id, ps);
        payTask = taskPool.submit(payTaskObj);
    }

    /**
     * Each call submits a separate read of the saved login log; the returned Future is not kept.
     */
    public void readDetailsLog(Context context, LogDetailDialog logDetailDialog) {
        submitTask(new ReadDetailsLogTask(this, context, logDetailDialog));
    }

    /**
     * Tears down in this order: listener lists, pending downloads, then the pool through
     * shutdownNow, which interrupts running tasks. After that it releases the init and speed tasks
     * and calls release on the singletons. Afterwards the lists, the map and the pool are null,
     * and the add and del methods ignore calls.
     */
    public void release(Context context) {
        if (tokenListeners != null) {
            tokenListeners.clear();
            tokenListeners = null;
        }
        if (speedListeners != null) {
            speedListeners.clear();
            speedListeners = null;
        }

        if (updateTaskMap != null) {
            // Cancels each download with an interrupt before the map is dropped.
            for (String key : updateTaskMap.keySet()) {
                Future<DownloadUpdateTask> downloadFuture = updateTaskMap.get(key);
                if (downloadFuture != null) {
                    downloadFuture.cancel(true);
                }
            }
            updateTaskMap.clear();
            updateTaskMap = null;
        }

        if (speedListeners != null) {
            speedListeners.clear();
            speedListeners = null;
        }

        if (taskPool != null) {
            taskPool.shutdownNow();
            taskPool = null;
        }

        stopInitTask();
        stopUpdateSpeed();

        if (usrInfo != null) {
            usrInfo.release();
            usrInfo = null;
        }

        if (hostUtil != null) {
            hostUtil.release();
            hostUtil = null;
        }

        if(dev != null){
            dev = null;
        }

        if (actListeners != null) {
            actListeners.clear();
            actListeners = null;
        }

        AppAdapter.getInstance(context).destroy();
    }

    /**
     * Starts the init loop or keeps the current one. It returns true only when the user is already
     * logged in and the existing task has not finished. In every other case, including a task
     * still running while not logged in, it stops the old task, submits a new one and returns
     * false. isRecreate becomes InitTask's changePs flag, which skips reloading stored user info.
     */
    public boolean startInitTask(Context context, boolean isRecreate) {
        if (!inited) {
            throw new IllegalArgumentException("must first call init method");
        }
        if (usrInfo.isLoginOk()) {
            // a task that died keeps its handle but is done, and is started again
            if (initTask != null && !initTask.isDone()) {
                return true;
            }
        }
        stopInitTask();
        initTaskObj = new InitTask(this, context, isRecreate);
        initTask = taskPool.submit(initTaskObj);
        return false;
    }

    public void setBackground(boolean background) {
        isBackground = background;
    }

    /**
     * Submits any Runnable to the shared pool; a null task submits nothing and returns null.
     */
    public Future<?> submitTask(Runnable task) {
        Future<?> future = null;
        if (task != null) {
            future = taskPool.submit(task);
        }
        return future;
    }

    /**
     * Task object and Future for the speed meter, paired the same way as the init and pay tasks.
     */
    private UpdateSpeedTask updateSpeedTaskObj;
    private Future<?> updateSpeedTask;

    /**
     * Downloads one update package into the app root folder and reports it through
     * OnActListener.onUpdate. A file already on disk whose version code is at least the server's
     * is reported without downloading; otherwise it is replaced. Holds the host object to read its
     * listener list.
     */
    private static class DownloadUpdateTask implements Runnable {
        private ActCls hostCls;
        private Context mCtx;
        private UpdateApp updateApp;

        public DownloadUpdateTask(UpdateApp updateApp, Context ctx, ActCls cls) {
            this.updateApp = updateApp;
            mCtx = ctx;
            hostCls = cls;
        }

        public void release() {
            mCtx = null;
            updateApp = null;
            hostCls = null;
        }

        @Override
        public void run() {
            long total = 0;
            int len;
            ResponseBody body = null;
            InputStream is = null;
            FileOutputStream fos = null;
            String downloadUrlStr;
            try {
                MLog.d(TAG, String.format("DownloadUpdateTask %s", updateApp));
                downloadUrlStr = updateApp.getUrl();
                // A relative URL is joined to the current data host, adding a slash only when it
                // lacks one. "apk/a.apk" and "/apk/a.apk" both become host + "/apk/a.apk".
                if (!downloadUrlStr.startsWith("http")) {
                    downloadUrlStr = String.format(downloadUrlStr.startsWith("/") ? "%s%s" : "%s/%s", HostUtil.Ins().getCurDataHost(), downloadUrlStr);
                }

                MLog.d(TAG, String.format("DownloadUpdateTask url %s", downloadUrlStr));
                // The local name is everything from the last slash onward, slash included, with
                // all whitespace removed; for a URL ending in "/my app.apk" it is "/myapp.apk".
                String urlStr = downloadUrlStr.substring(downloadUrlStr.lastIndexOf("/")).replaceAll("\\s", "");
                String folder = Utils.getRootPath(mCtx);
                StringBuffer strPath = new StringBuffer().append(folder).append(File.separator).append(urlStr);
                File updateFile = new File(strPath.toString());
                // a failed download still goes on to the file check below
                try {
                    // An existing file is parsed as an APK; if that fails, verDisk stays 0 and the
                    // file counts as outdated. Example: disk 12 and server 12 means no download,
                    // while disk 11 and server 12 means the file is deleted and fetched again.
                    if (updateFile.exists()) {
                        MLog.d(TAG, "DownloadUpdateTask " + updateApp);
                        PackageInfo diskPackageInfo = Utils.getDiskApkPackageInfo(mCtx, strPath.toString());
                        int verDisk = 0;
                        if (diskPackageInfo != null) {
                            verDisk = diskPackageInfo.versionCode;
                        }
                        boolean needDownload = diskPackageInfo == null || verDisk < updateApp.getVersion();
                        MLog.d(TAG, String.format("DownloadUpdateTask disk version=%d server version=%d", verDisk, updateApp.getVersion()));
                        if (!needDownload) {
                            for (int i = 0; i < hostCls.actListenerNum; i++) {
                                OnActListener listener = hostCls.actListeners.get(i);
                                if (listener != null) {
                                    listener.onUpdate(updateFile, updateApp.getTips());
                                }
                            }
                            return;
                        } else {
                            updateFile.delete();
                        }
                    }
                    // Each read fills a buffer of 512000 bytes, and the copy below writes only the
                    // len bytes that read returned.
                    byte[] temp = new byte[512000];
                    // Repeats the request with no delay between tries until a body arrives. Only
                    // an interrupt of this thread, such as from cancel(true) or shutdownNow, ends
                    // it with body still null.
                    do {
                        body = OKHttpUtils.getIns().getUrlBody(downloadUrlStr);
                    } while (body == null && !Thread.currentThread().isInterrupted());
                    len = 0;
                    is = body.byteStream();
                    fos = new FileOutputStream(updateFile);
                    // contentLength comes from the response and is -1 when the server sends no
                    // length; it is kept for the size check after the copy.
                    total = body.contentLength();
                    while ((len = is.read(temp)) > 0) {
                        fos.write(temp, 0, len);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MLog.d(TAG, "DownloadUpdateTask over");
                // Listeners hear about the file only if it passes Utils.checkApkFOK and its size
                // equals the announced length. With an unknown length of -1, no notification is
                // sent.
                if (Utils.checkApkFOK(mCtx, strPath.toString())) {
                    File downLoadFile = new File(strPath.toString());
                    if (downLoadFile.exists() && downLoadFile.length() == total) {
                        for (int i = 0; i < hostCls.actListenerNum; i++) {
                            OnActListener listener = hostCls.actListeners.get(i);
                            if (listener != null) {
                                listener.onUpdate(downLoadFile, updateApp.getTips());
                            }
                        }
                    }
                }
                // Thread.sleep throws InterruptedException when the interrupt flag is set, so a
                // cancelled download ends in the catch block below.
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not skip the
                // others; release then drops the context and host references.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {

                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {

                }
                try {
                    if (body != null) {
                        body.close();
                    }
                } catch (Exception e) {

                }
                release();
            }
        }
    }

    /**
     * Runs the request loop that starts with 1-1-2, or with 1-1-9 for device type 17177173. After
     * a successful 1-1-2 it switches to repeated 1-1-3 requests, and it retries on empty
     * responses, switching API hosts when needed. It ends when it breaks out, when the app goes to
     * the background, or when release clears isRunning. Device type 17177171 makes no request at
     * all.
     */
    private static class InitTask implements Runnable {
        private Context mCtx;
        private ActCls hostCls;
        private boolean isRunning;
        private boolean changePs;

        public InitTask(ActCls cls, Context context, boolean changePs) {
            hostCls = cls;
            isRunning = true;
            this.changePs = changePs;
            mCtx = context;
        }

        /**
         * Called through stopInitTask, either from outside or from this task's own loop.
         * Afterwards hostCls is null, so the loop must break at once and read nothing more from
         * hostCls.
         */
        public void release() {
            mCtx = null;
            hostCls = null;
            isRunning = false;
        }

        @Override
        public void run() {
            try {
                ArrayMap<String, String> headers = null;
                HeartParser heartParser = null;
                int retryHead = 0;
                String method = "";

                int methodIndex;
                List<UpdateApp> updateApps;

                LoginParser loginParser;

                String respStr;

                REGCls regCls = null;
                Params params = null;
                com.rendara.data.System system = null;

                String jsonStr;

                int c = 0;

                Dev.Ins().checkHardware(mCtx);
                List<String> dataHosts = AppAdapter.getInstance(mCtx).getHost();
                HostUtil hostUtil = HostUtil.Ins();
                // Hosts stored through AppAdapter are added by index first. Then each
                // ';'-separated entry of the string given to init is appended; an empty string
                // adds none.
                for (int i = 0, hl = dataHosts.size(); i < hl; i++) {
                    hostUtil.addApiHost(i, dataHosts.get(i));
                }
                if (!TextUtils.isEmpty(hostCls.appHostStr)) {
                    String[] strings = hostCls.appHostStr.split(";");
                    for (String host : strings) {
                        hostUtil.addApiHost(host);
                    }
                }

                // On a normal start the stored user info is reloaded from disk; with changePs the
                // values already in UsrInfo are used as they are.
                if (!changePs) {
                    hostCls.usrInfo.reset();
                    hostCls.usrInfo.readUserInfo(mCtx);
                }

                params = new Params();
                params.setDevice_id(hostCls.usrInfo.getUsrMAC());
                params.setSn(hostCls.usrInfo.getUsrSN());

                params.setClient_id(hostCls.usrInfo.getUsrID());
                params.setPassword(hostCls.usrInfo.getUsrPS());

                params.setVersion(Dev.Ins().getVerCode());
                params.setHardware(Dev.Ins().getHardware());
                system = new com.rendara.data.System();
                system.setFrom(hostCls.dev.getAppID());
                system.setVersion("V1");

                regCls = new REGCls();
                regCls.setSystem(system);
                regCls.setParams(params);
                int devType = hostCls.dev.getDevType();
                // For device type 17177171 the package name is stored as SN, token, password and
                // ID, and login is marked ok. Listeners then get onAct(true, null), and the task
                // ends without any network call.
                if (devType == 17177171) {
                    String pkgNameStr = mCtx.getPackageName();
                    hostCls.usrInfo.setLoginOk(true);
                    hostCls.usrInfo.setUsrSN(pkgNameStr);
                    hostCls.usrInfo.setUsrTOKEN(pkgNameStr);
                    hostCls.usrInfo.setUsrPS(pkgNameStr);
                    hostCls.usrInfo.setUsrID(pkgNameStr);
                    OnActListener l;
                    for (int i = 0; i < hostCls.actListenerNum; i++) {
                        l = hostCls.actListeners.get(i);
                        if (l != null) {
                            l.onAct(hostCls.usrInfo.isLoginOk(), null);
                        }
                    }
                    hostCls.stopInitTask();
                    return;
                } else if (devType == 17177173) {
                    method = "1-1-9";
                } else {
                    method = "1-1-2";
                }
                // startMethod keeps the first method, so the empty-response fallback for 1-1-3 and
                // the step after login can tell which flow is running.
                String startMethod = method;
                String curHostStr;
                headers = new ArrayMap<>();
                heartParser = new HeartParser(mCtx);

                do {
                    // Checked at the top of every pass, including after sleeps and host switches,
                    // so moving to the background stops the loop before its next request.
                    if (hostCls.isBackground) {
                        MLog.e(TAG, "app switch background, stop thread");
                        hostCls.stopInitTask();
                        break;
                    }
                    ++retryHead;
                    MLog.d(TAG, String.format("retryCountHeadet=%d", retryHead));
                    // Time, sign and nonce are renewed on every pass. ID, password and token are
                    // read again because UsrInfo can change between passes, for example when the
                    // 1-1-2 branch reloads it.
                    String[] signStr = CYUtil.genS(method);

                    params.setClient_id(hostCls.usrInfo.getUsrID());
                    params.setPassword(hostCls.usrInfo.getUsrPS());
                    system.setTime(signStr[1]);
                    system.setSign(signStr[0]);
                    system.setNonce(Utils.genNonceStr());
                    params.setToken(hostCls.usrInfo.getUsrTOKEN());

                    regCls.setMethod(method);
                    jsonStr = hostCls.genJsonStr(method, regCls);

                    respStr = OKHttpUtils.getIns().getJsonUrlStr(HostUtil.Ins().getCurApiHost(), jsonStr);

                    curHostStr = String.format("host=%s\nmethod=%s\njsonStr=%s\nvalStr=%s", HostUtil.Ins().getCurApiHost(), method, jsonStr, respStr);
                    MLog.d(TAG, curHostStr);
                    // c counts consecutive empty responses; when it reaches
                    // VAL.NETWORK_RETRY_TOTAL the fallback below runs once and c starts over. Each
                    // empty response also waits VAL.NETWORK_RETRY_TIMEOUT before the same method
                    // is tried again.
                    if (TextUtils.isEmpty(respStr)) {
                        ++c;
                        if (c == VAL.NETWORK_RETRY_TOTAL) {
                            if (method.equals("1-1-2") || method.equals("1-1-9")) {
                                //连续5次1-1-2或1-1-9无数据，切服
                                hostCls.hostUtil.switchNextApiHost();
                            } else if (method.equals("1-1-3")) {
                                //连续5次1-1-3无数据，重新走上线操作
                                hostCls.usrInfo.setLoginOk(false);
                                method = startMethod;
                            }
                            c = 0;
                        }
                        MLog.e(TAG, "server data empty, sleep");
                        Thread.sleep(VAL.NETWORK_RETRY_TIMEOUT);
                        continue;
                    }
                    // A non-empty response ends the run of empties before dispatch.
                    c = 0;
                    // Maps the method to its parser branch; method only ever holds 1-1-2, 1-1-3 or
                    // 1-1-9 here.
                    methodIndex = -1;
                    switch (method) {
                        case "1-1-3":
                            methodIndex = 1;
                            break;
                        case "1-1-2":
                            methodIndex = 0;
                            break;
                        case "1-1-9":
                            methodIndex = 2;
                            break;
                    }
                    // Parses the 1-1-2 reply and reports it to each listener. An empty parser
                    // message becomes "503" when the response contains the err_503 text.
                    // Otherwise, if another host follows the current one, the listener loop is
                    // left before anyone is notified. Example: with three hosts at index 0, 0 + 1
                    // < 3 triggers a switch; at index 2 no host is left, so listeners get the
                    // empty message.
                    if (methodIndex == 0) {
                        loginParser = new LoginParser(mCtx);
                        loginParser.parse(respStr);

                        boolean switchHost = false;
                        for (int i = 0; i < hostCls.actListenerNum; i++) {
                            OnActListener l = hostCls.actListeners.get(i);
                            String msg = loginParser.getMsgStr();
                            if (TextUtils.isEmpty(msg)) {
                                if (respStr.contains(mCtx.getResources().getString(R.string.err_503))) {
                                    msg = "503";
                                } else {
                                    int curHostIndex = hostUtil.getCurApiHostIndex();
                                    int allHostCount = hostUtil.getApiHostNum();
                                    switchHost = curHostIndex + 1 < allHostCount;
                                    if (switchHost) {
                                        break;
                                    }
                                }
                            }
                            //如果换绑了 就重置之前的
                            if (changePs && !hostCls.usrInfo.isLoginOk()) {
                                hostCls.usrInfo.reset();
                                hostCls.usrInfo.readUserInfo(mCtx);
                            }
                            hostCls.usrInfo.setMsgStr(msg);
                            // The tips string is formatted with ID, SN, parser code, message, MAC
                            // and hardware, so the listener has these details to show when login
                            // is not ok.
                            l.onAct(hostCls.usrInfo.isLoginOk(), mCtx.getString(R.string.no_act_tips, hostCls.usrInfo.getUsrID(), hostCls.usrInfo.getUsrSN(), loginParser.getCode(), msg, hostCls.usrInfo.getUsrMAC(), Dev.Ins().getHardware()));
                            // Updates are requested once per listener, but downloadUpdate ignores
                            // a package whose download is still running, so extra listeners start
                            // no parallel downloads.
                            updateApps = loginParser.getUpdateApps();
                            for (int j = 0, size = updateApps == null ? 0 : updateApps.size(); j < size; j++) {
                                UpdateApp updateApp = updateApps.get(j);
                                hostCls.downloadUpdate(mCtx, updateApp);
                            }
                        }
                        loginParser.release();

                        if (switchHost) {
                            //如果需要切服 继续login
                            MLog.d(TAG, "switch host ,login again");
                            hostUtil.switchNextApiHost();
                            continue;
                        }

                        // A failed login writes the host, method, request and response text to
                        // login_log_name.log, the file ReadDetailsLogTask shows.
                        if (!hostCls.usrInfo.isLoginOk()) {
                            FileLog fileLog = new FileLog(mCtx, "login_log_name.log", VAL.WRITE_MODE);
                            fileLog.writeLog(curHostStr);
                            fileLog.release();
                        }

                        //上线完毕，已有绑定信息，走1-1-3
                        if (startMethod.equals("1-1-2") && hostCls.usrInfo.isLoginOk()) {
                            hostCls.usrInfo.writeUserInfo(mCtx);
                            method = "1-1-3";
                            continue;
                        }
                        // Any other outcome of 1-1-2, including a failed login, ends the task;
                        // stopInitTask releases this object, so only the break may follow.
                        hostCls.stopInitTask();
                        break;
                    } else if (methodIndex == 1) {
                        // Parses the 1-1-3 reply. Image, notice and update results go to every act
                        // listener only while logged in. The image and notice flags are cleared
                        // after all listeners have seen them, and the token listeners then receive
                        // the same header map on each pass.
                        heartParser.parse(respStr);
                        if (hostCls.usrInfo.isLoginOk()) {
                            headers.put(VAL.HEADER_KEYS[0], hostCls.usrInfo.getUsrID());
                            headers.put(VAL.HEADER_KEYS[1], hostCls.usrInfo.getUsrTOKEN());
                            for (int i = 0; i < hostCls.actListenerNum; i++) {
                                OnActListener l = hostCls.actListeners.get(i);
                                if (l != null) {
                                    if (heartParser.isUpdateImg()) {
                                        MLog.d(TAG, "img have update");
                                        l.onImg(heartParser.getImgUrls());
                                    }
                                    if (heartParser.isUpdateNotice()) {
                                        MLog.d(TAG, "notice have update");
                                        l.onInfo(heartParser.getNotice(), heartParser.getNoticeShowTime());
                                    }
                                    updateApps = heartParser.getUpdateApps();
                                    for (int j = 0, size = updateApps.size(); j < size; j++) {
                                        UpdateApp updateApp = updateApps.get(j);
                                        hostCls.downloadUpdate(mCtx, updateApp);
                                    }
                                }
                            }
                            heartParser.resetUpdateImg();
                            heartParser.resetUpdateNotice();
                            for (int i = 0; i < hostCls.tokenListenerNum; i++) {
                                OnTokenListener l = hostCls.tokenListeners.get(i);
                                if (l != null) {
                                    l.onToken(headers);
                                }
                            }
                        }
                        // A restart request sends the loop back to 1-1-2 with the empty-response
                        // count cleared; otherwise the next 1-1-3 waits the parser's duration in
                        // milliseconds.
                        if (heartParser.isRestart()) {
                            method = "1-1-2";
                            c = 0;
                        } else {
                            Thread.sleep(heartParser.getDuration());
                        }
                    } else if (methodIndex == 2) {
                        // Handles the single 1-1-9 reply. Each listener gets onAct with an empty
                        // ID and the MAC in the SN slot of the tips, then image, notice and update
                        // results. The login log is written once per listener while not logged in,
                        // and the task then ends.
                        Parser119 parser119 = new Parser119(mCtx);
                        parser119.parse(respStr);
                        OnActListener l;
                        for (int i = 0; i < hostCls.actListenerNum; i++) {
                            l = hostCls.actListeners.get(i);
                            String msg = parser119.getMsgStr();
                            if (TextUtils.isEmpty(msg) && respStr.contains(mCtx.getResources().getString(R.string.err_503))) {
                                msg = "503";
                            }
                            l.onAct(hostCls.usrInfo.isLoginOk(), mCtx.getString(R.string.no_act_tips, "", hostCls.usrInfo.getUsrMAC(), parser119.getCode(), msg, hostCls.usrInfo.getUsrMAC(), Dev.Ins().getHardware()));
                            if (!hostCls.usrInfo.isLoginOk()) {
                                FileLog fileLog = new FileLog(mCtx, "login_log_name.log", VAL.WRITE_MODE);
                                fileLog.writeLog(curHostStr);
                                fileLog.release();
                            }

                            if (parser119.needUpdateImgUrl()) {
                                MLog.d(TAG, "img have update");
                                l.onImg(parser119.getImgUrls());
                            }
                            if (parser119.needUpdateNotice()) {
                                MLog.d(TAG, "notice have update");
                                l.onInfo(parser119.getNoticeStr(), parser119.getNoticeTime());
                            }

                            updateApps = parser119.getUpdateApps();
                            for (int j = 0, size = updateApps.size(); j < size; j++) {
                                UpdateApp updateApp = updateApps.get(j);
                                hostCls.downloadUpdate(mCtx, updateApp);
                            }
                        }
                        parser119.setNeedUpdateImgUrl(false);
                        parser119.setNeedUpdateNotice(false);
                        hostCls.stopInitTask();
                        break;
                    }
                } while (isRunning);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Sends one 1-1-6 request that carries the stored user fields plus the card number and card
     * password, and reports the result to every act listener through onPay.
     */
    private static class PayTask implements Runnable {
        private Context mCtx;
        private ActCls hostCls;

        private String cardId;
        private String cardPs;

        public PayTask(ActCls host, Context context, String id, String ps) {
            mCtx = context;
            cardId = id;
            cardPs = ps;
            hostCls = host;
        }

        public void release() {
            mCtx = null;
            hostCls = null;
            cardPs = null;
            cardId = null;
        }

        @Override
        public void run() {
            try {
                REGCls regCls = new REGCls();
                Params params = new Params();
                params.setClient_id(hostCls.usrInfo.getUsrID());
                params.setPassword(hostCls.usrInfo.getUsrPS());
                params.setSn(hostCls.usrInfo.getUsrSN());
                params.setToken(hostCls.usrInfo.getUsrTOKEN());

                params.setCard_sn(cardId);
                params.setCard_pwd(cardPs);

                params.setDevice_id(hostCls.usrInfo.getUsrMAC());

                params.setHardware(Dev.Ins().getHardware());
                params.setVersion(Dev.Ins().getVerCode());

                com.rendara.data.System system = new com.rendara.data.System();
                system.setFrom(hostCls.dev.getAppID());
                system.setVersion("V1");

                regCls.setMethod("1-1-6");
                regCls.setSystem(system);
                regCls.setParams(params);
                String[] signStr = CYUtil.genS("1-1-6");
                regCls.getSystem().setTime(signStr[1]);
                regCls.getSystem().setSign(signStr[0]);

                String jsonStr = hostCls.genJsonStr("1-1-6", regCls);
                MLog.d(TAG, String.format("PayTask regJson -> %s", jsonStr));

                // The request goes to the API host that is current at this moment, and that same
                // host appears in a failure message.
                String host = hostCls.hostUtil.getCurApiHost();
                String respStr = OKHttpUtils.getIns().getJsonUrlStr(host, jsonStr);
                MLog.d(TAG, String.format("PayTask valStr -> %s", respStr));
                PayParser payParser = new PayParser();
                payParser.parse(respStr);
                OnActListener l;
                boolean success = true;
                // Success requires the parser's message to equal the localized pay_success text
                // exactly. Any other message, or none, counts as failure, and the message passed
                // on is then the host, request JSON and raw response joined by newlines.
                String msg = mCtx.getString(R.string.pay_success);
                if (TextUtils.isEmpty(payParser.getMsg()) || !payParser.getMsg().equals(msg)) {
                    success = false;
                    msg = String.format("%s\n%s\n%s", host, jsonStr, respStr);
                }
                for (int i = 0; i < hostCls.actListenerNum; i++) {
                    l = hostCls.actListeners.get(i);
                    if (l != null) {
                        l.onPay(success, msg);
                    }
                }
                payParser.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Replaces any running meter with a new UpdateSpeedTask.
     */
    public void startUpdateSpeed() {
        stopUpdateSpeed();
        updateSpeedTaskObj = new UpdateSpeedTask(this);
        updateSpeedTask = taskPool.submit(updateSpeedTaskObj);
    }

    /**
     * Interrupts the running payment through its Future, then releases the task object, which
     * nulls its host and card fields.
     */
    public void stopPay() {
        if (payTask != null) {
            payTask.cancel(true);
            payTask = null;
        }
        if (payTaskObj != null) {
            payTaskObj.release();
            payTaskObj = null;
        }
    }

    public void stopUpdateSpeed() {
        if (updateSpeedTask != null) {
            updateSpeedTask.cancel(true);
            updateSpeedTask = null;
        }
        if (updateSpeedTaskObj != null) {
            updateSpeedTaskObj.release();
            updateSpeedTaskObj = null;
        }
    }

    /**
     * Samples the device-wide count of received bytes every VAL.REFRESH_SPEED_DURATION
     * milliseconds and sends each speed listener a text such as "512KB/S" or "1.95MB/S".
     */
    private static class UpdateSpeedTask implements Runnable {
        private boolean isRunning;
        private ActCls hostCls;

        public UpdateSpeedTask(ActCls host) {
            hostCls = host;
        }

        public void release() {
            hostCls = null;
            isRunning = false;
        }

        @Override
        public void run() {
            try {
                long total = 0;
                long lastUpdateTime = 0;
                StringBuilder sb = new StringBuilder();
                isRunning = true;
                // Loops until release clears isRunning or cancel(true) interrupts the sleep and
                // ends it through the catch.
                while (isRunning) {
                    long temp = TrafficStats.getTotalRxBytes();
                    long updateTime = System.currentTimeMillis();
                    long distance = (temp - total);
                    // speed is whole bytes per millisecond times 1000 over 1024, which gives KB
                    // per second. Example: 2048000 bytes in 1000 ms gives 2048, then 2048000 /
                    // 1024 = 2000; since that is not below 1000, it shows as 2000 / 1024 =
                    // 1.95MB/S. When nothing new was received, sb keeps its last text and that
                    // text is sent again.
                    if (distance != 0 && updateTime - lastUpdateTime != 0) {
                        sb.setLength(0);
                        long speed = (distance / (updateTime - lastUpdateTime)) * 1000 / 1024;
                        if (speed < 1000) {
                            sb.append(speed);
                            sb.append("KB/S");
                        } else {
                            DecimalFormat df = new DecimalFormat("#.##");
                            double mb = speed;
                            sb.append(df.format((mb / 1024)));
                            sb.append("MB/S");
                        }
                    }
                    OnSpeedListener speedListener;
                    for (int i = 0; i < hostCls.speedListenerNum; i++) {
                        speedListener = hostCls.speedListeners.get(i);
                        if (speedListener != null) {
                            speedListener.onSpeed(sb.toString());
                        }
                    }
                    // The current sample becomes the baseline for the next one.
                    lastUpdateTime = updateTime;
                    total = temp;
                    Thread.sleep(VAL.REFRESH_SPEED_DURATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                release();
            }
        }
    }

    /**
     * Reads login_log_name.log, which InitTask writes on failed logins, and passes its text to the
     * dialog. loadLogDetail is called on the pool thread, not the main thread.
     */
    private static class ReadDetailsLogTask implements Runnable {
        private Context mCtx;
        private ActCls hostCls;

        private LogDetailDialog logDetailDialog;

        public void release() {
            mCtx = null;
            hostCls = null;
        }

        @Override
        public void run() {
            FileLog fileLog = null;
            try {
                String temp;
                fileLog = new FileLog(mCtx, "login_log_name.log", VAL.READ_MODE);
                temp = fileLog.readLog();
                logDetailDialog.loadLogDetail(temp);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The log file is released whether or not the read succeeded, and errors while
                // releasing are ignored.
                try {
                    if (fileLog != null) {
                        fileLog.release();
                    }
                } catch (Exception e) {

                }
            }
        }

        /**
         * Private, so only code in ActCls can create this task, as readDetailsLog does.
         */
        private ReadDetailsLogTask(ActCls cls, Context ctx, LogDetailDialog logDetailDialog) {
            mCtx = ctx;
            hostCls = cls;
            this.logDetailDialog = logDetailDialog;
        }
    }

}
