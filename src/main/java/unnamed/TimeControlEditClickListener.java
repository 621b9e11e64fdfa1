/*
 * On click, builds a two-field dialog prefilled from the saved custom time control, each field
 * capped by MaxValueInputFilter. On OK it writes the seconds and increment back to
 * fragment.settings.psettings, then asks the fragment to refresh the label in the spinner's texts
 * and adapter. customTimeControl reads the same two keys that the dialog writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.talviro.chess.gameplay.TimeControl;
import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.NewGameDialogFragment;

import java.util.ArrayList;

/**
 * Edits the custom time control (new game dialog entry 1): minutes and increment in seconds,
 * saved as "timecontrolSeconds" and "timecontrolIncrement", then shown in the entry's label.
 */
public final class TimeControlEditClickListener implements View.OnClickListener {
    public final NewGameDialogFragment fragment;
    public final ArrayList<CharSequence> texts;
    public final ArrayAdapter<CharSequence> adapter;

    public TimeControlEditClickListener(NewGameDialogFragment fragment, ArrayList<CharSequence> texts,
            ArrayAdapter<CharSequence> adapter, int kind) {
        this.fragment = fragment;
        this.texts = texts;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        TimeControl current = customTimeControl(fragment.settings.psettings);
        // Stored seconds are shown as whole minutes: 630 shows 10, so saving without editing
        // stores 600. Minutes are capped at 600 and the increment at 60 seconds.
        EditText minutes = field(context, R.string.minutes, 600, current.getSeconds() / 60);
        EditText increment = field(context, R.string.increment_seconds, 60, current.getIncrementSeconds());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(minutes);
        layout.addView(increment);
        new AlertDialog.Builder(context)
                .setTitle(R.string.custom_time_control)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SharedPreferences.Editor editor = fragment.settings.psettings.edit();
                    // Minutes become seconds: "15" stores 900.
                    editor.putInt("timecontrolSeconds", number(minutes) * 60);
                    editor.putInt("timecontrolIncrement", number(increment));
                    editor.apply();
                    // apply updates the in-memory preferences at once, so the label refresh
                    // already reads the new values.
                    fragment.updateTimeControlLabel(texts, adapter);
                })
                .show();
    }

    /** The custom time control: the one last edited or played. */
    public static TimeControl customTimeControl(SharedPreferences preferences) {
        // Defaults to 600 seconds with a 5-second increment when nothing is stored.
        return new TimeControl(preferences.getInt("timecontrolSeconds", 600), preferences.getInt("timecontrolIncrement", 5));
    }

    private static EditText field(Context context, int hint, int max, int value) {
        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new MaxValueInputFilter(max)});
        editText.setHint(hint);
        // Prefilled with the current value, so pressing OK without edits keeps it apart from the
        // minute rounding.
        editText.setText(String.valueOf(value));
        return editText;
    }

    private static int number(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString());
        } catch (NumberFormatException e) {
            // An empty or unreadable field counts as 0, so a cleared minutes field stores 0
            // seconds.
            return 0;
        }
    }
}
