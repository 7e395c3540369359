/*
 * Maps screen names, taken from the icon list's id field, to Activity classes, so that
 * HomeFragment.intentToActivity can check a name with contains and then start the class from
 * getActivityClass. The map is static and filled by the constructor, and getInstance creates one
 * instance lazily. Because the constructor is public and the map is shared, each new instance puts
 * the same entries again, overwriting them with identical values. Several keys differ from their
 * class names, and two keys point to the same class.
 */
package com.pridalia.imobpay.activity;

import com.pridalia.imobpay.convenience.Alipay;
import com.pridalia.imobpay.convenience.BKRecharge;
import com.pridalia.imobpay.convenience.BussinessInstruction;
import com.pridalia.imobpay.convenience.Flow;
import com.pridalia.imobpay.convenience.GYRecharge;
import com.pridalia.imobpay.convenience.GameAccountRecharge;
import com.pridalia.imobpay.convenience.ImPayActivity;
import com.pridalia.imobpay.convenience.ImPayActivity2;
import com.pridalia.imobpay.convenience.JDRecharge;
import com.pridalia.imobpay.convenience.MobileAccountPay;
import com.pridalia.imobpay.convenience.MobileRecharge;
import com.pridalia.imobpay.convenience.NO1Recharge;
import com.pridalia.imobpay.convenience.NewCreditCardList;
import com.pridalia.imobpay.convenience.NewTransferCardList;
import com.pridalia.imobpay.convenience.QCoinRecharge;
import com.pridalia.imobpay.convenience.RefuelRecharge;
import com.pridalia.imobpay.convenience.SDRecharge;
import com.pridalia.imobpay.convenience.SJTCRecharge;
import com.pridalia.imobpay.convenience.SUNINGRecharge;
import com.pridalia.imobpay.convenience.ShopCardRecharge;
import com.pridalia.imobpay.convenience.Swiper;
import com.pridalia.imobpay.convenience.WMRecharge;
import com.pridalia.imobpay.convenience.YMXRecharge;
import com.pridalia.imobpay.convenience.convpay.AlipayRecharge2;
import com.pridalia.imobpay.convenience.convpay.FlowRecharge2;
import com.pridalia.imobpay.convenience.convpay.MobileRecharge2;
import com.pridalia.imobpay.convenience.convpay.QcoinRecharge2;
import com.pridalia.imobpay.convenience.convpay.RefuelRecharge2;
import com.pridalia.imobpay.convenience.publicservice.PubServiceType;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_HomePage;
import com.pridalia.imobpay.receivables.FaceOfReceivablesActivity;
import com.pridalia.imobpay.usercenter.BMIncomeAndExpenditureDetails2;
import com.pridalia.imobpay.usercenter.WithdrawListImActivity;

import java.util.HashMap;

public class IntentHepler {

    private static IntentHepler instance;

    /**
     * Static, so every instance shares and refills this one map; raw Class values are returned to
     * callers as Activity targets.
     */
    private static final HashMap<String, Class> ACTIVITY_CLASS = new HashMap<String, Class>();

    /**
     * Registration table: to add a reachable screen, put its key here and use the same string as
     * an item id in the icon list.
     */
    public IntentHepler() {
        ACTIVITY_CLASS.put("ImPayActivity", ImPayActivity.class);
        ACTIVITY_CLASS.put("MobileAccountPay", MobileAccountPay.class);
        ACTIVITY_CLASS.put("WithdrawListImActivity", WithdrawListImActivity.class);
        ACTIVITY_CLASS.put("Swiper",Swiper.class);
        // Keys need not match class names: "CreditCardList" opens NewCreditCardList.
        ACTIVITY_CLASS.put("CreditCardList", NewCreditCardList.class);
        ACTIVITY_CLASS.put("TransferCardList", NewTransferCardList.class);
        ACTIVITY_CLASS.put("MobileRecharge", MobileRecharge.class);
        ACTIVITY_CLASS.put("QCoinRecharge", QCoinRecharge.class);
        // "LotteryTicketActivity" maps to MobileAccountPay, the same class as the
        // "MobileAccountPay" key, so both names open one screen.
        ACTIVITY_CLASS.put("LotteryTicketActivity", MobileAccountPay.class);
        ACTIVITY_CLASS.put("ImPayActivity2", ImPayActivity2.class);
        ACTIVITY_CLASS.put("BMIncomeAndExpenditureDetails", BMIncomeAndExpenditureDetails2.class);
        ACTIVITY_CLASS.put("BussinessInstruction", BussinessInstruction.class);
        ACTIVITY_CLASS.put("JDRecharge", JDRecharge.class);
        ACTIVITY_CLASS.put("NO1Recharge", NO1Recharge.class);
        ACTIVITY_CLASS.put("YMXRecharge", YMXRecharge.class);
        ACTIVITY_CLASS.put("SUNINGRecharge", SUNINGRecharge.class);
        ACTIVITY_CLASS.put("WMRecharge",WMRecharge.class);
        ACTIVITY_CLASS.put("SJTCRecharge",SJTCRecharge.class);
        ACTIVITY_CLASS.put("SDRecharge",SDRecharge.class);
        ACTIVITY_CLASS.put("GYRecharge", GYRecharge.class);
        ACTIVITY_CLASS.put("BKRecharge", BKRecharge.class);
        ACTIVITY_CLASS.put("RefuelRecharge", RefuelRecharge.class);
        ACTIVITY_CLASS.put("RedEnvelope", RedEnvelope_Scene_HomePage.class);
        ACTIVITY_CLASS.put("Alipay", Alipay.class);
        ACTIVITY_CLASS.put("Flow", Flow.class);
        ACTIVITY_CLASS.put("PublicRecharge", PubServiceType.class);
        ACTIVITY_CLASS.put("MobileRecharge2", MobileRecharge2.class);
        ACTIVITY_CLASS.put("FlowRecharge2", FlowRecharge2.class);
        ACTIVITY_CLASS.put("QcoinRecharge2", QcoinRecharge2.class);
        ACTIVITY_CLASS.put("AlipayRecharge2", AlipayRecharge2.class);
        ACTIVITY_CLASS.put("ShopCardRecharge", ShopCardRecharge.class);
        ACTIVITY_CLASS.put("GameAccountRecharge", GameAccountRecharge.class);
        ACTIVITY_CLASS.put("RefuelRecharge2", RefuelRecharge2.class);
        ACTIVITY_CLASS.put("FaceOfReceivablesActivity", FaceOfReceivablesActivity.class);
        ACTIVITY_CLASS.put("MainActivity", MainActivity.class);
    }

    /*
     * 获取单例对象
     */
    public static IntentHepler getInstance() {

        // Lazy creation with no synchronization; the only caller shown is HomeFragment, which
        // calls it from click handling.
        if (instance != null) {
            return instance;
        }

        instance = new IntentHepler();
        return instance;
    }

    @SuppressWarnings("rawtypes")
    public Class getActivityClass(String name) {
            // Returns null for an unregistered name, which is why callers check contains first.
            return ACTIVITY_CLASS.get(name);
    }

    /**
     * Exact, case-sensitive match against registered keys; "mobilerecharge" does not match
     * "MobileRecharge".
     */
    public boolean contains(String name) {
        return ACTIVITY_CLASS.containsKey(name);
    }
}
