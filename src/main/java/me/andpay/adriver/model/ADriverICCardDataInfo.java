package me.andpay.adriver.model;

/**
 * IC 卡回写用的数据
 */
public class ADriverICCardDataInfo {

}
