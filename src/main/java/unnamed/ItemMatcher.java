/*
 * Single-method predicate that decides whether a given CssElement matches.
 */
package unnamed;

public interface ItemMatcher {
    boolean matches(CssElement cssElement);
}
