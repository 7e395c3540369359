/*
 * Holds one intent extra key shared by common UI screens.
 */
package com.paypal.android.sdk.common.ui;

public class UICommonIntentExtras {
    public static final String EXTRA_USE_PAYPAL_ACTIONBAR_ICON =
                                 "io.card.payment.intentSenderIsPayPal";

}
