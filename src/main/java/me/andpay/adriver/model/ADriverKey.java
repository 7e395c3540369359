package me.andpay.adriver.model;

/**
 * 下载到设备的密钥
 */
public class ADriverKey {

}
