/*
 * Plain holder of four strings: a province id, a city id, and a pay project's name and id. Each
 * field has a getter and setter that store the value with no checks, and all four start null until
 * set.
 */
package com.pridalia.imobpay.bean;

public class ComClass{
  /**
   * Fields are package-private, so other classes in this package can read or write them without
   * going through the setters.
   */
  String provinceId;
  String payProjectName;
  String payProjectId;
  String cityId;

  public String getProvinceId() {
    return provinceId;
  }

  public void setProvinceId(String provinceId) {
    this.provinceId = provinceId;
  }

  public String getPayProjectName() {
    return payProjectName;
  }

  public void setPayProjectName(String payProjectName) {
    this.payProjectName = payProjectName;
  }

  public String getPayProjectId() {
    return payProjectId;
  }

  public void setPayProjectId(String payProjectId) {
    this.payProjectId = payProjectId;
  }

  public String getCityId() {
    return cityId;
  }

  public void setCityId(String cityId) {
    this.cityId = cityId;
  }
  
}
