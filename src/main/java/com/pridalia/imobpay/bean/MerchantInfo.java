/*
 * Serializable record of five strings for a merchant: faren, farenid, name, zhizhaohao and
 * address. The no-argument constructor leaves every field null for later setters. The
 * five-argument one fills them in declaration order, so arguments passed in the wrong order are
 * silently stored under the wrong fields.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

public class MerchantInfo implements Serializable{
  private static final long serialVersionUID = 1L;
  private String faren;
  private String farenid;
  private String name;
  private String zhizhaohao;
  private String address;

  public String getFaren(){
    return faren;
  }

  public void setFaren(String faren){
    this.faren = faren;
  }

  public String getFarenid(){
    return farenid;
  }

  public void setFarenid(String farenid){
    this.farenid = farenid;
  }

  public String getName(){
    return name;
  }

  public void setName(String name){
    this.name = name;
  }

  public String getZhizhaohao(){
    return zhizhaohao;
  }

  public void setZhizhaohao(String zhizhaohao){
    this.zhizhaohao = zhizhaohao;
  }

  public String getAddress(){
    return address;
  }

  public void setAddress(String address){
    this.address = address;
  }

  public MerchantInfo() {
    super();
  }

  /**
   * Each parameter goes into the field of the same name, with no validation or trimming.
   */
  public MerchantInfo(String faren, String farenid, String name, String zhizhaohao, String address) {
    super();
    this.faren = faren;
    this.farenid = farenid;
    this.name = name;
    this.zhizhaohao = zhizhaohao;
    this.address = address;
  }
}
