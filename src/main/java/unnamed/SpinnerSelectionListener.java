/*
 * Turns a spinner position into an en passant square, stores it on the fragment and rebuilds the
 * position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;

import java.util.List;

/**
 * The position editor's en passant square: the values are square numbers, -1 for none.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final PositionEditorFragment fragment;
    public final List<String> values;

    public SpinnerSelectionListener(PositionEditorFragment fragment, List<String> values) {
        this.fragment = fragment;
        this.values = values;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // values must line up with the spinner's entries and hold numeric strings; "-1" means no
        // square.
        fragment.enPassantSquare = Integer.parseInt(values.get(position));
        // The rebuild reuses the fragment's current move number, so the new square takes effect at
        // once.
        fragment.buildPositionFromSetup(fragment.fullMoveNumber);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
