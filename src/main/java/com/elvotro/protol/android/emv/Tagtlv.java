/*
 * Declares the Tagtlv class, which has no fields or methods.
 */
package com.elvotro.protol.android.emv;

public class Tagtlv {
}
