/*
 * Shows one modal notice at a time, with a label that counts down each second and then becomes a
 * start button. show builds the non-cancelable dialog and wires its listeners. countdown then
 * subscribes an RxJava timer that writes into the shared static label. The static dialog, label
 * and subscription are shared by show, the timer callbacks and the dismiss listener, and
 * dismissing clears all three so show can run again.
 */
package com.sollatix.jbxg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollatix.jbxg.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * @Description: 测评提示弹窗
 */
public class TestNoticeDialog {
    /**
     * Non-null while a notice is showing. It is the guard that stops a second show.
     */
    private static Dialog testNoticeDialog;
    private static TextView tvCountDown;
    /**
     * The countdown subscription, disposed on dismiss so no later tick writes to the closed
     * dialog's label.
     */
    private static Disposable disposable;

    public static void show(Activity activity, String content, int count_down, NoticeCallBack noticeCallBack) {
        // A call made while a notice is open is ignored, along with its content and callback.
        if (testNoticeDialog != null) return;
        testNoticeDialog = new Dialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_test_notice, null);

        tvCountDown = (TextView) view.findViewById(R.id.tv_count_down);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        testNoticeDialog.setContentView(view);
        testNoticeDialog.getWindow().setDimAmount(0.8f);
        testNoticeDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        testNoticeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With both turned off, neither the back key nor an outside tap closes the dialog. In this
        // class, the label click is the only way out.
        testNoticeDialog.setCanceledOnTouchOutside(false);
        testNoticeDialog.setCancelable(false);
        testNoticeDialog.show();

        tvContent.setText(content);

        testNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field lets a later show build a fresh dialog.
                testNoticeDialog = null;
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                disposable = null;
            }
        });

        tvCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first runs the listener that stops the timer, and only then is the
                // caller told to start the test.
                testNoticeDialog.dismiss();
                noticeCallBack.startTest();
            }
        });

        // Runs last in show. It assigns disposable synchronously, before any click can dismiss the
        // dialog and reach the listener that reads it.
        countdown(count_down);
    }

    public interface NoticeCallBack {
        public void startTest();
    }


    /**
     * 倒计时
     */
    private static void countdown(int count_down) {
        // Emits 0 through count_down, the first at once and then one per second. For count_down 3
        // the label shows 3s, 2s, 1s and 0s over three seconds, then the flow completes.
        disposable = Flowable.intervalRange(0, count_down + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())//观察者在主线程中，必须设置
                .doOnNext(new Consumer<Long>() {//每隔1秒会进入这个方法，共执行count_down + 1遍
                    @Override
                    public void accept(Long item) throws Exception {
                        tvCountDown.setText((count_down - item) + "s");
                    }
                })
                .doOnComplete(new Action() {//当range最后一次执行完成，这个方法就会回调
                    @Override
                    public void run() throws Exception {
                        // Turns the label into the start button after the 0s tick.
                        tvCountDown.setEnabled(true);
                        tvCountDown.setText("开始测评");
                        tvCountDown.setTextColor(Color.parseColor("#0184FE"));
                    }
                })
                .subscribe();
    }

}
