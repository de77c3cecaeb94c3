/*
 * Shows a single non-cancelable result dialog with a score and the counts of right and wrong
 * answers. Its one button closes the dialog and finishes the calling activity. The static field
 * guards against a second dialog, and the dismiss listener clears it so show can run again.
 */
package com.sollatix.jbxg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollatix.jbxg.R;

/**
 * @Description: 测评分数弹窗
 */
public class TestScoreDialog {
    private static Dialog testScoreDialog;

    public static void show(Activity activity, double score, int yes, int wrong) {
        // Calls made while a result dialog is open are ignored.
        if (testScoreDialog != null) return;
        testScoreDialog = new Dialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_test_score, null);

        TextView btApply = (TextView) view.findViewById(R.id.bt_apply);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);
        TextView tvYes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tvWrong = (TextView) view.findViewById(R.id.tv_wrong);
        testScoreDialog.setContentView(view);
        testScoreDialog.getWindow().setDimAmount(0.8f);
        testScoreDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        testScoreDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        testScoreDialog.setCanceledOnTouchOutside(false);
        testScoreDialog.setCancelable(false);
        testScoreDialog.show();

        // Concatenation prints the double in Java's default form, so a score of 85 shows as
        // "85.0".
        tvScore.setText("" + score);
        tvYes.setText("" + yes);
        tvWrong.setText("" + wrong);

        testScoreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                testScoreDialog = null;
            }
        });

        btApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs the listener that clears the field before the activity finishes.
                testScoreDialog.dismiss();
                activity.finish();
            }
        });
    }

}
