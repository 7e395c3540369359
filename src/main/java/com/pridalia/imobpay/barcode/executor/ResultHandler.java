package com.pridalia.imobpay.barcode.executor;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Wraps the contents of a barcode that has been decoded by ZXing, given as a
 * {@link com.google.zxing.client.result.ParsedResult}.
 */
public class ResultHandler{
  private ParsedResult result;
  
  public ResultHandler(ParsedResult result){
    this.result = result;
  }
  
  public CharSequence getDisplayContents(){
    return result.getDisplayResult().replace("\r", "");
  }
  
  /**
   * A convenience method to get the parsed type. Should not be overridden.
   * 
   * @return The parsed type, e.g. URI or ISBN
   */
  public final ParsedResultType getType(){
    return result.getType();
  }
}
