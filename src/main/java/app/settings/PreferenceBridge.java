/*
 * Mode 0 reads booleans and strings from PrefsHelper and saves booleans there, but saves strings
 * through NativeMethods.putData. In every other mode the getters return the caller's default.
 */
package app.settings;

import com.torrilio.launcher.NativeMethods;

import androidx.preference.PreferenceDataStore;

import app.prefs.PreferenceKeys;
import app.util.PrefsHelper;

// Mode 0 reads and writes the launcher's settings; the other modes keep nothing.
public final class PreferenceBridge extends PreferenceDataStore {
   public int mode;

   public PreferenceBridge() {
      this(1);
   }

   public PreferenceBridge(int mode) {
      this.mode = mode;
   }

   /**
    * The PreferenceKeys argument is ignored and only selects mode 3. A bare null argument resolves
    * to this overload because it is more specific than Object.
    */
   public PreferenceBridge(PreferenceKeys keys) {
      this(3);
   }

   /**
    * The argument is ignored; this gives mode 2 and is reached with a value typed as Object.
    */
   public PreferenceBridge(Object source) {
      this(2);
   }

   @Override
   public final boolean getBoolean(String key, boolean defaultValue) {
      switch (this.mode) {
         case 0:
            return PrefsHelper.getBoolean(key, defaultValue);
         default:
            return defaultValue;
      }
   }

   @Override
   public final String getString(String key, String defaultValue) {
      switch (this.mode) {
         case 0:
            return PrefsHelper.getString(key, defaultValue);
         default:
            return defaultValue;
      }
   }

   @Override
   public final void putBoolean(String key, boolean value) {
      switch (this.mode) {
         case 0:
            PrefsHelper.putBoolean(key, value);
            return;
         default:
            return;
      }
   }

   @Override
   public final void putString(String key, String value) {
      // Only mode 0 can store a string; callers in any other mode get the base class's exception.
      switch (this.mode) {
         case 0:
            NativeMethods.putData(key, String.valueOf((Object)value));
            return;
         default:
            // The base class throws UnsupportedOperationException.
            super.putString(key, value);
            throw null;
      }
   }
}
