/*
 * Holds the play screen's display strings as LiveData, so observers redraw on each change and the
 * values outlive configuration changes; each one is null until first set.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** What the play screen shows: clocks, names and the move list. */
public class HomeViewModel extends ViewModel {
    public final MutableLiveData<String> bottomClock = new MutableLiveData<>();
    public final MutableLiveData<String> topClock = new MutableLiveData<>();
    public final MutableLiveData<String> playerName = new MutableLiveData<>();
    public final MutableLiveData<String> opponentName = new MutableLiveData<>();
    public final MutableLiveData<CharSequence> moveList = new MutableLiveData<>();
}
