/*
 * An Android screen that confirms a payment order before handing off to the next payment step.
 * onCreate reads the order and card from the launching intent, builds the request parameters with
 * initQtPatParams and sends them through the inherited doRequest in doOrderRequest. When
 * doAfterRequestSuccess runs, the server's amounts, order id and log number are copied into the
 * local order. showOrderInfo then picks the labels, the values and the next screen's intent by the
 * order's numeric id, and only after that is the hidden view shown. The Param fields are shared
 * state, so initQtPatParams must run before doOrderRequest adds them to the request lists.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.GoodsInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_Pay;
import com.pridalia.imobpay.convenience.treasure.Treasure_Scene_EnterPassword;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.StringUnit;
import com.pridalia.imobpay.usercenter.WithdrawEnterPassword;
import com.pridalia.imobpay.view.CreateOrderView;

import java.util.ArrayList;

public class CreateOrder extends BaseActivity {
	/**
	 * Confirmation view. Its payType picks both the payTool request parameter and the
	 * payment-method text shown in several cases.
	 */
	CreateOrderView cov;
	/**
	 * Intent for the screen that follows confirmation. Each case of showOrderInfo builds it and
	 * passes it to the view, which holds it.
	 */
	Intent intent;
	BankCardInfo cardinfo;
    OrderInfo orderinfo;
	ArrayList<GoodsInfo> splist;
	Param qtpatOrderNettype;
	Param pridaliaMerchantId;
	Param pridaliaProductId;
	Param pridaliaOrderAmt;
	Param pridaliaPayTool;
	Param pridaliaOrderDesc;
	Param pridaliaOrderRemark;
	/**
	 * Value of the "PayForSenior" extra. getStringExtra returns null when the extra is absent, so
	 * the "" default is replaced in that case. It is forwarded only in cases 6 and 52.
	 */
	String payFortype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_creatorder);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.confirm_order));
		cov = (CreateOrderView) findViewById(R.id.createorder);
		// Stays hidden until doAfterRequestSuccess has filled it. If the request never succeeds,
		// the screen shows no order details.
		cov.setVisibility(View.GONE);
		// The launching intent must carry extras and an "orderinfo" entry, because every later
		// method dereferences orderinfo. cardinfo is read only by the logging in case 3.
		orderinfo = (OrderInfo) getIntent().getExtras().get("orderinfo");
		cardinfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
		payFortype = getIntent().getStringExtra("PayForSenior");
		// Must come before initQtPatParams, which reads cov.payType to choose the payTool
		// parameter.
		cov.payType=orderinfo.getPaytype();
		initQtPatParams();
		doOrderRequest();
	}

	// 显示订单信息
	public void showOrderInfo() {
		// Used only by case 6. An empty real name falls back to the mobile number.
		String realName = PridaliaAppData.getInstance(this).getRealName();
		if(realName.equals("")){
			realName = PridaliaAppData.getInstance(this).getMobileNo();
		}
		// 手续费显示文本，各分支按需计算
		String str;
		// Chooses labels, values and the next screen by order id. An id with no case reaches
		// default, so no labels or values are set and setIntent is not called.
		switch (orderinfo.getId()) {
		case 41:
			cov.setExplanation("订单号", "支付说明", "收款人", "支付账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderDesc(),
					PridaliaAppData.getInstance(this).getMobileNo());
			this.intent = new Intent(this, RedEnvelope_Scene_Pay.class);
			intent.putExtra("orderinfo",orderinfo);
			intent.putExtra("sourceType", "00");
			intent.putExtra("greets",(String) getIntent().getExtras().get("greets"));
			cov.setIntent(intent);
			break;
		case 42:
			cov.setExplanation("订单号", "支付说明", "红包数量", "支付账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					(String) getIntent().getExtras().get("packageCount"),
					PridaliaAppData.getInstance(this).getMobileNo());
			this.intent = new Intent(this, RedEnvelope_Scene_Pay.class);
			intent.putExtra("orderinfo",orderinfo);
			intent.putExtra("sourceType", "01");
			intent.putExtra("greets",(String) getIntent().getExtras().get("greets"));
			cov.setIntent(intent);
			break;
		case 38:
			// Changes only the view's behaviour from here on. The payTool parameter was already
			// fixed in initQtPatParams from the payType set in onCreate.
			cov.payType = 0;
			cov.paytype_layout.setVisibility(View.VISIBLE);
			cov.setExplanation("订单号", "支付说明", "彩种", "支付账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), "彩票",
					(String) getIntent().getExtras().get("lotteryName"),
					PridaliaAppData.getInstance(this).getMobileNo());
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 8:
			cov.setExplanation("订单号", "付款说明", "收款人", "收款账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(),
					StringUnit.lengthLimit(8, orderinfo.getOrderRemark()),
					orderinfo.getAccount2(),
					orderinfo.getOrderDesc());
			// Case 8 goes to the password screen with PassType "pay" rather than to Swiper.
			// initQtPatParams also always sends payTool "02" for this id.
			this.intent = new Intent(this, WithdrawEnterPassword.class);
			this.intent.putExtra("orderinfo", orderinfo);
			this.intent.putExtra("PassType", "pay");
			cov.setIntent(this.intent);
			break;
		case 3:
			LOG.showLog("kainfo.getName() "+cardinfo.getName());
			LOG.showLog("orderinfo.getOrderDesc() "+orderinfo.getOrderDesc());
			// Six labels paired with six trailing values. The last label and value are both empty.
			cov.setExplanation("订单号", "支付说明", "手续费", "还款信用卡卡号", "支付账户", "");
			// Fee text. The two amounts are compared as strings, and when they differ both are
			// parsed as integers and subtracted. Example: realAmt "1050" and orderAmt "1000" give
			// "50", which goes to MoneyEncoder.decodeFormat; the "￥" sign is stripped and "元"
			// appended. Strings such as "1000" and "01000" are unequal, so they take this branch
			// and produce a difference of 0. A non-numeric amount throws NumberFormatException.
			if(!orderinfo.getRealAmt().equals(orderinfo.getOrderAmt())){
				str = MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "");
				str = str+"元";
			}else{
				str = "免手续费";
			}
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),str,
					StringUnit.cardJiaMi(orderinfo.getOrderDesc()), // 还款信用卡号
					StringUnit.phoneJiaMi(PridaliaAppData.getInstance(this).getMobileNo()), "");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 1:
			cov.setExplanation("订单号", "支付说明", "充值手机号", "手续费", "支付方式","");
			if(orderinfo.getRealAmt().equals(orderinfo.getOrderAmt())){
				str = "免手续费";
			}else{
				str = MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "");
				str = str+"元";
			}
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderDesc(), str,
					cov.payType==0?"账户支付":"刷卡支付","");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 18:
			cov.setExplanation("订单号", "支付说明", "充值QQ帐号", "手续费", "支付方式","");
			if(orderinfo.getRealAmt().equals(orderinfo.getOrderAmt())){
				str = "免手续费";
			}else{
				str = MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "");
				str = str+"元";
			}
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(), str,
					cov.payType==0?"账户支付":"刷卡支付","");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 35:
			// Re-reads the pay type from the order before it drives the payment-method text below.
			cov.payType = orderinfo.getPaytype();
			cov.setExplanation("订单号", "支付说明", "充值手机号", "手续费", "支付方式","");
			if(orderinfo.getRealAmt().equals(orderinfo.getOrderAmt())){
				str = "免手续费";
			}else{
				str = MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "");
				str = str+"元";
			}
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(), str,
					cov.payType==0?"账户支付":"刷卡支付","");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 21:
		case 23:
		case 22:
		case 24:
			// Ids 21 to 24 share one layout. The remark is cut by StringUnit.lengthLimit(8, ...)
			// and shown as the payee account.
			cov.setExplanation("订单号", "付款说明", "收款账户","付款账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), StringUnit.lengthLimit(8,orderinfo.getOrderRemark()),orderinfo.getOrderDesc(),PridaliaAppData.getInstance(this).getMobileNo());
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 20:
			cov.setExplanation("订单号", "商品说明", "收款账户", "支付账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), StringUnit.lengthLimit(8,orderinfo.getOrderRemark()), 
					orderinfo.getOrderDesc(), PridaliaAppData.getInstance(this)
							.getMobileNo());
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 6:
			cov.setExplanation("订单号", "付款说明", "商户名称", "收款账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), StringUnit.lengthLimit(8,orderinfo.getOrderRemark()), realName,
					PridaliaAppData.getInstance(this).getMobileNo());
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			// Only this case and case 52 forward the PayForSenior value to Swiper.
			this.intent.putExtra("PayForSenior",payFortype);
			cov.setIntent(this.intent);
			break;
			
		case 50:
		case 51:
			// Ids 50 and 51 share the same fee and payment-method handling as case 35.
			cov.payType = orderinfo.getPaytype();
			cov.setExplanation("订单号", "支付说明", "充值帐号", "手续费", "支付方式","");
			if(orderinfo.getRealAmt().equals(orderinfo.getOrderAmt())){
				str = "免手续费";
			}else{
				str = MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "");
				str = str+"元";
				
			}
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(),str,
					cov.payType==0?"账户支付":"刷卡支付","");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 26:
		case 27:
		case 28:
			// 充值账号
			cov.setExplanation("订单号", "支付说明", "充值手机号", "支付账户");
			// Ids 25 to 33 show the remark as the recharge account, with no fee line. Only the
			// label text differs between the mobile and account variants.
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(), PridaliaAppData.getInstance(this)
							.getMobileNo());
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 29:
		case 30:
		case 32:
		case 31:
		case 33:
			// 充值账号
			cov.setExplanation("订单号", "支付说明", "充值帐号", "支付账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(), PridaliaAppData.getInstance(this)
							.getMobileNo());
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 25:
			// 充值账号
			cov.setExplanation("订单号", "支付说明", "充值手机号", "支付账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(), PridaliaAppData.getInstance(this)
							.getMobileNo());
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 43:
			cov.setExplanation("订单号", "支付说明", "收款人", "支付账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					(String) getIntent().getExtras().get("realName"),
					PridaliaAppData.getInstance(this).getMobileNo());
			this.intent = new Intent(this, Swiper.class);
			intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(intent);
			break;
		case 36:
			cov.setExplanation("订单号", "支付说明", "充值手机号", "手续费", "支付方式","");
			if(orderinfo.getRealAmt().equals(orderinfo.getOrderAmt())){
				str = "免手续费";
			}else{
				str = MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "");
				str = str+"元";
			}
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(), str,
					cov.payType==0?"账户支付":"刷卡支付","");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 52:
			cov.payType = orderinfo.getPaytype();
			// A shorter layout with only the payment method and an empty last label.
			cov.setExplanation("订单号", "支付说明", "支付方式", "");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					cov.payType==0?"账户支付":"刷卡支付");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			this.intent.putExtra("PayForSenior",payFortype);
			cov.setIntent(this.intent);
			break;
		case 34: //充值卡
			cov.setExplanation("订单号", "支付说明", "充值卡号", "手续费", "支付账户","");
			if(orderinfo.getRealAmt().equals(orderinfo.getOrderAmt())){
				str = "免手续费";
			}else{
				str = MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "");
				str = str+"元";
				
			}
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderRemark(),str,
					cov.payType==0?"账户支付":"刷卡支付","");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 45:
			cov.setExplanation("订单号", "支付说明", "应缴金额", "手续费", "支付账户","");
			// Shows the merchant name, the amount due and the fee. Unlike the other fee cases
			// there is no equality check: equal amounts pass "0" to decodeFormat instead of
			// showing "免手续费".
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getMerchantname(),
					MoneyEncoder.decodeFormat(orderinfo.getOrderAmt()).replace("￥","")+"元",
					MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "")+"元",
					PridaliaAppData.getInstance(this).getMobileNo(),"");
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 56: //转入
		case 57: //普通转出
		case 58: //快速转出
			cov.setExplanation("订单号", "交易说明", "交易类型", "交易账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), "瑞宝" ,
					orderinfo.getId() == 58 ? "瑞宝转出(快速转出)" : getIntent().getStringExtra("actionType"),
					PridaliaAppData.getInstance(this).getMobileNo());
			// These three ids go to the treasure password screen instead of Swiper.
			this.intent = new Intent(this, Treasure_Scene_EnterPassword.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 10:
			// The resource string plus "-" is put in front of the order type for the transfer
			// description.
			String str2 =getResources().getString(R.string.transfer_remittance);
			str2 = str2+"-";
			cov.setExplanation("订单号", "支付说明", "收款人", "收款人银行账户","手续费","");
			if(!orderinfo.getRealAmt().equals(orderinfo.getOrderAmt())){
				str = MoneyEncoder.decodeFormat(String.valueOf(Integer.parseInt(orderinfo.getRealAmt()) - Integer.parseInt(orderinfo.getOrderAmt()))).replace("￥", "");
				str = str+"元";
			}else{
				str = "免手续费";
			}
			// Uses setTransferValue rather than setValue, with five values: amount, id,
			// description, payee, card and fee.
			cov.setTransferValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), str2+orderinfo.getOrdertype(),StringUnit.realNameJiaMi(orderinfo.getOrderRemark().split(",")[0]),//收款人名字加密
					StringUnit.cardJiaMi(orderinfo.getOrderDesc()),//银行卡号加密
					str);
			this.intent = new Intent(this, Swiper.class);
			this.intent.putExtra("orderinfo", orderinfo);
			cov.setIntent(this.intent);
			break;
		case 15:
		case 14:
			// 提款
			cov.setExplanation("订单号", "支付说明", "提款到银行卡", "收款账户");
			cov.setValue(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()),
					orderinfo.getOrderId(), orderinfo.getOrdertype(),
					orderinfo.getOrderDesc(), PridaliaAppData.getInstance(this)
							.getMobileNo(),"确认提款");
			// Ids 14 and 15 go to the password screen without the orderinfo or PassType extras
			// that case 8 adds.
			this.intent = new Intent(this, WithdrawEnterPassword.class);
			cov.setIntent(this.intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// pridaliaApplication is an inherited field. It names the request "RequestOrder.Req" and
		// is added to the attribute list in doOrderRequest.
		pridaliaApplication = new Param("application", "RequestOrder.Req");
		pridaliaMerchantId = new Param("merchantId", orderinfo.getMerchantId());
		pridaliaProductId = new Param("productId", orderinfo.getProductId());
		// The order amount is sent in MoneyEncoder.encodeToPost form, while the other fields are
		// sent as stored on the order.
		pridaliaOrderAmt = new Param("orderAmt", MoneyEncoder.encodeToPost(orderinfo
				.getOrderAmt()));
		// "01" is sent only when the id is not 8 and payType is nonzero. For example, id 1 with
		// payType 1 gives "01", while id 8 with payType 1 and any id with payType 0 give "02".
		if(orderinfo.getId() != 8 && cov.payType!=0){ 
			pridaliaPayTool= new Param("payTool", "01");//刷卡
		}else{
			pridaliaPayTool= new Param("payTool", "02");  //账户支付
		}
		pridaliaOrderDesc = new Param("orderDesc", orderinfo
				.getOrderDesc());
		pridaliaOrderRemark = new Param("orderRemark", orderinfo.getOrderRemark());
	}

	// 生成订单
	public void doOrderRequest() {
		// Ids 56 to 58 set the inherited isFromRB flag and use the mobile number as RBUserName
		// before the request is sent.
		switch (orderinfo.getId()) {
		case 56:
		case 57:
		case 58: //快速转出
			isFromRB = true;
			RBUserName = PridaliaAppData.getInstance(this).getMobileNo();
			break;
		default:
			break;
		}
		// Adds the Params built in initQtPatParams, so they must not be null here.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaMerchantId);
		pridaliaParameterList.add(pridaliaProductId);
		pridaliaParameterList.add(pridaliaOrderAmt);
		pridaliaParameterList.add(pridaliaPayTool);
		pridaliaParameterList.add(pridaliaOrderDesc);
		pridaliaParameterList.add(pridaliaOrderRemark);
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				// On trade success, empty message 83 is posted to the inherited handler. The other
				// three callbacks do nothing, so a failed or anomalous request leaves the view
				// hidden.
				CreateOrder.this.handler.sendEmptyMessage(83);
			}
			
			@Override
			public void onOtherState() {
				
			}
			
			@Override
			public void onLoginAnomaly() {
				
			}
			
			@Override
			public void onTradeFailed() {
				
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// The server's values overwrite the local order before showOrderInfo reads them. The fee
		// text and the orderinfo extra given to the next screen both depend on these updated
		// amounts and ids.
		orderinfo.setRealAmt(pridaliaResult.getRealAmt());
		orderinfo.setTransLogNo(pridaliaResult.getTransLogNo());
		orderinfo.setOrderId(pridaliaResult.getOrderId());
		orderinfo.setOrderAmt(pridaliaResult.getOrderAmt());
		showOrderInfo();
		// The view is shown only after showOrderInfo has set its labels and intent.
		cov.setVisibility(View.VISIBLE);
	}


}
