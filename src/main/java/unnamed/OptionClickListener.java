/*
 * Serves two buttons of the new game dialog, chosen by kind, and each kind has its own
 * constructor. The fragment constructor serves kind 2 and leaves the checkbox and activity null.
 * The checkbox constructor serves every other kind. Kind 2 reads the shared index that a spinner's
 * PersonalitySelectedListener writes. Other kinds register a one-shot result callback under the
 * key "customPosition", launch the position editor, and unregister when the result arrives.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.ComponentActivity;

import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.home.NewGameDialogFragment;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorActivity;

import java.util.concurrent.atomic.AtomicLong;

/**
 * New game dialog buttons. Kind 2: tells which personality is selected and its engine name.
 * Kind 3: checks "custom position" and opens the position editor; the position it returns (the
 * result's action is the FEN) is saved as "initialPosition", which the new game then starts from.
 */
public final class OptionClickListener implements View.OnClickListener {
    public final int kind;
    public final NewGameDialogFragment fragment;
    public final AtomicLong selected;
    public final CheckBox customPosition;
    public final Activity activity;

    public OptionClickListener(NewGameDialogFragment fragment, int kind, AtomicLong selected) {
        this.kind = kind;
        this.fragment = fragment;
        this.selected = selected;
        this.customPosition = null;
        this.activity = null;
    }

    public OptionClickListener(CheckBox customPosition, int kind, Activity activity) {
        this.kind = kind;
        this.fragment = null;
        this.selected = null;
        this.customPosition = customPosition;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (kind == 2) {
            // A negative index returns without any message, which also keeps both array lookups
            // below in range.
            int index = (int) selected.get();
            if (index < 0) {
                return;
            }
            // Both resource arrays are read at the same index, so they must list the personalities
            // in the same order.
            String name = fragment.getResources().getStringArray(R.array.personality_names)[index];
            String uci = fragment.getResources().getStringArray(R.array.personality_uci)[index];
            UriUtils.showMessage(fragment.requireActivity(), new SpannableString(
                    fragment.getString(R.string.personality_info, name, uci)));
            return;
        }
        // The box is ticked before the editor opens, so it stays ticked even if the editor is
        // cancelled.
        customPosition.setChecked(true);
        ComponentActivity host = (ComponentActivity) activity;
        // A one-element array lets the callback reach the launcher being assigned to it, because a
        // local captured by a lambda must be effectively final.
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        // Registering through the registry with a key, instead of registerForActivityResult, is
        // allowed after the activity has started. Such a registration is not lifecycle-bound and
        // has to be released by hand.
        launcher[0] = host.getActivityResultRegistry().register("customPosition",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Only an OK result carrying data is saved; a cancelled editor leaves any
                    // earlier "initialPosition" as it was.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        PreferencesHelper.defaultPreferences(host).edit()
                                .putString("initialPosition", result.getData().getAction()).apply();
                    }
                    // Unregistering after every result, saved or not, frees the key so the next
                    // click can register "customPosition" again.
                    launcher[0].unregister();
                });
        launcher[0].launch(new Intent(host, PositionEditorActivity.class));
    }
}
