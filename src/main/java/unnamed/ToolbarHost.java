/*
 * Lets callers fetch the ToolbarModel of the object implementing it.
 */
package unnamed;

public interface ToolbarHost {
    ToolbarModel getToolbar();
}
