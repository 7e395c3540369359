package me.andpay.adriver.model;

/**
 * MAC 计算的结果
 */
public class ADriverMacResult extends ADriverResult {

}
