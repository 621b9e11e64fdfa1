/*
 * Switches the game setup between a Chess960 start and a custom position as the Chess960 checkbox
 * changes, by toggling which group of views is shown. It changes only visibility and keeps no
 * state beyond the view references.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Shows the Chess960 number, random button and preview while Chess960 is checked, else the custom position row. */
public final class Chess960CheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Button random;
    public final EditText positionId;
    public final TextView pieces;
    public final RelativeLayout customPositionLayout;

    public Chess960CheckedListener(Button random, EditText positionId, TextView pieces,
            RelativeLayout customPositionLayout, View layout) {
        this.random = random;
        this.positionId = positionId;
        this.pieces = pieces;
        this.customPositionLayout = customPositionLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The three Chess960 views share one visibility and the custom row always gets the
        // opposite, so exactly one group is on screen; GONE also frees the group's space in the
        // layout.
        int visibility = isChecked ? View.VISIBLE : View.GONE;
        random.setVisibility(visibility);
        positionId.setVisibility(visibility);
        pieces.setVisibility(visibility);
        customPositionLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }
}
