/*
 * Draws a fixed demo scene of text, a circle and a bitmap with one green paint that carries a gray
 * drop shadow. init prepares the paint and decodes the bitmap once, and onDraw reuses both on
 * every frame.
 */
package com.sollatix.jbxg.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sollatix.jbxg.R;

public class ShadowLayerView extends View {
    private Paint mPaint = new Paint();
    private Bitmap mDogBmp;

    public ShadowLayerView(Context context) {
        super(context);
        init();
    }

    public ShadowLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // shadow layers need software rendering
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mPaint.setColor(Color.GREEN);
        // Paint text size is in pixels, so 25 is not scaled for screen density.
        mPaint.setTextSize(25);
        // Blur radius 1, with the shadow offset 10 px right and 10 px down. Because one paint is
        // shared, the text, the circle and the bitmap all get this shadow.
        mPaint.setShadowLayer(1, 10, 10, Color.GRAY);
        // the sample picture: the app's placeholder image
        mDogBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ps);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text baseline starts at (100, 100), so the glyphs sit mostly above y = 100.
        canvas.drawText("小明大SB", 100, 100, mPaint);

        // Draws a circle centred at (200, 200) with radius 50, so it spans 150 to 250 on both
        // axes. It is filled because the paint keeps its default FILL style.
        canvas.drawCircle(200, 200, 50, mPaint);

        // A null source rect takes the whole bitmap. The destination matches the bitmap's own size
        // with its top-left at (200, 300), so it is not scaled: a 120x80 bitmap covers (200,300)
        // to (320,380).
        canvas.drawBitmap(mDogBmp, null, new Rect(200, 300, 200
                + mDogBmp.getWidth(), 300 + mDogBmp.getHeight()), mPaint);
    }

}
