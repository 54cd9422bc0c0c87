package com.talmevel.learning.utility;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.talmevel.learning.activity.ActivityBase;

import java.util.Locale;

/**
 * Reads a text aloud with Android's TextToSpeech in the app's language
 * (ActivityBase.getTTSLanguage). Each start makes a new engine; release stops and frees it.
 */
public class TtsEngine {

    private final Activity activity;
    private TextToSpeech textToSpeech;

    public TtsEngine(Activity activity) {
        this.activity = activity;
    }

    public void startEngine(final String text) {
        releaseEngine();
        textToSpeech = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS || textToSpeech == null) {
                    Log.d("logTtsEngine", "Init failed: " + status);
                    return;
                }
                // "en_US" -> language "en", country "US"
                String[] tag = ActivityBase.getTTSLanguage().split("_");
                Locale locale = tag.length > 1 ? new Locale(tag[0], tag[1]) : new Locale(tag[0]);
                int result = textToSpeech.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.d("logTtsEngine", "Language not supported: " + locale);
                    return;
                }
                // The engine takes a limited length per call, so a long article is queued in parts.
                int max = TextToSpeech.getMaxSpeechInputLength();
                for (int start = 0; start < text.length(); start += max) {
                    String part = text.substring(start, Math.min(text.length(), start + max));
                    textToSpeech.speak(part, TextToSpeech.QUEUE_ADD, null, "tts_" + start);
                }
            }
        });
    }

    public void releaseEngine() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }
}
