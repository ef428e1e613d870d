package de.brarovo.karteikasten;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Root of the practice screen. Dragging swipeBody sideways reveals the left or right label behind
 * it; let go past a third of the width, the card is answered: to the right "known", to the left
 * "not known". Shorter drags spring back and do nothing.
 */
public class SwipeComponent extends FrameLayout {
	public interface OnSwipeListener {
		void onSwipe(boolean known);
	}

	private View swipeBody;
	private OnSwipeListener listener;
	private float downX;

	public SwipeComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		swipeBody = findViewById(R.id.swipeBody);
	}

	/**
	 * Takes the gesture from the views in swipeBody once it moves sideways past the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downX = ev.getX();
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				swipeBody.setTranslationX(dx);
				break;
			case MotionEvent.ACTION_UP:
				swipeBody.setTranslationX(0);
				if (Math.abs(dx) > getWidth() / 3f && listener != null)
					listener.onSwipe(dx > 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				swipeBody.setTranslationX(0);
				break;
		}
		return true;
	}
}
