/*
 * Plain holder for one outstanding public-payment bill. All fields are Strings with getters and
 * setters and no validation, so balance stays text and callers must parse it before doing
 * arithmetic.
 */
package com.pridalia.imobpay.bean;

/**
 * 公共缴费——欠费账单
 */
public class ComBill{
  /**
   * The fields are package-private, so other classes in bean can reach them directly, bypassing
   * the setters.
   */
  String balance;
  String accountName;
  String userCode;
  String contractNo;
  String account;

  public String getBalance() {
    return balance;
  }

  public void setBalance(String balance) {
    this.balance = balance;
  }

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public String getUserCode() {
    return userCode;
  }

  public void setUserCode(String userCode) {
    this.userCode = userCode;
  }

  public String getContractNo() {
    return contractNo;
  }

  public void setContractNo(String contractNo) {
    this.contractNo = contractNo;
  }

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }
}
