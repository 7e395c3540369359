/*
 * Lists the user's saved transfer bank cards, lets a card be swiped to unbind it, and opens a
 * transfer screen for a tapped card. onResume empties bankCardInfolist and, when logged in, sends
 * GetBankCardList2.Req. On success a request sets actionType and posts message 83, and
 * doAfterRequestSuccess branches on actionType: it either fills the list or, after
 * BankCardUnBind.Req, shows a toast and reloads. The row chosen in the delete dialog is kept in
 * unbindpostion and read both by unBindCard and by the after-unbind branch. An empty result
 * replaces the list with a single add-card image.
 */
package com.pridalia.imobpay.convenience;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.BankCardsAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.view.QQListviewItemClickListener;
import com.pridalia.imobpay.view.QQListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferCardList extends BaseActivity{
	/**
	 * Request parameters are kept as fields so the list and unbind requests add the same bindType
	 * and cardNum objects; cardIdx is rebuilt for each request.
	 */
	Param pridaliaBindType;
	Param pridaliaCardIdx; 
	Param pridaliaCardNum;
	
	private QQListView bankCardList;
	/**
	 * Holds the cards parsed from the last list response; resolveBankCardList only appends, so
	 * every refresh clears it first.
	 */
	ArrayList<BankCardInfo> bankCardInfolist = new ArrayList<BankCardInfo>();
	String bankCardListjson; 
	BankCardInfo bankCardInfo;
	Dialog boundcarddialog;
	Intent intent;
	BankCardsAdapter adapter;
	private int ADDCARDINFO=1;
	ImageView iv_card;
	LinearLayout cardlayout;
	
	/**
	 * Row whose delete button was pressed; it is set before the confirm dialog and read again
	 * after the unbind succeeds, so it must still index the same card then.
	 */
	private int unbindpostion;
	OrderInfo orderinfo;
	
	/**
	 * Tells the shared success callback which request finished: SHOW_CARD_LIST fills the list, and
	 * AFTER_UNBIND shows a toast and reloads.
	 */
	private int actionType = 1;
	final int SHOW_CARD_LIST = 1;
	final int AFTER_UNBIND = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_transfer_bankcardlist);
		initView();
		initQtPatParams();
		checkIsFirstLogin();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared here because parsing appends; without it each return to this screen would
		// duplicate every card.
		bankCardInfolist.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		if(PridaliaAppData.getInstance(this).isLogin()){
			getBankCardList();
		}
	}

	public void checkIsFirstLogin(){
		// Shows the add-card guide over the list when PreferenceUtil reports a first visit under
		// the key TransferCardList.
		if(PreferenceUtil.checkIsFirstLogin(this, "TransferCardList")){
			startActivity(new Intent(this, BankCardsAddGuide.class));
		}
	}
	
	public void initMode(){
		// With no cards the list is hidden and the card image becomes the way to add a recipient;
		// this screen finishes right after launching the add form.
		if(bankCardInfolist.size()==0){
			bankCardList.setVisibility(View.GONE);
			cardlayout.setVisibility(View.VISIBLE);
			iv_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(TransferCardList.this, TransferUserInfoAdd.class),8888);
					finish();
				}
			});
		}else{
			bankCardList.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
		}
	}
		
	public void initView(){
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.transfer_account_list));
		
		iv_right = (ImageView)findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_add);
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(TransferCardList.this, TransferUserInfoAdd.class),8888);
				finish();
			}
		});
		

		bankCardList = (QQListView) findViewById(R.id.bankCardList);
		iv_card = (ImageView)findViewById(R.id.iv_card);
		cardlayout = (LinearLayout)findViewById(R.id.cardlayout);
	}
	
	@Override
	public void initQtPatParams(){
		super.initQtPatParams();
		// bindType and cardNum never change for requests from this screen, so they are built once
		// here.
		pridaliaBindType = new Param("bindType", "02");
		pridaliaCardNum = new Param("cardNum", "100");
	}
	
	public void getBankCardList(){
		pridaliaApplication = new Param("application", "GetBankCardList2.Req");
		// The list request always sends cardIdx 00, while unBindCard replaces this field with the
		// chosen card's own index.
		pridaliaCardIdx = new Param("cardIdx", "00");
		pridaliaAttributeList.add(pridaliaApplication);
		
		pridaliaParameterList.add(pridaliaBindType);
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				actionType = SHOW_CARD_LIST;
				handler.sendEmptyMessage(83);
			}
			
			@Override
			public void onTradeFailed() {
			}
			
			@Override
			public void onOtherState() {
			}

			@Override
			public void onLoginAnomaly() {
			}
		});
	}
	
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Each list success builds a fresh adapter over bankCardInfolist and re-attaches the
		// delete and item listeners.
		if(actionType==SHOW_CARD_LIST){
			resolveBankCardList(pridaliaResult.getData());
			adapter = new BankCardsAdapter(TransferCardList.this, bankCardInfolist);
			bankCardList.setAdapter(adapter);
			bankCardList.setDelButtonClickListener(new QQListviewItemClickListener() {
				@Override
				public void clickHappend(int position) {
					unbindpostion=position;
					showDeleteDialog();
				}
			});
			bankCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A tap fills the Order.KUAI_SU_ZHUAN_ZHANG object with that card's account
					// number as the description, overwriting any earlier tap, and passes both card
					// and order to Repayment.
					bankCardInfo = bankCardInfolist.get(position);
					intent = new Intent(TransferCardList.this, Repayment.class);
					orderinfo = Order.KUAI_SU_ZHUAN_ZHANG;
					orderinfo.setOrderDesc(bankCardInfolist.get(position).getAccountNo());
					//备注字段，传入卡户名，还款日
					orderinfo.setOrderRemark(bankCardInfo.getName()+","+bankCardInfo.getRepaydate());
					intent.putExtra("bankCardInfo", bankCardInfo);
					intent.putExtra("orderinfo", orderinfo);
					startActivityForResult(intent,8888);
				}
			});
			initMode();
		}else if(actionType==AFTER_UNBIND){
			// The bank name is read before the clear below, while unbindpostion still points at
			// the removed card in the old list.
			LOG.showToast(this,"删除了 " +bankCardInfolist.get(unbindpostion).getBankName()+"的卡");
			bankCardInfolist.clear();
			adapter.notifyDataSetChanged();
			getBankCardList();
		}
	}
	
	public void resolveBankCardList(String bankCardListjson){
		// Null or empty data adds nothing. The response must carry result.resultCode 0000 for
		// resultBean to be read; any other code shows result.message as a toast. A missing key
		// throws JSONException, which is printed and leaves any cards parsed so far in the list.
		if(bankCardListjson!=null&&bankCardListjson.length()>0){
			try {
				JSONObject jsonObj = new JSONObject(bankCardListjson);
				String toastmsg = jsonObj.getJSONObject("result").getString("message");
				String resultCode = jsonObj.getJSONObject("result").getString("resultCode"); 
				if ("0000".equals(resultCode)) {
					JSONArray banks = jsonObj.getJSONArray("resultBean");
					for (int i = 0; i < banks.length(); i++) {
						// Each entry becomes a new BankCardInfo; the field bankCardInfo is
						// overwritten, so after parsing it holds the last card.
						bankCardInfo = new BankCardInfo();
						bankCardInfo.setBankCity(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankCity"));
						bankCardInfo.setRemark(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "remark"));
						bankCardInfo.setBankProvinceId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankProvinceId"));
						bankCardInfo.setAccountNo(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "accountNo"));
						bankCardInfo.setBankName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankName"));
						bankCardInfo.setBankProvince(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankProvince"));
						bankCardInfo.setBankId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankId"));
						bankCardInfo.setFlagInfo(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "flagInfo"));
						bankCardInfo.setBankCityId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankCityId"));
						bankCardInfo.setCardIdx(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cardIdx"));
						bankCardInfo.setName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "name"));
						bankCardInfo.setBranchBankId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "branchBankId"));
						bankCardInfo.setBranchBankName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "branchBankName"));
						
						bankCardInfolist.add(bankCardInfo);
					}
				} else {
					LOG.showToast(this, toastmsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void unBindCard(){
		pridaliaApplication = new Param("application", "BankCardUnBind.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		// Unbinding sends the selected card's cardIdx from the current list, together with the
		// same bindType and cardNum as the list request.
		pridaliaCardIdx = new Param("cardIdx", bankCardInfolist.get(unbindpostion).getCardIdx());
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				actionType = AFTER_UNBIND;
				handler.sendEmptyMessage(83);
			}
			@Override
			public void onTradeFailed() {

			}
			@Override
			public void onOtherState() {

			}
			@Override
			public void onLoginAnomaly() {

			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Closes this list only when a request made with code ADDCARDINFO, which is 1, returns
		// RESULT_OK.
		if(resultCode==RESULT_OK&&requestCode==ADDCARDINFO){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void showDeleteDialog(){
		boundcarddialog = new Dialog(this,R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
		TextView dialogtitle = (TextView)view.findViewById(R.id.dialogtitle);
		TextView tv_ok = (TextView)view.findViewById(R.id.dialogok);
		TextView tv_cancel = (TextView)view.findViewById(R.id.dialogcancel);
		dialogtitle.setText("确定删除该卡片，此操作不可逆！");
		// Confirming dismisses the dialog before starting the unbind request; cancel only
		// dismisses and leaves the list untouched.
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boundcarddialog.dismiss();
				unBindCard();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boundcarddialog.dismiss();
			}
		});
		boundcarddialog.setContentView(view);
		boundcarddialog.show();
	}
}
