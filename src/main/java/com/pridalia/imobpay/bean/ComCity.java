/*
 * Holds one public-payment city, identified by cityid and linked to its province through
 * provinceid. All values are Strings.
 */
package com.pridalia.imobpay.bean;

/**
 * 公共缴费——城市
 */
public class ComCity{
  String provinceid;
  String cityid;
  String cityname;

  public void setProvinceid(String provinceid) {
    this.provinceid = provinceid;
  }

  public String getCityid() {
    return cityid;
  }

  public void setCityid(String cityid) {
    this.cityid = cityid;
  }

  public String getCityname() {
    return cityname;
  }

  public void setCityname(String cityname) {
    this.cityname = cityname;
  }
}
