/*
 * Lets the user build a double color ball bet by toggling red and blue ball buttons in two grids,
 * or by shaking the device (or tapping the shake button) to get a random six-red, one-blue pick.
 * Two maps, keyed by ball number and holding the selected buttons, are the shared selection state,
 * and a button's tag "1" or "0" marks whether it is selected. Every change ends in
 * reflashResultInfo, which recomputes the bet count, the amount and a "red,...|blue,..." bet
 * string. Confirm forwards these to the bet screen, and result code 1002 sends back an item whose
 * bet string is parsed back onto the grids. A rule panel slides in by stepping the content
 * layout's left margin from an AsyncTask.
 */
package com.pridalia.imobpay.convenience.lottery.doublecolorball;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.convenience.lottery.BlueBall_GridAdapter;
import com.pridalia.imobpay.convenience.lottery.LotteryUtils;
import com.pridalia.imobpay.convenience.lottery.Lottery_Data_Item;
import com.pridalia.imobpay.convenience.lottery.MyGridView;
import com.pridalia.imobpay.convenience.lottery.RedBall_GridAdapter;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance serves as the click listener, the delegate for both grid adapters and the shake
 * dialog, and the accelerometer listener, so every callback works on the same maps and bet fields.
 */
public class Lottery_Scene_DoubleColorBall extends BaseActivity implements View.OnClickListener,RedBall_GridAdapter.Delegate,BlueBall_GridAdapter.Delegate,Lottery_Dialog_Shake.Delegate, SensorEventListener {

	private TextView info_text;
	private MyGridView redball_grid;//红色球
	private MyGridView blueball_grid;//蓝球
	private Lottery_Dialog_Shake shake_dialog;
	private SensorManager mSensorManager;
	private Vibrator vibrator;
	private String end_Time;
	private String issue;
	
	private Button shake_bt;//摇一摇
	private Button confirm_bt;//即将投注
	private ImageButton clear_bt;//清空
	private TextView amountcount_text;
	
	/**
	 * Keys are ball numbers and values are the selected buttons; the map size is the selected
	 * count, and the keys form the bet string. Tapping keys by button text, while the random pick
	 * and restore key by 1-based grid position.
	 */
	private HashMap<String, Button> resultred_map;
	private HashMap<String, Button> resultblue_map;
	private TextView rule_text;
	private String lottery_Id;
	private WebView webview;
	private String weburl;
	private LinearLayout rightLayout,contentLayout;
	/**
	 * Width in pixels that the content keeps on screen when the rule panel is open; initView
	 * scales the base 100 by densityDpi/240, so at 480 dpi it becomes 200.
	 */
	private int leftPadding=100;
	private int disPlayWidth;
	/**
	 * Pixels moved per animation step; with the 30 ms sleep that is about 100 px every 30 ms.
	 */
	private static final int speed = 100;
	private LinearLayout.LayoutParams contentParams,rightLayoutParams;
	public boolean isRightVisible = false;
	float scale=0;
	
	/**
	 * Stays null until onActivityResult receives one; after that, confirm edits its parallel
	 * arrays instead of sending separate extras.
	 */
	private Lottery_Data_Item item;
	/**
	 * betInfo, betCount, amount and type are written together by reflashResultInfo and reset to
	 * null when the selection is too small to bet.
	 */
	private String betInfo;
	private String betCount;
	private String amount;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lottery_scene_doublecolorball);
		initView();
		bindData();
	}
	
	private void initView(){
		this.setTitleLeftImage();
		this.setTitleName(getResources().getString(R.string.lottery_text3));
		
		rule_text=(TextView)findViewById(R.id.rule_text);
		rule_text.setOnClickListener(this);
		
		scale=getResources().getDisplayMetrics().densityDpi/240f;
		leftPadding=(int)(leftPadding*scale);
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout=(LinearLayout)findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout=(LinearLayout)findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams=(LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		rightLayoutParams=(LinearLayout.LayoutParams)rightLayout.getLayoutParams();
		// The content fills the full screen width, and the right panel is the screen width minus
		// leftPadding; sliding the content to a margin of -(width-leftPadding) brings the panel
		// into view.
		contentParams.width=disPlayWidth;
		rightLayoutParams.width=disPlayWidth-leftPadding;
		contentParams.leftMargin=0;
		contentLayout.setLayoutParams(contentParams);
		
		
		redball_grid=(MyGridView)findViewById(R.id.redball_grid);
		RedBall_GridAdapter redball_adapter=new RedBall_GridAdapter(this);
		redball_adapter.delegate=this;
		redball_grid.setAdapter(redball_adapter);
		
		
		blueball_grid=(MyGridView)findViewById(R.id.blueball_grid);
		BlueBall_GridAdapter blueball_adapter=new BlueBall_GridAdapter(this);
		blueball_adapter.delegate=this;
		blueball_grid.setAdapter(blueball_adapter);
		
		shake_bt=(Button)findViewById(R.id.shake_bt);
		confirm_bt=(Button)findViewById(R.id.confirm_bt);
		clear_bt=(ImageButton)findViewById(R.id.clear_bt);
		
		shake_bt.setOnClickListener(this);
		confirm_bt.setOnClickListener(this);
		clear_bt.setOnClickListener(this);
		
		amountcount_text=(TextView)findViewById(R.id.amountcount_text);
		info_text=(TextView)findViewById(R.id.info_text);
		amountcount_text.setText("0注 0元");
		
		resultred_map=new HashMap<String, Button>();
		resultblue_map=new HashMap<String, Button>();
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		lottery_Id=(String)getIntent().getExtras().get("lottery_Id");
		issue=(String)getIntent().getExtras().get("issue");
		end_Time=(String)getIntent().getExtras().get("end_Time");
		
		// end_Time must have at least 14 characters; it is cut at offsets 4, 6, 8, 10 and 12 into
		// yyyy-MM-dd HH:mm:ss form, and a shorter string throws StringIndexOutOfBoundsException.
		if (issue!=null && end_Time!=null) {
			StringBuffer timeformat = new StringBuffer();
			timeformat.append(end_Time.substring(0, 4)).append("-");
			timeformat.append(end_Time.substring(4, 6)).append("-");
			timeformat.append(end_Time.substring(6, 8)).append(" ");
			timeformat.append(end_Time.substring(8, 10)).append(":");
			timeformat.append(end_Time.substring(10, 12)).append(":");
			timeformat.append(end_Time.substring(12, 14));
			info_text.setText("第"+issue+"期  投注截止时间为"+timeformat.toString());
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void bindData(){
		
		// The page URL comes from preferences; the empty default means no page is loaded.
		weburl=PreferenceUtil.getInstance(this).getString("doublecolorball.info", "");
		
		webview=(WebView)findViewById(R.id.webview);
		WebSettings wSet=webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		wSet.setJavaScriptEnabled(true);              //可用JS 
		// Load failures only show the error description as a toast.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				LOG.showToast(Lottery_Scene_DoubleColorBall.this, description);
			}
		});
		if (weburl!=null && weburl.length()>0) {
			webview.loadUrl(weburl);
		}
	}
	
	@Override
    protected void onResume() {
        // The accelerometer listener is registered here and removed in onPause and onStop, so
        // shakes open the dialog only while this screen is in the foreground.
        super.onResume();
       //注册 
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }
    
    @Override
    protected void onStop() {
    	//取消
        mSensorManager.unregisterListener(this);
        super.onStop();
    }
    
    @Override
    protected void onPause() {
    	//取消
        mSensorManager.unregisterListener(this);
        super.onPause();
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.confirm_bt:
			// A bet needs at least six reds and one blue; this duplicates the check in
			// reflashResultInfo so the user gets a message.
			if (resultred_map.size()<6 || resultblue_map.size()<1) {
				LOG.showToast(this, "至少要选择6个红球和一个蓝球");
				break;
			}
			
			// betInfo is null whenever reflashResultInfo rejected the selection.
			if (betInfo==null || betInfo.isEmpty()) {
				break;
			}
			
			// amount is the decimal string of 2 times the bet count, so this cap of 20000 allows
			// at most 10000 bets.
			if (Integer.valueOf(amount)>20000) {
				LOG.showToast(this, "单次投注最多2万元");
				break;
			}
			
		    Intent intent=new Intent();
		    intent.putExtra("lottery_Id", lottery_Id);
		    intent.putExtra("issue", issue);
		    intent.putExtra("end_Time", end_Time);
		    
		    // When editing a returned list, index > -1 names the entry being edited. It is removed
		    // from all five parallel arrays, and the new bet goes to the front of each, so the
		    // arrays stay aligned.
		    if (item!=null) {
			   if (item.index>-1) {
				   item.formatArray.remove(item.index);
				   item.betArray.remove(item.index);
	    		   item.betcountArray.remove(item.index);
	    		   item.amountArray.remove(item.index);
	    		   item.typeArray.remove(item.index);
			   }
			   String formatInfo=LotteryUtils.formatBetInfoStr(betInfo);
			   item.formatArray.add(0, formatInfo);
			   item.betArray.add(0, betInfo);
			   item.betcountArray.add(0, betCount);
	    	   item.amountArray.add(0, amount);
	    	   item.typeArray.add(0,type);
			   intent.putExtra("SerializableData", item);
		    }else{
		       String formatInfo=LotteryUtils.formatBetInfoStr(betInfo);
		       intent.putExtra("formatInfo", formatInfo);//投注框格式化显示信息
		       intent.putExtra("betInfo", betInfo);//投注请求信息
		       intent.putExtra("betCount", betCount);//投注注数
		       intent.putExtra("amount", amount);//投注金额
		       intent.putExtra("type", type);
		    }
		    
		    intent.setClass(this, Lottery_Scene_DoubleColorBallBet.class);
		    // onActivityResult checks only the result code, not this request code.
		    startActivityForResult(intent, 8888);
			
			break;
		case R.id.shake_bt:
			//摇一摇
			if (shake_dialog==null) {
				shake_dialog=new Lottery_Dialog_Shake(this);
				shake_dialog.delegate=this;
			}
			shake_dialog.show();
			break;

		case R.id.clear_bt:
			clearAllBall();
			// Refreshing after the clear resets the label to "0注 0元" and nulls the bet fields.
			reflashResultInfo();
			break;
		case R.id.rule_text:
			// The flag is flipped before the animation starts; a positive step slides the content
			// back to margin 0 (closing the panel), and a negative step opens it.
			if (isRightVisible) {
				isRightVisible=false;
				new showRightLayoutAsyncTask().execute(speed);
			}else{
				isRightVisible=true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Steps the content's left margin from its current value by params[0] until it passes 0
	 * (closing) or -(width-leftPadding) (opening), then clamps to that limit. For example, with
	 * width 1080 and leftPadding 200, opening from 0 publishes -100 through -800, then -900 is
	 * clamped to -880 and returned.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer>{

		@Override
		protected Integer doInBackground(Integer... params) {
			int finalParam=contentParams.leftMargin;
			while (true) {
				finalParam+=params[0];
				if(params[0]<0 && finalParam<=-(contentParams.width-leftPadding)){
					finalParam=-(contentParams.width-leftPadding);
					break;
				}
				else if(params[0]>0 && finalParam>=0){
					finalParam=0;
					break;
				}
				// The margin is applied only on the UI thread, in onProgressUpdate and
				// onPostExecute; the background thread only computes values.
				publishProgress(finalParam);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return finalParam;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			contentParams.leftMargin=values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Applies the clamped end value, which is never published as progress.
			contentParams.leftMargin=result;
			contentLayout.setLayoutParams(contentParams);
		}
		
	}
	
	@Override
	public void redBallPressed(Button button) {
		// The tag must be a non-null String; an empty tag or "0" means unselected.
		String tag=(String) button.getTag();
		String title=button.getText().toString();
		if (tag.isEmpty() || tag.equalsIgnoreCase("0")) {
			// At most 16 reds may be selected; blue has no limit.
			if (resultred_map.size()==16) {
				LOG.showToast(this, "最多选择16个红球");
				return;
			}
			button.setTag("1");
			button.setBackgroundResource(R.drawable.lottery_select_red_a);
			button.setTextColor(Color.parseColor("#FFFFFF"));
			resultred_map.put(title, button);
		}else{
			button.setTag("0");
			button.setBackgroundResource(R.drawable.lottery_select_red);
			button.setTextColor(Color.parseColor("#ee3346"));
			resultred_map.remove(title);
		}
		
		reflashResultInfo();
	}

	@Override
	public void blueBallPressed(Button button) {
		String tag=(String) button.getTag();
		String title=button.getText().toString();
		if (tag.isEmpty() || tag.equalsIgnoreCase("0")) {
			button.setTag("1");
			button.setBackgroundResource(R.drawable.lottery_select_blue_a);
			button.setTextColor(Color.parseColor("#FFFFFF"));
			resultblue_map.put(title, button);
		}else{
			button.setTag("0");
			button.setBackgroundResource(R.drawable.lottery_select_blue);
			button.setTextColor(Color.parseColor("#117ffa"));
			resultblue_map.remove(title);
		}
		
		reflashResultInfo();
	}
   
	/** 摇一摇代理 **/
	@Override
	public void shakeFinished() {
		// The dialog is dismissed before the new pick is drawn onto the grids.
		shake_dialog.dismiss();
		//随机生红球，随机生成蓝球，存取赋值
		getRandomNumber();
	}

	private void clearAllBall(){
		if (resultred_map.size() > 0) {
			Iterator<Map.Entry<String, Button>> iter = resultred_map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Button> entry = iter.next();
				Button button=entry.getValue();
				
				button.setTag("0");
				button.setBackgroundResource(R.drawable.lottery_select_red);
				button.setTextColor(Color.parseColor("#ee3346"));
			}
			resultred_map.clear();
	    }
		
		if (resultblue_map.size() > 0) {
			Iterator<Map.Entry<String, Button>> iter = resultblue_map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Button> entry = iter.next();
				Button button=entry.getValue();
				
				button.setTag("0");
				button.setBackgroundResource(R.drawable.lottery_select_blue);
				button.setTextColor(Color.parseColor("#117ffa"));
			}
			resultblue_map.clear();
		}
	}
	
	private void getRandomNumber(){
		
		 // The previous selection is cleared first, so a shake always replaces it instead of
		 // adding to it.
		 clearAllBall();
		
		//随机生成球
		 ArrayList<String> resultred_array = new ArrayList<String>();
		 ArrayList<String> resultblue_array = new ArrayList<String>();
		 
		 // The pool holds grid indices 0 to 32; each draw removes its index, so the six reds are
		 // distinct. The first draw picks from 33 indices and the sixth from 28.
		 ArrayList<String> array=new ArrayList<String>();
		 for (int i = 0; i < 33; i++) {
			 array.add(i+"");
		 }
		 for (int i = 0; i < 6; i++) {
			int temp = (int)(Math.random() * (33-i));
			String num=array.get(temp);
			resultred_array.add(num);
			array.remove(temp);
		 }
		 
		 // Blue index from 0 to 15, one ball only.
		 int temp = (int)(Math.random() * 16);
		 resultblue_array.add(temp+"");
		 
		 for (int i = 0; i < resultred_array.size(); i++) {
			String value = resultred_array.get(i);
			int index=Integer.valueOf(value);
			// Grid child position is taken as the ball index; if the child is not a RelativeLayout
			// (null included), that ball is skipped and the map gets fewer entries.
			View item = redball_grid.getChildAt(index);
			if (item instanceof RelativeLayout) {
				int childcount=((RelativeLayout) item).getChildCount();
				for (int j = 0; j < childcount; j++) {
					View child=((RelativeLayout) item).getChildAt(j);
					if (child instanceof Button) {
						((Button) child).setTag("1");
						((Button)child).setBackgroundResource(R.drawable.lottery_select_red_a);
		        		((Button)child).setTextColor(Color.parseColor("#FFFFFF"));
						// Keys are index+1, the same 1-based numbering that resetBalls turns back
						// into num-1.
						resultred_map.put((index+1)+"", ((Button) child));
						break;
					}
				}
			}
		 }
		 
		 View item = blueball_grid.getChildAt(temp);
		 if (item instanceof RelativeLayout) {
			 int childcount=((RelativeLayout) item).getChildCount();
			 for (int j = 0; j < childcount; j++) {
				 View child=((RelativeLayout) item).getChildAt(j);
				 if (child instanceof Button) {
					 ((Button) child).setTag("1");
					 ((Button)child).setBackgroundResource(R.drawable.lottery_select_blue_a);
			         ((Button)child).setTextColor(Color.parseColor("#FFFFFF"));
					 resultblue_map.put((temp+1)+"", ((Button) child));
					 break;
				 }
			 }
		 }
		 
		 reflashResultInfo();
	}
	
	private void reflashResultInfo(){
		// Fewer than six reds or no blue is not a valid bet, so the total shows zero and every bet
		// field becomes null, which confirm then rejects.
		if (resultred_map==null || resultred_map.size()==0 || resultblue_map==null || resultblue_map.size()==0 ||resultred_map.size()<6) {
			amountcount_text.setText("0注 0元");
			betInfo=null;
			type=null;
			betCount=null;
			amount=null;
			return;
		}
		
		int bluecount=resultblue_map.size();
		int redcount=resultred_map.size();
		
		long betcount=0;
		
		// The count is C(redcount, 6) times the blue count. For example, 7 reds and 2 blues give
		// 7!/(1!*6!) = 7, times 2 = 14 bets, shown as 28 yuan. With the cap of 16 reds, 16! still
		// fits in a long.
		if (redcount==6) {
			betcount=bluecount;
		}else{
			betcount=countNum(redcount)/(countNum(redcount-6)*countNum(6))*bluecount;
		}
		
		// Each bet costs 2 yuan.
		amountcount_text.setText(betcount+"注 "+betcount*2+"元");
		
		// The string takes the form reds joined by commas, then "|", then blues joined by commas;
		// the numbers follow HashMap iteration order, not the order they were picked.
		StringBuffer sb=new StringBuffer();
		Iterator<Map.Entry<String, Button>> iter;
		Boolean isfirst;
		
		if (resultred_map.size() > 0 ) {
			isfirst=true;
			iter = resultred_map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Button> entry = iter.next();
				if (isfirst) {
					isfirst=false;
				}else{
					sb.append(",");
				}
				
				String number=entry.getKey();
				sb.append(number);
			}
		}
		
		sb.append("|");
		
		if (resultblue_map.size() > 0 ) {
			isfirst=true;
			iter = resultblue_map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Button> entry = iter.next();
				if (isfirst) {
					isfirst=false;
				}else{
					sb.append(",");
				}
				
				String number=entry.getKey();
				sb.append(number);
			}
		}
		betInfo=sb.toString();
		
		// Reaching this point guarantees at least six reds and one blue, so a single bet means
		// exactly six reds and one blue; anything more is a multiple bet.
		if (resultblue_map.size()<=1 && resultred_map.size()<=6) {
			type="单式投注";
		}else{
			type="复式投注";
		}
		
		betCount=betcount+"";
		// Stored as a decimal string, which confirm parses back with Integer.valueOf.
		amount=2*betcount+"";
	}
	
	/**
	 * Returns num factorial by repeated multiplication; 0 and negative inputs return 1.
	 */
	private long countNum(int num){
		long count=1;
		
		for (int i = 1; i <=num; i++) {
			count *=i;
		}
		
		return count;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		 // 传感器信息改变时执行该方法
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
              // At rest gravity gives about 9.8 m/s² on one axis, so only a reading above 18 on
              // any axis counts as a shake; each such reading calls show() again while the shaking
              // lasts.
              if ((Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math
                           .abs(values[2]) > 18)) {
                     
                     if (shake_dialog==null) {
     					 shake_dialog=new Lottery_Dialog_Shake(this);
     					 shake_dialog.delegate=this;
     				 }
     				 shake_dialog.show();
              }
        }
        
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1002 restores a selection, and data must then be non-null with extras.
		if (resultCode == 1002) {
			clearAllBall();
			item=(Lottery_Data_Item) data.getExtras().get("SerializableData");
			if (item!=null) {
				resetBalls(item);
			}
		}
	}
	
	private void resetBalls(Lottery_Data_Item data){
		clearAllBall();
		
		// Reads the bet string from the item field, which onActivityResult assigns just before
		// calling this method.
		String betstr=this.item.betInfo;
		if (betstr==null || betstr.isEmpty()) {
			return;
		}
		String[] temparray=betstr.split("\\|");
		// The string must split into exactly two parts on "|"; otherwise no ball is restored and
		// the totals reset to zero.
		if (temparray!=null && temparray.length == 2) {
			String redstr=temparray[0];
			String bluestr=temparray[1];
			
			String[] temp_red=redstr.split("\\,");
			if (temp_red!=null && temp_red.length>0) {
				 for (int i = 0; i < temp_red.length; i++) {
					// Each number is 1-based and selects grid child num-1; a non-numeric entry
					// throws NumberFormatException.
					int rednum=Integer.valueOf(temp_red[i]);
					View item = redball_grid.getChildAt(rednum-1);
					if (item instanceof RelativeLayout) {
						int childcount=((RelativeLayout) item).getChildCount();
						for (int j = 0; j < childcount; j++) {
							View child=((RelativeLayout) item).getChildAt(j);
							if (child instanceof Button) {
								((Button) child).setTag("1");
								((Button)child).setBackgroundResource(R.drawable.lottery_select_red_a);
				        		((Button)child).setTextColor(Color.parseColor("#FFFFFF"));
								resultred_map.put(rednum+"", ((Button) child));
								break;
							}
						}
					}
				 }
			}
			
			String[] temp_blue=bluestr.split("\\,");
			if (temp_blue!=null && temp_blue.length>0) {
				 for (int i = 0; i < temp_blue.length; i++) {
					int bluenum=Integer.valueOf(temp_blue[i]);
					View item = blueball_grid.getChildAt(bluenum-1);
					if (item instanceof RelativeLayout) {
						int childcount=((RelativeLayout) item).getChildCount();
						for (int j = 0; j < childcount; j++) {
							 View child=((RelativeLayout) item).getChildAt(j);
							 if (child instanceof Button) {
								 ((Button) child).setTag("1");
								 ((Button)child).setBackgroundResource(R.drawable.lottery_select_blue_a);
						         ((Button)child).setTextColor(Color.parseColor("#FFFFFF"));
								 resultblue_map.put(bluenum+"", ((Button) child));
								 break;
							 }
						}
					}
				 }
			}
		}
		
		// Recomputes the count, amount and bet fields from the restored maps so confirm can send
		// them again.
		reflashResultInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 // Back first closes an open rule panel and consumes the key; only when the panel is
			 // closed does it reach the default handling.
			 if (isRightVisible) {
				isRightVisible=false;
				new showRightLayoutAsyncTask().execute(speed);
				return true;
			}			
		 }
		return super.onKeyDown(keyCode, event);
	}
	
}
