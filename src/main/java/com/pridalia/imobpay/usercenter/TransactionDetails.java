/*
 * Shows one trade record as a list of label and value rows and offers two follow-up actions.
 * onCreate reads a TradeDetailInfo from the launching Intent whose fields hold "label|value"
 * strings; getLeftValue and getRightValue split them, and the merchant id picks which rows go into
 * details before DetaileAdapter shows them. The sign button either opens CashFlow with the
 * withdrawal status or builds a plain-value copy through praseinfo for SignRequisitions. The
 * card-password button sends a GetCardPassword.Req request using BaseActivity request fields
 * prepared in initQtPatParams, and doAfterRequestSuccess parses the reply into mtcardno and
 * mycardpass and shows them in a MypwdDialog.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.DetaileAdapter;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.TradeDetailInfo;
import com.pridalia.imobpay.convenience.SignRequisitions;
import com.pridalia.imobpay.dialog.MypwdDialog;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易明细
 */
public class TransactionDetails extends BaseActivity 
{
	ListView lv_detaile;
	Button btn_sign;// 签购单
	Button btn_cardpwd;// 卡密
	/**
	 * Request parameter created without a value in initQtPatParams; doOrderRequest sets the order
	 * id on it before each request.
	 */
	Param pridaliaOrderId;
	TextView tv11, tv21, tv31, tv41, tv51, tv61;
	TextView tv12, tv22, tv32, tv42, tv52, tv62;
	DetaileAdapter adapter;
	TradeDetailInfo detailInfo;
	/**
	 * Read from the "ActivityFlag" extra; the value "draw" makes the sign button open CashFlow
	 * instead of the sign slip, and it is also handed to the adapter.
	 */
	String flag;// 提款流水的标识
	/**
	 * Filled only when the sign button is clicked for a "draw" record.
	 */
	String cashstatus = "";
	/**
	 * mtcardno and mycardpass are filled by analyzeJson; if the reply is empty or fails to parse
	 * they keep their earlier values, initially empty strings, and the dialog shows those.
	 */
	String mtcardno = "";
	String mycardpass = "";
	
	/**
	 * Rows in display order, built once in onCreate and handed to the adapter.
	 */
	ArrayList<Param> details = new ArrayList<Param>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_transaction_details);
		// initView must run after setContentView so the views exist, and initQtPatParams must run
		// before any card-password click because it creates pridaliaOrderId.
		initView();
		initQtPatParams();
		flag = getIntent().getExtras().getString("ActivityFlag");
		
		// The sign button is hidden unless the "showsign" extra equals "show".
		if(!"show".equals(getIntent().getExtras().get("showsign")))
		{
			btn_sign.setVisibility(View.GONE);
		}
		
		// This check runs after the showsign check, so a "draw" record always shows the button,
		// relabelled, whatever showsign holds.
		if("draw".equals(flag))
		{
			btn_sign.setVisibility(View.VISIBLE);
			btn_sign.setText("查看资金动态");
		}

		detailInfo = (TradeDetailInfo) getIntent().getExtras().get("detailInfo");

		// Every branch compares the right-hand part of the merchant id; if no branch matches,
		// details stays empty and the list shows no rows.
		if ("0009000001".equals(getRightValue(detailInfo.getMerchantId()))
				|| "0001000007".equals(getRightValue(detailInfo
						.getMerchantId())))
		{
			// This branch has no order id or fee row, and the account is masked as a card number.
			details.add(new Param(getLeftValue(detailInfo.getTransName()),
					getRightValue(detailInfo.getTransName())));
			details.add(new Param(getLeftValue(detailInfo.getAccount()),
					StringUnit
							.cardJiaMi(getRightValue(detailInfo.getAccount()))));
			// The right parts of local date and local time are joined date first with no
			// separator, so fomatDate must receive a string DateUtil.StrToDate can parse.
			details.add(new Param(getLeftValue(detailInfo.getLocalTime()),
					fomatDate(getRightValue(detailInfo.getLocalDate())
							+ getRightValue(detailInfo.getLocalTime()))));
			details.add(new Param(getLeftValue(detailInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(detailInfo
							.getAmount()))));
			// The pay-account row shows the logged-in user's mobile number masked, not a value
			// from the record.
			details.add(new Param("支付账户", StringUnit
					.phoneJiaMi(PridaliaAppData.getInstance(this).getMobileNo())));
			// A pay type of "02" reads 账户支付 and any other value, including an empty one, reads
			// 刷卡支付; here the label is fixed text, while other branches use the field's left part.
			details.add(new Param("支付方式", ("02"
					.equals(getRightValue(detailInfo.getPayType()))) ? "账户支付"
					: "刷卡支付"));
		} else if ("0002000001".equals(getRightValue(detailInfo.getMerchantId()))
				|| "0002000029".equals(getRightValue(detailInfo.getMerchantId())))
		{
			// Rows: order id, name, account2 masked as a card number, time, amount, fee, pay
			// account, pay type and account.
			details.add(new Param(getLeftValue(detailInfo.getOrderId()),
					getRightValue(detailInfo.getOrderId())));
			details.add(new Param(getLeftValue(detailInfo.getTransName()),
					getRightValue(detailInfo.getTransName())));
			details.add(new Param(getLeftValue(detailInfo.getAccount2()),
					StringUnit.cardJiaMi(getRightValue(detailInfo
							.getAccount2()))));
			details.add(new Param(getLeftValue(detailInfo.getLocalTime()),
					fomatDate(getRightValue(detailInfo.getLocalDate())
							+ getRightValue(detailInfo.getLocalTime()))));
			details.add(new Param(getLeftValue(detailInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(detailInfo
							.getAmount()))));
			details.add(new Param(getLeftValue(detailInfo.getFee()),
					MoneyEncoder
							.decodeFormat(getRightValue(detailInfo.getFee()))));
			details.add(new Param("支付账户", StringUnit
					.phoneJiaMi(PridaliaAppData.getInstance(this).getMobileNo())));
			details.add(new Param(getLeftValue(detailInfo.getPayType()),
					("02".equals(getRightValue(detailInfo.getPayType()))) ? "账户支付"
							: "刷卡支付"));
			details.add(new Param(getLeftValue(detailInfo.getAccount()),
					StringUnit
							.cardJiaMi(getRightValue(detailInfo.getAccount()))));

		} else if ("0002000003".equals(getRightValue(detailInfo.getMerchantId()))
				|| "0002000032".equals(getRightValue(detailInfo.getMerchantId())))
		{
			// Builds the same rows in the same order as the branch above.
			details.add(new Param(getLeftValue(detailInfo.getOrderId()),
					getRightValue(detailInfo.getOrderId())));
			details.add(new Param(getLeftValue(detailInfo.getTransName()),
					getRightValue(detailInfo.getTransName())));
			details.add(new Param(getLeftValue(detailInfo.getAccount2()),
					StringUnit
							.cardJiaMi(getRightValue(detailInfo.getAccount2()))));
			details.add(new Param(getLeftValue(detailInfo.getLocalTime()),
					fomatDate(getRightValue(detailInfo.getLocalDate())
							+ getRightValue(detailInfo.getLocalTime()))));
			details.add(new Param(getLeftValue(detailInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(detailInfo
							.getAmount()))));
			details.add(new Param(getLeftValue(detailInfo.getFee()),
					MoneyEncoder
							.decodeFormat(getRightValue(detailInfo.getFee()))));
			details.add(new Param("支付账户", StringUnit
					.phoneJiaMi(PridaliaAppData.getInstance(this).getMobileNo())));
			details.add(new Param(getLeftValue(detailInfo.getPayType()),
					("02".equals(getRightValue(detailInfo.getPayType()))) ? "账户支付"
							: "刷卡支付"));
			details.add(new Param(getLeftValue(detailInfo.getAccount()),
					StringUnit
							.cardJiaMi(getRightValue(detailInfo.getAccount()))));
		} else if ("0001000001"
				.equals(getRightValue(detailInfo.getMerchantId())))
		{
			// Here account2 is masked with phoneJiaMi instead of cardJiaMi, and no fee row is
			// added.
			details.add(new Param(getLeftValue(detailInfo.getOrderId()),
					getRightValue(detailInfo.getOrderId())));
			details.add(new Param(getLeftValue(detailInfo.getTransName()),
					getRightValue(detailInfo.getTransName())));
			details.add(new Param(getLeftValue(detailInfo.getAccount2()),
					StringUnit
							.phoneJiaMi(getRightValue(detailInfo.getAccount2()))));
			details.add(new Param(getLeftValue(detailInfo.getLocalTime()),
					fomatDate(getRightValue(detailInfo.getLocalDate())
							+ getRightValue(detailInfo.getLocalTime()))));
			details.add(new Param(getLeftValue(detailInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(detailInfo
							.getAmount()))));
			details.add(new Param("支付账户", StringUnit
					.phoneJiaMi(PridaliaAppData.getInstance(this).getMobileNo())));
			details.add(new Param(getLeftValue(detailInfo.getPayType()),
					("02".equals(getRightValue(detailInfo.getPayType()))) ? "账户支付"
							: "刷卡支付"));
			details.add(new Param(getLeftValue(detailInfo.getAccount()),
					StringUnit
							.cardJiaMi(getRightValue(detailInfo.getAccount()))));
		} else if ("0001000006".equals(getRightValue(detailInfo
				.getMerchantId()))
				|| "0001000003".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0001000004".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0001000005".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0003000001".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000027".equals(getRightValue(detailInfo
						.getMerchantId())))
		{
			// Unlike the branches above, this one shows a fee and the record's own mobileno,
			// masked, instead of the logged-in user's number.
			details.add(new Param(getLeftValue(detailInfo.getOrderId()),
					getRightValue(detailInfo.getOrderId())));
			details.add(new Param(getLeftValue(detailInfo.getTransName()),
					getRightValue(detailInfo.getTransName())));
			details.add(new Param(getLeftValue(detailInfo.getAccount2()),
					StringUnit
							.phoneJiaMi(getRightValue(detailInfo.getAccount2()))));
			details.add(new Param(getLeftValue(detailInfo.getLocalTime()),
					fomatDate(getRightValue(detailInfo.getLocalDate())
							+ getRightValue(detailInfo.getLocalTime()))));
			details.add(new Param(getLeftValue(detailInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(detailInfo
							.getAmount()))));
			details.add(new Param(getLeftValue(detailInfo.getFee()),
					MoneyEncoder
							.decodeFormat(getRightValue(detailInfo.getFee()))));
			details.add(new Param(getLeftValue(detailInfo.getMobileno()),
					StringUnit
							.phoneJiaMi(getRightValue(detailInfo.getMobileno()))));
			details.add(new Param(getLeftValue(detailInfo.getPayType()),
					("02".equals(getRightValue(detailInfo.getPayType()))) ? "账户支付"
							: "刷卡支付"));
			details.add(new Param(getLeftValue(detailInfo.getAccount()),
					StringUnit
							.cardJiaMi(getRightValue(detailInfo.getAccount()))));
		} else if ("0002000002"
				.equals(getRightValue(detailInfo.getMerchantId())))
		{
			// Shortest branch after the first: no fee row and no account row.
			details.add(new Param(getLeftValue(detailInfo.getOrderId()),
					getRightValue(detailInfo.getOrderId())));
			details.add(new Param(getLeftValue(detailInfo.getTransName()),
					getRightValue(detailInfo.getTransName())));
			details.add(new Param(getLeftValue(detailInfo.getAccount2()),
					StringUnit
							.phoneJiaMi(getRightValue(detailInfo.getAccount2()))));
			details.add(new Param(getLeftValue(detailInfo.getLocalTime()),
					fomatDate(getRightValue(detailInfo.getLocalDate())
							+ getRightValue(detailInfo.getLocalTime()))));
			details.add(new Param(getLeftValue(detailInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(detailInfo
							.getAmount()))));
			details.add(new Param(getLeftValue(detailInfo.getMobileno()),
					StringUnit
							.phoneJiaMi(getRightValue(detailInfo.getMobileno()))));
			details.add(new Param(getLeftValue(detailInfo.getPayType()),
					("02".equals(getRightValue(detailInfo.getPayType()))) ? "账户支付"
							: "刷卡支付"));
		} else if ("0002000005".equals(getRightValue(detailInfo
				.getMerchantId()))
				|| "0002000006".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000007".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000009".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000008".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000010".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000011".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000012".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000013".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000014".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000015".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000020".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000019".equals(getRightValue(detailInfo
						.getMerchantId()))
				|| "0002000031".equals(getRightValue(detailInfo
						.getMerchantId())))
		{
			// Largest group; builds the same rows as the 0001000001 branch, with account2
			// phone-masked and no fee.
			details.add(new Param(getLeftValue(detailInfo.getOrderId()),
					getRightValue(detailInfo.getOrderId())));
			details.add(new Param(getLeftValue(detailInfo.getTransName()),
					getRightValue(detailInfo.getTransName())));
			details.add(new Param(getLeftValue(detailInfo.getAccount2()),
					StringUnit
							.phoneJiaMi(getRightValue(detailInfo.getAccount2()))));
			details.add(new Param(getLeftValue(detailInfo.getLocalTime()),
					fomatDate(getRightValue(detailInfo.getLocalDate())
							+ getRightValue(detailInfo.getLocalTime()))));
			details.add(new Param(getLeftValue(detailInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(detailInfo
							.getAmount()))));
			details.add(new Param("支付账户", StringUnit
					.phoneJiaMi(PridaliaAppData.getInstance(this).getMobileNo())));
			details.add(new Param(getLeftValue(detailInfo.getPayType()),
					("02".equals(getRightValue(detailInfo.getPayType()))) ? "账户支付"
							: "刷卡支付"));
			// Logs the raw pay type before the account row.
			LogUtil.printInfo("type==" + getRightValue(detailInfo.getPayType()));
			details.add(new Param(getLeftValue(detailInfo.getAccount()),
					StringUnit
							.cardJiaMi(getRightValue(detailInfo.getAccount()))));
		} else if ("0002000021".equals(getRightValue(detailInfo
				.getMerchantId())))
		{
			// Like the large group above but with a fee row after the amount.
			details.add(new Param(getLeftValue(detailInfo.getOrderId()),
					getRightValue(detailInfo.getOrderId())));
			details.add(new Param(getLeftValue(detailInfo.getTransName()),
					getRightValue(detailInfo.getTransName())));
			details.add(new Param(getLeftValue(detailInfo.getAccount2()),
					StringUnit
							.phoneJiaMi(getRightValue(detailInfo.getAccount2()))));
			details.add(new Param(getLeftValue(detailInfo.getLocalTime()),
					fomatDate(getRightValue(detailInfo.getLocalDate())
							+ getRightValue(detailInfo.getLocalTime()))));
			details.add(new Param(getLeftValue(detailInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(detailInfo
							.getAmount()))));
			details.add(new Param(getLeftValue(detailInfo.getFee()),
					MoneyEncoder
							.decodeFormat(getRightValue(detailInfo.getFee()))));
			details.add(new Param("支付账户", StringUnit
					.phoneJiaMi(PridaliaAppData.getInstance(this).getMobileNo())));
			details.add(new Param(getLeftValue(detailInfo.getPayType()),
					("02".equals(getRightValue(detailInfo.getPayType()))) ? "账户支付"
							: "刷卡支付"));
			details.add(new Param(getLeftValue(detailInfo.getAccount()),
					StringUnit
							.cardJiaMi(getRightValue(detailInfo.getAccount()))));
		}

		// The adapter receives the same details list and flag.
		adapter = new DetaileAdapter(this, details, flag);
		lv_detaile.setAdapter(adapter);
		// 提款流水查看资金动态，其他交易查看签购单
		btn_sign.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				// flag is read at click time and is the value set in onCreate.
				if ("draw".equals(flag)) 
				{
					// Yields an empty string when the status field has no "|".
					cashstatus = getRightValue(detailInfo.getDeawstatus());
					Intent intent = new Intent(TransactionDetails.this,
							CashFlow.class);
					intent.putExtra("CashStatus", cashstatus);
					startActivity(intent);
				} 
				else 
				{
					// praseinfo must run first because it assigns tradeinfo; if it hits an
					// exception, tradeinfo goes out only partly filled.
					praseinfo(detailInfo);
					Intent intent = new Intent(TransactionDetails.this,
							SignRequisitions.class);
					intent.putExtra("detailInfo", tradeinfo);
					// fromtype 2 is passed to SignRequisitions along with the record.
					intent.putExtra("fromtype", 2);
					startActivity(intent);
				}
			}
		});
		// These merchant ids all belong to the large branch above; for any other id the button
		// keeps the visibility set in the layout.
		if ("0002000006".equals(getRightValue(detailInfo.getMerchantId()))
				|| "0002000007".equals(getRightValue(detailInfo
						.getMerchantId()))
						|| "0002000009".equals(getRightValue(detailInfo
								.getMerchantId()))
								|| "0002000008".equals(getRightValue(detailInfo
										.getMerchantId()))
										|| "0002000015".equals(getRightValue(detailInfo
												.getMerchantId()))
												|| "0002000020".equals(getRightValue(detailInfo
														.getMerchantId()))
														|| "0002000031".equals(getRightValue(detailInfo
																.getMerchantId())))
		{
			btn_cardpwd.setVisibility(View.VISIBLE);
		}
		btn_cardpwd.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
			 	// Passes the right part of the order id, or an empty string when the field has no
			 	// "|".
			 	doOrderRequest(getRightValue(detailInfo.getOrderId()));//订单号
			}
		});
	}
	/**
	 * 日期转化
	 * 
	 * @param str
	 * @return String
	 */
	public static String fomatDate(String str) 
	{
		// Parses the joined date-time with DateUtil.StrToDate and renders it again with
		// DateUtil.DateToString; static because it uses no activity state.
		String str1 = DateUtil.DateToString(DateUtil.StrToDate(str));
		return str1;
	}

	public void initView() 
	{
		// Sets the title bar, then looks up the list and both buttons that onCreate uses next.
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.transaction_details));
		lv_detaile = (ListView) findViewById(R.id.lv_detaile);
		btn_sign = (Button) findViewById(R.id.btn_sign);
		btn_cardpwd = (Button) findViewById(R.id.btn_cardpwd);
	}

	/**
	 * 获取数据对象特殊处理，取"|"左侧的值
	 */
	public String getLeftValue(String str) 
	{
		// A null input returns "". Otherwise the first piece is returned: "订单号|123" gives "订单号",
		// and a string with no "|" comes back whole.
		String leftvalue = "";
		if (str != null) 
		{
			// The pipe is escaped because split takes a regular expression.
			String[] values = str.split("\\|");
			leftvalue = values[0];
		}

		return leftvalue;
	}

	/**
	 * 获取数据对象特殊处理，取"|"右侧的值
	 */
	public String getRightValue(String str) 
	{
		// Only an input with exactly two pieces gives a value: "a|b" gives "b", "|b" gives "b",
		// and "a|b|c" gives "". Because split drops trailing empty pieces, "a|" yields one piece
		// and so "".
		String rightvalue = "";
		if (str != null) 
		{
			String[] values = str.split("\\|");
			if (values.length == 2)
			{
				rightvalue = values[1];
			}
		}
		return rightvalue;
	}
	/**
	 * Plain-value copy of detailInfo, assigned by praseinfo and sent to SignRequisitions.
	 */
	TradeDetailInfo tradeinfo;

	/**
	 * 拆分交易信息，生成签购单数据
	 * 
	 * @param _tradeinfo
	 */
	private void praseinfo(TradeDetailInfo _tradeinfo)
	{
		// A new object on each call; for each field that splits into more than one piece the
		// second piece is copied, so "a|b|c" yields "b" here, while getRightValue yields "".
		tradeinfo = new TradeDetailInfo();
		// A null getter throws a NullPointerException caught below, leaving that field and all
		// later ones unset.
		try 
		{
			if (_tradeinfo.getAccount().split("\\|").length > 1) 
			{
				tradeinfo.setAccount(_tradeinfo.getAccount().split("\\|")[1]);
			}
			if (_tradeinfo.getAmount().split("\\|").length > 1) 
			{
				// The amount is decoded, any "￥" is removed and "RMB：" is put in front.
				tradeinfo.setAmount("RMB："+MoneyEncoder.decodeFormat(_tradeinfo.getAmount().split(
						"\\|")[1]).replace("￥", ""));
			}
			if (_tradeinfo.getBizAmount().split("\\|").length > 1) 
			{
				tradeinfo.setBizAmount("RMB："+MoneyEncoder.decodeFormat(_tradeinfo
						.getBizAmount().split("\\|")[1]).replace("￥", ""));
			}
			if (_tradeinfo.getBranchId().split("\\|").length > 1) 
			{
				tradeinfo.setBranchId(_tradeinfo.getBranchId().split("\\|")[1]);
			}
			if (_tradeinfo.getBranchName().split("\\|").length > 1) 
			{
				// When the field has a right part, the branch name becomes the logged-in user's
				// real name, not the record's value.
				tradeinfo.setBranchName(PridaliaAppData.getInstance(this)
						.getRealName());
			}
			if (_tradeinfo.getFee().split("\\|").length > 1) 
			{
				// The fee is copied raw, without the decoding applied to the amounts.
				tradeinfo.setFee(_tradeinfo.getFee().split("\\|")[1]);
			}
			if (_tradeinfo.getLocalDate().split("\\|").length > 1) 
			{
				tradeinfo.setLocalDate(_tradeinfo.getLocalDate().split("\\|")[1]);
			}
			if (_tradeinfo.getLocalLogNo().split("\\|").length > 1) 
			{
				tradeinfo.setLocalLogNo(_tradeinfo.getLocalLogNo()
						.split("\\|")[1]);
			}
			if (_tradeinfo.getLocalTime().split("\\|").length > 1) 
			{
				tradeinfo.setLocalTime(_tradeinfo.getLocalTime().split("\\|")[1]);
			}
			if (_tradeinfo.getMerchantId().split("\\|").length > 1) 
			{
				tradeinfo.setMerchantId(_tradeinfo.getMerchantId()
						.split("\\|")[1]);
			}
			if (_tradeinfo.getOrderId().split("\\|").length > 1) 
			{
				tradeinfo.setOrderId(_tradeinfo.getOrderId().split("\\|")[1]);
			}
			if (_tradeinfo.getPayType().split("\\|").length > 1) 
			{
				tradeinfo.setPayType(_tradeinfo.getPayType().split("\\|")[1]);
			}
			if (_tradeinfo.getSignPic().split("\\|").length > 1) 
			{
				tradeinfo.setSignPic(_tradeinfo.getSignPic().split("\\|")[1]);
			}
			if (_tradeinfo.getStatus().split("\\|").length > 1) 
			{
				tradeinfo.setStatus(_tradeinfo.getStatus().split("\\|")[1]);
			}
			if (_tradeinfo.getTermId().split("\\|").length > 1) 
			{
				tradeinfo.setTermId(_tradeinfo.getTermId().split("\\|")[1]);
			}
			if (_tradeinfo.getTransName().split("\\|").length > 1) 
			{
				tradeinfo.setTransName(_tradeinfo.getTransName().split("\\|")[1]);
			}
			if (_tradeinfo.getMobileno().split("\\|").length > 1) 
			{
				tradeinfo.setMobileno(_tradeinfo.getMobileno().split("\\|")[1]);
			}
		} 
		catch (Exception e) 
		{
			// Errors are only printed; the caller still sends whatever tradeinfo holds.
			e.printStackTrace();
		}

	}
	

	@Override
	/** 初始化信息 */
	public void initQtPatParams() 
	{
		super.initQtPatParams();
		// pridaliaApplication is inherited from BaseActivity and names the card-password
		// interface.
		pridaliaApplication = new Param("application", "GetCardPassword.Req");
		pridaliaOrderId = new Param("orderId");
	}

	/** 卡密查询请求
	 * 
	 * @param orderid */
	public void doOrderRequest(String orderid) 
	{
		// Sets the order id, then adds the interface name to the attribute list and the order
		// parameter to the parameter list before doRequest sends them.
		pridaliaOrderId.setValue(orderid);
		pridaliaAttributeList.add(pridaliaApplication);// 添加接口参数传递
		pridaliaParameterList.add(pridaliaOrderId);
		doRequest(new onRequestSuccessListener() 
		{
			@Override
			public void onTradeSuccess() 
			{
				// On success posts message 0x53 to the inherited handler; the failure, other-state
				// and login callbacks do nothing here.
				handler.sendEmptyMessage(0x53);
			}

			@Override
			public void onTradeFailed() 
			{

			}

			@Override
			public void onOtherState() 
			{
			}

			@Override
			public void onLoginAnomaly() 
			{
			}
		});
	}

	/**
	 * 解析卡号卡密并显示
	 */
	@Override
	protected void doAfterRequestSuccess() 
	{
		// Parses the result data, then shows the dialog; the dialog appears even when parsing set
		// nothing, showing the earlier values.
		super.doAfterRequestSuccess();
		analyzeJson(pridaliaResult.getData());
		Showcard(mtcardno, mycardpass);
	}

	/**
	 * 卡密dialog
	 * 
	 * @param mytipno
	 * @param mytippwd
	 */
	private void Showcard(String mytipno, String mytippwd) 
	{
		MypwdDialog pwdDialog = new MypwdDialog(TransactionDetails.this,
				R.style.mydialog);
		// The dialog is shown before setTip fills in the number and password.
		pwdDialog.show();
		pwdDialog.setTip(mytipno, mytippwd);
	}

	/**
	 * 解析卡号和卡密
	 * 
	 * @param response
	 */
	public void analyzeJson(String response) {
		try {
			// A null or empty response skips parsing and leaves both fields unchanged.
			if (response != null && response.length() > 0) {
				JSONObject root = new JSONObject(response);
				// The reply must hold a "resultBean" object with cardNo and cardPassword; a
				// missing object throws a JSONException that is caught below.
				JSONObject cashInfo = root.getJSONObject("resultBean");
				mtcardno = JsonUtils.getValueFromJSONObject(cashInfo, "cardNo");
				mycardpass = JsonUtils.getValueFromJSONObject(cashInfo,
						"cardPassword");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
