/*
 * Fixed opaque ARGB colors for views on a light grey background, plus red for field errors.
 */
package io.card.payment;

import android.graphics.Color;

final class Style {
	static final int backgroundColor = Color.parseColor("#ebebeb");
	static final int labelTextColor = 0xff000000;
	static final int editTextColor = 0xff444444;
	static final int hintTextColor = 0xffcccccc;
	static final int editErrorColor = 0xffff0000;
}
