package me.andpay.adriver.model;

/**
 * IC 卡应用（AID）参数
 */
public class ADriverICAppParam {

}
