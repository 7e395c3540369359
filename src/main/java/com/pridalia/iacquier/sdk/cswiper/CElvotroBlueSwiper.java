/*
 * Adapts a Bluetooth card reader to the CSwiperAdapter interface by handing each operation to one
 * BLEF2FCmdTest command object and passing its device events on to a CSwiperStateListener. Calls
 * such as opening the device, starting an EMV read or updating parameters return the command
 * object's result directly. KSN reading, card number reading and IC write-back each run on a newly
 * started thread and report only through listener callbacks. Only the KSN thread sets deviceType
 * and miniksn, so getDeviceType and getDeviceksn give 0 and null until it has reached onDetected.
 * ITCommunicationCallBack relays the reader's timeout, error and waiting events, logging each
 * through both LogUtil and the Logger.
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;
import android.os.Build;

import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;
import com.pridalia.iacquier.sdk.utils.LogUtil;

public class CElvotroBlueSwiper extends CSwiperAdapter {

    private Logger logger = Logger.getInstance(CElvotroBlueSwiper.class);
    private Context context;
    private CSwiperStateListener listener;
    /**
     * The single command object every device operation goes through; it is built once in the
     * constructor and shared by the worker threads started below.
     */
    private BLEF2FCmdTest commandtest;
    private ITCommunicationCallBack itComListener;
    private GetCardnoThread getcardnoThread;
    private GetKsnThread getksnThread;
    /**
     * Written only by GetKsnThread, together with miniksn; both keep their Java defaults until a
     * KSN read succeeds.
     */
    private int deviceType;
    private String miniksn;

    public CElvotroBlueSwiper(Context context, CSwiperStateListener listener) {
        this.context = context;
        this.listener = listener;
        // The callback has to exist before the command object, which takes it at construction; the
        // command object is given the application context rather than the context passed in.
        this.itComListener = new ITCommunicationCallBack();
        this.commandtest = new BLEF2FCmdTest(context.getApplicationContext(), itComListener);
    }


    @Override
    public int getDeviceType() {
        return deviceType;
    }

    @Override
    public void printData(String data) {
        commandtest.printData(data);
        super.printData(data);
    }


    @Override
    public void connectCSwiper(DeviceSearchListener dslistener) {
        // The base class handling runs before the Bluetooth search starts, and dslistener is
        // handed to that search.
        super.connectCSwiper(dslistener);
        commandtest.searchDevices(dslistener);
    }

    @Override
    public int initCSwiper(String address) {
        // The command object's open status for the given address is returned unchanged.
        return commandtest.openDevice(address);
    }

    @Override
    public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
        String type = commandtest.getcardpsw(random, appenddata, amount);
        return type;
    }

    @Override
    public CommandReturn startEmvSwiper(String action, byte[] random, byte[] appenddata, String amount) {
        CommandReturn cmdret = commandtest.statEmvSwiper(action, random, appenddata, amount);
        return cmdret;
    }

    @Override
    public void startCSwiper(int ctrlmode, byte[] random, byte[] appenddata, int timer) {
        super.startCSwiper(ctrlmode, random, appenddata, timer);
    }

    @Override
    public void stopCSwiper() {
        LogUtil.printInfo("onStop");
        logger.info("onStop");
        // The reader is stopped before the base class stop logic runs; releaseCSwiper keeps the
        // same order.
        commandtest.stopCSwiper();
        super.stopCSwiper();
    }

    @Override
    public void releaseCSwiper() {
        commandtest.release();
        super.releaseCSwiper();
    }

    @Override
    public String getKsn() {
        return null;
    }


    class ITCommunicationCallBack implements CommunicationListener {
        @Override
        public void onTimeout() {

            LogUtil.printInfo("onTimeoutsys");
            logger.info("onTimeoutsys");
            listener.onTimeout();
        }

        @Override
        public void onError(int code, String error) {
            LogUtil.printInfo("onError code:" + code + "msg:" + error);
            logger.info("onError code:" + code + "msg:" + error);
            listener.onError(code, error);
        }

        @Override
        public void onWaitingcard() {
            LogUtil.printInfo("onWaitingcard");
            logger.info("onWaitingcard");
            // Both onWaitingcard and onWaitingOper map to the same swipe prompt, while
            // onICWaitingOper maps to the IC prompt instead.
            listener.onWaitingForCardSwipe();
        }

        @Override
        public void onWaitingPin() {
            LogUtil.printInfo("onWaitingPin");
            logger.info("onWaitingPin");

        }

        @Override
        public void onWaitingOper() {
            LogUtil.printInfo("onWaitingOper");
            logger.info("onWaitingOper");
            listener.onWaitingForCardSwipe();
        }

        @Override
        public void onShowMessage(String message) {
            LogUtil.printInfo("onShowMessage:" + message);
            logger.info("onShowMessage:" + message);

        }

        @Override
        public void onICWaitingOper() {
            LogUtil.printInfo("onWaiting IC BLUE Oper");
            logger.info("onWaiting IC BLUE Oper");
            listener.onWaitingForICCardSwipe();

        }

    }

    @Override
    public boolean isDevicePresent() {
        return commandtest.isConnect();
    }

    @Override
    public void getKSN() {
        // Each call starts a new thread and replaces the field; the outcome arrives through
        // onDetected or onTimeout, not through a return value.
        getksnThread = new GetKsnThread();
        getksnThread.start();
    }

    /**
     * 获取设备名称
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // If the model already starts with the manufacturer, the manufacturer is not repeated,
        // e.g. "Foo" and "Foo X1" give "FOO X1", while "Foo" and "X1" give "FOO X1" by joining
        // them with a space.
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }

    /**
     * 获取系统版本号
     */
    private static String getDeviceOS() {
        String s = android.os.Build.VERSION.RELEASE;
        return s.toUpperCase();
    }

    @Override
    public void getCardno() {
        // As with getKSN, the result comes back on the listener: onGetCardNoCompleted with the
        // number, or onCancelTimeout when the reader returns nothing.
        getcardnoThread = new GetCardnoThread();
        getcardnoThread.start();
    }

    class GetCardnoThread extends Thread {

        @Override
        public void run() {
            LogUtil.printInfo("enter GetCardnoThread");
            logger.info("enter GetCardnoThread");
            LogUtil.printInfo("点付宝取cardno");
            logger.info("点付宝取cardno");
            CommandReturn cmdret = commandtest.getCardNo();
            if (cmdret != null) {
                // The listener receives the full card number; only the masked form below is
                // written to the logs.
                String cardno = new String(cmdret.Return_CardNo);
                // only the last digits of the card number are logged
                String maskedCardno = cardno.length() > 4 ? "****" + cardno.substring(cardno.length() - 4) : "****";
                // For example "6222001234" is logged as "****1234", and any number of four
                // characters or fewer as just "****".
                LogUtil.printInfo(maskedCardno);
                logger.info(maskedCardno);
                LogUtil.printInfo("device detected fsk");
                logger.info("device detected fsk");
                listener.onGetCardNoCompleted(cardno);
            } else {
                LogUtil.printInfo("cmdret == null");
                logger.info("cmdret == null");
                listener.onCancelTimeout();
            }
        }
    }

    class GetKsnThread extends Thread {

        @Override
        public void run() {

            LogUtil.printInfo("蓝牙点付宝取KSN");
            logger.info("蓝牙点付宝取KSN");
            // The getKSN command is sent before the terminal type is read, and its reply is used
            // only when the type is not 6.
            CommandReturn cmdret = commandtest.getKSN();
            int bluetype = commandtest.getTerminalType();
            //根据终端类型及终端序列号确定DeviceType
            if (bluetype == 6) {
                // For terminal type 6 a separate I21 KSN read decides the outcome: its KSN bytes
                // in hex become miniksn and deviceType becomes 8213, or a null reply reports a
                // timeout.
                CommandReturn cmd = commandtest.getKsnI21();
                if (cmd != null) {
                    miniksn = Util.BinToHex(cmd.ksn, 0, cmd.ksn.length);
                    deviceType = 8213;
                    LogUtil.printInfo("device detected bl fsk");
                    logger.info("device detected bl fsk");
                    listener.onDetected();
                } else {
                    LogUtil.printInfo("cmd == null");
                    logger.info("cmd == null");
                    listener.onTimeout();
                }
            } else if (cmdret != null) {
                String ksn = "PSAM 卡号:" + Util.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length);
                // miniksn keeps only the PSAM number in hex, while ksn is a log line that joins
                // the PSAM number and the terminal serial.
                miniksn = Util.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length);
                ksn = ksn + "返回终端号：" + Util.BinToHex(cmdret.Return_TerSerialNo, 0, cmdret.Return_TerSerialNo.length);

                LogUtil.printInfo(ksn);
                logger.info(ksn);
                String sn = Util.BinToHex(cmdret.Return_TerSerialNo, 0, cmdret.Return_TerSerialNo.length);
                // Compares hex characters 4 and 5 of the serial with "29" or "30", after checking
                // the length is over 6; e.g. "0001293A" has "29" there and takes this branch,
                // while any serial of 6 characters or fewer falls to the else branch.
                if (sn.length() > 6 && sn.subSequence(4, 6).equals("29") ||
                        sn.length() > 6 && sn.subSequence(4, 6).equals("30")) {
                    LogUtil.printInfo(sn + "----printable");
                    logger.info(sn + "----printable");
                    // Within this branch terminal type 3 gives 8209 and every other type gives
                    // 8200.
                    if (bluetype == 3) {
                        LogUtil.printInfo("printable_ic");
                        logger.info("printable_ic");
                        deviceType = 8209;

                    } else {
                        LogUtil.printInfo("printable_noic");
                        logger.info("printable_noic");
                        deviceType = 8200;

                    }
                    LogUtil.printInfo("deviceType==" + deviceType);
                    logger.info("deviceType==" + deviceType);
                } else {
                    LogUtil.printInfo("unprintable");
                    logger.info("unprintable");
                    // Here the type test differs: type 0 gives 8208 and any other type gives 8198,
                    // so a type 3 terminal whose serial lacks "29" or "30" ends up as 8198.
                    if (bluetype == 0) {
                        LogUtil.printInfo("unprintable_ic");
                        logger.info("unprintable_ic");
                        deviceType = 8208;

                    } else {
                        LogUtil.printInfo("unprintable_noic");
                        logger.info("unprintable_noic");
                        deviceType = 8198;

                    }
                    LogUtil.printInfo("deviceType==" + deviceType);
                    logger.info("deviceType==" + deviceType);
                }
                LogUtil.printInfo("device detected bl fsk");
                logger.info("device detected bl fsk");
                listener.onDetected();
            } else {
                LogUtil.printInfo("cmdret == null");
                logger.info("cmdret == null");
                listener.onTimeout();
            }
        }


    }

    @Override
    public String getDeviceksn() {
        // Returns the hex value set by GetKsnThread, or null if no KSN read has succeeded yet.
        return miniksn;
    }

    @Override
    public boolean updateParam(int flag, int packageNo, String data) {
        // The hex text is converted with Util.hexStringToByteArray before it is sent, and the
        // command object's boolean result is returned as is.
        boolean type = commandtest.updateTerminalParameters(flag, packageNo, Util.hexStringToByteArray(data));
        return type;
    }

    @Override
    public void writIc(final String resp, final String icdata) {
        // The write-back runs off the caller's thread; its outcome is delivered through
        // onICResponse or onError.
        new Thread(new icWriteBackThread(resp, icdata)).start();


    }

    private class icWriteBackThread implements Runnable {
        private String resp, icdata;

        public icWriteBackThread(String _resp, String _icdata) {
            this.resp = _resp;
            this.icdata = _icdata;
        }


        @Override
        public void run() {
            // The server response and the IC data go to secondIssuance; the three IC result fields
            // of a reply are forwarded together, and a null reply is reported as error code 1.
            CommandReturn cmdret = commandtest.secondIssuance(resp, icdata);
            if (cmdret != null) {
                LogUtil.printInfo("blue write back ok ");
                logger.info("blue write back ok ");
                listener.onICResponse(cmdret.resultIC, cmdret.resuiltScriptIC, cmdret.resuiltDataIC);

            } else {
                LogUtil.printInfo("cmdret == null");
                logger.info("cmdret == null");
                listener.onError(1, "ic回写失败");
            }
        }
    }

    @Override
    public CommandReturn startEmvSwiperI21(String action, byte[] random, byte[] appenddata, String amount) {
        // Same pattern as startEmvSwiper, but it sends the I21 variant of the EMV command and
        // returns its reply unchanged.
        CommandReturn cmdret = commandtest.statEmvSwiperI21(action, random, appenddata, amount);
        return cmdret;
    }
}
