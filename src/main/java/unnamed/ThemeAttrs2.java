package unnamed;

public abstract class ThemeAttrs2 {
    /**
     * Shared public array whose elements can be changed by any caller.
     */
    public static final int[] attrs = {2130968670, 2130968692, 2130968693, 2130968771, 2130968772, 2130969504, 2130969518,
            2130969847, 2130969954, 2130969955};
}
