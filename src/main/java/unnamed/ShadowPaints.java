package unnamed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

/**
 * Holds a path and paints for shadow drawing. The three colours are black at alpha 68 (ambient,
 * used by shadowPaint), 20 (key) and 0 (spot). transparentPaint is fully transparent, and
 * blurPaint is a dithered fill whose settings spotPaint copies.
 */
public final class ShadowPaints {

    public final Paint transparentPaint;
    public final Paint shadowPaint;
    /**
     * Both static colour arrays start as all zeros, which is transparent black, and are shared by
     * every instance.
     */
    public static final int[] SHADOW_COLORS_3 = new int[3];
    public static final float[] SHADOW_POSITIONS_3 = new float[]{0.0F, 0.5F, 1.0F};

    public static final int[] SHADOW_COLORS_4 = new int[4];

    public static final float[] SHADOW_POSITIONS_4 = new float[]{0.0F, 0.0F, 0.5F, 1.0F};

    public final Path shadowPath;
    public final Paint blurPaint;
    public final Paint spotPaint;
    public final int ambientColor;
    public final int keyColor;
    public final int spotColor;


    public ShadowPaints() {
        this.shadowPath = new Path();
        this.transparentPaint = new Paint();
        this.shadowPaint = new Paint();
        this.ambientColor = ColorUtils.setAlphaComponent(Color.BLACK, 68);
        this.keyColor = ColorUtils.setAlphaComponent(Color.BLACK, 20);
        this.spotColor = ColorUtils.setAlphaComponent(Color.BLACK, 0);
        this.shadowPaint.setColor(this.ambientColor);
        this.transparentPaint.setColor(Color.TRANSPARENT);
        this.blurPaint = new Paint(Paint.DITHER_FLAG);
        this.blurPaint.setStyle(Paint.Style.FILL);
        // The copy constructor takes blurPaint's dither flag and fill style.
        this.spotPaint = new Paint(this.blurPaint);
    }
}
