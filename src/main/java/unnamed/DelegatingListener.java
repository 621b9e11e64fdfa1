/*
 * One listener class whose role depends on kind. Kind 0: on resume, removes the transition from
 * the group's pending set; when none are pending it fires CANCELED, sets finished, then fires
 * ENDED. Kind 1: begins the group on the first start and counts remaining down on each end, ending
 * the group at zero. Kind 2: calls runNext on the owner at each end. Kinds 1 and 2 detach
 * themselves after an end. The no-argument constructor gives kind 1 and leaves owner null, so
 * owner must be set before events arrive.
 */
package unnamed;

public final class DelegatingListener extends TransitionAdapter {

    public final int kind;
    public Transition owner;

    public DelegatingListener(Transition owner, int kind) {
        this.kind =  kind;
        this.owner = owner;
    }

    public DelegatingListener() {
        this.kind = 1;
    }

    @Override
    public void onResume(Transition transition) {
        switch (kind) {
            case 0:
                TransitionGroup group = (TransitionGroup) owner;
                group.pending.remove(transition);
                if (!group.hasPending()) {
                    group.notifyListeners(group, TransitionEvent.CANCELED, false);
                    group.finished = true;
                    group.notifyListeners(group, TransitionEvent.ENDED, false);
                    break;
                }
        }
    }

    @Override
    public void handleEnd(Transition transition) {
        switch (kind) {
            case 1:
                TransitionGroup group = (TransitionGroup) owner;
                // Ending the group when remaining reaches 0 requires remaining to start at the
                // number of child transitions. A further end would take it below zero without
                // ending again.
                int i = group.remaining - 1;
                group.remaining = i;
                if (i == 0) {
                    group.started = false;
                    group.end();
                }
                transition.removeListener(this);
                break;
            case 2:
                owner.runNext();
                transition.removeListener(this);
                break;
        }
    }

    @Override
    public void handleStart(Transition transition) {
        switch (kind) {
            case 1:
                TransitionGroup group = (TransitionGroup) owner;
                // The started flag makes begin() run once per cycle; handleEnd clears it when the
                // last child ends.
                if (!group.started) {
                    group.begin();
                    group.started = true;
                }
                break;
        }
    }


}
