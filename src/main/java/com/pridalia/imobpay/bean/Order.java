/*
 * Catalogue of shared OrderInfo presets, one per order type. Each is built with an id, a display
 * label, a merchantId, a productId and a boolean stored as OrderInfo's isNeedSign. Every preset
 * has a distinct id. Some merchantId values repeat, so a preset is told apart by id, or by its
 * merchantId and productId pair. The fields are static and not final, and OrderInfo has setters.
 * Setting an amount, order id or flag on one of these objects therefore changes it for every other
 * piece of code that reads the same preset.
 */
package com.pridalia.imobpay.bean;

public class Order{
  /**
   * Constructor arguments in order: id, label, merchantId, productId, and the flag that becomes
   * isNeedSign.
   */
  public static OrderInfo PHONE_RECHARGE = new OrderInfo(1, "手机充值", "0001000001", "0000000000", false);
  public static OrderInfo Q_COIN_RECHARGE = new OrderInfo(18, "Q币充值", "0002000005", "0000000000", false);
  /**
   * Shares merchantId "0002000002" with MOBILE_ACCPAY, and the two differ in productId and flag.
   */
  public static OrderInfo PAYMENT_BY_CREDIT2 = new OrderInfo(6, "信用支付", "0002000002", "0000000001", true);
  public static OrderInfo GOODS_RECEIVABLES = new OrderInfo(20, "商品销售", "0003000001", "0000000001", true);
  public static OrderInfo CREDIT_CARD_RECHARGE_TRUE_TIME = new OrderInfo(3, "信用卡还款", "0002000001", "0000000000", false);
  public static OrderInfo KUAI_SU_ZHUAN_ZHANG = new OrderInfo(10, "普通转账", "0002000003", "0000000001", false);
  public static OrderInfo PHONE_TI_KUAN_NOT_TRUE_TIME = new OrderInfo(14, "手机号普通提款", "0009000001", "0000000000", false);
  /**
   * Same merchantId as PHONE_TI_KUAN_NOT_TRUE_TIME. Only the id, the label and the productId
   * ending in 1 instead of 0 separate the two.
   */
  public static OrderInfo PHONE_TI_KUAN_TRUE_TIME = new OrderInfo(15, "手机号快速提款", "0009000001", "0000000001", false);
  public static OrderInfo MOBILE_ACCPAY = new OrderInfo(8, "手机号付款", "0002000002", "0000000004", false);
  public static OrderInfo IMPAY_LITTLE = new OrderInfo(21, "小额付款", "0001000003", "0000000000", true);
  public static OrderInfo IMPAY_MUCH = new OrderInfo(22, "大额付款", "0001000004", "0000000000", true);
  public static OrderInfo IMPAY_SUPER = new OrderInfo(23, "超级付款", "0001000005", "0000000000", true);
  public static OrderInfo IMPAY_FREE = new OrderInfo(24, "自由付", "0001000006", "0000000000", true);
  public static OrderInfo JD_RECHARGE = new OrderInfo(25, "京东卡充值", "0002000006", "0000000000", false);
  public static OrderInfo NO1_RECHARGE = new OrderInfo(26, "1号店礼品卡", "0002000007", "0000000000", false);
  public static OrderInfo YMX_RECHARGE = new OrderInfo(27, "亚马逊礼品卡", "0002000009", "0000000000", false);
  public static OrderInfo SUNING_RECHARGE = new OrderInfo(28, "苏宁易购卡", "0002000008", "0000000000", false);
  public static OrderInfo WM_RECHARGE = new OrderInfo(29, "完美点券", "0002000010", "0000000000", false);
  public static OrderInfo SJTC_RECHARGE = new OrderInfo(30, "世纪天成点数", "0002000011", "0000000000", false);
  public static OrderInfo SD_RECHARGE = new OrderInfo(31, "盛大点券", "0002000012", "0000000000", false);
  public static OrderInfo GY_RECHARGE = new OrderInfo(32, "光宇币", "0002000013", "0000000000", false);
  public static OrderInfo BK_RECHARGE = new OrderInfo(33, "波克币", "0002000014", "0000000000", false);
  public static OrderInfo REFUEL_RECHARGE = new OrderInfo(34, "加油卡充值", "0002000015", "0000000000", false);

  public static OrderInfo REDENVELOPE_NORMAL = new OrderInfo(41, "普通红包", "0002000016", "0000000000", false);
  public static OrderInfo REDENVELOPE_LUCKY = new OrderInfo(42, "拼手气红包", "0002000017", "0000000000", false);
  /**
   * Reuses IMPAY_LITTLE's merchantId "0001000003" and productId with its own id 43, so matching by
   * merchantId alone would confuse the two.
   */
  public static OrderInfo REDENVELOPE_RECHARGE = new OrderInfo(43, "账户充值", "0001000003", "0000000000", true);
  public static OrderInfo LOTTERY_RECHARGE = new OrderInfo(38, "确认订单", "0004000002", "0000000000", false);
  public static OrderInfo ALIPAY_RECHARGE = new OrderInfo(35, "支付宝充值", "0002000020", "0000000000", false);

  public static OrderInfo FLOW_RECHARGE = new OrderInfo(36, "流量充值", "0002000019", "0000000000", false);
  public static OrderInfo PUBLIC_RECHARGE = new OrderInfo(45, "公共缴费", "0002000021", "0000000000", false);
  
  /**
   * TREASURE_IN, TREASURE_OUT and TREASURE_OUT_QUICK share one label and differ by id and
   * merchantId.
   */
  public static OrderInfo TREASURE_IN = new OrderInfo(56, "瑞宝", "0002000023", "0000000000", false);
  public static OrderInfo TREASURE_OUT = new OrderInfo(57, "瑞宝", "0002000024", "0000000000", false);
  
  /**
   * SHOPCARD_RECHARGE and GAMEACCOUNT_RECHARGE reuse JD_RECHARGE's merchantId "0002000006" and
   * productId. Only the ids 50, 51 and 25 and the labels tell them apart.
   */
  public static OrderInfo SHOPCARD_RECHARGE = new OrderInfo(50, "购物卡充值", "0002000006", "0000000000", false);
  public static OrderInfo GAMEACCOUNT_RECHARGE = new OrderInfo(51, "游戏充值", "0002000006", "0000000000", false);
  public static OrderInfo TREASURE_OUT_QUICK = new OrderInfo(58, "瑞宝", "0002000026", "0000000000", false);
  
  public static OrderInfo MEMBER_RECHARGE = new OrderInfo(52, "会员费", "0002000028", "0000000000", false);
}
