/*
 * Serializable order record used both as a fixed preset (see Order) and as a per-transaction
 * carrier for ids, amounts, pay tool and merchant name. The preset constructor sets id, type
 * label, merchantId, productId and the sign flag. The other fields are filled later through
 * setters. Amounts are kept as strings and are never parsed here.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable{
  private static final long serialVersionUID = 1L;
  private int id;
  private String ordertype;
  private String merchantId;
  private String productId;
  private String orderDesc;
  private String orderRemark;
  private String merchantname;
  private String orderId;
  private String transLogNo;
  /**
   * Amounts are stored as given, and realAmt is set separately with no check against orderAmt.
   */
  private String orderAmt;
  private String realAmt;
  private String payTool;
  private String account2;
  /**
   * Starts false and only becomes true through a constructor's last argument or setNeedSign.
   */
  private boolean isNeedSign = false; // 是否需要签名，默认false
  /**
   * Starts at -1 rather than 0, so a reading of -1 means setPaytype was never called.
   */
  private int paytype = -1;

  public OrderInfo() {
    super();
  }

  /**
   * The last parameter, isPrint, is stored in isNeedSign. For example, Order.IMPAY_LITTLE passes
   * true, so its isNeedSign() returns true.
   */
  public OrderInfo(int id, String ordertype, String merchantId, String productId, boolean isPrint) {
    this.id = id;
    this.ordertype = ordertype;
    this.merchantId = merchantId;
    this.productId = productId;
    this.isNeedSign = isPrint;
  }

  /**
   * Takes no id, so id stays 0, which matches none of the ids used in Order.
   */
  public OrderInfo(String ordertype, String merchantId, String productId, String orderDesc, String orderRemark, boolean isPrint) {
    super();
    this.ordertype = ordertype;
    this.merchantId = merchantId;
    this.productId = productId;
    this.orderDesc = orderDesc;
    this.orderRemark = orderRemark;
    this.isNeedSign = isPrint;
  }

  public int getId(){
    return id;
  }

  public String getOrdertype(){
    return ordertype;
  }

  public String getMerchantId(){
    return merchantId;
  }

  public String getProductId(){
    return productId;
  }

  public String getOrderAmt(){
    return orderAmt;
  }

  public String getRealAmt(){
    return realAmt;
  }

  public String getOrderDesc(){
    return orderDesc;
  }

  public String getPayTool(){
    return payTool;
  }

  public String getOrderRemark(){
    return orderRemark;
  }

  public void setId(int id){
    this.id = id;
  }

  public void setOrdertype(String ordertype){
    this.ordertype = ordertype;
  }

  public void setMerchantId(String merchantId){
    this.merchantId = merchantId;
  }

  public void setProductId(String productId){
    this.productId = productId;
  }

  public void setOrderAmt(String orderAmt){
    this.orderAmt = orderAmt;
  }

  public void setRealAmt(String realAmt){
    this.realAmt = realAmt;
  }

  public void setOrderDesc(String orderDesc){
    this.orderDesc = orderDesc;
  }

  public void setPayTool(String payTool){
    this.payTool = payTool;
  }

  public void setOrderRemark(String orderRemark){
    this.orderRemark = orderRemark;
  }

  public String getOrderId(){
    return orderId;
  }

  public String getTransLogNo(){
    return transLogNo;
  }

  public void setOrderId(String orderId){
    this.orderId = orderId;
  }

  public void setTransLogNo(String transLogNo){
    this.transLogNo = transLogNo;
  }

  public String getAccount2(){
    return account2;
  }

  public void setAccount2(String account2){
    this.account2 = account2;
  }

  /**
   * Reads the isNeedSign flag that the constructors fill from their isPrint argument.
   */
  public boolean isNeedSign(){
    return isNeedSign;
  }

  public void setNeedSign(boolean isNeedSign){
    this.isNeedSign = isNeedSign;
  }

  public String getMerchantname(){
    return merchantname;
  }

  public void setMerchantname(String merchantname){
    this.merchantname = merchantname;
  }

  public int getPaytype(){
    return paytype;
  }

  public void setPaytype(int paytype){
    this.paytype = paytype;
  }

}
