/*
 * Holds a TextToSpeech and a ready flag that its own init listener sets. The kind argument is not
 * kept, and ready stays false until onInit reports success.
 */
package unnamed;

import android.speech.tts.TextToSpeech;

/**
 * Kind 3: the play screen's speech holder. The TextToSpeech is set by its owner with
 * initListener, which marks the holder ready once the engine is initialised.
 */
public final class SpeechHolder {
    public TextToSpeech speech;
    public final TextToSpeech.OnInitListener initListener;
    public boolean ready;

    public SpeechHolder(int kind) {
        this.initListener = new SpeechInitListener(this);
    }
}
