/*
 * Lets the user pick a province and city, then opens a bill-payment company screen for water,
 * electricity or gas. On creation it builds the layout, loads a web page whose address comes from
 * preferences, and sends a province query. Every server reply comes back through
 * doAfterRequestSuccess, which branches on the shared application parameter that each query method
 * overwrites before sending. Picking a province fetches its cities and reopens the dialog in city
 * mode; picking a city commits both choices, updates the location label and fetches the payment
 * projects. A top-right icon slides the content sideways on a background task to show or hide a
 * right panel, and the back key hides that panel when it is open.
 */
package com.pridalia.imobpay.convenience.publicservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.ComCityTypeAdapter;
import com.pridalia.imobpay.adapter.ComProTypeAdapter;
import com.pridalia.imobpay.bean.ComCity;
import com.pridalia.imobpay.bean.ComClass;
import com.pridalia.imobpay.bean.ComProvince;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：公共缴费页面
 *
 */
public class PubServiceType extends BaseActivity implements View.OnClickListener {

	/**
	 * Screen width in pixels, read in initView; the content layout uses all of it and the right
	 * panel uses it minus leftPadding.
	 */
	private int disPlayWidth;
	private LinearLayout contentLayout;
	private LinearLayout.LayoutParams contentParams;
	
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams rightLayoutParams;

	/**
	 * Pixels moved per animation frame; the task gets +speed to hide the right panel and -speed to
	 * reveal it.
	 */
	private final static int speed = 100;
	private WebView webview;
	/**
	 * Read from preferences under "publicrecharge.info"; when it is empty, bindData loads no page.
	 */
	private String weburl;
	
	RelativeLayout rel_location;
	LinearLayout rel_water;
	LinearLayout rel_electric;
	LinearLayout rel_gas;
	TextView tv_location;
	
	
	/**
	 * Raw reply data for the province, city and project queries, parsed by the matching
	 * init*ListData method.
	 */
	String proviencelistJson;
	String comCitylistJson;
	String comClasslistJson;
	/**
	 * Scratch objects reused while parsing; each list is cleared and rebuilt on every matching
	 * reply.
	 */
	ComProvince comProInfo = null;
	ArrayList<ComProvince> prolist = new ArrayList<ComProvince>();
	ComCity comCityInfo = null;
	ArrayList<ComCity> citylist = new ArrayList<ComCity>();
	ComClass comClassInfo = null;
	ArrayList<ComClass> classlist = new ArrayList<ComClass>();
	
	/**
	 * The committed selection, set only when a city is picked; checkparams needs provinceid and
	 * cityid before any service row opens.
	 */
	private String provinceid;
	private String provincename;
	private String cityid;
	private String cityname;
	/**
	 * The province picked in the first dialog but not yet confirmed; it is copied into provinceid
	 * only once a city is chosen, so leaving the city dialog keeps the previous pair.
	 */
	private String tempprovinceid;
	private String tempprovincename;
	
	Param pridaliaProvinceId;
	Param pridaliaCityId;
	
	/**
	 * Base width of content that stays visible while the right panel is open; initView scales it
	 * by screen density.
	 */
	private int leftPadding = 100;
	/**
	 * Flipped as soon as an animation starts, before the slide has finished.
	 */
	public boolean isRightVisible = false;
	float scale = 0f; // 屏幕
	/**
	 * Holds "province" or "city"; it decides which list createDialog shows and what a tapped item
	 * does.
	 */
	String dialogType = "";
	/**
	 * Index of the matching project in classlist, or -1 when there is none; reset before each
	 * search.
	 */
	int waterpos = -1;
	int gaspos = -1;
	int eletricpos = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicservice_address);
		initView();
		bindData();
		// Must run before doOrderRequest, because it creates the application parameter that
		// doOrderRequest sends and doAfterRequestSuccess compares against.
		initQtPatParams();
		doOrderRequest();
	}

	public void initView()
	{
		//顶部导航栏
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.pubicservice_title));
		
		rel_location = (RelativeLayout) findViewById(R.id.rel_location);
		rel_water = (LinearLayout) findViewById(R.id.rel_water);
        rel_electric = (LinearLayout) findViewById(R.id.rel_electric);
        rel_gas = (LinearLayout) findViewById(R.id.rel_gas);      
        tv_location = (TextView) findViewById(R.id.tv_location);
		
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		
		// Scales against a 240 dpi baseline: at 480 dpi scale is 2.0, so leftPadding becomes 200
		// px; at 240 dpi it stays 100.
		scale = this.getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int)(leftPadding * scale);
		// 获取Display分辨率宽度，以便进行右侧内容展示
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();

		// With a width of 1080 and padding of 200, the content is 1080 wide and the panel 880; a
		// margin of 0 starts the content fully in view.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}

	/**
	 * Called only after the province reply is handled, so the location and service rows ignore
	 * taps until the province list exists.
	 */
	public void initData()
	{
		rel_location.setOnClickListener(this);
		rel_water.setOnClickListener(this);
        rel_electric.setOnClickListener(this);
        rel_gas.setOnClickListener(this);
	}

	public void bindData() {
		weburl = PreferenceUtil.getInstance(this).getString("publicrecharge.info", "");

		// 获取到页面布局，webview，初始化
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置不使用缓存
		// Load errors only show the description in a toast; nothing retries the load.
		webview.setWebViewClient(new WebViewClient() { // 设置webView请求失败后的操作
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(PubServiceType.this, description);
			}
		});
		// 加载请求的url
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// The province query goes first; later query methods change this same Param object's value
		// instead of making a new one.
		pridaliaApplication = new Param("application", "QueryProvince.Req");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Opens the province dialog over prolist; choosing an item starts the city query.
		case R.id.rel_location:
			dialogType = "province";
			createDialog();
			break;
		case R.id.rel_water:
			if(checkparams())
			{
				waterpos = -1;
				// Compares each project name with the fixed name for this row; if several match,
				// the last index wins.
				for(int i = 0;i < classlist.size();i++)
				{
					LogUtil.printInfo("name==" + classlist.get(i).getPayProjectName());
					if("水费".equals(classlist.get(i).getPayProjectName()))
						waterpos = i;
				}
				// A project that is missing, including one missing because the project reply has
				// not arrived or failed to parse, gives the "not supported" toast.
				if(waterpos != -1)
				{
					// Passes the committed province, city and the matched project's name and id to
					// PubCompany, with request code 8888.
					Intent intent = new Intent(PubServiceType.this,PubCompany.class);
					intent.putExtra("Type",classlist.get(waterpos).getPayProjectName());
					intent.putExtra("ProId",provinceid);
					intent.putExtra("ProName",provincename);
					intent.putExtra("CityId",cityid);
					intent.putExtra("CityName" , cityname);
					intent.putExtra("ComType",classlist.get(waterpos).getPayProjectId());
		        	startActivityForResult(intent, 8888);
				}else
				{
					LOG.showToast(PubServiceType.this, "暂不支持此缴费项目");
				}

			}
			break;
		// Same search and launch as the water row, but against the electricity project name.
		case R.id.rel_electric:
			if(checkparams())
			{
				eletricpos = -1;
				for(int i = 0;i < classlist.size();i++)
				{
					LogUtil.printInfo("name==" + classlist.get(i).getPayProjectName());
					if("电费".equals(classlist.get(i).getPayProjectName()))
						eletricpos = i;
				}
				if(eletricpos != -1)
				{
					Intent intent = new Intent(PubServiceType.this,PubCompany.class);
					intent.putExtra("Type",classlist.get(eletricpos).getPayProjectName());
					intent.putExtra("ProId",provinceid);
					intent.putExtra("ProName",provincename);
					intent.putExtra("CityId",cityid);
					intent.putExtra("CityName" , cityname);
					intent.putExtra("ComType",classlist.get(eletricpos).getPayProjectId());
		        	startActivityForResult(intent, 8888);
				}else
				{
					LOG.showToast(PubServiceType.this, "暂不支持此缴费项目");
				}

			}
			break;
		// Same search and launch as the water row, but against the gas project name.
		case R.id.rel_gas:
			if(checkparams())
			{
				gaspos = -1;
				for(int i = 0;i < classlist.size();i++)
				{
					LogUtil.printInfo("name==" + classlist.get(i).getPayProjectName());
					if("燃气费".equals(classlist.get(i).getPayProjectName()))
						gaspos = i;
				}
				if(gaspos != -1)
				{
					Intent intent = new Intent(PubServiceType.this,PubCompany.class);
					intent.putExtra("Type",classlist.get(gaspos).getPayProjectName());
					intent.putExtra("ProId",provinceid);
					intent.putExtra("ProName",provincename);
					intent.putExtra("CityId",cityid);
					intent.putExtra("CityName" , cityname);
					intent.putExtra("ComType",classlist.get(gaspos).getPayProjectId());
		        	startActivityForResult(intent, 8888);
				}else
				{
					LOG.showToast(PubServiceType.this, "暂不支持此缴费项目");
				}

			}
			break;
		case R.id.iv_right:
			// The flag is set before the slide starts; a positive step slides the content back to
			// margin 0, and a negative one slides it left to show the panel.
			if (isRightVisible) {
				isRightVisible = false;
				// 隐藏右侧布局
				new showRightLayoutAsyncTask().execute(speed);
			} else {
				isRightVisible = true;
				// 展示右侧布局
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		}
	}

	public boolean checkparams()
	{
		boolean flag = true;
		// TextUtils.isEmpty treats null and "" alike; both ids stay null until a city is picked.
		if(TextUtils.isEmpty(provinceid) || TextUtils.isEmpty(cityid))
		{
			flag = false;	
			LOG.showToast(this, "请选择缴费省市");
		}
		return flag;
	}
	
	public void doOrderRequest() {
		// Adds the application parameter to the attribute list inherited from the base activity;
		// on success, message 83 is posted to the inherited handler, and the failure callbacks do
		// nothing here.
		pridaliaAttributeList.add(pridaliaApplication);
		// 发送请求
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				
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
	
	public void getCityInfoData() {
		// Uses the pending province, because the committed one changes only once a city is picked.
		pridaliaApplication.setValue("QueryCity.Req");
		
		pridaliaProvinceId = new Param("provinceid",tempprovinceid);		
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaProvinceId);
		
		// 发送请求
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				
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
	
	public void getClassInfoData() {
		// The service rows stay unclickable while the query is out and become clickable again only
		// in the payment-project branch of doAfterRequestSuccess.
		rel_water.setClickable(false);
		rel_electric.setClickable(false);
		rel_gas.setClickable(false);
		pridaliaApplication.setValue("QueryPayProject.Req");
		pridaliaProvinceId = new Param("provinceid",provinceid);
		pridaliaCityId = new Param("cityid",cityid);	
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaProvinceId);
		pridaliaParameterList.add(pridaliaCityId);
		
		// 发送请求
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				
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
		// Chooses the branch from the value set by the most recently called query method, not from
		// anything in the reply itself.
		if (pridaliaApplication.getValue().equals("QueryProvince.Req")) {
			proviencelistJson = pridaliaResult.getData();
			initListData();
			initData();
		}else if(pridaliaApplication.getValue().equals("QueryCity.Req")){
			comCitylistJson = pridaliaResult.getData();
			initCityListData();				
			dialogType = "city";
			createDialog();
		}else if(pridaliaApplication.getValue().equals("QueryPayProject.Req")){
			comClasslistJson = pridaliaResult.getData();
			initClassListData();
			rel_water.setClickable(true);
			rel_electric.setClickable(true);
			rel_gas.setClickable(true);
		}
	}

	public void initListData(){
		// Clears first, so if parsing throws partway through, the list keeps only the entries read
		// before the failing item.
		prolist.clear();
		try {
			//初始化省份列表数据
			JSONObject banksJson = new JSONObject(proviencelistJson);
			JSONArray banks = banksJson.getJSONArray("resultBean");
			for(int i=0;i<banks.length();i++){
				comProInfo = new ComProvince();
				comProInfo.setProvinceid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "provinceid"));				
				comProInfo.setProvincename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "provincename"));				
				prolist.add(comProInfo);				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public void initCityListData(){
		citylist.clear();
		try {
			//初始化城市列表数据
			JSONObject banksJson = new JSONObject(comCitylistJson);
			JSONArray banks = banksJson.getJSONArray("resultBean");
			for(int i=0;i<banks.length();i++){
				comCityInfo = new ComCity();
				comCityInfo.setProvinceid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "provinceid"));	
				comCityInfo.setCityname(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cityname"));	
				comCityInfo.setCityid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cityid"));
				citylist.add(comCityInfo);				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public void initClassListData(){
		classlist.clear();
		try {
			//初始化缴费项目列表数据
			JSONObject banksJson = new JSONObject(comClasslistJson);
			JSONArray banks = banksJson.getJSONArray("resultBean");
			for(int i=0;i<banks.length();i++){
				comClassInfo = new ComClass();
				comClassInfo.setProvinceId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "provinceid"));	
				comClassInfo.setPayProjectName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "payprojectname"));	
				comClassInfo.setPayProjectId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "payprojectid"));
				comClassInfo.setCityId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cityid"));
				classlist.add(comClassInfo);				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	// 展示右侧布局的异步类
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Starts from the current margin. Example with width 1080, padding 200 and step -100:
			// frames -100 to -800 are published, -900 passes the limit and is clamped to -880,
			// which is returned.
			int left = contentParams.leftMargin;

			while (true) {
				left += params[0];
				// 参数大于0时隐藏右侧布局，小于0时展示右侧布局
				if ((params[0] > 0 && left >= 0) || (params[0] < 0 && left <= -contentParams.width + leftPadding)) {
					if (params[0] > 0) {
						// 在动画结束时右侧布局隐藏
						left = 0;
						break;
					} else {
						// 在动画结束时右侧布局完全展示
						if (left < -contentParams.width + leftPadding) {
							left = -contentParams.width + leftPadding;
						}
						break;
					}
				}

				// Each intermediate margin goes to the UI thread, about 30 ms apart, which gives
				// the sliding motion.
				publishProgress(left);
				// 停一定时间让他动一下
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return left;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread; re-applying the params makes the new margin take effect.
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Applies the exact end margin, snapped to 0 or to the clamped open position, which no
			// progress frame reached.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}
	
    //点击返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean action = true;
    	// While the panel is open, back hides it and the event is consumed; otherwise the base
    	// class handles the key.
    	if(keyCode == KeyEvent.KEYCODE_BACK && isRightVisible){
    		isRightVisible = false;
			// 隐藏右侧布局
			new showRightLayoutAsyncTask().execute(speed);
    	}else
    	{
    		action = super.onKeyDown(keyCode, event);
    	}
		return action;
    }
    
    public void createDialog() {

	

		// A new list and dialog are built on every call, bound to the current prolist or citylist.
		final ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);

	
		if("province".equals(dialogType))
		{
			dialog.setTitle(getResources().getString(R.string.please_select_a_provinces));
			ComProTypeAdapter pAdapter = new ComProTypeAdapter(PubServiceType.this, prolist);
			lv.setAdapter(pAdapter);
		}else
		{
			dialog.setTitle(getResources().getString(R.string.please_select_a_city));
			ComCityTypeAdapter cAdapter = new ComCityTypeAdapter(PubServiceType.this, citylist);
			lv.setAdapter(cAdapter);		
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if("province".equals(dialogType))
				{
					// Saves the tapped province as pending and queries its cities; the city dialog
					// opens later, from the reply handler.
					tempprovinceid = prolist.get(position).getProvinceid();
					tempprovincename = prolist.get(position).getProvincename();
					getCityInfoData();
				}else if("city".equals(dialogType))
				{
					// Commits the pending province together with the chosen city, then queries
					// that pair's payment projects.
					provinceid = tempprovinceid;					
					provincename = tempprovincename;
					
					cityid = citylist.get(position).getCityid();				
					cityname = citylist.get(position).getCityname();								
	
					tv_location.setText(provincename + "-" + cityname);
					getClassInfoData();
				}
				// Dismisses the dialog for either list type once the tap is handled.
				dialog.dismiss();
			}
		});
		dialog.setContentView(lv);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				

			}
		});
		dialog.show();

	}
}
