/*
 * Keeps a basket of up to ten double color ball bets in five parallel lists and shows them through
 * Lottery_BetAdapter, with the total bet count and price shown below them. onCreate reads the
 * issue data from the launching Intent. onStart then merges in any bet or saved basket that the
 * picking screen passed back. Manual pick and row taps hand the whole basket back to the caller
 * with result code 1002, while lucky pick adds a random single bet in place. Confirm turns the
 * basket into a betData JSON request, and a successful reply with a messageId opens CreateOrder.
 */
package com.pridalia.imobpay.convenience.lottery.doublecolorball;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.lottery.LotteryUtils;
import com.pridalia.imobpay.convenience.lottery.Lottery_Data_Item;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_Rule;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lottery_Scene_DoubleColorBallBet extends BaseActivity implements View.OnClickListener,Lottery_BetAdapter.Delegate
{
	
	private Button confirm_bt,manualchoice_bt,autochoice_bt;
	private String issue;
	private String end_Time;
	private Lottery_BetAdapter betadapter;
	private ListView list;
	/**
	 * Parallel lists: index i in all five describes the same bet, so every add and remove must
	 * touch all five at the same position, or rows, totals and the request will pair the wrong
	 * fields.
	 */
	private ArrayList<String> betArray,typeArray,betcountArray,formatArray,amountArray;
	private TextView amountcount_text;
	/**
	 * betcount_int is the sum of the entries in betcountArray. amount_int is betcount_int ×
	 * multiple × 2, at 2 per bet; for example 3 bets at multiple 5 gives 30.
	 */
	private int betcount_int=0,amount_int=0;
	private String lottery_Id;
	private EditText multiple_edit;
	private CheckBox agree_cb;
	private TextView agreement_text;
	private OrderInfo orderinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.lottery_scene_doublecolorballbet);
		initView();
		initQtPatParams();
		// Requires the launching Intent to carry extras holding these three strings; the lottery
		// id and issue are later sent with the bet order.
		lottery_Id=(String) getIntent().getExtras().get("lottery_Id");
		issue=(String) getIntent().getExtras().get("issue");
		end_Time=(String) getIntent().getExtras().get("end_Time");

	}
	
	@Override
	public void initQtPatParams()
	{
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
	}
	
	private void initView()
	{
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.lottery_text11));
		confirm_bt=(Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
		amountcount_text=(TextView) findViewById(R.id.amountcount_text);
		agreement_text=(TextView) findViewById(R.id.agreement_text);
		agreement_text.setOnClickListener(this);
		manualchoice_bt=(Button) findViewById(R.id.manualchoice_bt);
		manualchoice_bt.setOnClickListener(this);
		autochoice_bt=(Button) findViewById(R.id.autochoice_bt);
		autochoice_bt.setOnClickListener(this);
		agree_cb=(CheckBox) findViewById(R.id.agree_cb);
		
		list=(ListView) findViewById(R.id.list);
		
		betArray=new ArrayList<String>();
		typeArray=new ArrayList<String>();
		betcountArray=new ArrayList<String>();
		formatArray=new ArrayList<String>();
		amountArray=new ArrayList<String>();
		
		// The adapter is given the same list objects this Activity mutates, so
		// notifyDataSetChanged after each change is enough to redraw.
		betadapter=new Lottery_BetAdapter(this,betcountArray,typeArray,formatArray);
		betadapter.delegate=this;
		list.setAdapter(betadapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3)
			{
				// Tapping a row returns the whole basket plus that row's index so the caller can
				// edit that bet.
				resetCurrentLottery(index);
			}
		});
		
		multiple_edit=(EditText) findViewById(R.id.multiple_edit);
		multiple_edit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
				
			}
			@Override
			public void afterTextChanged(Editable edit)
			{
				// An empty field counts as multiple 1. A typed 0 is replaced by "1", which fires
				// this watcher again with 1. For example, 4 bets at multiple 3 show 4注 and 24元.
				int result=1;
				if(edit.toString() != null && !edit.toString().isEmpty()){
					result=Integer.valueOf(edit.toString());
				}
				if(result ==0){
					result=1;
					multiple_edit.setText("1");
				}
				amount_int=result*2*betcount_int;
				amountcount_text.setText(betcount_int+"注"+"    "+amount_int+"元");
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart runs every time the screen becomes visible, so each extra is removed once
		// consumed; otherwise the same bet would be added again on the next onStart.
		if(getIntent().getExtras().containsKey("betInfo"))
		{
			String betInfo=(String) getIntent().getExtras().get("betInfo");
			getIntent().removeExtra("betInfo");
			
			// A single returned bet arrives as five separate strings and is appended at the end of
			// the basket.
			String betCount=(String) getIntent().getExtras().get("betCount");
			String amount=(String) getIntent().getExtras().get("amount");
			String type=(String) getIntent().getExtras().get("type");
			String formatInfo=(String) getIntent().getExtras().get("formatInfo");
			
			betArray.add(betInfo);
			typeArray.add(type);
			betcountArray.add(betCount);
			formatArray.add(formatInfo);
			amountArray.add(amount);
			
			betcount_int=betcount_int+Integer.valueOf(betCount);
			int result=getMultipleValue();
			amount_int=betcount_int*result*2;
			amountcount_text.setText(betcount_int+"注"+"    "+amount_int+"元");
			
			betadapter.notifyDataSetChanged();
		}
        // A whole saved basket arrives as one Lottery_Data_Item, carrying the lists that manual
        // pick or a row tap passed out earlier.
        if(getIntent().getExtras().containsKey("SerializableData"))
        {
        	Lottery_Data_Item item = (Lottery_Data_Item) getIntent().getExtras().get("SerializableData");
        	getIntent().removeExtra("SerializableData");

        	if(item.betArray !=null)
        	{
        		// Walks by betArray's size and assumes the item's other four lists are at least as
        		// long.
        		for(int i=0;i<item.betArray.size();i++){
        			betArray.add(item.betArray.get(i));
        			typeArray.add(item.typeArray.get(i));
        			betcountArray.add(item.betcountArray.get(i));
        			formatArray.add(item.formatArray.get(i));
        			amountArray.add(item.amountArray.get(i));
        		}        		
        	}
        	// Adds the count of every entry now in the basket to betcount_int; on a fresh instance
        	// that total starts at 0, so the result is the sum of all restored bets.
        	for(String bet:betcountArray)
        	{
        		betcount_int=betcount_int + Integer.valueOf(bet);
        	}
        	
				int result=getMultipleValue();
				amount_int=betcount_int*result*2;
				amountcount_text.setText(betcount_int+"注"+"    "+amount_int+"元");
				
				betadapter.notifyDataSetChanged();
        }

	}
	

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.confirm_bt://投注
			// Submission needs at least one bet and a checked agreement box; either check failing
			// only shows a toast.
			if(betArray==null || betArray.size()==0){
				LOG.showToast(Lottery_Scene_DoubleColorBallBet.this,"请至少选择1注号码投注");
				return;
			}
			if(!agree_cb.isChecked())
			{
				LOG.showToast(Lottery_Scene_DoubleColorBallBet.this,"只有同意委托协议才能投注");
				return;
			}else
			{
				SaveLotteryBetOrder();
			}
			break;
		case R.id.manualchoice_bt://手动选号
			// Caps the basket at ten entries before either pick method can add another.
			if(betArray.size()>=10)
			{
				LOG.showToast(Lottery_Scene_DoubleColorBallBet.this,"最多只能添加十组彩票");
				return;
			}
			Intent intent=new Intent();
			// Blank fields and index -1 mark a request for a new bet, not an edit. The full lists
			// travel along so the basket survives the round trip.
			Lottery_Data_Item item = new Lottery_Data_Item();
			item.formatInfo = "";
			item.betInfo = "";
			item.betCount = "";
			item.amount = "";
			item.type = "";
			
			item.betArray=betArray;
			item.typeArray=typeArray;
			item.betcountArray=betcountArray;    	
			item.formatArray=formatArray;    	
			item.amountArray=amountArray;    	
				
			item.index = -1;

			intent.putExtra("SerializableData", item);
			setResult(1002,intent);
			finish();
			break;
		case R.id.autochoice_bt://幸运选号
			if(betArray.size()>=10)
			{
				LOG.showToast(Lottery_Scene_DoubleColorBallBet.this,"最多只能添加十组彩票");
				return;
			}
			getRandomNumber();
			break;
		case R.id.agreement_text://委托协议
			// The agreement URL comes from preferences, with an empty string when none was stored,
			// and is shown by RedEnvelope_Scene_Rule.
			String  url=PreferenceUtil.getInstance(Lottery_Scene_DoubleColorBallBet.this).getString("lotteryagreement.info", "");
			Intent intent2=new Intent();
			intent2.putExtra("url",url);
			intent2.putExtra("titleName","投注委托协议");
			intent2.setClass(Lottery_Scene_DoubleColorBallBet.this, RedEnvelope_Scene_Rule.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one random single bet: six distinct red numbers from 1–33 and one blue number from
	 * 1–16.
	 */
	private void getRandomNumber()
	{
		ArrayList<String> resultred_array=new ArrayList<String>();
		ArrayList<String> resultblue_array=new ArrayList<String>();

		ArrayList<String> array=new ArrayList<String>();
		for(int i=1;i<34;i++){
			array.add(""+i);
		}
		for(int i=0;i<6;i++){
			// Picks an index in the shrinking pool and removes it, so reds never repeat. On the
			// first pass the range is 0–32; on the sixth, 28 numbers remain and the range is 0–27.
			int temp =(int) (Math.random()*(33-i));
			String num=array.get(temp);
			resultred_array.add(num);
			array.remove(temp);
		}
		
		// (int)(random × 16) lies in 0–15, so the blue number lies in 1–16.
		int temp =(int) (Math.random()*16)+1;
		resultblue_array.add(temp+"");
		
		// Joins the reds in draw order, unsorted, then appends "|" and the blue, for example
		// "5,17,2,30,9,11|8".
		StringBuffer sb =new StringBuffer();
		Boolean isfirst=true;
		
		for(int i=0;i<resultred_array.size();i++){
			String value=resultred_array.get(i);
			if(isfirst){
				isfirst=false;
			}else{
				sb.append(",");
			}
			sb.append(value);
		}
		sb.append("|");
		sb.append(temp+"");		
		
		// A random pick is always one bet costing 2, so the count grows by 1 and the total is
		// recomputed with the current multiple.
		betcount_int=betcount_int+1;
		int result=getMultipleValue();
		amount_int=betcount_int*result*2;
		amountcount_text.setText(betcount_int+"注"+"    "+amount_int+"元");
		
		String formatInfo=LotteryUtils.formatBetInfoStr(sb.toString());
		
		// Inserted at position 0 in all five lists, so the newest lucky pick is listed first.
		formatArray.add(0,formatInfo);
		betArray.add(0,sb.toString());
		typeArray.add(0,"单式投注");
		betcountArray.add(0,"1");
		amountArray.add(0,"2");

		betadapter.notifyDataSetChanged();		
	}
	
	
	@Override
	public void deletePressed(int index) {
		// With more than one entry, the removed bet's count is subtracted. Removing the last entry
		// zeroes both totals directly.
		if(amountArray.size()>1)
		{
			betcount_int=betcount_int-Integer.valueOf(betcountArray.get(index));
			int result =getMultipleValue();
			amount_int=betcount_int*result*2;
			amountcount_text.setText(betcount_int+"注"+"    "+amount_int+"元");
		}else
		{
			betcount_int=0;
			amount_int=0;
			amountcount_text.setText(betcount_int+"注"+"    "+amount_int+"元");
		}
		betArray.remove(index);
		typeArray.remove(index);
		betcountArray.remove(index);
		formatArray.remove(index);
		amountArray.remove(index);
		betadapter.notifyDataSetChanged();
	}
	/**
	 * Empty text means multiple 1; the watcher above keeps the field from resting at 0.
	 */
	private int getMultipleValue()
	{
		String text=multiple_edit.getText().toString();
		return text.isEmpty()?1:Integer.valueOf(text);
	}
	/**
	 * Packs the tapped entry's five fields, the full basket and its position, then returns them to
	 * the caller with result code 1002.
	 */
	private void resetCurrentLottery(int position)
	{
		Intent intent=new Intent();
		Lottery_Data_Item item = new Lottery_Data_Item();
		item.formatInfo =formatArray.get(position);
		item.betInfo = betArray.get(position);
		item.betCount = betcountArray.get(position);
		item.amount = amountArray.get(position);
		item.type = typeArray.get(position);
		
		item.betArray=betArray;
		item.typeArray=typeArray;
		item.betcountArray=betcountArray;    	
		item.formatArray=formatArray;    	
		item.amountArray=amountArray;    	
			
		item.index = position;

		intent.putExtra("SerializableData", item);
		setResult(1002,intent);
		finish();		
	}
	
	/**
	 * Converts a map to JSON text, returning "" for a null or empty map or when an exception is
	 * caught. Nested maps become JSON strings via writeJSON. Lists become arrays that keep String
	 * elements, turn map elements into objects via writeJSON2 and skip other element types. Other
	 * values are put as they are.
	 */
	public static String writeJSONNoEncode(HashMap<String, Object> map) {
        JSONObject object = new JSONObject();
        String result = "";
        if(map != null && !map.isEmpty())
        {
        	try {
            	Set<String> set = map.keySet();
                Iterator<String> it = set.iterator();
                
                while (it.hasNext()) {
                String key = it.next();
                Object obj = map.get(key);
                if (obj instanceof HashMap) {
                    String res = writeJSON((HashMap<String, Object>) obj);
                    object.put(key, res);
                } else if (obj instanceof ArrayList) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < ((ArrayList<?>) obj).size(); i++) {
                        Object child = ((ArrayList<?>) obj).get(i);
                        if (child instanceof String){
                            array.put(child);
                        }
                        else if (child instanceof HashMap){
                            JSONObject jsob = writeJSON2((HashMap<String, Object>) child);
                            array.put(jsob);
                        }
                    }
                    object.put(key, array);
                } else {
                    object.put(key, map.get(key));
                }
            }
            result = object.toString();
        	} catch (JSONException e) {
        		e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
	
	/**
	 * Same conversion as writeJSONNoEncode; it is also the recursive step that turns nested maps
	 * into string values.
	 */
	public static String writeJSON(HashMap<String, Object> map) {

        JSONObject object = new JSONObject();
        String result = "";
        if(map != null && !map.isEmpty())
        {
        	try {
            	Set<String> set = map.keySet();
                Iterator<String> it = set.iterator();
                
                while (it.hasNext()) {
                String key = it.next();
                Object obj = map.get(key);
                if (obj instanceof HashMap) {
                    String res = writeJSON((HashMap<String, Object>) obj);
                    object.put(key, res);
                } else if (obj instanceof ArrayList) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < ((ArrayList<?>) obj).size(); i++) {
                        Object child = ((ArrayList<?>) obj).get(i);
                        if (child instanceof String){
                            array.put(child);
                        }
                        else if (child instanceof HashMap){
                            JSONObject jsob = writeJSON2((HashMap<String, Object>) child);
                            array.put(jsob);
                        }
                    }
                    object.put(key, array);
                } else {
                    object.put(key, map.get(key));
                }
            }
            result = object.toString();
        	} catch (JSONException e) {
        		e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }
	
	/**
	 * Like the methods above but returns a JSONObject. Existing JSONObject and JSONArray values
	 * are kept, and nested maps become nested objects. List elements are cast to String, so lists
	 * passed here must hold only strings.
	 */
	public static JSONObject writeJSON2(HashMap<String, Object> map) {

        JSONObject object = new JSONObject();
        try {
            if(map != null && !map.isEmpty())
            {
            	Set<String> set = map.keySet();
                Iterator<String> it = set.iterator();
                
                while (it.hasNext()) {
                String key = it.next();
                Object obj = map.get(key);
                if (obj instanceof JSONObject) {
                    object.put(key, obj);
                }else if (obj instanceof JSONArray) {
                    object.put(key, obj);
                } else if (obj instanceof HashMap) {
                    JSONObject temp = writeJSON2((HashMap<String, Object>) obj);
                    object.put(key, temp);
                } else if (obj instanceof ArrayList) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < ((ArrayList<?>) obj).size(); i++) {
                        String str = (String) ((ArrayList<?>) obj).get(i);
                        array.put(str);
                    }
                    object.put(key, array);
                } else {
                    object.put(key, map.get(key));
                }
            }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }        return object;
    }
	
	
	   /**
	    * Builds the bet order request from the basket, then sends it even if building the JSON
	    * failed.
	    */
	   public void SaveLotteryBetOrder() {
		try
		{
			pridaliaApplication.setValue("SaveLotteryBetOrder.Req");
			Param issue_pm=new Param("issue",issue);
			Param lotteryId_pm=new Param("lotteryId",lottery_Id);
			// Converts the yuan total to hundredths, for example 4 yuan to "400".
			Param totalAmt_pm=new Param("totalAmt",(amount_int*100)+"");
			HashMap<String,Object> parent=new HashMap<String,Object>();
			ArrayList<HashMap<String,String>> array=new ArrayList<HashMap<String,String>>();
			
			for(int i=0;i<betArray.size();i++)
			{
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("investType", "0");
				map.put("investCount", betcountArray.get(i));
				// Each entry's stored amount, also ×100; the multiple is sent separately as
				// timesCount.
				map.put("money", (Integer.valueOf(amountArray.get(i))*100)+"");
				// Entries typed as single bets get sale id "0"; any other type gets "1".
				map.put("lotterySaleId", typeArray.get(i).equalsIgnoreCase("单式投注")?"0":"1");
				map.put("timesCount", multiple_edit.getText().toString());
				// Strips spaces and commas from the formatted numbers.
				map.put("code", formatArray.get(i).replace(" ","").replace(",",""));
				array.add(map);
			}
			parent.put("betData", array);
			// Serializes the wrapper map, then reads the betData field back out. getString returns
			// the array's JSON text, for example "[{...}]", which becomes one request parameter.
			String jsonstring=Lottery_Scene_DoubleColorBallBet.writeJSONNoEncode(parent);
			JSONObject jsonObj = new JSONObject(jsonstring);
			String betData = jsonObj.getString("betData");
			Param betData_pm=new Param("betData",betData);
			
			// Appends the request name and parameters to the lists inherited from BaseActivity,
			// which doRequest is handed next.
			pridaliaAttributeList.add(pridaliaApplication);
			pridaliaParameterList.add(issue_pm);
			pridaliaParameterList.add(lotteryId_pm);
			pridaliaParameterList.add(totalAmt_pm);
			pridaliaParameterList.add(betData_pm);
		}catch (JSONException e)
		{
			e.printStackTrace();
		}

		doRequest(new BaseActivity.onRequestSuccessListener()
		{
			
			@Override
			public void onTradeSuccess()
			{
				// Success only posts message 83 to the inherited handler; the reply body is read
				// in doAfterRequestSuccess.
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
				 // Only replies to the bet order request are parsed here.
				 if(pridaliaApplication.getValue().equals("SaveLotteryBetOrder.Req"))
			        {
			        	analyzeJson(pridaliaResult.getData());
			        }
			}
			
	/**
	 * Looks for resultBean.messageId in the reply. Missing keys or an empty id do nothing, and a
	 * parse error is only logged.
	 */
	public void analyzeJson(String jsonstring)
	{
		try
		{
			if (jsonstring != null && jsonstring.length() > 0)
			{
				JSONObject jsonObj = new JSONObject(jsonstring);

				if (jsonObj.has("resultBean"))
				{
					JSONObject resultBean = jsonObj.getJSONObject("resultBean");
					
					if (resultBean != null && resultBean.has("messageId"))
					{
						String messageId = resultBean.getString("messageId");
						
						if(messageId != null && !messageId.isEmpty())
						{
							Intent i=new Intent(this,CreateOrder.class);
							// The messageId becomes the order description and amount_int, in yuan,
							// the order amount. CreateOrder is started with request code 8888.
							orderinfo = Order.LOTTERY_RECHARGE;
							orderinfo.setOrderDesc(messageId);
							orderinfo.setOrderRemark("");
							orderinfo.setOrderAmt(""+amount_int);

							i.putExtra("lotteryName", "双色球");
							i.putExtra("orderinfo", orderinfo);
							startActivityForResult(i,8888);
						}
					}

				}

			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	
		
	}
}
