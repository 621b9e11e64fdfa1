/*
 * Plain record of one fragment transaction step: the command, the target fragment, four animation
 * ids and two lifecycle states.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

public final class TransactionOp {
    public Fragment fragment;
    public Lifecycle.State oldState;
    public Lifecycle.State curState;
    public int enterAnim;
    public int exitAnim;
    public int popEnterAnim;
    public int popExitAnim;
    public int cmd;
    public boolean fromExpanded;

    public TransactionOp() {
    }

    public TransactionOp(int cmd, Fragment fragment) {
        this.cmd = cmd;
        this.fragment = fragment;
        this.fromExpanded = false;
        // Both lifecycle states start at RESUMED, and the animation ids stay 0 until they are set.
        this.oldState = this.curState = Lifecycle.State.RESUMED;
    }

    /**
     * The third argument is ignored; it only selects this constructor, which sets fromExpanded to
     * true.
     */
    public TransactionOp(int cmd, Fragment fragment, int ignored) {
        this.cmd = cmd;
        this.fragment = fragment;
        this.fromExpanded = true;
        this.oldState = this.curState = Lifecycle.State.RESUMED;
    }
}
