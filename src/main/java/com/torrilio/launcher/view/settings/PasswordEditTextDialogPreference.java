package com.torrilio.launcher.view.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * An edit-text preference whose dialog is not opened by a normal click. MainSettingsFragment.onPreferenceDisplayDialog
 * matches this type to VoiceSearchDialog.
 */
public class PasswordEditTextDialogPreference extends EditTextPreference {
    public PasswordEditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PasswordEditTextDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PasswordEditTextDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordEditTextDialogPreference(Context context) {
        this(context, null);
    }

    // A normal click does not open the dialog; only showDialogForced() does.
    @Override
    public final void onClick() {
    }

    /**
     * Called by ParentalControlSettingsFragment when the activity's resetRequested flag was set.
     */
    public final void showDialogForced() {
        super.onClick();
    }
}
