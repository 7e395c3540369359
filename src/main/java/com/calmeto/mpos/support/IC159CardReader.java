/*
 * Drives a Bluetooth card reader through a shared BLECommandController to run a card transaction,
 * then turns the device's reply into an MposCardInfo that it hands to a MposCardListener. A single
 * instance is created on first request. Its constructor installs an inner listener that relays
 * device progress events to whichever MposCardListener the latest readCard call stored. readCard
 * blocks on the device command and then reports success or one of several cancel and failure
 * outcomes. emvSecondIssuance sends the follow-up data to the card after the transaction, and
 * cancel sends the exit command.
 */
package com.calmeto.mpos.support;

import android.content.Context;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.YeepayUtil;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;
import com.elvotro.protol.android.icdata.Field55Test;
import com.elvotro.protol.android.icdata.TlvData;

import java.util.List;

public class IC159CardReader implements MPosCardReader {

    /**
     * Holds the single instance; it is created on the first getInstance call and reused for every
     * later call.
     */
    private static IC159CardReader mBluetoothMPosCard = null;

    private BLECommandController itcommm;

    private Context mContext;

    private Logger logger = Logger.getInstance(IC159CardReader.class);

    /**
     * Set by readCard and read by the inner listener, so progress events that arrive before the
     * first readCard are not forwarded.
     */
    private MposCardListener mMposCardListener;

    /**
     * The listener passed in is given to GetInstance, but setlistener then replaces it with the
     * inner relay, so device events reach this class rather than the caller's listener.
     */
    private IC159CardReader(Context context,
                            CommunicationListener mCommunicationListener) {
        mContext = context;
        itcommm = BLECommandController.GetInstance(context, mCommunicationListener);
        CommunicationListener mCommunicationListener1 = new MCommunicationListener();
        itcommm.setlistener(mCommunicationListener1);
    }

    /**
     * The context and listener are used only on the first call; later calls return the existing
     * instance and ignore their arguments.
     */
    public static IC159CardReader getInstance(Context context, CommunicationListener mCommunicationListener) {
        if (mBluetoothMPosCard == null)
            mBluetoothMPosCard = new IC159CardReader(context, mCommunicationListener);

        return mBluetoothMPosCard;
    }

    /**
     * Sends the device exit command, which ends a pending statEmvSwiper call; readCard maps that
     * outcome to a cancel callback.
     */
    public void cancel() {
        CommandReturn cmdret = itcommm.Get_CommExit();
        if (cmdret != null) {
            byte retResult = cmdret.Return_Result;
        }
    }

    /**
     * 二次发卡指令
     */
    public void emvSecondIssuance(String cardNo, byte[] data136, byte[] data138, byte[] data104) {
        // dataLen stays 0 unless the card number and all three arrays are non-null, and in that
        // case data stays null.
        int dataLen = 0;
        if (cardNo != null && data136 != null && data138 != null && data104 != null) {
            dataLen = data136.length + data138.length + data104.length;
        }

        byte[] data = null;
        if (dataLen != 0) {
            data = new byte[dataLen];
            // The three blocks are joined in a fixed order (136, then 138, then 104), each
            // starting where the previous one ends. For example, lengths of 10, 5 and 3 give an
            // 18-byte array with the 104 block at offset 15.
            System.arraycopy(data136, 0, data, 0, data136.length);
            System.arraycopy(data138, 0, data, data136.length, data138.length);

            System.arraycopy(data104, 0, data, data136.length + data138.length, data104.length);
        }
        logger.debug("\u6613\u5b9d\uff0cemvSecondIssuance data: " + data);
        CommandReturn cmdret = itcommm.secondIssuanceRe(cardNo, data);
        // A result code of 0 counts as success; a null reply or any other code is logged as an
        // error.
        if ((cmdret != null) && (cmdret.Return_Result == 0)) {
            StringBuffer buf = new StringBuffer();
            buf.append("resultIC:" + cmdret.resultIC + "\n");
            if (cmdret.resuiltScriptIC != null)
                buf.append("resuiltScriptIC:" + Util.BinToHex(cmdret.resuiltScriptIC, 0, cmdret.resuiltScriptIC.length) + "\n");
            if (cmdret.resuiltDataIC != null)
                buf.append("resuiltDataIC:" + Util.BinToHex(cmdret.resuiltDataIC, 0, cmdret.resuiltDataIC.length) + "\n");

            logger.debug(buf.toString());
        } else {
            logger.error("IC\u5361\u56de\u5199\u5931\u8d25");
        }
    }

    @Override
    public void readCard(long amount, int pinLengthMin, final MposCardListener mposCardListener) {
        mMposCardListener = mposCardListener;
        TransactionInfo transationConfig = new TransactionInfo();
        TransactionDateTime dateTime = new TransactionDateTime();
        dateTime.setDateTime(Util.getCurrentDateYY());// 当前日期
        TransationTime time = new TransationTime();
        time.setTime(Util.getCurrentTime());// 当前时间
        TransationCurrencyCode currencyCode = new TransationCurrencyCode();
        currencyCode.setCode("0156");// 货币代码
        TransationType type = new TransationType();
        type.setType("00");// 交易类型

        transationConfig.setDateTime(dateTime);
        transationConfig.setCurrencyCode(currencyCode);
        transationConfig.setTime(time);
        transationConfig.setType(type);

        // These three bit strings are converted to bytes and sent to the device as the first three
        // entries of the option array, with 1 as the fourth entry.
        String A3 = "00110000";
        String A4 = "01111001";
        String A5 = "10001110";

        int a3 = Util.binaryStr2Byte(A3);
        int a4 = Util.binaryStr2Byte(A4);
        int a5 = Util.binaryStr2Byte(A5);
        logger.debug("String.valueOf(arg0): " + String.valueOf(amount));
        // The amount is sent as its decimal string, and the minimum PIN length is passed doubled,
        // so a pinLengthMin of 6 is sent as 12.
        CommandReturn cmdret = itcommm.statEmvSwiper(1, 1, 1, 1, new byte[]{(byte) a3, (byte) a4, (byte) a5, 1}, null, String.valueOf(amount), null, pinLengthMin * 2, transationConfig);
        if ((cmdret != null) && (cmdret.Return_Result == 0)) {
            StringBuffer buf = new StringBuffer();

            MposCardInfo mposCardInfo = new MposCardInfo();

            // buf only collects hex dumps for the debug log; the values the caller receives go
            // into mposCardInfo.
            if (cmdret.Return_CardNo != null)
                buf.append("Return_CardNo:" + Util.BinToHex(cmdret.Return_CardNo, 0, cmdret.Return_CardNo.length) + "\n");
            if (cmdret.Return_ENCCardNo != null) {
                buf.append("Return_ENCCardNo:" + Util.BinToHex(cmdret.Return_ENCCardNo, 0, cmdret.Return_ENCCardNo.length) + "\n");
                // The encrypted card number is set as the IC account after BCD-to-string
                // conversion.
                mposCardInfo.setIcAccount(Util.BcdToString(cmdret.Return_ENCCardNo));
            }
            if (cmdret.Return_PSAMMAC != null)
                buf.append("PSMMAC:" + Util.BinToHex(cmdret.Return_PSAMMAC, 0, cmdret.Return_PSAMMAC.length) + "\n");
            if (cmdret.Return_PSAMNo != null)
                buf.append("PSAMNo:" + Util.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length) + "\n");
            // A PIN block made entirely of 0xFF bytes is replaced with 8 zero bytes, and any other
            // block is passed on as it is. An empty array leaves isFF false, so it is passed on
            // unchanged.
            if (cmdret.Return_PSAMPIN != null) {
                boolean isFF = false;
                for (byte b : cmdret.Return_PSAMPIN) {
                    if (b == (byte) 0xFF) {
                        isFF = true;
                    } else {
                        isFF = false;
                        break;
                    }
                }

                if (isFF) {
                    mposCardInfo.setEncrypPin(new byte[8]);
                } else {
                    mposCardInfo.setEncrypPin(cmdret.Return_PSAMPIN);
                }
            }

            // Each track is copied into a new array, so mposCardInfo does not share the reply's
            // buffer.
            if (cmdret.Return_Track2 != null) {
                byte[] track2Data = new byte[cmdret.Return_Track2.length];
                System.arraycopy(cmdret.Return_Track2, 0, track2Data, 0, track2Data.length);
                mposCardInfo.setTrack2Data(track2Data);
            }

            if (cmdret.Return_Track3 != null) {
                byte[] track3Data = new byte[cmdret.Return_Track3.length];
                System.arraycopy(cmdret.Return_Track3, 0, track3Data, 0, track3Data.length);
                mposCardInfo.setTrack3Data(track3Data);
            }

            // When the reply has a PSAM track, its first 24 bytes replace any track 2 set above,
            // and any bytes past 24 replace track 3. For example, 40 bytes give 24 bytes of track
            // 2 and 16 of track 3, while exactly 24 bytes leave track 3 as set earlier.
            if (cmdret.Return_PSAMTrack != null) {
                buf.append("PSAMTrack:" + Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length) + "\n");
                int trackLen = cmdret.Return_PSAMTrack.length;

                byte[] track2Data = new byte[24];
                System.arraycopy(cmdret.Return_PSAMTrack, 0, track2Data, 0, track2Data.length);
                mposCardInfo.setTrack2Data(track2Data);

                if (trackLen > 24) {
                    byte[] track3Data = new byte[trackLen - 24];
                    System.arraycopy(cmdret.Return_PSAMTrack, 24, track3Data, 0, track3Data.length);
                    mposCardInfo.setTrack3Data(track3Data);

                }
            }

            if (cmdret.Return_PAN != null)
                buf.append("Return_PAN:" + Util.BinToHex(cmdret.Return_PAN, 0, cmdret.Return_PAN.length) + "\n");
            if (cmdret.CardSerial != null) {
                buf.append("cmdret.CardSerial:" + Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length) + "\n");
                // The sequence number is the hex of CardSerial with a "0" in front, so a serial of
                // one byte 0x01 becomes "001".
                mposCardInfo.setIcCardSeqNumber("0" + Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length));
            }
            buf.append("CardType:" + cmdret.CardType + "\n");
            // Any non-zero CardType marks the card as IC.
            if (cmdret.CardType != 0) {
                mposCardInfo.setICCard(true);
            }
            if (cmdret.CardSerial != null)
                buf.append("CardSerial:" + Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length) + "\n");
            // Only the first 3 bytes of CVM are logged, whatever the array length.
            if (cmdret.CVM != null)
                buf.append("CVM:" + Util.BinToHex(cmdret.CVM, 0, 3) + "\n");
            if (cmdret.cardexpiryDate != null) {
                buf.append("cardexpiryDate:" + Util.BinToHex(cmdret.cardexpiryDate, 0, cmdret.cardexpiryDate.length) + "\n");
                // The expiry bytes are decoded as characters with the platform default charset,
                // and "28" is appended.
                mposCardInfo.setIcCardExpDate(new String(cmdret.cardexpiryDate) + "28");
            }
            if (cmdret.emvDataInfo != null) {
                String filed55Data = Util.BinToHex(cmdret.emvDataInfo, 0, cmdret.emvDataInfo.length);
                buf.append("emvDataInfo:" + filed55Data + "\n");
                StringBuffer sb = new StringBuffer();
                // Field 55 is parsed from its hex form into a list of TLVs. Each TLV's string form
                // is then appended to sb until a 9F41 tag has been seen, and the joined string is
                // turned back into bytes as the tag 55 data.
                List<TlvData> tlvs = Field55Test.parseFiled55Data(filed55Data);
                boolean isPlug2PlayTag = false;
                for (TlvData tlv : tlvs) {
                    // The flag is checked before the tag is examined, so the 9F41 entry itself is
                    // kept and only the entries after it are dropped. For tags 9F26, 9F41, 9F36,
                    // sb holds 9F26 and 9F41, and 9F36 still sets the ATC.
                    if (!isPlug2PlayTag) {
                        sb.append(tlv.toString());
                    }

                    if ("9F06".equals(tlv.getTag())) {
                        mposCardInfo.setIcAID(tlv.valueToByteArray());
                    } else if ("9F36".equals(tlv.getTag())) {
                        mposCardInfo.setIcATC(tlv.valueToByteArray());
                    } else if ("95".equals(tlv.getTag())) {
                        mposCardInfo.setIcTVR(tlv.valueToByteArray());
                    } else if ("9F33".equals(tlv.getTag())) {
                        mposCardInfo.setIcTC(tlv.valueToByteArray());
                    } else if ("50".equals(tlv.getTag())) {
                        // The application label and preferred name are stored as hex strings of
                        // their raw values; the other tags are stored as byte arrays.
                        mposCardInfo.setIcAPPLAB(Util.BinToHex(tlv.valueToByteArray(), 0, tlv.valueToByteArray().length));
                    } else if ("9F12".equals(tlv.getTag())) {
                        mposCardInfo.setIcAPPNM(Util.BinToHex(tlv.valueToByteArray(), 0, tlv.valueToByteArray().length));
                    } else if ("9B".equals(tlv.getTag())) {
                        mposCardInfo.setIcTSI(tlv.valueToByteArray());
                    } else if ("9F41".equals(tlv.getTag())) {
                        isPlug2PlayTag = true;
                    }
                }

                mposCardInfo.setIcTag55Data(Util.hexStringToByteArray(sb.toString()));
            }

            // The success callback fires before the debug log is written.
            mposCardListener.inputPinSuccess(mposCardInfo);
            logger.debug(buf.toString());
        } else {
            logger.error("IC\u5361\u4ea4\u6613\u5931\u8d25");
            // A null reply fails each of these code checks and falls through to the last branch.
            if ((cmdret != null) && (cmdret.Return_Result == 10))// 银行卡密码输入界面,用户取消PIN输入
            {
                mposCardListener.cancelPinInput();
            } else if ((cmdret != null) && (cmdret.Return_Result == 14))
            {
                // For code 14, the shared SWAP_CARD_STATUS tells which stage the device was in
                // when the exit arrived: 0 means it was waiting for a card, 1 that it was waiting
                // for a PIN. Any other status is reported as a read-card cancel and logged.
                if (BLECommandController.SWAP_CARD_STATUS == 0)// 等待刷卡时发送Exit指令
                {
                    mposCardListener.cancelReadCard();
                } else if (BLECommandController.SWAP_CARD_STATUS == 1)// 等待输入PIN时发送Exit指令
                {
                    mposCardListener.cancelPinInput();
                } else {
                    mposCardListener.cancelReadCard();
                    logger.debug("SWAP_CARD_STATUS: " + BLECommandController.SWAP_CARD_STATUS);
                }

            } else {
                // For any other code, or a null reply, the same status values choose the cancel
                // callback, and any other status is reported as failReadCard.
                if (BLECommandController.SWAP_CARD_STATUS == 0)// 等待刷卡时发送Exit指令
                {
                    mposCardListener.cancelReadCard();
                } else if (BLECommandController.SWAP_CARD_STATUS == 1)// 等待输入PIN时发送Exit指令
                {
                    mposCardListener.cancelPinInput();
                } else {
                    mposCardListener.failReadCard();
                }
            }
        }
    }

    @Override
    public void setInputPinMsg(String s) {
        // The text is handed to YeepayUtil with the stored context, and only the returned flag is
        // logged.
        boolean isSuccess = YeepayUtil.setInputPinMsg(mContext, s);
        logger.debug("isSuccess: " + isSuccess);
    }

    @Override
    public void setReadCardMsg(String s) {
        boolean isSuccess = YeepayUtil.setReadCardMsg(mContext, s);
        logger.debug("isSuccess: " + isSuccess);
    }

    /**
     * Relays device progress to the MposCardListener stored by readCard, checking for null because
     * that listener is absent until readCard first runs. Only the card-wait, PIN-wait and
     * operation-wait events are forwarded; the others are ignored.
     */
    private final class MCommunicationListener implements CommunicationListener {

        @Override
        public void onWaitingcard() {
            if (mMposCardListener != null) {
                mMposCardListener.notifyReadCard();
            }
        }

        @Override
        public void onWaitingPin() {
            if (mMposCardListener != null) {
                mMposCardListener.notifyPinInput();
            }
        }

        @Override
        public void onICWaitingOper() {

        }

        @Override
        public void onError(int code, String msg) {

        }

        /**
         * Reported to the caller as a card-read prompt, the same as onWaitingcard.
         */
        @Override
        public void onWaitingOper() {
            if (mMposCardListener != null) {
                mMposCardListener.notifyReadCard();
            }
        }

        @Override
        public void onTimeout() {

        }

        @Override
        public void onShowMessage(String message) {

        }

    }
}
