/*
 * Fixed opaque ARGB colors for card-info views on a black background.
 */
package io.card.payment;

final class CardInfoStyle {
	static final int backgroundColor = 0xff000000;
	static final int labelTextColor = 0xff888888;
	static final int editTextColor = 0xff444444;
	static final int hintTextColor = 0xffcccccc;
}
