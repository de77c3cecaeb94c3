/*
 * Builds and shows a non-cancelable privacy dialog from the dialog_privacy layout on the given
 * activity. Its two link texts open SignDetailActivity with a url and a title. Disagree dismisses
 * the dialog and finishes the activity; agree dismisses it and runs the callback, so those two
 * buttons are the only way to close it.
 */
package com.sollatix.jbxg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.service.APIService;
import com.sollatix.jbxg.ui.activity.SignDetailActivity;

/**
 * 隐私协议弹窗：首次启动时显示，同意后回调 apply()，不同意则关闭页面。
 */
public class PrivacyDialog {

    public interface ApplyCallBack {
        void apply();
    }

    public static void show(final Activity activity, final ApplyCallBack applyCallBack) {
        final Dialog privacyDialog = new Dialog(activity, R.style.Dialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_privacy, null);

        TextView tvServiceAgreement = (TextView) view.findViewById(R.id.tv_service_agreement);
        TextView tvPrivacyPolicy = (TextView) view.findViewById(R.id.tv_privacy_policy);
        TextView tvDisagree = (TextView) view.findViewById(R.id.tv_disagree);
        TextView tvAgree = (TextView) view.findViewById(R.id.tv_agree);

        privacyDialog.setContentView(view);
        // An empty ColorDrawable is transparent and replaces the default window frame, so only the
        // inflated layout's own background is seen; the window spans the screen width.
        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        privacyDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        privacyDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap closes it, so the user must choose agree or
        // disagree.
        privacyDialog.setCancelable(false);

        // 用户服务协议
        tvServiceAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(activity, APIService.userAgreement, "用户服务协议");
            }
        });
        // 隐私政策
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(activity, APIService.privacyPolicy, "隐私政策");
            }
        });
        // 不同意：不能使用，关闭页面
        tvDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                activity.finish();
            }
        });
        // 同意
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                applyCallBack.apply();
            }
        });

        privacyDialog.show();
    }

    /**
     * The "url" and "title" keys must match what SignDetailActivity reads. The dialog is not
     * dismissed here, so it is still there when the user comes back.
     */
    private static void openPage(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, SignDetailActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
}
