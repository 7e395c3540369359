/*
 * Holds one payable product as a String id, name and inprice, with no parsing or checks; each
 * value stays null until set.
 */
package com.pridalia.imobpay.bean;

/**
 * 公共缴费——缴费项目（缴费单位下的产品）
 */
public class ComProject{
  String productId;
  String productName;
  String inprice;

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setInprice(String inprice) {
    this.inprice = inprice;
  }
}
