/*
 * Shows a non-cancelable update dialog with a description and update and skip buttons. The
 * constructor must set apkUrl and description before the dialog is shown, because onCreate reads
 * them at once. A stale copy of the package under external storage is deleted, and the save target
 * is set to a path in the app's files directory only when external storage is mounted. Pressing
 * update swaps the buttons for a progress bar, downloads with Downloader and then installs the
 * result. statu decides whether a successful install dismisses the dialog or brings the buttons
 * back.
 */
package com.cytaria.callshow.omnipotent.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cytaria.callshow.omnipotent.util.ToastUtils;
import com.cytaria.callshow.omnipotent.R;

import java.io.File;

import u7ac8u7229.u7ac8u7229.u8836u9c45u9f15.Downloader;

public class FxVersionDialog extends Dialog {

    public Activity context;

    public String version;
    public String description;
    public TextView mTvProgress;
    public String mPath;
    /**
     * Compared only with the literal "false", and only after a successful install.
     */
    public String statu;
    public Window mDialogWindow;
    public ProgressBar numberProgressPar;
    public TextView mBbjsVrtsions;
    public TextView mBtNoUpdate;
    public TextView mBtUpdate;
    public LinearLayout mLinearLayout;
    public String apkUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiya_dialog_version);
        setCancelable(false);//不允许被取消
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();

    }

    public ImageView mxVersions = null;

    public Linstener mLinstener;

    /**
     * Stays null unless external storage was mounted when the view was set up; the update button
     * refuses to start while it is null.
     */
    public File saveDir = null;

    private void initView() {
        mBtUpdate = findViewById(R.id.bt_update);
        mBtNoUpdate = findViewById(R.id.bt_no_update);
        mxVersions = findViewById(R.id.x_versions);
        mBbjsVrtsions = findViewById(R.id.bbjs_vrtsions);
        mTvProgress = findViewById(R.id.tv_progress);
        numberProgressPar = findViewById(R.id.number_progress);
        mLinearLayout = findViewById(R.id.ll_buttons);
        mBbjsVrtsions.setText(description);
        mBtNoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The file name is the text after the last slash, so "a/b/app.apk" gives "app.apk"; with
        // no slash, lastIndexOf returns -1 and the whole string is used.
        int i = apkUrl.lastIndexOf("/");
        String substring = apkUrl.substring(i + 1, apkUrl.length());

        File file = new File(Environment.getExternalStorageDirectory() + "/xiya/" + substring);
        // Removes any earlier file or directory of that name under the external "xiya" folder
        // before a new download.
        RecursionDeleteFile(file);

        // 判断是否挂载了SD卡
        String savePath = "";
        String externalState = Environment.getExternalStorageState();
        // The mounted check only decides whether saveDir is set; the path itself lies under the
        // app's internal files directory.
        if (externalState.equals(Environment.MEDIA_MOUNTED)) {
            savePath = context.getFilesDir().getAbsolutePath() + "/xiya/xiya.apk";
            saveDir = new File(savePath);
        } else {
            ToastUtils.showShort("SDCard不存在或者写保护");
        }

        mxVersions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveDir == null) {
                    ToastUtils.showShort("SDCard不存在或者写保护");
                    return;
                }
                ToastUtils.showShort("开始下载");

                // The progress bar replaces the button row until the download fails or the install
                // finishes.
                numberProgressPar.setVisibility(View.VISIBLE);
                mLinearLayout.setVisibility(View.GONE);
                downLoadApk();
            }
        });

    }

    /**
     * Deletes depth-first, children before their directory, because File.delete cannot remove a
     * non-empty directory. A path that does not exist is neither a file nor a directory, so
     * nothing happens. Results of delete are ignored.
     */
    public void RecursionDeleteFile(File file) {
        //如果是文件，执行删除
        if (file.isFile()) {
            file.delete();
            return;
        }
        //如果是目录
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File childs : childFile) {
                RecursionDeleteFile(childs);
            }
            file.delete();
        }
    }

    @SuppressLint("SetTextI18n")
    public void downLoadApk() {
        Downloader.with(context).url(apkUrl).path(saveDir.getAbsolutePath()).listener(new Downloader.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current) {
                // The percentage uses long arithmetic before the int cast, so 512 of 2048 gives
                // 25, and a total of zero throws ArithmeticException.
                mTvProgress.setText("升级中(" + (int) ((current * 100) / total) + "%)");
                numberProgressPar.setProgress((int) ((current * 100) / total));
            }

            @Override
            public void onComplete(String path) {
                mTvProgress.setText("升级中(100%)");
                numberProgressPar.setProgress(100);
                Downloader.install(context, path, new Downloader.InstallCallback() {
                    @Override
                    public void onSuccess() {
                        // "false" closes the dialog; any other value, null included, keeps it open
                        // and shows the buttons again.
                        if ("false".equals(statu)) {
                            dismiss();
                        } else {
                            mTvProgress.setText("");

                            numberProgressPar.setVisibility(View.GONE);
                            mLinearLayout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        System.out.println("错误信息: " + e.getMessage());
                        mTvProgress.setText("");
                        numberProgressPar.setVisibility(View.GONE);
                        mLinearLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void cancle() {
            }

            @Override
            public void onFail(Exception error) {
                numberProgressPar.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.VISIBLE);
            }

        }).start();
    }

    /**
     * The NoBackGroundDialog style is used together with the transparent window background set in
     * onCreate.
     */
    public FxVersionDialog(@NonNull Activity context, String version, String description, String apkUrl, String statu) {
        super(context, R.style.NoBackGroundDialog);
        this.context = context;
        this.version = version;
        this.description = description;
        this.statu = statu;
        this.apkUrl = apkUrl;
    }

    public void setDismissListener(Linstener mLinstener) {
        this.mLinstener = mLinstener;
    }

    public interface Linstener {
        void onClick(View v);
    }
}
