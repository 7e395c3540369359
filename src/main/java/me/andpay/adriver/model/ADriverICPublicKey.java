package me.andpay.adriver.model;

/**
 * IC 卡公钥（CAPK）参数
 */
public class ADriverICPublicKey {

}
