/*
 * Serializable record for one IC key entry: rid, the key string, an expiry date, a key index, a
 * timestamp, a version number and a download flag. All values are strings with plain accessors.
 * Only downFlag has an initializer, so it is the one field that reads as non-null before its
 * setter runs.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

public class ICAidkeyInfo implements Serializable{
  private static final long serialVersionUID = 1L;
  private String rid;
  private String icKeys;
  private String expiDate;
  private String keyIndex;
  private String timesTamp;
  private String verNo;
  /**
   * Starts as the empty string rather than null, so string methods called on getDownFlag() work
   * until someone sets it to null.
   */
  private String downFlag = "";
  
  public String getVerNo(){
    return verNo;
  }
  public void setVerNo(String verNo){
    this.verNo = verNo;
  }
  public String getDownFlag(){
    return downFlag;
  }
  public void setDownFlag(String downFlag){
    this.downFlag = downFlag;
  }
  public String getRid(){
    return rid;
  }
  public void setRid(String rid){
    this.rid = rid;
  }
  public String getIcKeys(){
    return icKeys;
  }
  public void setIcKeys(String icKeys){
    this.icKeys = icKeys;
  }
  public String getExpiDate(){
    return expiDate;
  }
  public void setExpiDate(String expiDate){
    this.expiDate = expiDate;
  }
  public String getTimesTamp(){
    return timesTamp;
  }
  public void setTimesTamp(String timesTamp){
    this.timesTamp = timesTamp;
  }
  public String getKeyIndex(){
    return keyIndex;
  }
  public void setKeyIndex(String keyIndex){
    this.keyIndex = keyIndex;
  }
}
