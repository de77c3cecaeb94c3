/*
 * An image view that shades everything outside a center rectangle, outlines that rectangle and
 * draws four blue corner marks. Callers pass the rectangle to setCenterRect and remove it with
 * clearCenterRect, and each of these posts a redraw. onDraw sizes the shaded bands from the screen
 * size read once in the constructor. It places the corner marks from the static StrUtils.x, y, x0
 * and y0, so the marks match the frame only when those statics match the rectangle.
 */
package com.sollatix.jbxg.idCardRecongnitionNew.utils;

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
    /**
     * Faint outline paint: a white 2 px stroke at alpha 30 out of 255.
     */
    private Paint mLinePaint;
    private Paint mAreaPaint;
    private Rect mCenterRect = null;
    private Context mContext;

    public PaiSheMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mContext = context;
        //屏幕的宽高
        Point screenMetrics = DisplayUtil.getScreenMetrics(mContext);
        // Read once here. The bands in onDraw reach to these screen sizes, not to the view's own
        // width and height.
        widthScreen = screenMetrics.x;
        heightScreen = screenMetrics.y;

    }

    int widthScreen;
    int heightScreen;

    private void initPaint() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2.0f);
        mLinePaint.setAlpha(30);

        mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mAreaPaint.setColor(Color.parseColor("#a0000000"));
        mAreaPaint.setStyle(Paint.Style.FILL);
        // This alpha replaces the alpha parsed from the color string, so the shade is black at
        // alpha 180.
        mAreaPaint.setAlpha(180);
    }

    /**
     * Keeps the caller's Rect reference, which onDraw reads on every pass. postInvalidate lets
     * this be called off the UI thread.
     */
    public void setCenterRect(Rect rect) {
        this.mCenterRect = rect;
        postInvalidate();
    }

    /**
     * The argument is ignored. The view is redrawn without the mask.
     */
    public void clearCenterRect(Rect rect) {
        this.mCenterRect = null;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no rectangle nothing is drawn at all, not even the image, because super.onDraw is
        // only reached further down.
        if (mCenterRect == null) {
            return;
        }

        //画阴影部分  不画的话背景就是透明的
        canvas.drawRect(0, 0, widthScreen, mCenterRect.top, mAreaPaint);
        // The bands keep a 1 px margin around the rectangle. With left 50 and right 350, the left
        // band stops at x 49 and the right band starts at x 351, and both run from top to bottom +
        // 1.
        canvas.drawRect(0, mCenterRect.bottom + 1, widthScreen, heightScreen, mAreaPaint);
        canvas.drawRect(0, mCenterRect.top, mCenterRect.left - 1, mCenterRect.bottom + 1, mAreaPaint);
        canvas.drawRect(mCenterRect.right + 1, mCenterRect.top, widthScreen, mCenterRect.bottom + 1, mAreaPaint);

        //绘制中间矩形框
        canvas.drawRect(mCenterRect, mLinePaint);


        // drawLine uses the stroke width whatever the style, so each arm is 5 px thick. This paint
        // is built again on every draw.
        Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(Color.parseColor("#0084FF"));
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setAlpha(180);
        cornerPaint.setStrokeWidth(5.0f);

        //左上
        canvas.drawLine(StrUtils.x + 5, StrUtils.y + 5, StrUtils.x + DensityUtils.dp2px(mContext, 16), StrUtils.y + 5, cornerPaint);
        // Each corner is two arms inset 5 px from the StrUtils corner point and reaching about 16
        // dp along each edge. With all-zero statics, the top-left arms start at (5, 5).
        canvas.drawLine(StrUtils.x + 5, StrUtils.y + 5, StrUtils.x + 5, StrUtils.y + 5 + DensityUtils.dp2px(mContext, 16), cornerPaint);

        //右上
        canvas.drawLine(StrUtils.x0 - 5 - DensityUtils.dp2px(mContext, 16), StrUtils.y + 5, StrUtils.x0 - 5, StrUtils.y + 5, cornerPaint);
        canvas.drawLine(StrUtils.x0 - 5, StrUtils.y + 5, StrUtils.x0 - 5, StrUtils.y + 5 + DensityUtils.dp2px(mContext, 16), cornerPaint);

        //左下
        canvas.drawLine(StrUtils.x + 5, StrUtils.y0 - 5 - DensityUtils.dp2px(mContext, 16), StrUtils.x + 5, StrUtils.y0 - 5, cornerPaint);
        canvas.drawLine(StrUtils.x + 5, StrUtils.y0 - 5, StrUtils.x + 5 + DensityUtils.dp2px(mContext, 16), StrUtils.y0 - 5, cornerPaint);

        //右下
        canvas.drawLine(StrUtils.x0 - 5 - DensityUtils.dp2px(mContext, 16), StrUtils.y0 - 5, StrUtils.x0 - 5, StrUtils.y0 - 5, cornerPaint);
        canvas.drawLine(StrUtils.x0 - 5, StrUtils.y0 - 5 - DensityUtils.dp2px(mContext, 16), StrUtils.x0 - 5, StrUtils.y0 - 5, cornerPaint);


        // This runs after the overlay, so a drawable set on the view paints over the mask and
        // frame.
        super.onDraw(canvas);

    }
}
