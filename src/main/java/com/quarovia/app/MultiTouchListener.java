package com.quarovia.app;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves a view with one finger, and scales and turns it with two. Finger positions are taken in
 * the parent's coordinates, which do not move with the view, so the view does not jitter.
 */
public class MultiTouchListener implements View.OnTouchListener {

	public interface TouchCallbackListener {
		void onTouchCallback(View v);

		void onTouchUpCallback(View v);
	}

	private TouchCallbackListener callbackListener;
	private float lastX, lastY;
	/**
	 * Vector from finger 0 to finger 1, in parent coordinates, as of the last two-finger event.
	 */
	private Vector2D lastSpan;

	public void setOnTouchCallbackListener(TouchCallbackListener listener) {
		callbackListener = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(view, event, 0);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only pointers 0 and 1 are used; a third finger going down restarts the span from the
			// first two.
			lastSpan = span(view, event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is now.
			startDrag(view, event, event.getActionIndex() == 0 ? 1 : 0);
			// Returns before onTouchCallback, so lifting one of two fingers reports nothing.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				Vector2D span = span(view, event);
				// A span going from (10, 0) to (0, 20) doubles in length and turns 90 degrees,
				// giving scale 2 and rotation +90.
				float scale = span.length() / lastSpan.length();
				view.setScaleX(view.getScaleX() * scale);
				view.setScaleY(view.getScaleY() * scale);
				// getAngle normalizes its arguments, so it gets copies.
				view.setRotation(view.getRotation() + Vector2D.getAngle(new Vector2D(lastSpan.x, lastSpan.y), new Vector2D(span.x, span.y)));
				lastSpan = span;
			} else {
				// Translation changes the matrix, so the mapped finger stays put while the view
				// follows it; the difference is the real movement.
				float[] point = inParent(view, event, 0);
				view.setTranslationX(view.getTranslationX() + point[0] - lastX);
				view.setTranslationY(view.getTranslationY() + point[1] - lastY);
				lastX = point[0];
				lastY = point[1];
			}
			break;
		case MotionEvent.ACTION_UP:
			if (callbackListener != null) {
				callbackListener.onTouchUpCallback(view);
			}
			// Release reports onTouchUpCallback instead of onTouchCallback.
			return true;
		}
		if (callbackListener != null) {
			callbackListener.onTouchCallback(view);
		}
		return true;
	}

	private void startDrag(View view, MotionEvent event, int pointerIndex) {
		float[] point = inParent(view, event, pointerIndex);
		lastX = point[0];
		lastY = point[1];
	}

	private Vector2D span(View view, MotionEvent event) {
		float[] first = inParent(view, event, 0);
		float[] second = inParent(view, event, 1);
		return new Vector2D(second[0] - first[0], second[1] - first[1]);
	}

	// The event comes in the view's own coordinates; its matrix takes them back to the parent's.
	private float[] inParent(View view, MotionEvent event, int pointerIndex) {
		float[] point = { event.getX(pointerIndex), event.getY(pointerIndex) };
		// The view's left and top are not in this matrix. Only differences of mapped points are
		// used, so that offset cancels.
		view.getMatrix().mapPoints(point);
		return point;
	}
}
