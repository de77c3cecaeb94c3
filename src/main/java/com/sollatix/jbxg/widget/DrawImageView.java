/*
 * Draws a capture guide over an image: a faint white frame, a dark mask around a centre rectangle,
 * and blue corner brackets. The screen size is read once in the constructor and bounds the mask.
 * The frame and brackets come from the static StrUtils face coordinates, while the mask follows
 * the Rect given to setCenterRect. Nothing beyond the image is drawn until setCenterRect receives
 * a non-null Rect, so the StrUtils values need to be set by then.
 */
package com.sollatix.jbxg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.sollatix.jbxg.idCardRecongnitionNew.utils.DisplayUtil;
import com.sollatix.jbxg.tools.DensityUtils;
import com.sollatix.jbxg.tools.StrUtils;

public class DrawImageView extends AppCompatImageView {

	Paint paint = new Paint();

	private Context context;

	/**
	 * Cached from DisplayUtil.getScreenMetrics at construction, so the mask does not follow later
	 * size or rotation changes.
	 */
	int widthScreen;

	int heightScreen;

	private Paint mAreaPaint;
	// 中心矩形
	private Rect mCenterRect = null;

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 抗锯齿
		paint.setAntiAlias(true);
		// 设置画笔颜色
		paint.setColor(Color.WHITE);
		/**
		 * 设置样式 Style.FILL :填充内部; Style.FILL_AND_STROKE ：填充内部和描边;
		 * Style.STROKE ：描边;
		 */
		paint.setStyle(Paint.Style.STROKE);
		// 设置笔刷宽度
		paint.setStrokeWidth(5);
		// setAlpha after setColor leaves white at alpha 100 of 255, a faint frame.
		paint.setAlpha(100);

		this.context = context;

		Point screen = DisplayUtil.getScreenMetrics(context);
		widthScreen = screen.x;
		heightScreen = screen.y;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until a rectangle is set (TakePictureActivityIDCard never sets one), nothing is drawn.
		if (mCenterRect == null) {
			return;
		}

		int paddingLeft = StrUtils.faceX;
		int paddingTop = StrUtils.faceY;
		int paddingRight = StrUtils.faceX0;
		int paddingBottom = StrUtils.faceY0;
		// The frame takes faceX/faceY as its top-left corner and faceX0/faceY0 as its bottom-right
		// corner, independent of mCenterRect, so frame and mask need not line up.
		canvas.drawRect(new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom), paint);

		// A new mask paint is made on every draw. Four bands cover everything outside mCenterRect:
		// with top 100 and bottom 400, the top band spans y 0–100 and the bottom band spans 401 to
		// the screen bottom. The side bands span 100–401, and the ±1 offsets keep the bands just
		// clear of the rectangle's edges.
		mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// setAlpha(180) below replaces the 0xa0 (160) alpha in this colour, so the mask ends up
		// black at 180 of 255.
		mAreaPaint.setColor(Color.parseColor("#a0000000"));
		mAreaPaint.setStyle(Paint.Style.FILL);
		mAreaPaint.setAlpha(180);
		// 顶部
		canvas.drawRect(0, 0, widthScreen, mCenterRect.top, mAreaPaint);
		// 底部
		canvas.drawRect(0, mCenterRect.bottom + 1, widthScreen, heightScreen, mAreaPaint);
		// 中间左侧
		canvas.drawRect(0, mCenterRect.top, mCenterRect.left - 1, mCenterRect.bottom + 1, mAreaPaint);
		// 中间右侧
		canvas.drawRect(mCenterRect.right + 1, mCenterRect.top, widthScreen, mCenterRect.bottom + 1, mAreaPaint);

		// Brackets are 16 dp lines inset 5 px inside the frame's corners. With faceX 50 and 16 dp
		// as 48 px, the top-left horizontal line runs from x 55 to 98; stroke width 5 sets the
		// line thickness.
		Paint paint02 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint02.setColor(Color.parseColor("#0084FF"));
		paint02.setStyle(Paint.Style.FILL);
		paint02.setAlpha(180);
		paint02.setStrokeWidth(5);

		// 左顶部 横
		canvas.drawLine(StrUtils.faceX + 5, StrUtils.faceY + 5,
				StrUtils.faceX + DensityUtils.dp2px(context, 16), StrUtils.faceY + 5, paint02);
		// 左顶部 纵
		canvas.drawLine(StrUtils.faceX + 5, StrUtils.faceY + 5, StrUtils.faceX + 5,
				StrUtils.faceY + 5 + DensityUtils.dp2px(context, 16), paint02);
		// 右顶部 横
		canvas.drawLine(StrUtils.faceX0 - 5 - DensityUtils.dp2px(context, 16), StrUtils.faceY + 5, StrUtils.faceX0 - 5,
				StrUtils.faceY + 5, paint02);
		// 右顶部 纵
		canvas.drawLine(StrUtils.faceX0 - 5, StrUtils.faceY + 5, StrUtils.faceX0 - 5,
				StrUtils.faceY + 5 + DensityUtils.dp2px(context, 16), paint02);

		// 左下 纵
		canvas.drawLine(StrUtils.faceX + 5, StrUtils.faceY0 - 5 - DensityUtils.dp2px(context, 16), StrUtils.faceX + 5,
				StrUtils.faceY0 - 5, paint02);
		// 左下 横
		canvas.drawLine(StrUtils.faceX + 5, StrUtils.faceY0 - 5, StrUtils.faceX + 5 + DensityUtils.dp2px(context, 16),
				StrUtils.faceY0 - 5, paint02);
		// 右下 横
		canvas.drawLine(StrUtils.faceX0 - 5 - DensityUtils.dp2px(context, 16), StrUtils.faceY0 - 5, StrUtils.faceX0 - 5,
				StrUtils.faceY0 - 5, paint02);
		// 右下 纵
		canvas.drawLine(StrUtils.faceX0 - 5, StrUtils.faceY0 - 5 - DensityUtils.dp2px(context, 16), StrUtils.faceX0 - 5,
				StrUtils.faceY0 - 5, paint02);

	}

	/**
	 * postInvalidate schedules a redraw from any thread; passing null stops the mask, frame and
	 * brackets from being drawn again.
	 */
	public void setCenterRect(Rect r) {
		mCenterRect = r;
		postInvalidate();
	}

}
