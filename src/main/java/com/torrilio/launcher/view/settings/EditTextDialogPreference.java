/*
 * Declares an edit-text preference type whose constructors pass straight through to
 * EditTextPreference.
 */
package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * Adds nothing to EditTextPreference. MainSettingsFragment.onPreferenceDisplayDialog recognises this type and opens
 * TextPreferenceDialog for it.
 */
public class EditTextDialogPreference extends EditTextPreference {
    public EditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context-only form delegates with null attributes, so no XML attributes are applied.
     */
    public EditTextDialogPreference(Context context) {
        this(context, null);
    }

}
