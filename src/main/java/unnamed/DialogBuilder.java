package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** AlertDialog.Builder under the name the app's files use as a type. */
public class DialogBuilder extends AlertDialog.Builder {
    public DialogBuilder(Context context) {
        super(context);
    }
}
