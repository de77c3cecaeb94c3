/*
 * Draws a viewfinder overlay. Once setCenterRect gives it a rectangle, onDraw dims the four bands
 * around it, outlines it with a faint white stroke and marks its corners with short blue lines.
 * The screen size read in the constructor bounds the dimmed bands. The corner marks come from
 * StrUtils coordinates, which PaiShe sets when it builds the same rectangle. Until a rectangle is
 * set, or after clearCenterRect, nothing is drawn.
 */
package com.sollatix.jbxg.iDcardRecognition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PaiSheMaskView extends AppCompatImageView {
    private static final String TAG = "YanZi";

    private Rect mCenterRect = null;//中间的矩形区域
    private Paint mLinePaint;
    private Paint mAreaPaint;
    private Context mContext;

    public PaiSheMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        this.mContext = context;
        Point mScreenMetrics = DisplayUtil.getScreenMetrics(mContext);
        // The bands reach the full screen size rather than the view size, so they assume the view
        // covers the screen.
        widthScreen = mScreenMetrics.x;//宽
        heightScreen = mScreenMetrics.y;//高
    }
    /**
     * 初始化画笔
     */
    private void initPaint() {
        //设置主画笔
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.WHITE);//设置画笔的颜色
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2f);
        // Set after the colour, so it replaces white's full alpha and the border is drawn at 30 of
        // 255.
        mLinePaint.setAlpha(30);
        //设置透明区域笔
        mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAreaPaint.setColor(Color.parseColor("#a0000000"));
        mAreaPaint.setStyle(Paint.Style.FILL);
        // Overrides the 0xa0 alpha in the colour string, leaving black at 180 of 255.
        mAreaPaint.setAlpha(180);
    }
    /**
     * 设置中间的矩形显示区域
     * @param centerRect 矩形区域
     */
    public void setCenterRect(Rect centerRect) {
        this.mCenterRect = centerRect;
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }
    /**
     * 清除中间区域
     * @param centerRect 未使用
     */
    public void clearCenterRect(Rect centerRect) {
        this.mCenterRect = null;
        postInvalidate();
    }
    int widthScreen,heightScreen;
    /**
     * 在onDraw()中绘制中心区域四周的半透明遮罩、中心矩形边框及四个角
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Returning here skips super.onDraw too, so not even the image content is drawn without a
        // rectangle.
        if (mCenterRect == null) {
            return;
        }
        //画中心区域以上的矩形
        canvas.drawRect(0, 0, widthScreen, mCenterRect.top, mAreaPaint);
        //画中心区域以下的矩形
        canvas.drawRect(0, mCenterRect.bottom + 1, widthScreen, heightScreen, mAreaPaint);
        //画中心区域左侧的矩形
        canvas.drawRect(0, mCenterRect.top, mCenterRect.left - 1,
                mCenterRect.bottom + 1, mAreaPaint);
        //画中心区域右侧的矩形
        canvas.drawRect(mCenterRect.right + 1, mCenterRect.top, widthScreen,
                mCenterRect.bottom + 1, mAreaPaint);
        // The bands above leave a one-pixel gap on the left, right and bottom sides of the
        // rectangle, where this 2 px stroke falls.
        canvas.drawRect(mCenterRect, mLinePaint);//画中心的矩形
        // A new paint is built on each draw; its 5 px stroke width sets the thickness of the
        // corner lines.
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#0084FF"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(180);
        mPaint.setStrokeWidth(5f);
        canvas.drawLine(StrUtils.x + 5, StrUtils.y + 5, StrUtils.x + DensityUtils.dp2px(mContext, 16), StrUtils.y + 5, mPaint);//画左上角
        canvas.drawLine(StrUtils.x + 5, StrUtils.y + 5, StrUtils.x + 5, StrUtils.y + 5 + DensityUtils.dp2px(mContext, 16), mPaint);
        canvas.drawLine(StrUtils.x0 - 5 - DensityUtils.dp2px(mContext, 16), StrUtils.y + 5, StrUtils.x0 - 5, StrUtils.y + 5, mPaint);//畫右上角
        canvas.drawLine(StrUtils.x0 - 5, StrUtils.y + 5, StrUtils.x0 - 5, StrUtils.y + 5 + DensityUtils.dp2px(mContext, 16), mPaint);
        canvas.drawLine(StrUtils.x + 5, StrUtils.y0 - 5 - DensityUtils.dp2px(mContext, 16), StrUtils.x + 5, StrUtils.y0 - 5, mPaint);//畫左下角
        canvas.drawLine(StrUtils.x + 5, StrUtils.y0 - 5, StrUtils.x + 5 + DensityUtils.dp2px(mContext, 16), StrUtils.y0 - 5, mPaint);
        canvas.drawLine(StrUtils.x0 - 5 - DensityUtils.dp2px(mContext, 16), StrUtils.y0 - 5, StrUtils.x0 - 5, StrUtils.y0 - 5, mPaint);//畫右下角
        canvas.drawLine(StrUtils.x0 - 5, StrUtils.y0 - 5 - DensityUtils.dp2px(mContext, 16), StrUtils.x0 - 5, StrUtils.y0 - 5, mPaint);
        // Called last, so any image set on this view is drawn over the mask.
        super.onDraw(canvas);
    }
}
