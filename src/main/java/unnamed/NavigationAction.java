/*
 * A click listener that steps the fragment's game one half-move and then refreshes its move list.
 */
package unnamed;

import android.view.View;

import com.talviro.chessdojo.ui.review.ReviewFragment;

/**
 * Back (0) or forward (1) one half-move in the reviewed game.
 */
public final class NavigationAction implements View.OnClickListener {
    public final ReviewFragment fragment;
    public final int direction;

    public NavigationAction(ReviewFragment fragment, int direction) {
        this.fragment = fragment;
        this.direction = direction;
    }

    @Override
    public void onClick(View v) {
        // With no game loaded, the click does nothing, not even a refresh.
        if (fragment.game == null) {
            return;
        }
        // Any direction other than 0 steps forward.
        if (direction == 0) {
            fragment.game.goBack();
        } else {
            fragment.game.goForward();
        }
        fragment.onMoveListUpdated();
    }
}
