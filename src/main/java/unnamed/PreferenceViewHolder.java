/*
 * Holds a preference list row and caches its child views by id in a SparseArray. The cache is
 * filled at construction for the title, summary, icon and both icon frame ids, and findView
 * extends it on demand. The holder also keeps the row's background and the title's text colors as
 * they were when it was built.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.talviro.chessdojo.R;

public final class PreferenceViewHolder extends CoordinatorBehavior {
    public final SparseArray views;
    public boolean flag;
    public final Drawable background;
    public ColorStateList titleTextColors;
    public boolean title;

    public PreferenceViewHolder(View view) {
        super(view);
        this.views = new SparseArray(4);
        TextView textView = view.findViewById(android.R.id.title);
        this.views.put(android.R.id.title, textView);
        this.views.put(android.R.id.summary, view.findViewById(android.R.id.summary));
        this.views.put(android.R.id.icon, view.findViewById(android.R.id.icon));
        this.views.put(R.id.icon_frame, view.findViewById(R.id.icon_frame));
        this.views.put(android.R.id.icon_frame, view.findViewById(android.R.id.icon_frame));
        this.background = view.getBackground();
        if (textView != null) {
            this.titleTextColors = textView.getTextColors();
        }
    }

    // looks the view up once and caches it
    public final View findView(int id) {
        View found;
        SparseArray sparseArray = this.views;
        View view = (View) sparseArray.get(id);
        // Ids that aren't found are never cached, and a null stored at construction counts as a
        // miss, so such lookups search itemView again each time.
        if (view == null && (found = this.itemView.findViewById(id)) != null) {
            sparseArray.put(id, found);
            view = found;
        }
        return view;
    }
}
