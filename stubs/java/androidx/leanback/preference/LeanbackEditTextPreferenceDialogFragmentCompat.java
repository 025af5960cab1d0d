/*
 * Stand-in for androidx.leanback.preference.LeanbackEditTextPreferenceDialogFragmentCompat
 * (androidx.leanback:leanback-preference, which no registry here serves). Own code written from this
 * project's callers (app.settings.TextPreferenceDialog, PasswordDialogFragment, VoiceInputDialog,
 * VoiceInputNumberDialog, VoiceSearchDialog and LeanbackSettingsFragmentCompat); the value is kept by
 * androidx.preference 1.1.1's EditTextPreference.
 */
package androidx.leanback.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.DialogPreference;
import androidx.preference.EditTextPreference;

import com.torrilio.launcher.R;

/**
 * A full-pane editor for one EditTextPreference, opened with the argument {"key": key} and the
 * preference's screen as target fragment. Its view is a vertical LinearLayout whose direct children are
 * the title, the message and the field android.R.id.edit. The IME action Done (or Enter) stores the text
 * in the preference and closes the editor.
 */
public class LeanbackEditTextPreferenceDialogFragmentCompat extends Fragment {

	public static final String ARG_KEY = "key";

	/** Read from the preference's extras when the editor opens fresh. */
	private static final String EXTRA_INPUT_TYPE = "input_type";

	private static final String SAVE_STATE_TITLE = "LeanbackEditPreferenceDialog.title";
	private static final String SAVE_STATE_MESSAGE = "LeanbackEditPreferenceDialog.message";
	private static final String SAVE_STATE_TEXT = "LeanbackEditPreferenceDialog.text";
	private static final String SAVE_STATE_INPUT_TYPE = "LeanbackEditPreferenceDialog.inputType";

	private CharSequence mDialogTitle;
	private CharSequence mDialogMessage;
	private CharSequence mText;
	private int mInputType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!(getTargetFragment() instanceof DialogPreference.TargetFragment)) {
			throw new IllegalStateException("Target fragment must implement TargetFragment interface");
		}
		if (savedInstanceState == null) {
			DialogPreference preference = getPreference();
			mDialogTitle = preference.getDialogTitle() != null ? preference.getDialogTitle() : preference.getTitle();
			mDialogMessage = preference.getDialogMessage();
			mText = ((EditTextPreference) preference).getText();
			mInputType = preference.getExtras().getInt(EXTRA_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
		} else {
			mDialogTitle = savedInstanceState.getCharSequence(SAVE_STATE_TITLE);
			mDialogMessage = savedInstanceState.getCharSequence(SAVE_STATE_MESSAGE);
			mText = savedInstanceState.getCharSequence(SAVE_STATE_TEXT);
			mInputType = savedInstanceState.getInt(SAVE_STATE_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence(SAVE_STATE_TITLE, mDialogTitle);
		outState.putCharSequence(SAVE_STATE_MESSAGE, mDialogMessage);
		outState.putCharSequence(SAVE_STATE_TEXT, mText);
		outState.putInt(SAVE_STATE_INPUT_TYPE, mInputType);
	}

	/** The preference this editor changes, looked up by key on the target screen. */
	public DialogPreference getPreference() {
		String key = requireArguments().getString(ARG_KEY);
		return (DialogPreference) ((DialogPreference.TargetFragment) getTargetFragment()).findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.leanback_edit_preference_fragment, container, false);

		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		titleView.setText(mDialogTitle);
		titleView.setVisibility(mDialogTitle == null || mDialogTitle.length() == 0 ? View.GONE : View.VISIBLE);

		TextView messageView = (TextView) view.findViewById(android.R.id.message);
		messageView.setText(mDialogMessage);
		messageView.setVisibility(mDialogMessage == null || mDialogMessage.length() == 0 ? View.GONE : View.VISIBLE);

		EditText editText = (EditText) view.findViewById(android.R.id.edit);
		editText.setInputType(mInputType);
		editText.setText(mText);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP;
				if (actionId != EditorInfo.IME_ACTION_DONE && !enter) {
					return false;
				}
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				String value = v.getText().toString();
				EditTextPreference preference = (EditTextPreference) getPreference();
				if (preference.callChangeListener(value)) {
					preference.setText(value);
				}
				getParentFragmentManager().popBackStack();
				return true;
			}
		});
		return view;
	}

	/** Focuses the field and shows the keyboard. */
	@Override
	public void onStart() {
		super.onStart();
		EditText editText = (EditText) requireView().findViewById(android.R.id.edit);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}
}
