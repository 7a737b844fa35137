/*
 * Shows an update message above an install button. The message falls back to R.string.update_ready
 * when msg is null or empty. The button hands the APK given through setApkFile to the package
 * installer and closes the dialog, so setApkFile must be called before a click.
 */
package com.selvarel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gqzb.tw.R;

import java.io.File;

//升级安装对话框
public class UpdateDialog extends Dialog {
    private File apkF;

    public UpdateDialog(Context context, int theme, String msg) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView msgView = new TextView(context);
        msgView.setText(TextUtils.isEmpty(msg) ? context.getString(R.string.update_ready) : msg);
        // The message view must stay child 0 and the button child 1, since UpdateTest clicks the
        // root's child at index 1.
        root.addView(msgView);
        Button installBtn = new Button(context);
        installBtn.setText(R.string.update_install);
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkF), "application/vnd.android.package-archive");
                // Needed because getContext() need not be an Activity, and starting an activity
                // from another context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                dismiss();
            }
        });
        root.addView(installBtn);
        setContentView(root);
    }

    public void setApkFile(File apkF) {
        this.apkF = apkF;
    }
}
