/*
 * Hosts the leanback settings panel. The root screen comes from R.xml.settings, and sub-screens,
 * nested screens and dialogs that preference fragments request are routed through these callbacks
 * into startPreferenceFragment or the dialog container. rootFragment is created with the initial
 * screen, saved and restored with the instance state, and read by findPreference and onResume,
 * which refreshes the startup-app summary. The nested root fragment handles the two clicks that
 * leave the panel: opening the system settings app and picking a startup app.
 */
package com.torrilio.launcher.view.settings;

import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;
import androidx.leanback.preference.LeanbackSettingsFragmentCompat;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.settings.PasswordDialogFragment;
import app.settings.TextPreferenceDialog;
import app.settings.VoiceInputDialog;
import app.settings.VoiceInputNumberDialog;
import app.settings.VoiceSearchDialog;

import com.torrilio.launcher.AppsDialogActivity;
import com.torrilio.launcher.R;

import app.util.PrefsHelper;

public class MainSettingsFragment extends LeanbackSettingsFragmentCompat implements DialogPreference.TargetFragment {

    @Override
    public final void onResume() {
        super.onResume();
        // Null when no startup package has been stored.
        String startupPackage = PrefsHelper.getString("startup_package", null);
        Preference startupAppPreference = rootFragment.findPreference("startup_app");
        // The package name counts only if it has a non-whitespace character
        boolean hasText = false;
        if (startupPackage != null) {
            // Steps by code points, so a surrogate pair is checked as one character. A value of
            // only spaces leaves hasText false and clears the summary.
            for (int i = 0; i < startupPackage.length(); i += Character.charCount(startupPackage.codePointAt(i))) {
                if (!Character.isWhitespace(startupPackage.codePointAt(i))) {
                    hasText = true;
                    break;
                }
            }
        }
        // The literal text "null" is treated the same as no package.
        if (hasText && !startupPackage.equals("null")) {
            try {
                // Shows the installed app's label. If the package is not found, the error is
                // logged and the previous summary stays.
                startupAppPreference.setSummary(getActivity().getPackageManager().getApplicationInfo(startupPackage, 0).loadLabel(getActivity().getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("MainSettingsFragment", "Failed to find startup package: " + startupPackage, e);
            }
        }
        else startupAppPreference.setSummary("");
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Set in onPreferenceStartInitialScreen(), and restored by onCreate() after the activity is
     * recreated. findPreference() and onResume() read it.
     */
    public MainSettingsRootFragment rootFragment;
    @Override
    public final void onPreferenceStartInitialScreen() {
        MainSettingsRootFragment rootFragment = new MainSettingsRootFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", R.xml.settings);
        args.putString("root", null);
        rootFragment.setArguments(args);
        // Stored before the fragment is started, so findPreference can reach it.
        this.rootFragment = rootFragment;

        startPreferenceFragment(rootFragment);
    }

    static public class MainSettingsRootFragment extends LeanbackPreferenceFragmentCompat {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
        }

        @Override
        public final boolean onPreferenceTreeClick(Preference preference) {
            switch (preference.getKey()) {
                case "system":
                    // If no launch intent exists for that package, the click does nothing beyond
                    // the base handling.
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.android.tv.settings");
                    if (intent != null) {
                        Object host = getHost();
                        if (host == null) {
                            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                        }
                        startActivity(intent);
                    }
                    break;

                case "startup_app":
                    intent = new Intent(getActivity(), AppsDialogActivity.class);
                    intent.putExtra("action", "STARTUP_APP");
                    // The request is started from the activity, not this fragment, so the result
                    // arrives in the activity's onActivityResult with request code 779.
                    getActivity().startActivityForResult(intent, 779);
            }
            return super.onPreferenceTreeClick(preference);
        }
    }

    @Override
    public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        Bundle args = pref.getExtras();
        FragmentFactory fragmentFactory = getChildFragmentManager().getFragmentFactory();
        ClassLoader classLoader = requireActivity().getClassLoader();

        // The class named by the preference's fragment attribute is built through the child
        // FragmentFactory, takes the preference's extras as arguments, and gets the caller as its
        // target.
        Fragment fragment = fragmentFactory.instantiate(classLoader, pref.getFragment());

        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);

        // Preference screens and preference dialogs go through leanback's own panel. Any other
        // fragment is added to settings_dialog_container on the back stack, after removing the
        // visible leanback preference fragment found by its tag. Returning true keeps the base
        // class from handling the request again.
        if (fragment instanceof PreferenceFragmentCompat || fragment instanceof PreferenceDialogFragmentCompat) {
            startPreferenceFragment(fragment);
        }
        else {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            String FRAGMENT_ID = "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";
            Fragment anotherCaller = this.getChildFragmentManager().findFragmentByTag(FRAGMENT_ID);
            if (anotherCaller != null && !anotherCaller.isHidden()) {
                transaction.remove(anotherCaller);
            }
            transaction.add(R.id.settings_dialog_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        return true;
    }

    /**
     * A nested PreferenceScreen opens as a new screen of the caller's class, rooted at that screen's key.
     */
    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
        Fragment fragment = getChildFragmentManager().getFragmentFactory().instantiate(requireActivity().getClassLoader(), caller.getClass().getName());
        Bundle args = new Bundle(1);
        // ARG_PREFERENCE_ROOT tells the new fragment to show only the subtree under this key.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        startPreferenceFragment(fragment);
        return true;
    }

    /**
     * Keeps rootFragment across a recreation of the activity, when onPreferenceStartInitialScreen()
     * does not run again.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            rootFragment = (MainSettingsRootFragment) getChildFragmentManager().getFragment(savedInstanceState, "rootFragment");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (rootFragment != null) {
            // Only saved when it exists, so onCreate may restore null if the initial screen was
            // never built.
            getChildFragmentManager().putFragment(outState, "rootFragment", rootFragment);
        }
    }

    @Override
    public final <T extends Preference> T findPreference(CharSequence key) {
        // Requires rootFragment to be set. Lookups search the hierarchy that the root fragment
        // inflated from R.xml.settings.
        return rootFragment.findPreference(key);
    }

    @Override
    public final boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference pref) {
        // Checks run in this order and the first match returns true. Each dialog gets only the
        // preference key as its argument; unmatched types go to the base class.
        if (pref instanceof EditTextDialogPreference) {
            String key = pref.getKey();
            Bundle b = new Bundle(1);
            b.putString("key", key);
            Fragment f = new TextPreferenceDialog();
            f.setArguments(b);
            f.setTargetFragment(caller, 0);
            startPreferenceFragment(f);
            return true;
        }

        if (pref instanceof PasswordEditTextDialogPreference) {
            String key = pref.getKey();
            Bundle b = new Bundle(1);
            b.putString("key", key);
            Fragment f = new VoiceSearchDialog ();
            f.setArguments(b);
            f.setTargetFragment(caller, 0);
            startPreferenceFragment(f);
            return true;
        }

        if (pref instanceof VoiceInputDialogPreference) {
            String key = pref.getKey();
            Bundle b = new Bundle(1);
            b.putString("key", key);
            Fragment f = new VoiceInputDialog();
            f.setArguments(b);
            f.setTargetFragment(caller, 0);
            startPreferenceFragment(f);
            return true;
        }

        if (pref instanceof VoiceInputNumberDialogPreference) {
            String key = pref.getKey();
            Bundle b = new Bundle(1);
            b.putString("key", key);
            Fragment f = new VoiceInputNumberDialog();
            f.setArguments(b);
            f.setTargetFragment(caller, 0);
            startPreferenceFragment(f);
            return true;
        }

        if (pref instanceof NumberEditTextDialogPreference) {
            String key = pref.getKey();
            Bundle b = new Bundle(1);
            b.putString("key", key);
            Fragment f = new PasswordDialogFragment();
            f.setArguments(b);
            f.setTargetFragment(caller, 0);
            startPreferenceFragment(f);
            return true;
        }

        // Any other dialog preference, a plain EditTextPreference included, gets the base class's
        // leanback dialog.
        return super.onPreferenceDisplayDialog(caller, pref);
    }

}
