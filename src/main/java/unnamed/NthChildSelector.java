package unnamed;

import java.util.List;

/**
 * Class for handling the nth child selector.
 */
public final class NthChildSelector implements ItemMatcher {

  public final boolean fromStart;
  public final boolean ofType;
  public final String typeName;
  public final int step;
  public final int offset;

  /**
   * Constructor, passing in the values defined in the CSS specification, plus flags for choosing between :nth-child or
   * :nth-last-child, and between :nth-child and :nth-of-type.
   *
   * @param step      the step defined in the CSS specification
   * @param offset    the offset defined in the CSS specification
   * @param fromStart if true, then we're counting from the start of the list, otherwise from the end
   * @param ofType    if true, then we're only counting elements with the same tag as the current element
   * @param typeName  the tag name used for the ofType case, or null to use the current element's tag name
   */
  public NthChildSelector(int step, int offset, boolean fromStart, boolean ofType, String typeName) {
    this.step = step;
    this.offset = offset;
    this.fromStart = fromStart;
    this.ofType = ofType;
    this.typeName = typeName;
  }

  @Override
  public boolean matches(CssElement element) {
    int position = 0;

    // Special case for nth-of-type, with any element type: make element type equal
    // to the current element's type. Then the rest of this code will run.
    String elementType = typeName;

    if (ofType && typeName == null) {
      elementType = element.getTagName();
    }

    CssParent parent = element.parent;

    if (parent != null) {
      // elementPos is the number of counted siblings before the element. For children a, b, a with
      // type a and the last a selected, elementPos is 1 out of 2 counted, giving position 2 from
      // the start and 1 from the end.
      int elementPos = 0;

      for (CssNode child : (List<CssNode>) parent.getChildren()) {
        CssElement e = (CssElement) child;

        if (e == element) {
          elementPos = position;
        }

        if (elementType == null || e.getTagName().equals(elementType)) {
          ++position;
        }
      }

      if (fromStart) {
        position = elementPos + 1 ;
      } else {
        position -= elementPos;
      }
    } else { // This is the root element, assume position 1.
      // A root element counts as position 1.
      ++position;
    }

    // Who needs math?  Use brute force.

    if (step == 0) {
      if (position != offset) {
        return false;
      }
    } else {
      // Matches when position - offset is a multiple of step with a sign of zero or the sign of
      // step, meaning n >= 0. For 2n+1, position 5 gives 4 and matches. For -n+3, position 4 gives
      // 1, whose sign is wrong, so it does not match.
      position -= offset;

      if (position % step != 0 || (Integer.signum(position) != 0 && Integer.signum(position) != Integer.signum(step))) {
        return false;
      }
    }

    return true;
  }

  @Override
  public String toString() {
    // For example this formats as "nth-last-child(2n+1)".
    String type = fromStart ? "" : "last-";

    if (ofType) {
      return String.format("nth-%schild(%dn%+d of type <%s>)", type, step, offset, typeName);
    } else {
      return String.format("nth-%schild(%dn%+d)", type, step, offset);
    }
  }
}
