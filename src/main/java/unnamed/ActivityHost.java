package unnamed;

import androidx.fragment.app.Fragment;

/** Fragment under the name the app's files use as a type. */
public class ActivityHost extends Fragment {
}
