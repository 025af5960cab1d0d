/*
 * Declares an edit-text preference type whose constructors pass through to EditTextPreference.
 */
package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * Adds no behaviour of its own; the type is what MainSettingsFragment.onPreferenceDisplayDialog matches to choose
 * PasswordDialogFragment.
 */
public class NumberEditTextDialogPreference extends EditTextPreference {
    public NumberEditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NumberEditTextDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberEditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This five-argument form passes on only context and attrs, so both style arguments and extra
     * have no effect.
     */
    public NumberEditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int extra) {
        super(context, attrs);
    }
}
