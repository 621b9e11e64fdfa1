/*
 * Holds what the review screen shows as LiveData that outlives configuration changes; views
 * observe the fields, for example through TextViewObserver. Ratings are kept as display strings.
 * moveText is a CharSequence so it can carry spans.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** What the review screen shows: the players, the result, the clocks and the moves. */
public class ReviewViewModel extends ViewModel {
    public final MutableLiveData<String> whiteName = new MutableLiveData<>();
    public final MutableLiveData<String> whiteElo = new MutableLiveData<>();
    public final MutableLiveData<String> blackName = new MutableLiveData<>();
    public final MutableLiveData<String> blackElo = new MutableLiveData<>();
    public final MutableLiveData<String> result = new MutableLiveData<>();
    public final MutableLiveData<String> whiteClock = new MutableLiveData<>();
    public final MutableLiveData<String> blackClock = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> moveText = new MutableLiveData<>();
}
