/*
 * A text-entry settings preference that adds nothing to androidx EditTextPreference; each of its
 * four constructors forwards to the matching superclass constructor.
 */
package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

public class VoiceInputDialogPreference extends EditTextPreference {

	public VoiceInputDialogPreference(Context context) {
        // Forwards null attributes to the two-argument form.
        super(context, null);
    }

    public VoiceInputDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceInputDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VoiceInputDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
