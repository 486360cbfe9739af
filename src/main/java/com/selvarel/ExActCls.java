/*
 * Runs two background jobs for one shared instance: an update check that downloads an APK and
 * offers it in a dialog, and a channel-list scan that fetches JSON and hands it to ChalListParser.
 * Both jobs go through submitTask, inherited from ActCls. A scan is cancelled and restarted
 * through a stored Future, while the update job is guarded only by the downloading and downloadOK
 * flags. setActivity must be called before an update finishes for the dialog to appear, and
 * release clears the singleton so the next Ins() builds a fresh one.
 */
package com.selvarel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import player.UpdateDialog;

import com.selvarel.parsers.ChalListParser;
import com.selvarel.parsers.UpdateParser;
import com.gqzb.cr.R;
import com.rendara.cls.ActCls;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnTokenListener;
import com.rendara.utils.CYUtil;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.rendara.utils.VAL;
import com.utils.AppMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Future;

import okhttp3.ResponseBody;

public class ExActCls extends ActCls{
    private static final String TAG = ExActCls.class.getSimpleName();
    /**
     * Running count of accepted channels. ChalListParser resets it to zero and increments it once
     * per kept channel, using each new value as that channel's order, so it reads 0 when the last
     * list kept none.
     */
    public int chalTotalNum;
    /**
     * Handle returned by submitTask, kept so stopScanChalList can cancel a queued or running scan.
     */
    private Future<?> scanChalListTask;
    private ScanChalListTask scanChalListTaskObj;

    /**
     * Set once a download is written, and kept only if it later passes the APK check and size
     * match; while it is true, checkUpdate submits nothing more for this instance.
     */
    private boolean downloadOK;
    /**
     * True from the start of CheckUpdateTask.run to its end, so checkUpdate skips a second request
     * while one is executing.
     */
    private boolean downloading;
    private boolean scanChalListF = false;
    private static ExActCls ins;
    private ExActCls(){
    }

    private Activity activity;
    /**
     * Fetches the update JSON, downloads the APK it names into the app root path, then verifies
     * the file and shows UpdateDialog on the UI thread; it holds a strong reference to the host
     * until release is called.
     */
    private static class CheckUpdateTask implements Runnable{
        private ExActCls hostCls;
        public CheckUpdateTask(ExActCls hostCls){
            this.hostCls = hostCls;
        }

        @Override
        public void run() {
            String jsonStr = null;
            int index = 0;
            String json_url = String.format("%s/static/ug2ydw78/20282/appupdate.json",
                    HostUtil.Ins().getCurDataHost());
            hostCls.downloading = true;
            long totalSize = 0;
            File apkFile = null;
            String destApkPath = null;
            ResponseBody body = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try{
                // retry up to three more times while the update info is empty
                while(true){
                    jsonStr = OKHttpUtils.getIns().getUrlStr(json_url);
                    if(!TextUtils.isEmpty(jsonStr) || index >= 3){
                        break;
                    }
                    index++;
                }
                MLog.d(TAG,"jsonStr="+jsonStr);
                UpdateParser updateParser = new UpdateParser();
                updateParser.parse(jsonStr);
                String downloadUrl = updateParser.getSerApkUrl();
                MLog.d(TAG,"downloadUrl="+downloadUrl);
                // The substring starts at the last slash, so the slash itself is part of apkName.
                String apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                String apkRoot = Utils.getRootPath(AppMain.getAppCtx());
                destApkPath = (new StringBuffer()).append(apkRoot).append(File.separator)
                        .append(apkName).toString();
                apkFile = new File(destApkPath);
                if(apkFile.exists()){
                    apkFile.delete();
                }
                byte[] buf = new byte[512 * 1000];
                int len = 0;
                body = OKHttpUtils.getIns().getUrlBody(downloadUrl);
                inputStream = body.byteStream();
                fos = new FileOutputStream(apkFile);
                // contentLength is -1 when the response gives no length, and the size comparison
                // below then fails, so the download is treated as bad.
                totalSize = body.contentLength();
                // Copies in chunks of up to 512,000 bytes until read signals the end of the
                // stream.
                while ((len = inputStream.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                hostCls.downloadOK = true;
            }catch (Exception e) {
                e.printStackTrace();
                hostCls.downloadOK = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {

                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {

                    }
                }
                if(body != null){
                    try{
                        body.close();
                    }catch(Exception e){

                    }
                }
            }
            // A written file is kept as good only if Utils.checkApkFOK accepts it and its length
            // equals the reported content length; otherwise downloadOK is reset so a later
            // checkUpdate tries again.
            if(hostCls.downloadOK){
                boolean apkF = Utils.checkApkFOK(AppMain.getAppCtx(), destApkPath);
                if(apkF && apkFile.exists() && (apkFile.length() == totalSize)){
                    // With no activity set, no dialog is shown, yet downloadOK stays true, so
                    // checkUpdate will not download again for this instance.
                    if(hostCls.activity != null){
                        final File finalApkF = apkFile;
                        // runOnUiThread moves dialog creation onto the main thread, which Android
                        // requires for creating and showing views.
                        hostCls.activity.runOnUiThread(
                                new Runnable(){
                                    public void run(){
                                        UpdateDialog alertDialog = new UpdateDialog(hostCls.activity,
                                                R.style.Dialog, "");
                                        alertDialog.setApkFile(finalApkF);
                                        alertDialog.show();
                                    }
                                }
                        );
                    }
                } else {
                    hostCls.downloadOK = false;
                }
            }
            // Reached after both a successful and a failed download, so a later checkUpdate can
            // run again unless downloadOK is still true.
            hostCls.downloading = false;
        }
        /**
         * Drops the strong host reference; run must not start afterwards, because it dereferences
         * hostCls throughout.
         */
        public void release(){
            hostCls = null;
        }
    }

    /**
     * Refreshes the channel list: it notifies token listeners, fetches the list with a generated
     * header, lets ChalListParser rebuild the kind tables in AppMain, then notifies act listeners.
     * The WeakReference keeps a queued task from holding the host alive.
     */
    private static class ScanChalListTask implements Runnable {
        private final WeakReference<ExActCls> ref;

        public ScanChalListTask(ExActCls hostCls) {
            this.ref = new WeakReference<>(hostCls);
        }

        @SuppressWarnings("all")
        @Override
        public void run() {
            List<OnTokenListener> tokenListeners;
            int tokenListenerNum;
            ChalListParser chalListParser;
            ExActCls hostCls = ref.get();
            // If the host was collected before the task ran, nothing is fetched and no listener is
            // told.
            if (hostCls == null) return;
            tokenListenerNum = hostCls.getTokenListenerNum();
            tokenListeners = hostCls.getTokenListeners();
            for (int i = 0; i < tokenListenerNum; i++) {
                OnTokenListener listener = tokenListeners.get(i);
                // Each token listener is called with null, and null entries in the list are
                // skipped.
                if (listener != null) listener.onToken(null);
            }

            UsrInfo usrInfo = UsrInfo.Ins();
            CYUtil.genXak(usrInfo);
            ArrayMap<String, String> headerMap = new ArrayMap<>();
            // The header value is read from usrInfo after CYUtil.genXak has run on it, so these
            // two calls must stay in this order.
            headerMap.put(VAL.HEADER_KEYS[2], usrInfo.getXak());
            String jsonStr = OKHttpUtils.getIns().getUrlStr("http://channels.example:26789/list/ghjnvq5o/cr.json", headerMap);
            String curHost = HostUtil.Ins().getCurDataHost();
            // On an empty response the previous tables in AppMain are left as they were.
            if (!TextUtils.isEmpty(jsonStr)) {
                chalListParser = new ChalListParser(hostCls);
                chalListParser.parse(jsonStr, curHost);
                chalListParser.release();
            }
            List<OnActListener> actListeners;
            int actListenerNum;
            actListeners = hostCls.getActListeners();
            actListenerNum = hostCls.getActListenerNum();
            // Runs after parsing, so each listener sees the rebuilt tables, or the old ones when
            // the response was empty.
            for (int i = 0; i < actListenerNum; i++) {
                OnActListener actListener = actListeners.get(i);
                actListener.onGetDataOver();
            }
            hostCls.scanChalListF = false;
        }
    }

    /**
     * Lazily creates the shared instance with a double-checked lock, so concurrent first calls
     * build only one instance.
     */
    public static ExActCls Ins(){
        if(ins == null){
            synchronized (ExActCls.class){
                if(ins == null){
                    ins = new ExActCls();
                }
            }
        }
        return ins;
    }

    public void checkUpdate(){
        if(!downloading && !downloadOK){
            submitTask(new CheckUpdateTask(this));
        }
    }

    /**
     * Besides the inherited release, this clears the activity so no dialog targets it, resets the
     * singleton so Ins() returns a new object, and cancels any scan.
     */
    @Override
    public void release(Context ctx){
        super.release(ctx);
        activity = null;
        ins = null;
        stopScanChalList();
    }

    public void scanChalList(){
        // Cancelling any earlier scan first means at most one scan Future is tracked at a time.
        stopScanChalList();
        scanChalListTaskObj = new ScanChalListTask(this);
        scanChalListTask = submitTask(scanChalListTaskObj);
    }

    public void stopScanChalList(){
        scanChalListTaskObj = null;
        if(scanChalListTask != null){
            // cancel(true) stops a queued scan from starting and sends an interrupt to one already
            // running.
            scanChalListTask.cancel(true);
            scanChalListTask = null;
        }
    }

    public int getChalTotalNum(){
        return chalTotalNum;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
