/*
 * Holds one top-up denomination as Strings: product code and name, denomination code and name,
 * face value, sale price, and for data plans a network type and data amount. Each value is null
 * until set.
 */
package com.pridalia.imobpay.bean;

/**
 * 充值面额（Q币、购物卡、游戏点卡、流量等）
 */
public class QcoinInfo{
  String gameid;     // 充值商品编码
  String gamename;   // 充值商品名称
  String onlineid;   // 面额编码
  String onlinename; // 面额名称
  /**
   * Face value and sale price are separate text fields. Nothing here parses them or compares them,
   * so any discount or check happens in callers.
   */
  String parvalue;   // 面值
  String saleprice;  // 售价
  String nettype;    // 流量网络类型
  String flowvalue;  // 流量值

  public void setGameid(String gameid) {
    this.gameid = gameid;
  }

  public void setGamename(String gamename) {
    this.gamename = gamename;
  }

  public void setOnlineid(String onlineid) {
    this.onlineid = onlineid;
  }

  public String getOnlinename() {
    return onlinename;
  }

  public void setOnlinename(String onlinename) {
    this.onlinename = onlinename;
  }

  public String getParvalue() {
    return parvalue;
  }

  public void setParvalue(String parvalue) {
    this.parvalue = parvalue;
  }

  public void setSaleprice(String saleprice) {
    this.saleprice = saleprice;
  }

  public String getNettype() {
    return nettype;
  }

  public void setNettype(String nettype) {
    this.nettype = nettype;
  }

  public String getFlowvalue() {
    return flowvalue;
  }

  public void setFlowvalue(String flowvalue) {
    this.flowvalue = flowvalue;
  }
}
