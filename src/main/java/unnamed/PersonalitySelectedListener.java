/*
 * Writes each spinner selection into a shared AtomicLong that the dialog's buttons read later.
 * When an edit button is attached, it also turns that button on or off.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps a spinner's selected position for the new game dialog. With an edit button (the time
 * control spinner), the button is enabled only on entry 1, the custom time control.
 */
public final class PersonalitySelectedListener implements AdapterView.OnItemSelectedListener {
    public final AtomicLong selected;
    public final Button editButton;

    /**
     * The kind argument is ignored; listeners built here have no edit button and only record the
     * position.
     */
    public PersonalitySelectedListener(int kind, AtomicLong selected) {
        this(selected, null);
    }

    public PersonalitySelectedListener(AtomicLong selected, Button editButton) {
        this.selected = selected;
        this.editButton = editButton;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selected.set(position);
        if (editButton != null) {
            // Position 1 enables the button and any other position disables it, so the button
            // always follows the current choice.
            editButton.setEnabled(position == 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
