/*
 * Collects finger strokes into an off-screen bitmap and reports whether any stroke was committed.
 * The bitmap starts white with a dashed baseline. A touch down starts a path, moves extend it with
 * smoothed curves, and touch up draws the path into the buffer and empties it. onDraw paints the
 * buffer and then the stroke still in progress. The buffer and the path stay null until
 * onSizeChanged runs, and clearArea resets both.
 */
package com.mibetro.common.ui.activities.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView extends View {

	/**
	 * Minimum movement in pixels, on either axis, before a move extends the path; smaller jitter
	 * is ignored.
	 */
	private final static float TOUCH_TOLERANCE = 4;

	private final Paint _sigPaint = new Paint();
	private final Paint _bitmapPaint;
	private Bitmap _bufferBitmap;
	private Canvas _bufferCanvas;
	private Path _currentLinePath;
	/**
	 * Stays true until a move past the tolerance adds a curve, so a tap without movement leaves it
	 * true and touchUp commits nothing.
	 */
	private boolean _isCurrentPathEmpty;
	private float _lastX;
	private float _lastY;
	/**
	 * Cleared by the first committed stroke and set again by clearArea; hasSignature reads it.
	 */
	private boolean _isEmpty = true;

	public SignatureView(Context c) {
		super(c);
		_sigPaint.setAntiAlias(true);
		_sigPaint.setDither(true);
		_sigPaint.setColor(Color.BLACK);
		_sigPaint.setStyle(Paint.Style.STROKE);
		_sigPaint.setStrokeJoin(Paint.Join.ROUND);
		_sigPaint.setStrokeCap(Paint.Cap.ROUND);
		_sigPaint.setStrokeWidth(2f);

		_bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds the buffer on a size change, which drops strokes drawn so far; the condition
		// skips only the case where the size has not actually changed.
		if ((w != oldw) || (h != oldh)) {
			_bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			_bufferCanvas = new Canvas(_bufferBitmap);

			clearArea(false);
		}
	}

	/**
	 * Paints the buffer white, redraws the baseline and replaces the path; onSizeChanged passes
	 * false because a fresh layout is drawn anyway.
	 */
	private void clearArea(boolean invalidate) {
		_bufferCanvas.drawColor(Color.WHITE);
		SignatureView.drawDashedLine(_bufferCanvas);

		_currentLinePath = new Path();
		_isCurrentPathEmpty = true;
		_isEmpty = true;
		if (invalidate)
			invalidate();
	}

	public void clearArea() {
		clearArea(true);
	}

	private static void drawDashedLine(Canvas canvas) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();

		// Dash and gap are each w / 20 in integer division, so a 400-pixel width gives 20-pixel
		// dashes and 20-pixel gaps.
		DashPathEffect dashPath = new DashPathEffect(new float[]{w / 20, w / 20}, 1);
		Paint dashPaint = new Paint();
		dashPaint.setColor(Color.BLACK);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setPathEffect(dashPath);
		dashPaint.setStrokeWidth(2);

		// The baseline sits at two thirds of the height and spans the middle two thirds of the
		// width; at 600 x 300 it runs from x = 100 to x = 500 at y = 200.
		int pos = (h * 2) / 3;

		canvas.drawLine(w / 6, pos, w * 5 / 6, pos, dashPaint);
	}

	/**
	 * Returns the live buffer field, which holds the baseline too, so later strokes or clearArea
	 * change the same bitmap.
	 */
	public Bitmap getBitmap() {
		return _bufferBitmap;
	}

	// if user has made action of signing and the signature is not empty
	public boolean hasSignature() {
		return !_isEmpty;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(_bufferBitmap, 0, 0, _bitmapPaint);
		canvas.drawPath(_currentLinePath, _sigPaint);
	}

	private void touchStart(float x, float y) {
		_currentLinePath.reset();
		_isCurrentPathEmpty = true;

		_currentLinePath.moveTo(x, y);
		_lastX = x;
		_lastY = y;
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - _lastX);
		float dy = Math.abs(y - _lastY);

		// draw new line only if any of the displacements is more than
		// TOUCH_TOLERANCE pixels, otherwise do nothing
		if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
			// The last point is the control point and the midpoint is the end, which smooths
			// corners; from (10,10) to (20,10) the curve ends at (15,10).
			_currentLinePath.quadTo(_lastX, _lastY, (x + _lastX) / 2, (y + _lastY) / 2);
			_lastX = x;
			_lastY = y;
			_isCurrentPathEmpty = false;
		}

	}

	private void touchUp() {

		// we have touched the screen and there is real action done
		// (prevent empty lines)
		if (!_currentLinePath.isEmpty() && !_isCurrentPathEmpty) {
			_isEmpty = false;

			// The path stops at the last midpoint, so this segment reaches the last accepted point
			// before the stroke is baked into the buffer.
			_currentLinePath.lineTo(_lastX, _lastY);
			_bufferCanvas.drawPath(_currentLinePath, _sigPaint);

			_currentLinePath.reset();
			_isCurrentPathEmpty = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStart(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touchUp();
				invalidate();
				break;
		}
		// Consuming every event keeps MOVE and UP events arriving after the DOWN.
		return true;
	}
}
