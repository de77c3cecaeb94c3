/*
 * Rounded progress bar that paints its own track, fill and centered label. setProgress and
 * finishLoad only store state and invalidate; onDraw then draws the light track, the blue fill
 * clipped to the progress width, and the label twice, so it reads blue over the track and white
 * over the fill. Once finishLoad has run, the label stays the finished text even if setProgress is
 * called later.
 */
package com.sollatix.jbxg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条：画出进度和文字(下载中 x% / 下载完成，点击安装)。
 */
public class FlikerProgressBar extends View {

    private static final int PROGRESS_COLOR = Color.parseColor("#3F81FB");
    private static final int BACKGROUND_COLOR = Color.parseColor("#E3ECFE");

    private Paint bgPaint;
    private Paint progressPaint;
    private Paint textPaint;
    private RectF rectF = new RectF();
    private Rect textBounds = new Rect();

    /** 0 - 100 */
    private int progress;
    private boolean isFinish;

    public FlikerProgressBar(Context context) {
        this(context, null);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(BACKGROUND_COLOR);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(PROGRESS_COLOR);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(14 * density);
    }

    /**
     * 设置进度(0-100)
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0, so the fill
        // never passes the view's edges.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        invalidate();
    }

    /**
     * 下载完成
     */
    public void finishLoad() {
        isFinish = true;
        progress = 100;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for 36dp, but resolveSize lets an exact or smaller parent limit win; width
        // takes whatever the parent spec gives.
        int height = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rectF.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rectF, radius, radius, bgPaint);

        // Fill edge in pixels: a 300px-wide bar at 40 gives right = 120. Clipping the full round
        // rect keeps the left corners rounded while the fill's right edge stays straight.
        float right = getWidth() * progress / 100f;
        canvas.save();
        canvas.clipRect(0, 0, right, getHeight());
        canvas.drawRoundRect(rectF, radius, radius, progressPaint);
        canvas.restore();

        String text = isFinish ? "下载完成，点击安装" : "下载中 " + progress + "%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float x = (getWidth() - textPaint.measureText(text)) / 2f;
        // exactCenterY is negative for text above the baseline, so subtracting it moves the
        // baseline down until the glyphs' center sits on the view's center.
        float y = getHeight() / 2f - textBounds.exactCenterY();
        // 文字在未完成部分为蓝色，在已完成部分为白色
        textPaint.setColor(PROGRESS_COLOR);
        canvas.drawText(text, x, y, textPaint);
        canvas.save();
        canvas.clipRect(0, 0, right, getHeight());
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, textPaint);
        canvas.restore();
    }
}
