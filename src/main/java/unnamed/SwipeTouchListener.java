/*
 * Classifies a touch gesture when the finger lifts. Down records the start point and resets
 * swipeAction to NONE; cancel also resets it. Up compares the movement along the larger axis with
 * two distance thresholds. The result stays in swipeAction for other code to read. Every event
 * returns false, so the view still gets it. Both thresholds are int fields that start at 0, so
 * until set, any movement counts as a swipe.
 */
package unnamed;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.talviro.chess.view.SwipeDetector;

public final class SwipeTouchListener implements View.OnTouchListener {
    /**
     * Positions from getX/getY, relative to the view.
     */
    public float downX, downY, upX, upY;
    /**
     * NONE after down or cancel, and NONE after a lift that passes neither threshold.
     */
    public SwipeDetector.Action swipeAction;
    // distance beyond which the gesture is reported as an incomplete swipe
    public int incompleteThreshold;
    // distance beyond which the gesture is recognised as a swipe
    public int swipeThreshold;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = event.getX();
                this.downY = event.getY();

                this.swipeAction = SwipeDetector.Action.NONE;

                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                this.swipeAction = SwipeDetector.Action.NONE;
                return false;
            }

            case MotionEvent.ACTION_UP: {
                this.upX = event.getX();
                this.upY = event.getY();

                // Each delta is down minus up, so a positive deltaX means the finger moved left.
                // For example, down x=300 and up x=100 give 200, which is RL.
                float deltaX = this.downX - this.upX;
                float deltaY = this.downY - this.upY;

                //HORIZONTAL SCROLL
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // INCOMPLETE is set first and replaced by a direction if the swipe threshold
                    // is also passed. With thresholds 50 and 150, a move of 100 stays INCOMPLETE
                    // and a move of 200 gives a direction.
                    if (Math.abs(deltaX) > this.incompleteThreshold) {
                        this.swipeAction = SwipeDetector.Action.INCOMPLETE;
                        Log.d("SwipeDetector", "Swipe incomplete");
                    }

                    if (Math.abs(deltaX) > this.swipeThreshold) {
                        // left or right
                        if (deltaX < 0) {
                            Log.i("SwipeDetector", "Swipe Left to Right");
                            this.swipeAction = SwipeDetector.Action.LR;
                        }

                        if (deltaX > 0) {
                            Log.i("SwipeDetector", "Swipe Right to Left");
                            this.swipeAction = SwipeDetector.Action.RL;
                        }
                    }
                } else {
                    if (Math.abs(deltaY) > this.incompleteThreshold) {
                        this.swipeAction = SwipeDetector.Action.INCOMPLETE;
                        Log.d("SwipeDetector", "Swipe incomplete");
                    }

                    if (Math.abs(deltaY) > this.swipeThreshold) {
                        // top or down
                        if (deltaY < 0) {
                            Log.i("SwipeDetector", "Swipe Top to Bottom");
                            this.swipeAction = SwipeDetector.Action.TB;
                        }

                        if (deltaY > 0) {
                            Log.i("SwipeDetector", "Swipe Bottom to Top");
                            this.swipeAction = SwipeDetector.Action.BT;
                        }
                    }
                }

                return false;
            }
        }
        return false;
    }
}
