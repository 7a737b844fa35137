/*
 * ExActCls is a lazily created singleton built on ActCls that runs three kinds of background job
 * through submitTask. The first checks for an app update: it downloads an APK and offers it in a
 * dialog on the current activity. The second fetches a channel list and notifies registered
 * listeners. The third turns a page URL into an HLS stream URL and returns it through a Handler.
 * scanChalList and parseYoutube cancel any earlier job of their kind before submitting, while the
 * downloading and downloadOK flags stop checkUpdate from starting another download.
 */
package com.selvarel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.selvarel.parsers.ChalListParser;
import com.selvarel.parsers.UpdateParser;
import com.gqzb.tw.R;
import com.linklib.cls.ActCls;
import com.linklib.interfaces.OnActListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.utils.AppMain;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

public class ExActCls extends ActCls {
    /**
     * Set by Ins() and cleared in release, so the next Ins() after a release builds a fresh
     * instance.
     */
    private static ExActCls ins = null;
    public int chalTotalNum;
    private static final String TAG = "ExActCls";
    private ScanChalListTask scanChalListTaskObj;
    private Activity activity;
    private Future<?> scanChalListTask;
    private ParseYoutubeTask parseYoutubeTaskObj;
    private Future<?> parseYoutubeTask;
    /**
     * True from the start of CheckUpdateTask.run until its finally block, so checkUpdate refuses
     * to start another run meanwhile.
     */
    private boolean downloading; //下载标志
    /**
     * Stays true after a successful download, so later checkUpdate calls on this instance do
     * nothing.
     */
    private boolean downloadOK; //下载标志

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ExActCls Ins(){
        if(ins==null){
            synchronized (ExActCls.class){
                if(ins==null){
                    ins = new ExActCls();
                }
            }
        }
        return ins;
    }

    private ExActCls() {

    }

    public int getChalTotalNum(){
        return chalTotalNum;
    }

    /**
     * CheckUpdateTask shows its dialog on this activity; if it is null when a download finishes,
     * no dialog appears.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    private static class CheckUpdateTask implements Runnable{
        private ExActCls hostCls;

        public CheckUpdateTask(ExActCls hostCls){
            this.hostCls = hostCls;
        }

        public void release(){
            hostCls = null;
        }

        /**
         * Compares the signature arrays of the downloaded archive and the installed app.
         * Arrays.equals needs the same length and the same signatures in the same order. The
         * method returns false when the archive cannot be read, has no signatures, or any lookup
         * throws.
         */
        private static boolean isSignedLikeSelf(Context ctx, String apkPath) {
            try {
                PackageManager pm = ctx.getPackageManager();
                PackageInfo apkInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                PackageInfo selfInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                if (apkInfo == null || apkInfo.signatures == null || apkInfo.signatures.length == 0
                        || selfInfo == null || selfInfo.signatures == null) {
                    return false;
                }
                return Arrays.equals(apkInfo.signatures, selfInfo.signatures);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void run() {
            Context ctx = AppMain.getAppCtx();
            File apkF = null;
            String apkPath = null;
            String path = String.format("%s/static/ug2ydw78/20282/appupdate.json",HostUtil.Ins().getCurDataHost());
            // Set before any network work; the finally block clears it on success and on failure
            // alike.
            hostCls.downloading = true;
            long apkSize = 0;
            ResponseBody response = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try //下载apk文件
            {
                String jsonStr = null;
                // Up to four attempts. If all four come back empty, the empty or null string still
                // goes to the parser, and any exception ends in the catch that marks the download
                // failed.
                for(int i=0;i<4;++i){
                    jsonStr = OKHttpUtils.getIns().getUrlStr(path);
                    if(!TextUtils.isEmpty(jsonStr)){
                        break;
                    }
                }
                MLog.d(TAG,String.format("jsonStr=%s",jsonStr));
                UpdateParser up = new UpdateParser();
                up.parse(jsonStr);
                String downloadUrl = up.getSerApkUrl();
                MLog.d(TAG,String.format("downloadUrl=%s",downloadUrl));
                // The substring keeps the leading slash, so ".../dl/app.apk" yields "/app.apk" and
                // the path gets the separator twice.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                String rootPath = Utils.getRootPath(ctx);
                apkPath = new StringBuffer().append(rootPath).append(File.separator).append(fileName).toString();
                apkF = new File(apkPath);
                // Removes a copy left by an earlier run before the new bytes are written.
                if (apkF.exists()) {
                    apkF.delete();
                }
                byte[] buf = new byte[512000];
                response = OKHttpUtils.getIns().pUrl(downloadUrl).body();
                is = response.byteStream();
                fos = new FileOutputStream(apkF);
                int len = 0;
                // contentLength is -1 when the server sends no length; the size check below then
                // fails and no dialog is shown.
                apkSize = response.contentLength();
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                hostCls.downloadOK = true;
            } catch (Exception e) {
                e.printStackTrace();
                hostCls.downloadOK = false;
            } finally {
                // Streams are closed in every case, even when the copy loop threw partway through.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {}
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {}
                }
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                    }

                }
                hostCls.downloading = false;
            }
            // Installation is offered only when every check passes: the download finished,
            // Utils.checkApkFOK accepts the file, and the file exists. Its length must also equal
            // the declared length, for example 10485760 written against 10485760 declared, and its
            // signatures must match the running app.
            if (hostCls.downloadOK && Utils.checkApkFOK(ctx, apkPath) && apkF.exists() && apkF.length() == apkSize
                    && isSignedLikeSelf(ctx, apkPath)) {
                if(hostCls.activity!=null){
                    final File finalApkF = apkF;
                    // The dialog is created on the UI thread because this task runs on a worker
                    // thread.
                    hostCls.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UpdateDialog updateDialog = new UpdateDialog(hostCls.activity, R.style.Dialog, "");
                            updateDialog.setApkFile(finalApkF);
                            updateDialog.show();
                        }
                    });

                }
            }
        }
    }

    public void checkUpdate(){
        // No check starts while a download is running or after one has succeeded.
        if(!downloading && !downloadOK){
            submitTask(new CheckUpdateTask(this));
        }
    }

    //扫描获取频道列表
    private static class ScanChalListTask implements Runnable{
        /**
         * A weak reference, so a queued scan does not keep the instance alive; if it has been
         * collected, run returns at once.
         */
        private final WeakReference<ExActCls> ref;

        public ScanChalListTask(ExActCls hostCls){
            ref = new WeakReference<>(hostCls);
        }

        @Override
        public void run() {
            try {
                final ExActCls hostCls = ref.get();
                if(hostCls==null){
                    return;
                }
                String valStr = null;
                // Up to four attempts with the same key; the parser runs only if one of them
                // returned a value.
                for(int i=0;i<4;++i){
                    valStr = hostCls.getOthMethodVal("1-1-4");
                    if(!TextUtils.isEmpty(valStr)){
                        break;
                    }
                }
                if(!TextUtils.isEmpty(valStr)){
                    ChalListParser cp = new ChalListParser(hostCls);
                    cp.parse(valStr);
                    cp.release();
                }
                // Listeners receive onGetDataOver whether or not any value came back, unless an
                // exception was thrown earlier.
                List<OnActListener> tmpAls = hostCls.getActListeners();
                int num = hostCls.getActListenerNum();
                for(int i=0;i<num;++i){
                    tmpAls.get(i).onGetDataOver();
                }
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    //解析请求youtube
    private static class ParseYoutubeTask implements Runnable{
        private String url;
        private Handler handler;

        public ParseYoutubeTask(String url,Handler handler){
            this.url = url;
            this.handler = handler;
        }

        public void release(){
            url = null;
            handler = null;
        }

        @Override
        public void run() {
            try {
                // both requests share one retry counter
                int tryNum = 0;
                String jsonStr = null;
                // Fetches the page up to four times. The raw text is saved to a file before the
                // emptiness check.
                for(;tryNum<4;++tryNum){
                    jsonStr = OKHttpUtils.getIns().getUrlStr(url);
                    if(!TextUtils.isEmpty(jsonStr)){
                        break;
                    }
                }
                Utils.saveDataToSD(AppMain.getAppCtx(), "youtube.m3u8", jsonStr);
                if (TextUtils.isEmpty(jsonStr))
                    return;
                int stIdx = jsonStr.indexOf("hlsManifestUrl");
                int edIdx = jsonStr.indexOf("m3u8") + 4;
                String playListStr = jsonStr.substring(stIdx, edIdx);
                stIdx = playListStr.indexOf("https");
                // The regex "\\\\" matches one backslash, so every JSON escape backslash is
                // removed.
                playListStr = playListStr.substring(stIdx).replaceAll("\\\\", "");
                MLog.d(TAG, "playListStr = " + playListStr);
                String resultStr = null;
                for(;tryNum<4;++tryNum){
                    resultStr = OKHttpUtils.getIns().getUrlStr(playListStr);
                    if(!TextUtils.isEmpty(resultStr)){
                        break;
                    }
                }
                Utils.saveDataToSD(AppMain.getAppCtx(), "youtube.m3u8", resultStr);
                // The master playlist is handled line by line; empty lines reset the pending tag.
                String[] linArray = resultStr.split("\n");
                int linNum = linArray.length;
                String lin;
                String tmpRes = null;
                String selUrl = null;
                int lth;
                String resStr2;
                String url;
                List<String> resArray = new ArrayList<>(linNum);
                List<String> urlArray = new ArrayList<>(linNum);
                boolean tagDetected = false;
                for (int i = 0; i < linNum; ++i) {
                    lin = linArray[i];
                    if(TextUtils.isEmpty(lin)) {
                        tmpRes = null;
                        tagDetected = false;
                        continue;
                    }
                    lth = lin.length();
                    // The tag line records its RESOLUTION value up to the next comma or the line end,
                    // and the next non-empty line is taken as that variant's URL. For
                    // "RESOLUTION=1280x720,CODECS=..." this gives tmpRes "1280x720".
                    if (lin.startsWith("#EXT-X-STREAM-INF")) {
                        tagDetected = true;
                        stIdx = lin.indexOf("RESOLUTION=") + 11;
                        if (stIdx < lth) {
                            resStr2 = lin.substring(stIdx);
                            stIdx = resStr2.indexOf(",");
                            if (stIdx < resStr2.length())
                                tmpRes = resStr2.substring(0, stIdx < 0 ? resStr2.length() : stIdx).trim();
                        }
                    } else if (tagDetected && !TextUtils.isEmpty(tmpRes)) {
                        resArray.add(tmpRes);
                        url = lin.trim();
                        urlArray.add(url);
                        if (tmpRes.endsWith("720")) {
                            selUrl = url;
                            break;
                        }
                        tmpRes = null;
                        tagDetected = false;
                    } else {
                        tmpRes = null;
                        tagDetected = false;
                    }
                }
                MLog.d(TAG, resArray.toString());
                MLog.d(TAG, urlArray.toString());
                // Without a 720 variant, the last listed variant URL is used; if no variant was
                // parsed, the manifest URL itself is returned.
                if(TextUtils.isEmpty(selUrl)){
                    lth = urlArray.size();
                    if(lth>0){
                        selUrl = urlArray.get(lth-1);
                    }else{
                        selUrl = playListStr;
                    }
                }
                // Only reached on success; an exception anywhere above means the handler gets no
                // message.
                Utils.sendMsg(handler, selUrl, 28);
                Thread.sleep(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after every attempt, so the task drops its URL and handler whether it
                // succeeded or not.
                release();
            }
        }

    }
    public void scanChalList(){
        // Cancels any running scan first, so at most one scan Future is tracked at a time.
        stopScanChalList();
        scanChalListTask = submitTask(scanChalListTaskObj = new ScanChalListTask(this));
    }

    public void stopScanChalList(){
        scanChalListTaskObj = null;
        if(scanChalListTask!=null){
            // cancel(true) interrupts the worker if it has already started.
            scanChalListTask.cancel(true);
            scanChalListTask = null;
        }

    }

    public void parseYoutube(String url, Handler handler){
        // Cancels and releases any earlier parse before a new one is submitted.
        stopParseYoutube();
        parseYoutubeTask = submitTask(parseYoutubeTaskObj = new ParseYoutubeTask(url,handler));
    }

    public void stopParseYoutube(){
        if(parseYoutubeTask!=null){
            parseYoutubeTask.cancel(true);
            parseYoutubeTask = null;
        }
        if(parseYoutubeTaskObj!=null){
            parseYoutubeTaskObj.release();
            parseYoutubeTaskObj = null;
        }

    }

    /**
     * Clears the activity so a pending update check cannot show a dialog on it. Clearing ins makes
     * Ins() create a new instance, while tasks already queued keep their references to this one.
     */
    @Override
    public void release(Context context) {
        super.release(context);
        activity = null;
        ins = null;

        stopScanChalList();
    }
}
