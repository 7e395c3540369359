/*
 * Serializable record for one goods item, with descriptive strings plus price, count and two
 * flags, selected and canedit. Equality uses the goods name alone, so two records with different
 * prices or counts but the same name are treated as the same item. The two argument constructors
 * set the name, price and picture and differ only in whether canedit is supplied.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

public class GoodsInfo implements Serializable{
  private static final long serialVersionUID = 1L;
  String goodid;
  String goodname;
  String simpname;
  String goodpic;
  String remark;
  String betData;
  String createdate;
  String timestamp;
  String addreepic;
  String synFlag;
  String imgsign;
  String xyz;
  /**
   * Boxed Double starting at 0.0. A caller can still store null through setPrice or the
   * constructors.
   */
  Double price = 0.0;
  /**
   * Starts at 0. Neither constructor takes a count, so it changes only through setCount.
   */
  int count = 0;
  boolean selected = false;
  boolean canedit = true;
  String goodstatus;

  public GoodsInfo() {
    super();
  }

  /**
   * Also resets count, selected and canedit to the values their field initializers already gave,
   * so the object is the same as if those lines were absent.
   */
  public GoodsInfo(String goodname, Double price, String goodpic) {
    super();
    this.goodname = goodname;
    this.price = price;
    this.goodpic = goodpic;
    this.count = 0;
    this.selected = false;
    this.canedit = true;
  }

  /**
   * Leaves count at its field default of 0 and lets the caller choose canedit, for example false
   * for an item whose count should stay fixed.
   */
  public GoodsInfo(String goodname, Double price, String goodpic, boolean canedit) {
    super();
    this.goodname = goodname;
    this.price = price;
    this.goodpic = goodpic;
    this.selected = false;
    this.canedit = canedit;
  }

  /**
   * Returns the fixed serialization id, 1L.
   */
  public static long getSerialversionuid(){
    return serialVersionUID;
  }

  @Override
  public boolean equals(Object o){
    // Only another GoodsInfo takes this path. It compares goodname strings and ignores price,
    // count, selection and every other field.
    if(o != null && (o instanceof GoodsInfo)){
      GoodsInfo b = (GoodsInfo) o;
      return b.getGoodname().equals(this.getGoodname());
    }

    // Reached for null or for a non-GoodsInfo, where Object.equals compares identity and so
    // returns false.
    return super.equals(o);
  }

  public String getGoodid(){
    return goodid;
  }

  public void setGoodid(String goodid){
    this.goodid = goodid;
  }

  public String getGoodname(){
    return goodname;
  }

  public void setGoodname(String goodname){
    this.goodname = goodname;
  }

  public String getSimpname(){
    return simpname;
  }

  public void setSimpname(String simpname){
    this.simpname = simpname;
  }

  public String getGoodpic(){
    return goodpic;
  }

  public void setGoodpic(String goodpic){
    this.goodpic = goodpic;
  }

  public String getRemark(){
    return remark;
  }

  public void setRemark(String remark){
    this.remark = remark;
  }

  public String getBetData(){
    return betData;
  }

  public void setBetData(String betData){
    this.betData = betData;
  }

  public String getCreatedate(){
    return createdate;
  }

  public void setCreatedate(String createdate){
    this.createdate = createdate;
  }

  public String getTimestamp(){
    return timestamp;
  }

  public void setTimestamp(String timestamp){
    this.timestamp = timestamp;
  }

  public String getAddreepic(){
    return addreepic;
  }

  public void setAddreepic(String addreepic){
    this.addreepic = addreepic;
  }

  public String getSynFlag(){
    return synFlag;
  }

  public void setSynFlag(String synFlag){
    this.synFlag = synFlag;
  }

  public String getImgsign(){
    return imgsign;
  }

  public void setImgsign(String imgsign){
    this.imgsign = imgsign;
  }

  public String getXyz(){
    return xyz;
  }

  public void setXyz(String xyz){
    this.xyz = xyz;
  }

  public Double getPrice(){
    return price;
  }

  public void setPrice(Double price){
    this.price = price;
  }

  public int getCount(){
    return count;
  }

  public void setCount(int count){
    this.count = count;
  }

  public boolean isSelected(){
    return selected;
  }

  public void setSelected(boolean selected){
    this.selected = selected;
  }

  public boolean isCanedit(){
    return canedit;
  }

  public void setCanedit(boolean canedit){
    this.canedit = canedit;
  }

  public String getGoodstatus(){
    return goodstatus;
  }

  public void setGoodstatus(String goodstatus){
    this.goodstatus = goodstatus;
  }
}
