/*
 * A signature canvas that turns touch strokes into a smoothed Path, shows it live over an
 * off-screen bitmap, and draws it into that bitmap when the finger lifts. Each stroke that ends
 * more than 4 pixels from its start adds to a stroke count, widens one bounding box around all
 * ink, and adds its duration to a timer. validateSign scores these three values, and a score of 2
 * or less switches the next button's background. The constructor expects a PaintActivity context
 * whose layout has the clear and next buttons. getBitmap exports a downscaled PNG, while
 * clearPaintPad and reset release the bitmap.
 */
package com.cyrabex.qpossdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyrabex.qpossdk.Res;
import com.cyrabex.qpossdk.activity.PaintActivity;

import java.io.ByteArrayOutputStream;

/**
 * 电子签名画板
 */
public class SignaturePad extends View {
	private Path path;
	private Bitmap bitmap;
	private Paint bitmapPaint;
	private Canvas canvas;
	private Paint paint;
	private int screenWidth;
	private int screenHeight;

	private int strokeCount = 0;
	private ImageView tipView;

	private float minX;
	private float minY;

	private float maxX;
	private float maxY;

	private float curMinX;
	private float curMinY;

	private float curMaxX;
	private float curMaxY;

	private float downX;
	private float downY;

	private int offsetX;
	private int offsetY;

	private boolean firstStroke = true;

	private long downTime;
	private long spendTime;

	private Button clearButton;
	private Button nextButton;

	private Context context;

	private float lastX, lastY;

	/**
	 * 构造函数
	 * 
	 * @param c
	 *            activity上下文
	 * @param offX
	 *            画布左右的预留位置
	 * @param offY
	 *            画布底部的预留位置
	 * @param paintTipView
	 *            提示语
	 */
	public SignaturePad(Context c, int offX, int offY, ImageView paintTipView) {
		super(c);
		context = c;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		this.offsetY = offY;
		this.offsetX = offX;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xFF000000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(dip2px(c, 4));

		path = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		bitmapPaint.setAntiAlias(true);

		// The canvas is the screen minus the reserved margins; for example, a 1080x1920 screen
		// with offX 100 and offY 300 gives a 980x1620 bitmap.
		bitmap = Bitmap.createBitmap(screenWidth - offX, screenHeight - offY,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);

		tipView = paintTipView;

		// The context is cast to PaintActivity, so any other Context type throws
		// ClassCastException here.
		clearButton = (Button) ((PaintActivity) c).findViewById(Res.id(c,
				"clear_btn"));
		nextButton = (Button) ((PaintActivity) c).findViewById(Res.id(c,
				"next_btn"));
		clearButton.setBackgroundResource(Res.drawable(c,
				"cyrabex_button_enabled"));
		nextButton.setBackgroundResource(Res.drawable(c,
				"cyrabex_button_enabled"));
	}

	public int getSignArea() {

		// This is the pixel area of the drawable region, which validateSign compares against
		// signedArea.
		return (int) ((screenHeight - offsetY) * (screenWidth - offsetX));

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Committed ink is drawn first so that the stroke still in progress appears on top of it.
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		canvas.drawPath(path, paint);
		super.onDraw(canvas);
	}

	private void updateBounds(float curX, float curY) {
		if (curX < curMinX) {
			curMinX = curX;
		}
		if (curX > curMaxX) {
			curMaxX = curX;
		}
		if (curY < curMinY) {
			curMinY = curY;
		}
		if (curY > curMaxY) {
			curMaxY = curY;
		}

		// Bounds are clamped to the bitmap's right and bottom edges only.
		if (curMaxY > (screenHeight - offsetY)) {
			curMaxY = screenHeight - offsetY;
		}
		if (curMinY > (screenHeight - offsetY)) {
			curMinY = screenHeight - offsetY;
		}

		if (curMaxX > (screenWidth - offsetX)) {
			curMaxX = screenWidth - offsetX;
		}
		if (curMinX > (screenWidth - offsetX)) {
			curMinX = screenWidth - offsetX;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float ex = event.getX();
		float ey = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts timing and resets the per-stroke box to the touch point.
			downX = ex;
			downY = ey;
			curMinX = ex;
			curMinY = ey;
			curMaxX = ex;
			curMaxY = ey;

			downTime = System.currentTimeMillis();

			tipView.setVisibility(View.GONE);
			path.reset();
			path.moveTo(ex, ey);
			lastX = ex;
			lastY = ey;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			updateBounds(ex, ey);
			float dx = Math.abs(ex - lastX);
			float dy = Math.abs(ey - lastY);
			// Using the previous point as control and the midpoint as end point smooths the curve.
			// Moves under 4 pixels on both axes are skipped, but the bounds are still updated
			// above.
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				path.quadTo(lastX, lastY, (ex + lastX) / 2, (ey + lastY) / 2);
				lastX = ex;
				lastY = ey;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			updateBounds(ex, ey);
			// The stroke is closed at the last accepted point, not at the lift point.
			path.lineTo(lastX, lastY);
			// The stroke is burned into the bitmap so the path can be reset without losing ink.
			canvas.drawPath(path, paint);
			path.reset();
			invalidate();

			long spend = System.currentTimeMillis() - downTime;

			// Only end-to-start distance counts, so a tap, or a loop that ends near its start, is
			// not a stroke. It re-shows the tip only before the first valid stroke.
			if (Math.abs(ex - downX) > 4 || Math.abs(ey - downY) > 4) {
				// 有效点
				strokeCount++;
				if (firstStroke) {
					minX = curMinX;
					minY = curMinY;
					maxX = curMaxX;
					maxY = curMaxY;

					// The first valid stroke seeds the overall box and restarts the timer at zero.
					firstStroke = !firstStroke;
					spendTime = 0;
					clearButton.setBackgroundResource(Res.drawable(context,
							"cyrabex_paint_clear_selsetor"));
				} else {
					// Later strokes merge their box into the overall one and apply the same edge
					// clamping.
					float cMinX = curMinX;
					float cMaxX = curMaxX;
					float cMinY = curMinY;
					float cMaxY = curMaxY;
					if (cMinX < minX) {
						minX = cMinX;
					}
					if (cMinY < minY) {
						minY = cMinY;
					}
					if (cMaxX > maxX) {
						maxX = cMaxX;
					}
					if (cMaxY > maxY) {
						maxY = cMaxY;
					}

					if (maxY > (screenHeight - offsetY)) {
						maxY = screenHeight - offsetY;
					}
					if (minY > (screenHeight - offsetY)) {
						minY = screenHeight - offsetY;
					}

					if (maxX > (screenWidth - offsetX)) {
						maxX = screenWidth - offsetX;
					}
					if (minX > (screenWidth - offsetX)) {
						minX = screenWidth - offsetX;
					}
				}
				spendTime += (spend);
				int valideScore = validateSign();
				if (valideScore <= 2) {
					nextButton.setBackgroundResource(Res.drawable(context,
							"cyrabex_trade_cloud_selsetor"));
				}
			} else {
				// 无效点
				if (firstStroke) {
					tipView.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * The score adds one point each for total time under 3000 ms, fewer than 5 strokes, and a box
	 * smaller than 30% of the canvas. For example, 2 strokes taking 4000 ms that cover 20% of the
	 * canvas score 2.
	 */
	public int validateSign() {
		int score = 0;
		int sn = signStokeNum();
		long st = getSpendTime();
		int sa = getSignArea();
		int su = (int) signedArea();
		if (st < 3000) {
			score += 1;
		}
		if (sn < 5) {
			score += 1;
		}
		if ((su * 10) < (3 * sa)) {
			score += 1;
		}
		return score;
	}

	/***
	 * 签名范围大小
	 * 
	 * @return
	 */
	public float signedArea() {
		// This is the area of the bounding box, not the area actually covered by ink.
		return Math.abs(maxX - minX) * Math.abs(maxY - minY);
	}

	/***
	 * 签名使用时长
	 * 
	 * @return long
	 */
	public long getSpendTime() {
		return spendTime;
	}

	/***
	 * 获取笔画数
	 * 
	 * @return
	 */
	public int signStokeNum() {
		return strokeCount;
	}

	private static final float TOUCH_TOLERANCE = 4;

	/**
	 * The divisor is 3 up to width 500, 4 for widths 501 to 999, 5 above 1000, and 3 at exactly
	 * 1000. For example, width 1080 with offX 100 gives 980/5 = 196 pixels. PNG is lossless, so
	 * the quality argument of 0 does not reduce quality.
	 */
	public byte[] getBitmap(Context c) {
		Bitmap b = bitmap;

		// 获取压缩率
		int m = 3;
		if (screenWidth > 500 && screenWidth < 1000) {
			m = 4;
		}
		if (screenWidth > 1000) {
			m = 5;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		b = Bitmap.createScaledBitmap(b, (screenWidth - offsetX) / m,
				(screenHeight - offsetY) / m, true);
		b.compress(Bitmap.CompressFormat.PNG, 0, baos);
		return baos.toByteArray();
	}

	/**
	 * 功能：像素转换 dip转换px
	 * 
	 * @param content
	 *            上下文
	 * @param dipValue
	 *            dp值
	 * @return px值
	 */
	public int dip2px(Context content, float dipValue) {
		final float scale = content.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 4 dp at density 2.75 is 11.5, which
		// gives 11.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 清空
	 */
	public void clearPaintPad() {
		tipView.setVisibility(View.VISIBLE);
		// The bounds and timer are not cleared here, because the next first stroke reseeds them.
		strokeCount = 0;
		bitmap.recycle();
		bitmap = null;
		bitmap = Bitmap.createBitmap(screenWidth - offsetX, screenHeight
				- offsetY, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		firstStroke = true;
		invalidate();
		clearButton.setBackgroundResource(Res.drawable(context,
				"cyrabex_button_enabled"));
		nextButton.setBackgroundResource(Res.drawable(context,
				"cyrabex_button_enabled"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		reset();
	}

	/**
	 * The null check makes repeated calls harmless, including the call from onDetachedFromWindow.
	 */
	public void reset() {
		if (null != bitmap) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
