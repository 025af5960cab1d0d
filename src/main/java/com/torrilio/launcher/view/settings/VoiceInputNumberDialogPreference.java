/*
 * A NumberEditTextDialogPreference subclass with no behaviour of its own; each constructor
 * forwards its arguments to the superclass.
 */
package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.util.AttributeSet;

public class VoiceInputNumberDialogPreference extends NumberEditTextDialogPreference {

	public VoiceInputNumberDialogPreference(Context context) {
        // Supplies null attributes and zeros for the other three superclass arguments.
        super(context, null, 0, 0, 0);
    }

    public VoiceInputNumberDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceInputNumberDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VoiceInputNumberDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
