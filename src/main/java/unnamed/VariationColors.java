/*
 * Two palettes indexed by variation depth minus one, the first for dark mode and the second for
 * light mode.
 */
package unnamed;

/**
 * The move list's colours for variation depths 1 to 5, for dark and light mode.
 */
public class VariationColors {
    public final int[] darkColors = {0xFF90CAF9, 0xFFA5D6A7, 0xFFFFCC80, 0xFFCE93D8, 0xFFEF9A9A};
    public final int[] lightColors = {0xFF1565C0, 0xFF2E7D32, 0xFFE65100, 0xFF6A1B9A, 0xFFC62828};
}
