/*
 * Holds the premium screen's result text as LiveData, so it outlives configuration changes.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The premium screen's result text. */
public class BillingViewModel extends ViewModel {
    public final MutableLiveData<String> result = new MutableLiveData<>();
}
