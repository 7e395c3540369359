/*
 * A stand-in for the camera card scanner's result object (a device SDK that cannot be had here):
 * it carries the card number that was typed on the stand-in scanner screen, as a Parcelable extra.
 */
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {

	/** 卡号（只含数字） */
	public String cardNumber;

	public CreditCard(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	private CreditCard(Parcel in) {
		cardNumber = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
		@Override
		public CreditCard createFromParcel(Parcel in) {
			return new CreditCard(in);
		}

		@Override
		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
