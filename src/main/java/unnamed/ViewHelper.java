/*
 * Passes a HelperConfig to ViewHelperBase and shares one DefaultCallback created when the class
 * loads.
 */
package unnamed;

public final class ViewHelper extends ViewHelperBase {
    public static final DefaultCallback defaultHelper;

    static {
        defaultHelper = new DefaultCallback();
    }

    public ViewHelper(final HelperConfig config) {
        super(config);
    }
}
