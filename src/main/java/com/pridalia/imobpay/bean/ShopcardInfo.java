/*
 * Plain holder for one recharge category: its type code, name, merchant number, product number and
 * fee as unparsed strings, plus the list of denominations a user can choose from. The fields are
 * package-private, so code in the same package can also read and write them directly.
 */
package com.pridalia.imobpay.bean;

import java.util.ArrayList;

/**
 * 充值类型（购物卡、游戏、话费等），带可选面额列表
 */
public class ShopcardInfo{
  String gameid;     // 类型编码
  String gamename;   // 类型名称
  String merchantid; // 商户号
  String productid;  // 产品号
  String fee;        // 费率
  /**
   * The setter stores the caller's list object and the getter returns that same object, so a
   * change made through either reference is seen by both.
   */
  ArrayList<QcoinInfo> valuelist; // 可选面额

  public String getGameid() {
    return gameid;
  }

  public void setGameid(String gameid) {
    this.gameid = gameid;
  }

  public String getGamename() {
    return gamename;
  }

  public void setGamename(String gamename) {
    this.gamename = gamename;
  }

  public String getMerchantid() {
    return merchantid;
  }

  public void setMerchantid(String merchantid) {
    this.merchantid = merchantid;
  }

  public String getProductid() {
    return productid;
  }

  public void setProductid(String productid) {
    this.productid = productid;
  }

  public String getFee() {
    return fee;
  }

  public void setFee(String fee) {
    this.fee = fee;
  }

  public ArrayList<QcoinInfo> getValuelist() {
    return valuelist;
  }

  public void setValuelist(ArrayList<QcoinInfo> valuelist) {
    this.valuelist = valuelist;
  }
}
