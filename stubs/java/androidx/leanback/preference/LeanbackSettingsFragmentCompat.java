/*
 * Stand-in for androidx.leanback.preference.LeanbackSettingsFragmentCompat (androidx.leanback:leanback-preference,
 * which no registry here serves). Own code written from this project's caller (MainSettingsFragment), with only
 * the members it uses; the preference screens themselves are androidx.preference 1.1.1.
 */
package androidx.leanback.preference;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.torrilio.launcher.R;

/**
 * Two panes: the preference pane (R.id.settings_preference_fragment_container), where screens and editors
 * replace each other on a back stack, and R.id.settings_dialog_container for anything else. The back key
 * pops the child back stack while it holds an entry.
 */
public abstract class LeanbackSettingsFragmentCompat extends Fragment implements
	PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
	PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
	PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

	private static final String PREFERENCE_FRAGMENT_TAG = "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

	private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
		@Override
		public void handleOnBackPressed() {
			getChildFragmentManager().popBackStack();
		}
	};

	private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			backCallback.setEnabled(getChildFragmentManager().getBackStackEntryCount() > 0);
		}
	};

	/** Shows the first screen; called once, when the view is created without saved state. */
	public abstract void onPreferenceStartInitialScreen();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
		getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.leanback_settings_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState == null) {
			onPreferenceStartInitialScreen();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		backCallback.setEnabled(getChildFragmentManager().getBackStackEntryCount() > 0);
	}

	@Override
	public void onDestroy() {
		getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
		super.onDestroy();
	}

	/** Puts a screen or an editor into the preference pane; the one it replaces goes on the back stack. */
	public void startPreferenceFragment(Fragment fragment) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (fragmentManager.findFragmentByTag(PREFERENCE_FRAGMENT_TAG) != null) {
			transaction.addToBackStack(null).replace(R.id.settings_preference_fragment_container, fragment, PREFERENCE_FRAGMENT_TAG);
		} else {
			transaction.add(R.id.settings_preference_fragment_container, fragment, PREFERENCE_FRAGMENT_TAG);
		}
		transaction.commit();
	}

	/**
	 * A plain EditTextPreference opens the full-pane editor, a ListPreference a single-choice list
	 * (a platform dialog, since the settings theme is no AppCompat theme); any other type is left to
	 * PreferenceFragmentCompat.
	 */
	@Override
	public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference pref) {
		if (pref instanceof EditTextPreference) {
			Fragment fragment = new LeanbackEditTextPreferenceDialogFragmentCompat();
			Bundle args = new Bundle(1);
			args.putString(LeanbackEditTextPreferenceDialogFragmentCompat.ARG_KEY, pref.getKey());
			fragment.setArguments(args);
			fragment.setTargetFragment(caller, 0);
			startPreferenceFragment(fragment);
			return true;
		}
		if (pref instanceof ListPreference) {
			final ListPreference listPreference = (ListPreference) pref;
			final CharSequence[] values = listPreference.getEntryValues();
			new AlertDialog.Builder(requireContext())
				.setTitle(listPreference.getDialogTitle() != null ? listPreference.getDialogTitle() : listPreference.getTitle())
				.setSingleChoiceItems(listPreference.getEntries(), listPreference.findIndexOfValue(listPreference.getValue()),
					(dialog, which) -> {
						String value = values[which].toString();
						if (listPreference.callChangeListener(value)) {
							listPreference.setValue(value);
						}
						dialog.dismiss();
					})
				.show();
			return true;
		}
		return false;
	}
}
