/*
 * Handles the confirm click of the new-game dialog: it turns the dialog's selections into a
 * NewGameRequest, passes it to the fragment's listener, saves the chosen options and closes the
 * dialog. Time control and personality come from string arrays indexed by two AtomicLong values,
 * where time-control index 1 means a custom setting read from preferences. Rating, color and
 * starting position are read from views under rootView. The engine rating given to the request is
 * read back from preferences after being saved. A non-premium pick above personality index 2 stops
 * the flow before anything is saved, leaving the dialog open.
 */
package unnamed;

import android.content.res.Resources;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;
import com.talviro.chess.gameplay.Personality;
import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.gameplay.TimeControl;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.NewGameDialogFragment;

import java.util.concurrent.atomic.AtomicLong;

public final class NewGameClickListener implements View.OnClickListener {
    public final NewGameDialogFragment fragment;
    public final View rootView;
    /**
     * Only read here, via get() on each click, so the value held at click time decides the array
     * index.
     */
    public final AtomicLong personalityIndex;
    public final AtomicLong timeControlIndex;
    public final AlertDialog dialog;

    public NewGameClickListener(NewGameDialogFragment fragment, View rootView, AtomicLong personalityIndex, AtomicLong timeControlIndex, AlertDialog dialog) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.personalityIndex = personalityIndex;
        this.timeControlIndex = timeControlIndex;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int seconds;
        int increment;
        Resources resources = fragment.getResources();
        // Index 1 selects the custom time control stored in preferences; every other index reads
        // the matching entries of the parallel seconds and increment arrays.
        if (timeControlIndex.get() == 1) {
            TimeControl timeControl = TimeControlEditClickListener.customTimeControl(fragment.settings.preferences);
            seconds = timeControl.getSeconds();
            increment = timeControl.getIncrementSeconds();
        } else {
            seconds = Integer.parseInt(resources.getStringArray(R.array.timeControl_seconds)[(int) timeControlIndex.get()]);
            increment = Integer.parseInt(resources.getStringArray(R.array.timeControl_increment)[(int) timeControlIndex.get()]);
        }
        String[] personalityNames = resources.getStringArray(R.array.personality_names);
        AtomicLong atomicLong2 = this.personalityIndex;
        String personalityName = personalityNames[(int) atomicLong2.get()];
        String personalityUci = resources.getStringArray(R.array.personality_uci)[(int) atomicLong2.get()];
        // Indices 0 to 2 need no purchase; without a purchase token a higher index shows a message
        // and returns, so nothing is saved and the dialog stays open.
        if (!fragment.settings.hasPurchaseToken() && ((int) atomicLong2.get()) > 2) {
            UriUtils.showMessage(fragment.getActivity(), new SpannableString(fragment.getString(R.string.please_purchase_premium_personalities)));
            return;
        }
        RatingModel playerRating = RatingModel.fromPreferences(fragment.settings.preferences);
        TextView ratingText = this.rootView.findViewById(R.id.ratingValue);
        int rating;
        try {
            rating = Integer.parseInt(ratingText.getText().toString());
        } catch (NumberFormatException ignored) {
            // Text that is not an integer, such as an empty field, falls back to the slider
            // position truncated to int.
            rating = (int) ((Slider) this.rootView.findViewById(R.id.rating)).getValue();
        }
        // A negative rating is not saved, so the engine rating read back below keeps the
        // previously stored value or the 1200 default.
        if (rating >= 0) {
            fragment.settings.saveInt("engineRating", rating);
        }
        EditText positionIdField = this.rootView.findViewById(R.id.chess960PositionId);
        CheckBox chess960Box = this.rootView.findViewById(R.id.chess960);
        CheckBox customPositionBox = this.rootView.findViewById(R.id.customPosition);
        // Any checked id other than white, including no selection, yields black.
        PlayerColor playerColor = ((RadioGroup) this.rootView.findViewById(R.id.player_color)).getCheckedRadioButtonId() == R.id.white ? PlayerColor.WHITE : PlayerColor.BLACK;
        PreferencesHolder preferencesHolder = fragment.settings;
        boolean chess960 = chess960Box.isChecked();
        String positionIdText = positionIdField.getText().toString();
        boolean customPosition = customPositionBox.isChecked();
        ChessPosition chessPosition;
        if (chess960) {
            // 518 is the standard starting position
            int positionId = 518;
            try {
                positionId = Integer.parseInt(positionIdText);
            } catch (NumberFormatException ignored) {
            }
            if (positionId < 0 || positionId > 959) {
                positionId = 518;
            }
            // Unparseable and out-of-range ids fall back to 518 and that value is saved.
            chessPosition = new ChessPosition(ChessPosition.chess960Fen(positionId));
            preferencesHolder.saveString("lastUsedChess960Position", "" + positionId);
        } else {
            // The custom position uses the FEN saved as initialPosition, defaulting to the
            // standard start; when both boxes are checked, the chess960 branch above is taken
            // instead.
            chessPosition = customPosition
                    ? new ChessPosition(preferencesHolder.preferences.getString("initialPosition", new ChessPosition().getFen()))
                    : new ChessPosition();
        }
        int engineRating = fragment.settings.preferences.getInt("engineRating", 1200);
        fragment.listener.onNewGame(new NewGameRequest(chessPosition, playerColor, new TimeControl(seconds, increment), new Personality(personalityName, personalityUci), playerRating, engineRating));
        // The saved flags give the custom position priority: with both boxes checked, playChess960
        // is stored false and useCustomPosition true.
        boolean customChecked = customPositionBox.isChecked();
        boolean chess960Checked = chess960Box.isChecked();
        if (customChecked) {
            chess960Checked = false;
        }
        // Because chess960Checked was cleared whenever customChecked is true, this always equals
        // customChecked.
        boolean useCustomPosition = chess960Checked ? false : customChecked;
        fragment.settings.saveBoolean("playChess960", chess960Checked);
        fragment.settings.saveBoolean("useCustomPosition", useCustomPosition);
        this.dialog.dismiss();
    }
}
