/*
 * Draws one faint white rectangle outline over the image on every draw. It is placed in dp from
 * the top-left and sized from the screen width held in StrUtils.widthPxiels.
 */
package com.sollatix.jbxg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.sollatix.jbxg.tools.DensityUtils;
import com.sollatix.jbxg.tools.StrUtils;

public class DrawImageView02 extends AppCompatImageView implements Runnable{
	
	Paint paint = new Paint();

	private Context context;
	
	public DrawImageView02(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 抗锯齿
		paint.setAntiAlias(true);
		// 设置画笔颜色
		paint.setColor(Color.WHITE);
		/** 设置样式  
		Style.FILL :填充内部；  
		 Style.FILL_AND_STROKE ：填充内部和描边；    
		 Style.STROKE ：描边；  
		*/
		paint.setStyle(Paint.Style.STROKE);
		// 设置笔刷宽度
		paint.setStrokeWidth(5);
		paint.setAlpha(100);

		this.context = context;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		 int paddingLeft = DensityUtils.dp2px(context, 70);
		 int paddingTop = DensityUtils.dp2px(context, 100);
		 // The right edge sits 70 dp in from the screen width. If dp2px and px2dp scale by a
		 // density of 3, a widthPxiels of 1080 gives 360 − 70 = 290 dp, drawn at 870 px; top 100
		 // dp and height 300 dp give y 300 to 1200.
		 int paddingRight = DensityUtils.dp2px(context, DensityUtils.px2dp(context, StrUtils.widthPxiels) - 70);
		 int paddingBottom = DensityUtils.dp2px(context, 300) + paddingTop;
		 canvas.drawRect(new Rect(paddingLeft,paddingTop,paddingRight,paddingBottom), paint);
	}

	@Override
	public void run() {
	}

}
