/*
 * Downloads an update package over HTTP into a fixed folder on external storage while a progress
 * dialog is shown, checks that its signing matches the installed app, and then starts the system
 * installer. downloadUpdate starts an AppDownloadTask only when external storage is mounted. The
 * task deletes old .apk files, streams the download into a version-named .tmp file, and passes a
 * result code to handleResult from either onPostExecute or onCancelled. Code 1 renames the .tmp
 * file to .apk and installs it if the signatures match; code 2 reports a failure. With
 * forceUpdate, cancelling, a failed download or a started install each finish all activities and
 * exit the process.
 */
package com.draleria.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltevel.utils.ActivityRouter;
import com.draleria.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 下载新版本应用安装包
 */
public class ApkUpdater {

    /**
     * Resolved once when the class loads. Every temp and apk path built below sits directly in
     * this folder, and deleteOldApks clears .apk files in it and in its subfolders.
     */
    private static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/qqw/download/";

    public void downloadUpdate(Activity activity, boolean forceUpdate,String serverPath,String version) {
        // When storage is not mounted nothing is started, and the caller gets no signal of that.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AppDownloadTask downloadTask = new AppDownloadTask(activity,forceUpdate,serverPath,version);
            // doInBackground ignores these execute arguments and reads the URL and version from
            // the fields set by the constructor.
            downloadTask.execute(serverPath, AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * A null path or a missing file is silently ignored. NEW_TASK is set because the given context
     * may not be an activity. With killProcess true, all activities tracked by ActivityRouter are
     * finished and the process exits right after the installer is launched, so nothing after this
     * call runs.
     */
    private void installApk(Context context,String filePath,boolean killProcess) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (killProcess) {
                    ActivityRouter.getInstance().finishAll();
                    System.exit(0);
                }
            }
        }
    }

    /**
     * 检查安装包是否与当前应用使用相同的签名
     */
    private boolean hasSameSignature(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package, and
            // that case counts as a mismatch just like missing signatures.
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null) {
                return false;
            }
            // Arrays.equals compares the two signature arrays element by element and in order, so
            // a different count or order of certificates does not match.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Only reachable if this app's own package cannot be found; it is treated as a
            // mismatch.
            return false;
        }
    }

    /**
     * Ensure directory existing.
     *
     * @param path
     * @return
     */
    private File ensureDirectory(String path) {
        File dir = new File(path);
        // Missing parent folders are created as well; the same File is returned whether or not
        // creation succeeded.
        if (!dir.exists()){
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 生成临时下载文件本地存储路径
     * @return
     */
    private String tempFilePath(String version){
        File dir = ensureDirectory(DOWNLOAD_DIR);
        // For version "2.1" this gives DOWNLOAD_DIR plus "QQW_2.1.tmp". A partial download
        // therefore never carries the .apk suffix that deleteOldApks and the installer work with.
        return new File(dir,"QQW_"+version+".tmp").getAbsolutePath();
    }

    /**
     * 生成安装文件路径
     * @return
     */
    private String apkFilePath(String version){
        File dir = ensureDirectory(DOWNLOAD_DIR);
        // Same name as the temp file but with .apk, so the rename in handleResult only changes the
        // suffix.
        return new File(dir,"QQW_"+version+".apk").getAbsolutePath();
    }

    /**
     * 下载app更新包的任务；强制更新时取消下载会退出程序
     */
    private class AppDownloadTask extends AsyncTask<Object, Integer, Integer> {
        /**
         * Stays null when the activity was already finishing in onPreExecute; handleResult checks
         * for that before dismissing.
         */
        private Dialog dialog = null;
        private Activity activity;
        private boolean forceUpdate;
        private String serverPath;
        private String version;
        /**
         * Set in doInBackground and read in handleResult to locate the finished temp file.
         */
        private String downloadPath;

        /**
         * Both views stay null when no dialog was built.
         */
        private ProgressBar progressBar;
        private TextView progressText;

        /**
         * Set by cancelDownload. It stops the read loop after the current chunk and keeps
         * handleResult from installing or showing the failure toast.
         */
        private boolean cancelled = false;

        public AppDownloadTask(Activity activity, boolean forceUpdate,String serverPath,String version) {
            this.activity = activity;
            this.forceUpdate = forceUpdate;
            this.serverPath = serverPath;
            this.version = version;
        }

        /**
         * Called from the cancel button, from the dialog's cancel listener and from
         * downloadFailed. cancel(true) interrupts the worker thread, and AsyncTask then delivers
         * the result to onCancelled instead of onPostExecute. For a forced update, every activity
         * is finished and the process exits.
         */
        private void cancelDownload(){
            cancelled = true;
            cancel(true);
            if (forceUpdate){
                ActivityRouter.getInstance().finishAll();
                System.exit(0);
            }
        }

        @Override
        protected void onPreExecute() {
            // On a finishing activity no dialog is shown, but the download still runs.
            if (!activity.isFinishing()) {
                dialog = new Dialog(activity, R.style.dialog_transparent_style);
                View dialogView = View.inflate(activity, R.layout.view_version_update_download, null);
                TextView title = (TextView) dialogView.findViewById(R.id.putao_title_tv);
                title.setText("下载更新中");
                dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then cancels; for a forced update cancelDownload exits
                        // the process.
                        dialog.dismiss();
                        cancelDownload();
                    }
                });

                progressBar = (ProgressBar) dialogView.findViewById(R.id.putao_update_progress);
                progressText = (TextView) dialogView.findViewById(R.id.putao_update_progress_txt);
                dialog.setContentView(dialogView);
                // A forced update can only be cancelled with the button, because back does
                // nothing; a normal update is also cancelled by back. Outside touches never cancel
                // in either case.
                if (forceUpdate) {
                    dialog.setCancelable(false);
                } else {
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelDownload();
                        }
                    });
                }
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        private void deleteOldApks() {
            File dir = new File(DOWNLOAD_DIR);

            deleteFilesWithSuffix(dir, ".apk");
        }

        @Override
        protected Integer doInBackground(Object... params) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Removes .apk files left by earlier downloads before the new temp file is
                // written.
                deleteOldApks();
                downloadPath = tempFilePath(version);
                URL url = new URL(serverPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set here; reads use the connection's default.
                conn.setConnectTimeout(5000);
                conn.connect();
                // Returns -1 when the server sends no length.
                int total = conn.getContentLength();
                is = conn.getInputStream();
                fos = new FileOutputStream(downloadPath);

                byte[] buffer = new byte[1024];
                int count = 0;
                int length;
                // Each pass reads up to 1024 bytes and publishes count/total as a percentage; for
                // example, 512000 of 1024000 bytes publishes 50. The loop also ends once cancelled
                // is set.
                do {
                    length = is.read(buffer);
                    count += length;
                    publishProgress(new Integer[]{(int) ((float) count / total*100)});
                    if (length <= 0) {
                        // read returned -1, meaning end of stream; code 1 tells handleResult that
                        // the temp file is complete.
                        return 1;
                    }
                    fos.write(buffer, 0, length);
                } while (!cancelled);

                // Reached only after cancelDownload set the flag; code 0 makes handleResult do
                // nothing beyond closing the dialog.
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a bad URL, a connection error or an I/O error, becomes code
                // 2, which handleResult reports as a failed download.
                return 2;
            } finally {
                // Runs on every return path, so the temp file is flushed and both streams are
                // closed before handleResult renames the file.
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * The filter keeps directories as well as matching names, so the method recurses into
         * subfolders; directories themselves are never deleted. A null dir, or a null listFiles
         * result for a missing or unreadable folder, does nothing.
         */
        public void deleteFilesWithSuffix(File dir, final String suffix) {
            if (dir != null) {
                File[] files = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (new File(dir, filename).isDirectory()) {
                            return true;
                        }
                        return filename.endsWith(suffix);
                    }
                });

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteFilesWithSuffix(files[i], suffix);
                        } else {
                            files[i].delete();
                        }
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int progress = values[0];
            // No views when onPreExecute built no dialog (the activity was finishing).
            if (progressBar != null) {
                progressBar.setProgress(progress);
                // The percentage fills the format argument of the progress string resource.
                progressText.setText(activity.getString(R.string.vupdate_download_progress_txt, progress));
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            // Both end paths share handleResult. Because cancelled is always set before
            // cancel(true), this path neither installs nor shows the failure toast.
            handleResult(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        private void handleResult(Integer result) {
            // The dialog is dismissed only if it was built and its activity is still alive.
            if (dialog != null && !activity.isFinishing()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if (result != null) {
                // Codes come from doInBackground: 1 means complete, 2 means error, and 0 means
                // stopped by cancel, which is ignored here.
                if (result == 1) {//下载成功
                    File file = new File(downloadPath);
                    String apkPath = apkFilePath(version);
                    // The rename result is not checked; the signature check below reads the .apk
                    // path, and a file that cannot be parsed there fails it.
                    file.renameTo(new File(apkPath));
                    // An archive that cannot be parsed or is signed differently from the installed
                    // app is deleted instead of installed, and the download reported as failed.
                    if (!hasSameSignature(activity, apkPath)) {
                        new File(apkPath).delete();
                        downloadFailed();
                    } else if (!cancelled) {
                        // With forceUpdate, the process exits right after the installer is
                        // launched.
                        installApk(activity,apkPath, forceUpdate);// 安装，结束进程
                    }
                } else if (result == 2) {//下载失败
                    downloadFailed();
                }
            }
        }

        /**
         * Tells the user unless they cancelled; a forced update that failed ends the app as
         * cancelling it does.
         */
        private void downloadFailed() {
            if (!cancelled) {
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                if (forceUpdate) {
                    cancelDownload();
                }
            }
        }

    }
}
