/*
 * Receives tagged debug, info and error messages, each with an optional exception.
 */
package me.andpay.adriver.util;

public interface ADriverLog {

  void logDebug(String tag, String message, Exception e);
  void logInfo(String tag, String message, Exception e);
  void logError(String tag, String message, Exception e);
  
}
