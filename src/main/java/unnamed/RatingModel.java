/*
 * Loads the player's rating and deviation from preferences and computes the Glicko-1 g factor from
 * a deviation.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * The player's Glicko-1 rating and deviation. The rating that the last game produced is kept under
 * "nextPlayerRating" and becomes "playerRating" when the next game starts.
 */
public final class RatingModel {
    /** Glicko-1's q = ln(10) / 400. */
    public static final double scale = Math.log(10.0) / 400.0;

    public final double rating;
    public final double deviation;

    public RatingModel(double rating, double deviation) {
        this.rating = rating;
        this.deviation = deviation;
    }

    public static RatingModel fromPreferences(SharedPreferences p) {
        // Prefers "nextPlayerRating", falls back to "playerRating", and then to 1200. The
        // deviation defaults to 350.
        return new RatingModel(p.getFloat("nextPlayerRating", p.getFloat("playerRating", 1200.0F)),
                p.getFloat("playerRatingDeviation", 350.0F));
    }

    /** Glicko-1's g(RD) = 1 / sqrt(1 + 3 q² RD² / π²). */
    public static double deviationFactor(double deviation) {
        // Example: RD 350 gives 3q²RD²/π² ≈ 1.234, so g ≈ 1/sqrt(2.234) ≈ 0.669. RD 0 gives
        // exactly 1.
        return 1.0 / Math.sqrt(1.0 + 3.0 * scale * scale * deviation * deviation / (Math.PI * Math.PI));
    }
}
