/*
 * Stand-in for androidx.leanback.preference.LeanbackPreferenceFragmentCompat (androidx.leanback:leanback-preference,
 * which no registry here serves). Own code written from this project's callers (MainSettingsFragment's root
 * screen and app.settings.AppSettingsBase); everything else is androidx.preference 1.1.1's
 * PreferenceFragmentCompat.
 */
package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.torrilio.launcher.R;

/**
 * A preference screen shown in the pane of a LeanbackSettingsFragmentCompat: its clicks on fragment
 * rows, nested screens and dialog rows go to that parent, and the screen's title is shown above the list.
 */
public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frame = inflater.inflate(R.layout.leanback_preference_fragment, container, false);
		ViewGroup listFrame = (ViewGroup) frame.findViewById(R.id.main_frame);
		View list = super.onCreateView(inflater, listFrame, savedInstanceState);
		listFrame.addView(list);
		PreferenceScreen screen = getPreferenceScreen();
		((TextView) frame.findViewById(R.id.decor_title)).setText(screen != null ? screen.getTitle() : null);
		return frame;
	}

	/** The settings host that receives this screen's callbacks. */
	@Override
	public Fragment getCallbackFragment() {
		return getParentFragment();
	}
}
