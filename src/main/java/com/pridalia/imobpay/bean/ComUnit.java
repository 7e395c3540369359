/*
 * Plain holder of five strings: province id, city id, pay project id, and a pay unit's name and
 * id. It adds the unit name and id that ComClass lacks and drops the project name. Every accessor
 * stores or returns the value as is, and each field starts null.
 */
package com.pridalia.imobpay.bean;

public class ComUnit{
  /**
   * Package-private like the fields below, so same-package code can bypass the setters.
   */
  String provinceId;
  String payProjectId;
  String payUnitName;
  String payUnitId;
  String cityId;

  public String getProvinceId() {
    return provinceId;
  }

  public void setProvinceId(String provinceId) {
    this.provinceId = provinceId;
  }

  public String getPayProjectId() {
    return payProjectId;
  }

  public void setPayProjectId(String payProjectId) {
    this.payProjectId = payProjectId;
  }

  public String getPayUnitName() {
    return payUnitName;
  }

  public void setPayUnitName(String payUnitName) {
    this.payUnitName = payUnitName;
  }

  public String getPayUnitId() {
    return payUnitId;
  }

  public void setPayUnitId(String payUnitId) {
    this.payUnitId = payUnitId;
  }

  public String getCityId() {
    return cityId;
  }

  public void setCityId(String cityId) {
    this.cityId = cityId;
  }
}
