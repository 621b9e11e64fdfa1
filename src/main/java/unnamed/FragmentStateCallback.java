/*
 * Callback that receives a fragment reference with an integer state code.
 */
package unnamed;

public interface FragmentStateCallback {
    void onFragmentState(FragmentRef ref, int state);
}
