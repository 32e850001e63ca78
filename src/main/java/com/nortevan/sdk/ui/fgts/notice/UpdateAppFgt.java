/*
 * Shows an app-update notice, downloads the new APK and hands it to the system installer. initView
 * reads the update info from the fragment arguments, compares the installed version code with two
 * thresholds to decide whether the left header button is hidden, and shows the update message.
 * initData resolves the download folder and sets up the downloader. A click before any download
 * has finished starts a download whose listener moves the progress bar; on completion the listener
 * stores the file path, relabels the button and opens the installer. Later clicks open the
 * installer again from that stored path, and onDestroy pauses any task that was started.
 */
package com.nortevan.sdk.ui.fgts.notice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.nortevan.base.phone.Device;
import com.nortevan.base.reflection.Resource;
import com.nortevan.base.utils.Utils;
import com.nortevan.sdk.R;
import com.nortevan.sdk.bean.GoatUpdateApp;
import com.nortevan.sdk.lib.moos.HorizontalProgressView;
import com.nortevan.sdk.ui.fgts.BasicFgt;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;

public class UpdateAppFgt extends BasicFgt {

    private static final String TAG = "downloadApp";

    private TextView mTvUpdateApp;
    private TextView mBtnUpdateApp;
    private HorizontalProgressView mHorizontalProgressView;

    private BaseDownloadTask baseDownloadTask;

    private GoatUpdateApp updateApp;

    /**
     * Set in initView and returned by hideLeftButton; it keeps its default false when there are no
     * arguments, no update object, or the installed version is at or above both thresholds.
     */
    private boolean isHideLeftButton = false;

    /**
     * Set to true only in the completed callback; it decides whether a button click installs or
     * starts a download.
     */
    private boolean isDownloadFinished = false;

    private String downloadPath;

    /**
     * Filled only when the download completes, so it is read only after isDownloadFinished is
     * true.
     */
    private String installApkPath;

    @Override
    public int getLayoutId() {
        return Resource.getLayout(getActivity(),"goat_view_update_app");
    }


    @Override
    public boolean hideLeftButton() {
        return isHideLeftButton;
    }

    @Override
    protected void initView() {
        mTvUpdateApp = findViewById(Resource.getId(getActivity(),"tv_goat_update_app"), TextView.class);
        mBtnUpdateApp = findViewById(Resource.getId(getActivity(),"btn_goat_update_app"), TextView.class);
        mHorizontalProgressView = findViewById(Resource.getId(getActivity(),"pv_goat_progressView_horizontal"), HorizontalProgressView.class);

        mTvUpdateApp.setMovementMethod(ScrollingMovementMethod.getInstance());
        setOnClickListener(mBtnUpdateApp);

        if(getArguments()!=null) {
            updateApp = (GoatUpdateApp) getArguments().getSerializable("GoatUpdate");
            if(updateApp!=null) {
                int versionCode = Device.getVersionCode(activity);
                // The force threshold is checked first. For example, with force 6 and update 8,
                // installed version 5 hides the button; installed 7 fails 7<6, passes 7<8, and
                // leaves it shown.
                if(versionCode<updateApp.getForceUpdateVersion()) {
                    //强制更新
                    isHideLeftButton = true;
                }else if(versionCode<updateApp.getUpdateVersion()) {
                    //可更新
                    isHideLeftButton = false;
                }
                mTvUpdateApp.setText(updateApp.getUpdateMsg());
            }
        }

        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        // This is passed to setPath with true, so FileDownloader treats it as a directory and
        // names the file itself; completed rebuilds the full path from getPath and getFilename for
        // that reason.
        downloadPath = Utils.getFilePath(getActivity(),"download");
        // Must run before FileDownloader.getImpl is used in onClick.
        FileDownloader.setup(getActivity());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_goat_update_app) {
            if (isDownloadFinished) {
                installApk(getActivity(), installApkPath);
            }else {
                if(updateApp!=null) {
                    Log.d(TAG,"downloadPath="+downloadPath);
                    Log.d(TAG,"downloadUrl="+updateApp.getDownloadUrl());
                    // Each click before completion creates and starts a new task and replaces the
                    // reference that onDestroy pauses.
                    baseDownloadTask = FileDownloader.getImpl().create(updateApp.getDownloadUrl()).setPath(downloadPath, true).setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            Log.d(TAG,"pending：soFarBytes=" + soFarBytes + "，totalBytes=" + totalBytes);
                        }
                        @Override
                        protected void connected(BaseDownloadTask baseDownloadTask, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            Log.d(TAG,"connected：soFarBytes=" + soFarBytes + "，totalBytes=" + totalBytes);
                        }
                        @Override
                        protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            Log.d(TAG,"progress：soFarBytes=" + soFarBytes + "，totalBytes=" + totalBytes);
                            // The float cast avoids integer division, which would give 0 until the
                            // end. For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
                            mHorizontalProgressView.setProgress((float) soFarBytes / totalBytes * 100);
                        }
                        @Override
                        protected void blockComplete(BaseDownloadTask baseDownloadTask) {
                            Log.d(TAG,"blockComplete");
                        }
                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                            Log.d(TAG,"retry：soFarBytes=" + soFarBytes + "，retryingTimes=" + retryingTimes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask baseDownloadTask) {
                            Log.d(TAG,"completed");
                            isDownloadFinished = true;
                            mHorizontalProgressView.setProgress(100);
                            mBtnUpdateApp.setText("安装应用");
                            // Because the path was given as a directory, the file path is that
                            // directory plus the file name the downloader chose.
                            installApkPath = baseDownloadTask.getPath() + File.separator + baseDownloadTask.getFilename();
                            installApk(getActivity(), installApkPath);
                        }

                        @Override
                        protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                            Log.d(TAG,"paused：soFarBytes=" + soFarBytes + "，totalBytes=" + totalBytes);
                        }

                        @Override
                        protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
                            // The message is only logged; the user sees the generic toast below.
                            String errorMsg = "";
                            if(throwable!=null) {
                                errorMsg =  throwable.getMessage();
                            }
                            Log.d(TAG,"error：errorMsg=" + errorMsg);
                            Toast.makeText(getActivity(),"下载失败，网络异常或服务器异常",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void warn(BaseDownloadTask baseDownloadTask) {
                            Log.d(TAG,"warn");
                        }
                    });
                    baseDownloadTask.start();
                }
            }
        }else if(id==R.id.btn_header_back){
            popFragmentFromStack();
        }
    }

    private void installApk(Activity ctx, String apkPath) {
        File apkFile = new File(apkPath);
        // Sets owner read-write and everyone-read permissions on the APK before another app opens
        // it. A failure is only printed, and installation still goes ahead.
        ProcessBuilder builder = new ProcessBuilder(new String[]{"chmod", "644",  apkFile.toString()});
        try {
            // Waited for, then destroyed, which closes its pipes.
            Process chmod = builder.start();
            chmod.waitFor();
            chmod.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the installer is started as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", apkFile);
            ctx.grantUriPermission(ctx.getPackageName(), apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        ctx.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Null when no download was ever started.
        if(baseDownloadTask!=null) {
            baseDownloadTask.pause();
        }
        super.onDestroy();
    }
}
