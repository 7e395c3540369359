/*
 * Serializable holder for one guarantee record. It carries ten strings: user and guarantor
 * customer ids, the user's mobile number, name and userPid, a branch name, a page value, server
 * date and time, and guarantor status. Accessors store and return values unchanged, and nothing
 * converts the date, time or page, so callers parse them if needed.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

public class GuaranteeDetailInfo implements Serializable{
  /**
   * Fixed at 1L. Serialized copies stay readable across field changes only as long as the
   * remaining fields still match.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Kept as a String, so any paging arithmetic needs the caller to parse it first.
   */
  private String page;
  private String userCustomerid;
  private String guarantorCustomerid;
  private String userMobileno;
  private String userName;
  private String localTime; // 服务器时间
  private String localDate; // 服务器日期
  private String userPid;
  private String guarantorStatus; // 当前是否申请担保
  private String branchName;

  public String getGuarantorStatus(){
    return guarantorStatus;
  }

  public void setGuarantorStatus(String guarantorStatus){
    this.guarantorStatus = guarantorStatus;
  }

  public String getPage(){
    return page;
  }

  public void setPage(String page){
    this.page = page;
  }

  public String getUserCustomerid(){
    return userCustomerid;
  }

  public void setUserCustomerid(String userCustomerid){
    this.userCustomerid = userCustomerid;
  }

  public String getGuarantorCustomerid(){
    return guarantorCustomerid;
  }

  public void setGuarantorCustomerid(String guarantorCustomerid){
    this.guarantorCustomerid = guarantorCustomerid;
  }

  public String getUserMobileno(){
    return userMobileno;
  }

  public void setUserMobileno(String userMobileno){
    this.userMobileno = userMobileno;
  }

  public String getUserName(){
    return userName;
  }

  public void setUserName(String userName){
    this.userName = userName;
  }

  public String getLocalTime(){
    return localTime;
  }

  public void setLocalTime(String localTime){
    this.localTime = localTime;
  }

  public String getUserPid(){
    return userPid;
  }

  public void setUserPid(String userPid){
    this.userPid = userPid;
  }

  public String getLocalDate(){
    return localDate;
  }

  public void setLocalDate(String localDate){
    this.localDate = localDate;
  }

  public String getBranchName(){
    return branchName;
  }

  public void setBranchName(String branchName){
    this.branchName = branchName;
  }

}
