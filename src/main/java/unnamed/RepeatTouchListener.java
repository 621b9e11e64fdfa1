package unnamed;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public final class RepeatTouchListener implements View.OnTouchListener {

	public final Handler handler = new Handler();
	public View pressedView;
	public final int interval;
	public final int initialDelay;
	public final View.OnClickListener clickListener;
	public final RepeatRunnable repeatRunnable = new RepeatRunnable(15, this);

	/**
	 * A <code>RepeatTouchListener</code> can be used to simulate a repeating
	 * click when the user presses a view. The first repeat follows 400
	 * milliseconds after the initial click.
	 *
	 * @param interval How long to wait between repeats, in milliseconds.
	 * @param clickListener The {@link android.view.View.OnClickListener} that should be invoked repeatedly.
	 */
	public RepeatTouchListener(int interval, View.OnClickListener clickListener) {
		// A negative interval is logged and then rejected with a NullPointerException.
		if (interval < 0) {
			android.util.Log.w("RepeatTouchListener", "negative interval");
			throw null;
		}

		this.initialDelay = 400;
		this.interval = interval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Removing a pending repeat first keeps a repeated DOWN from scheduling two
				// repeats.
				handler.removeCallbacks(repeatRunnable);
				handler.postDelayed(repeatRunnable, initialDelay);
				pressedView = view;
				view.setPressed(true);
				// The first click fires at once, and repeats start 400 ms later.
				clickListener.onClick(view);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeatRunnable);
				pressedView.setPressed(false);
				pressedView = null;
				return true;

			// Other actions such as MOVE are not consumed.
			default:
				break;
		}

		return false;
	}

}
