package unnamed;

import android.content.SharedPreferences;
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
    public final AtomicLong personalityIndex;
    public final AtomicLong timeControlIndex;
    public final AlertDialog dialog;

    public NewGameClickListener(NewGameDialogFragment newGameDialogFragment, View view, AtomicLong atomicLong, AtomicLong atomicLong2, AlertDialog alertDialogWrapper) {
        this.fragment = newGameDialogFragment;
        this.rootView = view;
        this.personalityIndex = atomicLong;
        this.timeControlIndex = atomicLong2;
        this.dialog = alertDialogWrapper;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int seconds;
        int increment;
        NewGameDialogFragment fragment = this.fragment;
        Resources resources = fragment.getResources();
        AtomicLong atomicLong = this.timeControlIndex;
        // Index 1 takes the saved time control from settings; other indices read the parallel
        // seconds and increment arrays at that index.
        if (atomicLong.get() == 1) {
            TimeControl timeControl = TimeControlEditClickListener.customTimeControl((SharedPreferences) fragment.settings.preferences);
            seconds = timeControl.getSeconds();
            increment = timeControl.getIncrementSeconds();
        } else {
            seconds = Integer.parseInt(resources.getStringArray(R.array.timeControl_seconds)[(int) atomicLong.get()]);
            increment = Integer.parseInt(resources.getStringArray(R.array.timeControl_increment)[(int) atomicLong.get()]);
        }
        String[] personalityNames = resources.getStringArray(R.array.personality_names);
        AtomicLong atomicLong2 = this.personalityIndex;
        // Names and UCI values are parallel arrays sharing this index.
        String personalityName = personalityNames[(int) atomicLong2.get()];
        String personalityUci = resources.getStringArray(R.array.personality_uci)[(int) atomicLong2.get()];
        // Non-premium users may only pick personalities 0 to 2; returning here sends no request
        // and leaves the dialog open.
        if (!fragment.settings.hasPurchaseToken() && ((int) atomicLong2.get()) > 2) {
            UriUtils.showMessage(fragment.getActivity(), new SpannableString(fragment.getString(R.string.please_purchase_premium_personalities)));
            return;
        }
        RatingModel gameOptions = RatingModel.fromPreferences((SharedPreferences) fragment.settings.preferences);
        TextView textView = (TextView) this.rootView.findViewById(R.id.ratingValue);
        int rating;
        try {
            rating = Integer.parseInt(textView.getText().toString());
        } catch (NumberFormatException ignored) {
            // Unparseable text falls back to the slider value, truncated to int.
            rating = (int) ((Slider) this.rootView.findViewById(R.id.rating)).getValue();
        }
        // A negative rating is not saved, so the read below returns the previous value or 1200.
        if (rating >= 0) {
            fragment.settings.saveInt("engineRating", rating);
        }
        EditText editText = (EditText) this.rootView.findViewById(R.id.chess960PositionId);
        CheckBox checkBox = (CheckBox) this.rootView.findViewById(R.id.chess960);
        CheckBox checkBox2 = (CheckBox) this.rootView.findViewById(R.id.customPosition);
        PlayerColor playerColor = ((RadioGroup) this.rootView.findViewById(R.id.player_color)).getCheckedRadioButtonId() == R.id.white ? PlayerColor.WHITE : PlayerColor.BLACK;
        PreferencesHolder preferencesHolder = fragment.settings;
        boolean chess960 = checkBox.isChecked();
        String positionIdText = editText.getText().toString();
        boolean customPosition = checkBox2.isChecked();
        ChessPosition chessPosition;
        // Chess960 wins over a custom position when both boxes are checked.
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
            chessPosition = customPosition
                    ? new ChessPosition(((SharedPreferences) preferencesHolder.preferences).getString("initialPosition", new ChessPosition().getFen()))
                    : new ChessPosition();
        }
        int engineRating = ((SharedPreferences) fragment.settings.preferences).getInt("engineRating", 1200);
        fragment.listener.onNewGame(new NewGameRequest(chessPosition, playerColor, new TimeControl(seconds, increment), new Personality(personalityName, personalityUci), gameOptions, engineRating));
        boolean isChecked = checkBox2.isChecked();
        boolean isChecked2 = checkBox.isChecked();
        // When both boxes are checked, the saved flags keep the custom position and clear
        // Chess960, unlike the position choice above.
        if (isChecked) {
            isChecked2 = false;
        }
        boolean z = isChecked2 ? false : isChecked;
        fragment.settings.saveBoolean("playChess960", isChecked2);
        fragment.settings.saveBoolean("useCustomPosition", z);
        // Dismissed only after the request is sent.
        this.dialog.dismiss();
    }
}
