/*
 * Contract for a locale: its name, adapted field-error text and error lookup.
 */
package com.paypal.android.i18n;

public interface SupportedLocale<E extends Enum<?>> {

    String getName();

    String getAdaptedDisplay(
            E errorType,
            String fieldName);

    String getError(String error);
}
