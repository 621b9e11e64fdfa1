package com.talviro.chess.view;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hit/touch detector
 */
public class SwipeDetector implements View.OnTouchListener {

    public int minDistance = 50;

    public int swipeDistance = 100;

    public float downX, downY, upX, upY;

    public enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        INCOMPLETE, // when movement is not long enough
        NONE // when no action was detected
    }

    public Action swipeAction = Action.NONE;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction())
    {
      // when user first touches the screen
      // we record that initial coordinate
      case MotionEvent.ACTION_DOWN:
      {
        downX = event.getX();
        downY = event.getY();
        swipeAction = Action.NONE;
        break;
      }
      // when user lifted the finger
      case MotionEvent.ACTION_UP:
      {
        upX = event.getX();
        upY = event.getY();

        // Deltas are down minus up, so a negative deltaX means the finger moved right, which gives
        // LR.
        float deltaX = downX - upX;
        float deltaY = downY - upY;

        // horizontal swipe detection
        if (Math.abs(deltaX) > Math.abs(deltaY))
        {
          // swipe length in vertical direction is small
          if(Math.abs(deltaX) > minDistance)
          {
            swipeAction = Action.INCOMPLETE;
            Log.d("SwipeDetector", "Swipe incomplete");
          } else {
              // then it's only a touch
          }
          if(Math.abs(deltaX) > swipeDistance)
          {
              // left or right
              if(deltaX < 0) {
                  Log.i("SwipeDetector", "Swipe Left to Right");
                  swipeAction = Action.LR;
              }
              if(deltaX > 0) {
                  Log.i("SwipeDetector", "Swipe Right to Left");
                  swipeAction = Action.RL;
              }
          }
        }
        // vertical swipe detection
        else
        {

          if (Math.abs(deltaY) > minDistance)
          {
            // short swipe in horizontal direction
            swipeAction = Action.INCOMPLETE;
            Log.d("SwipeDetector", "Swipe incomplete");
          } else {
              // it is only a touch event
         }
          if(Math.abs(deltaY) > swipeDistance) {
            // top or bottom
            if (deltaY < 0) {
              Log.i("SwipeDetector", "Swipe Top to Bottom");
               swipeAction = Action.TB;
            }
            if (deltaY > 0) {
              Log.i("SwipeDetector", "Swipe Bottom to Top");
               swipeAction = Action.BT;
            }
          }

        }
        break;
      }
      // gesture was aborted
      case MotionEvent.ACTION_CANCEL:
      {
        swipeAction = Action.NONE;
        break;
      }
    }
    // Returning false lets the view's own touch handling still run.
    return false;
  }

  public boolean hasSwipe()
  {
      // An INCOMPLETE swipe also counts as a swipe here.
      return swipeAction != Action.NONE;
  }

}
