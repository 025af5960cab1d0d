package speech;

import java.util.ArrayList;

/**
 * Receives what SpeechRecognizerHolder hears, on the main thread.
 */
public interface SpeechListener {
	/** The most likely text so far. */
	void onPartialResult(String text);

	/** The final candidates, most likely first. */
	void onResults(ArrayList<String> results);

	void onRmsChanged(float rms);

	void onEndOfSpeech();
}
