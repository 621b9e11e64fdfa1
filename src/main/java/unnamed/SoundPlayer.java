/*
 * Keeps one process-wide SoundPool with two sounds in static fields. prepare builds the pool only
 * once, and later calls only change the volume. play prepares the pool lazily at volume 0.5 if
 * nobody has done so.
 */
package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.talviro.chessdojo.R;

/** The move and capture sounds, loaded once. */
public final class SoundPlayer {
    public static SoundPool pool;
    public static int moveSound;
    public static int captureSound;
    public static float volume;

    public static void prepare(Context context, float volume) {
        SoundPlayer.volume = volume;
        if (pool == null) {
            // Two streams let a move sound and a capture sound overlap.
            pool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
            moveSound = pool.load(context, R.raw.move, 1);
            captureSound = pool.load(context, R.raw.capture, 1);
        }
    }

    public static void play(Context context, int soundId) {
        if (pool == null) {
            prepare(context, 0.5f);
        }
        // Any soundId other than R.raw.capture plays the move sound. SoundPool loads
        // asynchronously, so a play before loading has finished may be silent.
        pool.play(soundId == R.raw.capture ? captureSound : moveSound, volume, volume, 1, 0, 1f);
    }
}
