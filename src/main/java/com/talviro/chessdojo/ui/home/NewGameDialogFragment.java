/*
 * Builds the new-game dialog from saved preferences: personality and time-control spinners, a
 * rating slider, side radio buttons, and Chess960 and custom-position controls, each wired to a
 * listener object. The personality and time-control choices live in two AtomicLong holders, which
 * are shared with the spinner listeners and with the show listener attached to the dialog.
 * onAttach must run before the dialog is used, because it casts the host context to
 * NewGameDialogListener. That listener is told when the dialog is dismissed.
 */
package com.talviro.chessdojo.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.slider.Slider;
import com.talviro.chess.gameplay.Personality;
import com.talviro.chess.gameplay.PlayerColor;
import com.talviro.chess.gameplay.TimeControl;
import com.talviro.chessdojo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.ActionClickListener;
import unnamed.Chess960CheckedListener;
import unnamed.Chess960TextWatcher;
import unnamed.NewGameDialogListener;
import unnamed.NewGameDialogShowListener;
import unnamed.NewGameRequest;
import unnamed.OptionClickListener;
import unnamed.PersonalitySelectedListener;
import unnamed.PreferencesHolder;
import unnamed.RatingChangeListener;
import unnamed.RatingModel;
import unnamed.TimeControlEditClickListener;

public class NewGameDialogFragment extends DialogFragment {

    /**
     * Stored in onAttach, before the base class is attached.
     */
    public Context attachedContext;
    /**
     * Cast from the host context in onAttach and called from onDismiss.
     */
    public NewGameDialogListener listener;
    /**
     * Created in onCreateDialog, and updateTimeControlLabel reads it, so that method depends on
     * onCreateDialog having run first.
     */
    public PreferencesHolder settings;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();

        settings = new PreferencesHolder(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated without a parent, because the AlertDialog builder hosts the view through
        // setView.
        View layout = inflater.inflate(R.layout.dialog_new_game, null);

        builder.setView(layout);

        // Non-premium users get a reduced list of personalities
        ArrayAdapter<CharSequence> personalityAdapter;
        if (settings.hasPurchaseToken()) {
            personalityAdapter = ArrayAdapter.createFromResource(getContext(), R.array.personality_names, android.R.layout.simple_spinner_item);
        } else {
            personalityAdapter = ArrayAdapter.createFromResource(getContext(), R.array.personality_names_non_premium, android.R.layout.simple_spinner_item);
        }

        personalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner personalitiesSpinner = layout.findViewById(R.id.personality);
        personalitiesSpinner.setAdapter(personalityAdapter);
        // Holds the chosen personality, starting at -1 before any selection event, and is shared
        // by the spinner listener, the info button and the show listener.
        AtomicLong selectedPersonality = new AtomicLong(-1);

        // Select the last played personality in the spinner
        Personality personality = NewGameRequest.lastPersonality(activity);
        int index;
        // With random selection, premium users draw from the whole personality array and others
        // from indices 0 to 2. Otherwise the last personality's name is looked up by position in
        // the full array.
        if (settings.psettings.getBoolean("randomPersonality", false)) {
            // A random personality is wanted, so pick one at random
            Random r = new Random();
            if (settings.hasPurchaseToken()) {
                index = r.nextInt(getResources().getStringArray(R.array.personality_names).length);
            } else {
                //noinspection MagicNumber
                index = r.nextInt(3);
            }
        } else {
            List<String> personalities = Arrays.asList(getResources().getStringArray(R.array.personality_names));
            index = personalities.indexOf(personality.getName());
        }
        personalitiesSpinner.setSelection(index);

        personalitiesSpinner.setOnItemSelectedListener(new PersonalitySelectedListener(2, selectedPersonality));

        Button personalityInfo = layout.findViewById(R.id.personalityInfo);
        personalityInfo.setOnClickListener(new OptionClickListener(this, 2, selectedPersonality));

        CharSequence[] timeControlTextsSequence = requireContext().getResources().getTextArray(R.array.timeControl_texts);
        // Copied into an ArrayList because updateTimeControlLabel removes and inserts entry 1,
        // which the fixed-size Arrays.asList view would reject.
        ArrayList<CharSequence> timeControlTexts = new ArrayList<>(Arrays.asList(timeControlTextsSequence));

        // Create and fill the adapter for the time control spinner
        ArrayAdapter<CharSequence> timeControlTextsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, timeControlTexts);
        timeControlTextsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Button editTimeControl = layout.findViewById(R.id.timeControlEditButton);

        Spinner timeControlSpinner = layout.findViewById(R.id.timeControl);
        timeControlSpinner.setAdapter(timeControlTextsAdapter);

        // Rewrites slot 1 with the stored custom time control before any selection is made.
        updateTimeControlLabel(timeControlTexts, timeControlTextsAdapter);

        AtomicLong selectedTimeControl = new AtomicLong(-1);
        SharedPreferences preferences = settings.psettings;
        // Falls back to 600 seconds with a 5 second increment when nothing is stored.
        TimeControl timeControl = new TimeControl(preferences.getInt("timecontrolSeconds", 600),
                preferences.getInt("timecontrolIncrement", 5));

        // Select the last played time control in the spinner
        String[] timeControlTextValues = getResources().getStringArray(R.array.timeControl_seconds);
        String[] timeControlIncrementValues = getResources().getStringArray(R.array.timeControl_increment);
        List<String> timeControlSeconds = Arrays.asList(timeControlTextValues);
        List<String> timeControlIncrements = Arrays.asList(timeControlIncrementValues);

        int indexSeconds = timeControlSeconds.indexOf("" + timeControl.getSeconds());
        int indexIncrements = timeControlIncrements.indexOf("" + timeControl.getIncrementSeconds());

        // The seconds and increment arrays are parallel, so a time control counts as standard only
        // when both values sit at the same index. For example, seconds found at 4 and increment at
        // 2 (or either missing) selects the custom slot 1 instead.
        if (indexSeconds == indexIncrements && indexSeconds != -1) {
            // This is standard time control. Simply select it in the spinner
            timeControlSpinner.setSelection(indexSeconds);
        } else {
            // Select the custom time option
            //noinspection MagicNumber
            timeControlSpinner.setSelection(1);
        }

        // The same listener class is reused with a different constructor, receiving the
        // time-control holder and the edit button.
        timeControlSpinner.setOnItemSelectedListener(new PersonalitySelectedListener(selectedTimeControl, editTimeControl));
        editTimeControl.setOnClickListener(new TimeControlEditClickListener(this, timeControlTexts, timeControlTextsAdapter, 2));

        Slider ratingSlider = layout.findViewById(R.id.rating);

        // Round the rating up to the next multiple of 50 and clamp it
        int estimatedRating = ((int) (RatingModel.fromPreferences(settings.psettings).rating / 50.0 + 1.0)) * 50;
        // Clamped to 300..2700 for the label. The slider is additionally held at 500 or more, so a
        // rating of 300 shows 300 in the text but 500 on the slider.
        int rating = Math.min(Math.max(300, estimatedRating), 2700);
        ratingSlider.setValue(Math.max(500, rating));

        TextView ratingValue = layout.findViewById(R.id.ratingValue);
        // Locale.US keeps the digits ASCII whatever the device locale.
        ratingValue.setText(String.format(Locale.US, "%d", rating));
        ratingSlider.addOnChangeListener(new RatingChangeListener(4, ratingValue));

        // Stored 0 means white, and any other value (default 1) means black.
        PlayerColor playerColor = settings.psettings.getInt("playerColor", 1) == 0 ?
                PlayerColor.WHITE : PlayerColor.BLACK;
        // When a custom position is in use, the stored color's button is toggled. Otherwise the
        // opposite color's button is.
        if (playerColor == PlayerColor.WHITE) {
            if (settings.psettings.getBoolean("useCustomPosition", false)) {
                RadioButton colorButton = layout.findViewById(R.id.white);
                colorButton.toggle();
            } else {
                RadioButton colorButton = layout.findViewById(R.id.black);
                colorButton.toggle();
            }
        } else {
            if (settings.psettings.getBoolean("useCustomPosition", false)) {
                RadioButton colorButton = layout.findViewById(R.id.black);
                colorButton.toggle();
            } else {
                RadioButton colorButton = layout.findViewById(R.id.white);
                colorButton.toggle();
            }
        }

        Typeface figurines = Typeface.createFromAsset(requireActivity().getAssets(), "FigurineRegular.ttf");

        TextView chess960Pieces = layout.findViewById(R.id.chess960Pieces);
        RelativeLayout customPositionLayout = layout.findViewById(R.id.customPositionLayout);

        chess960Pieces.setTypeface(figurines, Typeface.BOLD);

        Button chess960Random = layout.findViewById(R.id.chess960Random);

        EditText chess960PositionId = layout.findViewById(R.id.chess960PositionId);
        // The watcher is attached before setText, so the restored position id already reaches it
        // and updates the pieces text.
        chess960PositionId.addTextChangedListener(new Chess960TextWatcher(chess960Pieces));
        // Without a saved position, a random id from 0 to 959 is used.
        chess960PositionId.setText(settings.psettings.getString("lastUsedChess960Position",
                "" + new Random().nextInt(960)));

        chess960Random.setOnClickListener(new ActionClickListener(this, chess960PositionId));

        CheckBox chess960 = layout.findViewById(R.id.chess960);
        chess960.setOnCheckedChangeListener(new Chess960CheckedListener(
                chess960Random,
                chess960PositionId,
                chess960Pieces,
                customPositionLayout,
                layout));

        // Set after the listener so a restored checked state runs it. CompoundButton only notifies
        // when the state actually changes.
        chess960.setChecked(settings.psettings.getBoolean("playChess960", false));

        Button positionEdit = layout.findViewById(R.id.positionEditButton);

        CheckBox customPositionBox = layout.findViewById(R.id.customPosition);
        // This box gets no change listener here. It is passed to the edit button's click listener
        // instead.
        customPositionBox.setChecked(settings.psettings.getBoolean("useCustomPosition", false));

        positionEdit.setOnClickListener(new OptionClickListener(customPositionBox, 3, activity));

        // A null listener still shows the button. Only the show listener, which receives the
        // dialog and layout, can attach behaviour to it.
        builder.setPositiveButton(android.R.string.ok, null);



        AlertDialog dialog = builder.create();
        // The show listener receives everything needed at show time: the fragment, the dialog, the
        // layout, both selection holders and the activity.
        dialog.setOnShowListener(new NewGameDialogShowListener(
                this,
                dialog,
                layout,
                selectedPersonality,
                selectedTimeControl,
                activity));

        return (dialog);
    }

    /**
     * Replaces entry 1 with the custom time control as "(minutes + increment)…". Minutes use
     * integer division, so 900 seconds with 10 gives "(15 + 10)…" and 90 seconds gives "(1 + …".
     * The list needs at least two entries, and the adapter is notified so the spinner redraws.
     */
    public final void updateTimeControlLabel(ArrayList<CharSequence> timeControlTexts, ArrayAdapter<CharSequence> timeControlTextsAdapter) {
        TimeControl timeControl = TimeControlEditClickListener.customTimeControl(settings.psettings);
        timeControlTexts.remove(1);
        timeControlTexts.add(1, "(" + (timeControl.getSeconds() / 60) + " + " + timeControl.getIncrementSeconds() + ")…");
        timeControlTextsAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onAttach(Context context) {
        attachedContext = context;
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NewGameDialogListener so we can send events to the host
            listener = (NewGameDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + " must implement NewGameDialogListener");
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The host is notified before the base class finishes the dismissal.
        listener.onNewGameDialogDismissed();
        super.onDismiss(dialog);
    }
}
