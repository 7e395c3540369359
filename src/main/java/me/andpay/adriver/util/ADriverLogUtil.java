/*
 * Forwards log calls to one ADriverLog sink set by setLogInstance, held in static state that every
 * instance shares. Calls are dropped while no sink is set.
 */
package me.andpay.adriver.util;

public class ADriverLogUtil {

  private static ADriverLog mADriverLog;
  
  private static boolean mIsDebug = false;
  
  public static void setLogInstance(ADriverLog log) {
    mADriverLog = log;
  }
  
  public static void setDebug(boolean isDebug) {
    mIsDebug = isDebug;
  }
  
  /**
   * Debug messages also need setDebug(true); the flag starts false.
   */
  public void logDebug(String tag, String message, Exception e) {
    if(mADriverLog != null && mIsDebug) {
      mADriverLog.logDebug(tag, message, e);
    }
  }
  
  /**
   * Shorter overloads pass null for the missing message or exception.
   */
  public void logDebug(String tag, Exception e) {
    logDebug(tag, null, e);
  }
  
  public void logDebug(String tag, String message) {
    logDebug(tag, message, null);
  }

  /**
   * Unlike debug, info is not gated by the debug flag.
   */
  public void logInfo(String tag, String message, Exception e) {
    if(mADriverLog != null) {
      mADriverLog.logInfo(tag, message, e);
    }
  }
  
  public void logInfo(String tag, Exception e) {
    logInfo(tag, null, e);
  }
  
  public void logInfo(String tag, String message) {
    logInfo(tag, message, null);
  }
  
  public void logError(String tag, String message, Exception e) {
    if(mADriverLog != null) {
      mADriverLog.logError(tag, message, e);
    }
  }
  
  public void logError(String tag, Exception e) {
    logError(tag, null, e);
  }
  
  public void logError(String tag, String message) {
    logError(tag, message, null);
  }
}
