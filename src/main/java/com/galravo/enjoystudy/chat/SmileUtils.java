/*
 * Builds a map from each [ee_N] text code to its drawable by reflection. getSmiledText then covers
 * each code in a string with that image, and containsKey reports whether a code is known.
 */
package com.galravo.enjoystudy.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.galravo.enjoystudy.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情：文字代码[ee_N]与图片R.drawable.ee_N的对应
 */
public class SmileUtils {
	/**
	 * The loop below looks these fields up by name, so a new code needs a field here, a drawable
	 * of the same name and a higher loop bound.
	 */
	public static final String ee_1 = "[ee_1]", ee_2 = "[ee_2]", ee_3 = "[ee_3]", ee_4 = "[ee_4]", ee_5 = "[ee_5]",
			ee_6 = "[ee_6]", ee_7 = "[ee_7]", ee_8 = "[ee_8]", ee_9 = "[ee_9]", ee_10 = "[ee_10]",
			ee_11 = "[ee_11]", ee_12 = "[ee_12]", ee_13 = "[ee_13]", ee_14 = "[ee_14]", ee_15 = "[ee_15]",
			ee_16 = "[ee_16]", ee_17 = "[ee_17]", ee_18 = "[ee_18]", ee_19 = "[ee_19]", ee_20 = "[ee_20]",
			ee_21 = "[ee_21]", ee_22 = "[ee_22]", ee_23 = "[ee_23]", ee_24 = "[ee_24]", ee_25 = "[ee_25]",
			ee_26 = "[ee_26]", ee_27 = "[ee_27]", ee_28 = "[ee_28]", ee_29 = "[ee_29]", ee_30 = "[ee_30]",
			ee_31 = "[ee_31]", ee_32 = "[ee_32]", ee_33 = "[ee_33]", ee_34 = "[ee_34]", ee_35 = "[ee_35]";

	/**
	 * Insertion order keeps codes scanned from ee_1 up to ee_35.
	 */
	private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

	static {
		// A code whose field or drawable cannot be found throws inside the try, is skipped, and
		// never gets an image.
		for (int i = 1; i <= 35; i++) {
			try {
				String name = "ee_" + i;
				// get(null) and getInt(null) read static fields, so no instance is needed.
				emoticons.put((String) SmileUtils.class.getField(name).get(null),
						R.drawable.class.getField(name).getInt(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把文字中的表情代码换成图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		String str = text.toString();
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			// The search runs on the plain string, while spans go onto the Spannable copy, which
			// also keeps any spans the input already had.
			int start = str.indexOf(entry.getKey());
			while (start != -1) {
				int end = start + entry.getKey().length();
				// A range already covered by an ImageSpan, for example from text passed through
				// here before, is left as it is.
				if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
					spannable.setSpan(new ImageSpan(context, entry.getValue()), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Searching again from end finds back-to-back codes. In "[ee_1][ee_1]" spans land
				// on 0–6 and 6–12.
				start = str.indexOf(entry.getKey(), end);
			}
		}
		return spannable;
	}

	/**
	 * True only for codes whose drawable was found when the class loaded.
	 */
	public static boolean containsKey(String key) {
		return emoticons.containsKey(key);
	}
}
