/*
 * Asks whether to move on to the pre-training screen, showing the bean's reminder text in a
 * non-cancelable dialog. The no button only closes it. The yes button closes it and starts that
 * screen, passing the id, the bean as Gson JSON, and the start and end times as extras. The static
 * dialog field blocks a second dialog and is cleared on dismiss.
 */
package com.sollatix.jbxg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.bean.BeforeExamDataBean;
import com.sollatix.jbxg.ui.activity.BeforeFacingActivity;

/**
 * @Description: 培训提示弹窗
 */
public class TrainingTipDialog {
    private static Dialog trainingTipDialog;

    public static void show(Activity activity, BeforeExamDataBean dataBean, String id, String start_time, String end_time) {
        // Calls made while the dialog is open are ignored, along with their arguments.
        if (trainingTipDialog != null) return;
        trainingTipDialog = new Dialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_training_tip, null);

        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        RelativeLayout rlNo = (RelativeLayout) view.findViewById(R.id.rl_no);
        RelativeLayout rlYes = (RelativeLayout) view.findViewById(R.id.rl_yes);
        trainingTipDialog.setContentView(view);
        trainingTipDialog.getWindow().setDimAmount(0.8f);
        trainingTipDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        trainingTipDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        trainingTipDialog.setCanceledOnTouchOutside(false);
        trainingTipDialog.setCancelable(false);
        trainingTipDialog.show();

        tvContent.setText(dataBean.getRemind());

        trainingTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                trainingTipDialog = null;
            }
        });

        rlNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trainingTipDialog.dismiss();
            }
        });

        rlYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first so the dialog is closed before the next screen opens.
                trainingTipDialog.dismiss();
                Intent intent = new Intent(activity, BeforeFacingActivity.class);
                // The extra keys "id", "data", "start_time" and "end_time" are what the started
                // screen receives. The values are the ones captured when show was called.
                intent.putExtra("id", id);
                // The bean travels as a JSON string, created with a new Gson instance on each
                // click.
                intent.putExtra("data", new Gson().toJson(dataBean));
                intent.putExtra("start_time", start_time);
                intent.putExtra("end_time", end_time);
                activity.startActivity(intent);
            }
        });

    }
}
