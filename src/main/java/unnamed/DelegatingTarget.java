package unnamed;

/**
 * Pairs a Target with a CallbackHandler, throwing a NullPointerException on either null argument
 * through getClass. A DelegatingTarget argument is unwrapped, so delegate is never itself a
 * DelegatingTarget.
 */
public final class DelegatingTarget implements Target {
    public final CallbackHandler callbackHandler;

    public final Target delegate;

    public DelegatingTarget(Target target, CallbackHandler callbackHandler) {
        target.getClass();
        callbackHandler.getClass();

        this.callbackHandler = callbackHandler;
        this.delegate =
                (target instanceof DelegatingTarget) ?
                        ((DelegatingTarget) target).delegate : target;
    }
}
