package unnamed;

/**
 * An SVG text node holding a raw string. toString gives TextChild: 'abc' for text "abc", and
 * getTextContainer always returns null.
 */
public final class TextChildNode extends SvgItem implements TextItem {
    public String text;

    @Override
    public final String toString() {
        return StringUtil.concat(new StringBuilder("TextChild: '"), this.text, "'");
    }

    @Override
    public final TextContainer getTextContainer() {
        return null;
    }

}
