package unnamed;

import android.text.TextPaint;

/**
 * Holds a TextPaint preset to text size 10, and a static ThreadLocal shared across instances that
 * gives each thread its own value.
 */
public final class TextMeasurer {

    public static final ThreadLocal threadLocalBuffer = new ThreadLocal<>();

    public final TextPaint paint;

    public TextMeasurer() {
        this.paint = new TextPaint();
        this.paint.setTextSize(10.0F);
    }

}
