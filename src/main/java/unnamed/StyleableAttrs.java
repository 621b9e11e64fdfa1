/*
 * Holds only two public constant int arrays, shared by every user of the class, and no behaviour.
 */
package unnamed;

public abstract class StyleableAttrs {
    public static final int[] primaryAttrs = new int[]{2130969259, 2130969720};
    public static final int[] secondaryAttrs = new int[]{16842931, 2130969272, 2130969273, 2130969274, 2130969323, 2130969333, 2130969334};
}
