package unnamed;

// Attribute resource ids of a styleable.
public abstract class ThemeAttributes {
    /**
     * Values from obtainStyledAttributes are indexed by position in this ascending array.
     */
    public static final int[] attributeIds = {2130968981, 2130969575, 2130969576, 2130969577, 2130969578,
            2130969579, 2130969580, 2130969581, 2130969582, 2130969583};
}
