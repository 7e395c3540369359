/*
 * Holds one province as a String id and name, with plain getters and setters and no checks.
 */
package com.pridalia.imobpay.bean;

/**
 * 公共缴费——省份
 */
public class ComProvince{
  String provinceid;
  String provincename;

  public String getProvinceid() {
    return provinceid;
  }

  public void setProvinceid(String provinceid) {
    this.provinceid = provinceid;
  }

  public String getProvincename() {
    return provincename;
  }

  public void setProvincename(String provincename) {
    this.provincename = provincename;
  }
}
