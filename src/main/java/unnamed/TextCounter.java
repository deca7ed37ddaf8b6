/*
 * bind caps an EditText with a LengthFilter and keeps a TextView showing how many characters are
 * left, updated after every edit; the other two methods only forward to bind.
 */
package unnamed;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Limits an EditText to a number of characters and shows how many are left in a TextView.
 */
public class TextCounter {

	public static void bind(EditText editText, final TextView counterView, final int maxLength) {
		// setFilters replaces any input filters the field already had.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		// Shows the count for text already present, e.g. maxLength 140 with 20 characters gives
		// 120.
		counterView.setText(String.valueOf(maxLength - editText.length()));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including text set in code.
				counterView.setText(String.valueOf(maxLength - s.length()));
			}
		});
	}

	public static void bindCounter(EditText editText, TextView counterView, int maxLength) {
		bind(editText, counterView, maxLength);
	}

	public static void bindLengthCounter(EditText editText, TextView counterView, int maxLength) {
		bind(editText, counterView, maxLength);
	}
}
