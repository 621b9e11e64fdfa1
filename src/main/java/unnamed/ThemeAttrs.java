/*
 * Two static int arrays of attribute ids, kept as constants; code that reads them by position
 * relies on the order shown.
 */
package unnamed;

public abstract class ThemeAttrs {
    public static final int[] attributes = {16842948, 16842987, 16842993, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969271, 2130969614, 2130969685, 2130969700};

    public static final int[] batteryViewAttrs = {2130968670, 2130968692, 2130968693, 2130968771, 2130968772, 2130969504, 2130969518,
            2130969847, 2130969954, 2130969955};
}
