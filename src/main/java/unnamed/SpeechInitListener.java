/*
 * Writes the outcome of TextToSpeech initialisation into its holder's ready flag.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

/** Marks the speech holder ready when its TextToSpeech has initialised. */
public final class SpeechInitListener implements TextToSpeech.OnInitListener {
    public final SpeechHolder holder;

    public SpeechInitListener(SpeechHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onInit(int status) {
        // Any status other than SUCCESS sets ready to false, even if it was true before.
        holder.ready = status == TextToSpeech.SUCCESS;
    }
}
