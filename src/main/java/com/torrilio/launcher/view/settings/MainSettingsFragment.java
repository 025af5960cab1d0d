package com.torrilio.launcher.view.settings;

import a1.h_2;
import a1.j_2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.d0_2;
import androidx.fragment.app.i0_2;
import androidx.fragment.app.r_2;
import androidx.preference.Preference;
import androidx.preference.b_2;
import androidx.preference.p_2;
import androidx.preference.u_2;

import c0.e_2;

import app.settings.PasswordDialogFragment;
import app.settings.TextPreferenceDialog;
import app.settings.VoiceInputDialog;
import app.settings.VoiceInputNumberDialog;
import app.settings.VoiceSearchDialog;

import com.torrilio.launcher.AppsDialogActivity;
import com.torrilio.launcher.R;

import app.util.PrefsHelper;

/**
 * Settings host that keeps the root preference fragment and picks a dialog by preference type.
 */
public class MainSettingsFragment extends j_2 implements b_2 {

    @Override
    public final void I() {
        super.I();
        String startupPackage = PrefsHelper.getString("startup_package", null);
        Preference startupAppPreference = rootFragment.i("startup_app");
        // The package name counts only if it has a non-whitespace character
        boolean hasText = false;
        if (startupPackage != null) {
            // Steps by code point so a surrogate pair is tested as one character. A null or
            // all-whitespace value leaves hasText false.
            for (int i = 0; i < startupPackage.length(); i += Character.charCount(startupPackage.codePointAt(i))) {
                if (!Character.isWhitespace(startupPackage.codePointAt(i))) {
                    hasText = true;
                    break;
                }
            }
        }
        // The literal string "null" counts as unset, just like blank text, and clears the summary.
        if (hasText && !startupPackage.equals("null")) {
            try {
                startupAppPreference.z(n().getPackageManager().getApplicationInfo(startupPackage, 0).loadLabel(n().getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
                // A package that is no longer installed is only logged; the summary is left as it
                // was.
                Log.e("MainSettingsFragment", "Failed to find startup package: " + startupPackage, e);
            }
        }
        else startupAppPreference.z("");
    }

    @Override
    public final void K() {
        C = true;
    }

    /**
     * Set in X(). i() and I() read it, so they depend on X() having run first.
     */
    public MainSettingsRootFragment rootFragment;
    @Override
    public final void X() {
        MainSettingsRootFragment rootFragment = new MainSettingsRootFragment();
        Bundle args = new Bundle();
        args.putInt("preferenceResource", R.xml.settings);
        args.putString("root", null);
        rootFragment.U(args);
        this.rootFragment = rootFragment;

        Y(rootFragment);
    }

    static public class MainSettingsRootFragment extends h_2 {
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            d0(rootKey, R.xml.settings);
        }

        @Override
        public final boolean g(Preference preference) {
            switch (preference.l) {
                case "system":
                    // The launch intent is null when the TV settings package is absent; the click
                    // then does nothing extra.
                    Intent intent = n().getPackageManager().getLaunchIntentForPackage("com.android.tv.settings");
                    if (intent != null) {
                        androidx.fragment.app.u_2 host = this.s;
                        if (host == null) {
                            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
                        }
                        Object lock = e_2.a;
                        c0.a_2.b(host.b, intent, null);
                    }
                    break;

                // Request code 779 must match the result handling in the hosting activity.
                case "startup_app":
                    intent = new Intent(n(), AppsDialogActivity.class);
                    intent.putExtra("action", "STARTUP_APP");
                    n().startActivityForResult(intent, 779);
            }
            // Both cases still fall through to the base handling.
            return super.g(preference);
        }
    }

    public final void Z(u_2 caller, Preference pref) {
        Bundle args = pref.c();
        d0_2 fragmentManager = o().F();
        Q().getClassLoader();

        r_2 fragment = fragmentManager.a(pref.n);

        fragment.U(args);
        fragment.V(caller);

        if (fragment instanceof u_2 || fragment instanceof p_2) {
            Y(fragment);
        }
        else {
            i0_2 transaction = o();
            androidx.fragment.app.a_2 transaction1 = new androidx.fragment.app.a_2(transaction);

            String FRAGMENT_ID = "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";
            r_2 anotherCaller = this.o().C(FRAGMENT_ID);
            if (anotherCaller != null && !anotherCaller.y) {
                transaction1.j(anotherCaller);
            }
            transaction1.f(R.id.settings_dialog_container, fragment, null, 1);
            transaction1.c();
            transaction1.e(false);
        }
    }


    @Override
    public final Preference i(CharSequence key) {
        return rootFragment.i(key);
    }

    @Override
    public final boolean j(u_2 caller, Preference pref) {
        // Checks run in this order and the first match returns true. Each dialog gets only the
        // preference key as its argument; unmatched types go to super.j.
        if (pref instanceof EditTextDialogPreference) {
            String key = pref.l;
            // Capacity 1 fits the single "key" entry.
            Bundle b = new Bundle(1);
            b.putString("key", key);
            r_2 f = new TextPreferenceDialog();
            f.U(b);
            f.V(caller);
            Y(f);
            return true;
        }

        if (pref instanceof PasswordEditTextDialogPreference) {
            String key = pref.l;
            Bundle b = new Bundle(1);
            b.putString("key", key);
            r_2 f = new VoiceSearchDialog ();
            f.U(b);
            f.V(caller);
            Y(f);
            return true;
        }

        if (pref instanceof VoiceInputDialogPreference) {
            String key = pref.l;
            Bundle b = new Bundle(1);
            b.putString("key", key);
            r_2 f = new VoiceInputDialog();
            f.U(b);
            f.V(caller);
            Y(f);
            return true;
        }

        if (pref instanceof VoiceInputNumberDialogPreference) {
            String key = pref.l;
            Bundle b = new Bundle(1);
            b.putString("key", key);
            r_2 f = new VoiceInputNumberDialog();
            f.U(b);
            f.V(caller);
            Y(f);
            return true;
        }

        if (pref instanceof NumberEditTextDialogPreference) {
            String key = pref.l;
            Bundle b = new Bundle(1);
            b.putString("key", key);
            r_2 f = new PasswordDialogFragment();
            f.U(b);
            f.V(caller);
            Y(f);
            return true;
        }

        return super.j(caller, pref);
    }

}
