/*
 * Defines the swiper API the SDK programs against. Device-specific queries are abstract, while
 * connect, start, stop, release, printing and IC writing default to empty bodies. Subclasses
 * override only what their device supports, and calls to super from an override, as CElvotroSwiper
 * makes, add no behaviour.
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;

import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.TransactionInfo;

public abstract class CSwiperAdapter {
    private int typeDevice = 8193;
    private Context context;
    private static CSwiperAdapter m_Instance =null ;
    private CSwiperStateListener listener;
    private CSwiper cElvotroSwiper;
    /**
     * Three connect overloads: no argument, a numeric connect type, or a Bluetooth search
     * listener. All are empty here.
     */
    public void connectCSwiper() { }

    public void connectCSwiper(int ConnectType) {
    }
    public void connectCSwiper(DeviceSearchListener dslistener){}
    

    public void setDetectDeviceChange(boolean bReset ) {
    }

    public void startCSwiper(String senderId, String ignore) {
    }
    public void startCSwiper(int ctrlmode, byte[] random, byte[] appenddata, int timer)
    {
        
    }
    
    public void startEmvSwiper(byte action, byte[] random, byte[] Track2, String mainAcct, byte[] shortCut, int timeOut, TransactionInfo info)
    {
        
    }
    
    public void stopCSwiper() {
    }
    
    public void releaseCSwiper() {

    }
	public void stopCSwiper2() {
		
	}
    
    /**
     * These abstract methods must be provided by every concrete swiper.
     */
    public abstract int getDeviceType();
    public abstract String getDeviceksn();
    public abstract String getKsn();
    public abstract void getKSN();
    public abstract void getCardno();
    public abstract int initCSwiper(String blueToothAddress);
    public abstract boolean isDevicePresent();
    public abstract boolean updateParam(int flag,int index,String parameter) ;
    
    public  void writIc(String action,  String indata){
    }
    public  void  printData(String data){
    	
    }
    
    /**
     * The string-action EMV calls return a CommandReturn directly, unlike the byte-action
     * startEmvSwiper, which reports through listener callbacks.
     */
    public abstract CommandReturn startEmvSwiper(String action, byte[] random,byte[] indata, String amount);
    
    public abstract CommandReturn startEmvSwiperI21(String action, byte[] random,byte[] indata, String amount);
    
    public abstract String startCSwiperEx(byte[] terminalTime, byte[] randomNumber, String meg);
}
