/*
 * Signs a user in by phone number and password, then chains two follow-up requests before closing
 * the screen. A successful login stores the session fields in PridaliaAppData and loads that
 * phone's saved notices from a private file. It then requests notices newer than the last saved
 * notice code, merges them into the list and saves it, and finally requests the customer flag that
 * decides the activity result and whether MainFragmentActivity opens. The single
 * pridaliaApplication Param carries the current action name, and doAfterRequestSuccess branches on
 * it, so each request must set it before calling doRequest. Up to five recently typed account
 * names are kept in account.obj and offered in a drop-down list.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.MainFragmentActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.qtjni.PridaLiaEncode;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements OnClickListener {

	/**
	 * Starts at 0 for each instance and is never read back from preferences, so the value saved in
	 * analyzeNotices counts only the notices in this login's response.
	 */
	int unreadNoticeNumber=0;

	Button bt_login;
	ListView login_listview;
	EditText login_pwd_et, login_user_et;
	ImageView login_tv_wjpwd, login_user_show;
	TextView login_tv_reg;

	private LinearLayout login_user_select, login_bot_layout;

	// 该标志位只是用于控制view显示和隐藏
	private boolean show = false;
	/**
	 * Oldest name first; read in initUserList and rewritten in onDestroy, where it is trimmed to
	 * five entries.
	 */
	private ArrayList<String> userList = new ArrayList<String>();
	/**
	 * Used when no code has been saved for the phone; analyzeNotices replaces it with the code of
	 * the last notice received.
	 */
	private String noticeCode="0000";
	String toastmsg="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		// initView must run before bindData, which attaches listeners to the views it looks up;
		// initQtPatParams creates the Param that doLogin and the later requests reuse.
		initView();
		initUserList();
		bindData();
		initQtPatParams();

		// Extras are optional; without them isFromRB stays false, so the && in parseRuibaoJson
		// stops before it reaches the still-null RBUserName.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			isFromRB = bundle.getBoolean("isFromRB");
			RBUserName = bundle.getString("RBUserName","");
		}
	}

	/**
	 * Fills the phone and pwd fields that doLogin reads, so it must run first. The do/while(false)
	 * lets each failed check break out with bool still false, so only the first error is shown:
	 * "1380013800" (10 chars) gets the phone toast, while an 11-char phone with an empty password
	 * gets the password toast. Only the length is checked, not the digits.
	 */
	public boolean checkInput() {
		boolean bool = false;
		phone = login_user_et.getText().toString() + "";
		pwd = login_pwd_et.getText().toString() + "";
		do {

			if (phone.length() != 11) {
				LOG.showToast(Login.this, getResources().getString(R.string.please_enter_correct_phone_number));
				break;
			}
			if (pwd.length() == 0) {
				LOG.showToast(Login.this, getResources().getString(R.string.please_enter_password));
				break;
			}
			bool = true;

		} while (false);
		return bool;
	}

	String phone, pwd;
	private final int WILL_HAS_UPDATE = 21;

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// This same object is reused by the notice and customer-flag requests, which only change
		// its value.
		pridaliaApplication = new Param("application", "UserLogin.Req");
	}

	public void doLogin() {
		pridaliaApplication.setValue("UserLogin.Req");// 之前的公告等请求可能改过它
		pridaliaAttributeList.add(pridaliaApplication);

		// The password is sent only in its encrypted form, built from both pwd and phone.
		pridaliaParameterList.add(new Param("password", PridaLiaEncode.encryptUserPwd(pwd, phone, false)));
		PridaliaAppData.getInstance(this).setPhone(phone);// 设置登录电话号码
		PridaliaAppData.getInstance(this).setMobileNo(phone);// 保存登录手机号
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Each request in this class posts the same message 83 to the inherited handler on
				// success.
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
		// Each follow-up request sets the shared action just before it is sent, so each response
		// lands in the next branch: UserLogin.Req, then GetPublicNotice.Req, then
		// GetRbCustomerPer.Req.
		if (pridaliaApplication.getValue().equals("UserLogin.Req")) {
			PridaliaAppData.getInstance(this).setToken(pridaliaResult.getToken());
			PridaliaAppData.getInstance(this).setMobileNo(pridaliaResult.getMobileNo());
			PridaliaAppData.getInstance(this).setPhone(pridaliaResult.getMobileNo());
			// The "" + prefix turns a null result into the four-character string "null" rather
			// than storing null.
			PridaliaAppData.getInstance(this).setCustomerName("" + pridaliaResult.getUserName());
			PridaliaAppData.getInstance(this).setRealName("" + pridaliaResult.getRealName());
			PridaliaAppData.getInstance(this).setLogin(true);
			PridaliaAppData.getInstance(this).setAuthenFlag(pridaliaResult.getAuthenFlag());
			PridaliaAppData.getInstance(this).setCustomerId(pridaliaResult.getCustomerId());
			PridaliaAppData.getInstance(this).setCertPid(pridaliaResult.getCertPid());
			PridaliaAppData.getInstance(this).setCertType(pridaliaResult.getCertType());
			PridaliaAppData.getInstance(this).setUserType(pridaliaResult.getUserType());
			PridaliaAppData.getInstance(this).setEmail("" + pridaliaResult.getEmail());
			PridaliaAppData.getInstance(this).setTransLogNo(pridaliaResult.getTransLogNo());
			PridaliaAppData.getInstance(this).setTagDesc(pridaliaResult.getTagDesc());

			/**
			 * 查看已经保存的推送信息
			 */
			noticeCode= PreferenceUtil.getInstance(this).getString("noticeCode_"+PridaliaAppData.getInstance(this).getMobileNo(), noticeCode);
			// noticeList must be loaded here, before the notice request, because getNoticeList
			// replaces the list outright and analyzeNotices then prepends the new notices to it.
			getNoticeList();
			getNoticeJsonData();
		}else if(pridaliaApplication.getValue().equals("GetPublicNotice.Req"))
		{
			// The merged list is written back before the third request is sent.
			analyzeNotices(pridaliaResult.getData());
			saveNoticeList();
			GetRbCustomerPer();
		}
		else if(pridaliaApplication.getValue().equals("GetRbCustomerPer.Req"))
		{
			parseRuibaoJson(pridaliaResult.getData());
		}
	}

	public void initView() {
		login_user_select = (LinearLayout) findViewById(R.id.login_user_select);
		login_bot_layout = (LinearLayout) findViewById(R.id.login_bot_layout);
		login_user_show = (ImageView) findViewById(R.id.login_user_show);
		login_listview = (ListView) findViewById(R.id.login_listview);
		login_tv_wjpwd = (ImageView) findViewById(R.id.login_tv_wjpwd);
		login_tv_reg = (TextView) findViewById(R.id.login_tv_reg);
		bt_login = (Button) findViewById(R.id.bt_login);

		login_user_et = (EditText) findViewById(R.id.login_user_et);
		login_user_et.requestFocus();

		login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);
		login_user_et.requestFocus();
		// Shows the soft keyboard for the username field once, after 500 ms; cancelling inside run
		// ends the timer after that single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) login_user_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(login_user_et, 0);
				timer.cancel();
			}
		}, 500);
	}

	public void bindData() {
		login_user_show.setOnClickListener(this);
		login_tv_wjpwd.setOnClickListener(this);
		login_tv_reg.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		
		login_pwd_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 

				// Focusing the password field collapses the account list and resets show, so the
				// next tap on the toggle reopens it.
				if (hasFocus)
				{
					show = false;
					login_user_show.setImageResource(R.drawable.img_login_listoff);
					login_user_select.setVisibility(View.GONE);
					login_bot_layout.setVisibility(View.VISIBLE);
				}
				// Runs whether focus is gained or lost.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initUserList() {
		ObjectInputStream input = null;
		try {
			// If the file is missing or unreadable, the exception is caught and userList keeps the
			// empty list from its field initializer.
			input = new ObjectInputStream(openFileInput("account.obj"));
			if (input != null) {
				userList = (ArrayList<String>) input.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * 改变控件的显示状态，和改变图标内容
	 */
	public void changeListVisibility() {
		// Opens only when closed and non-empty; any other tap collapses the list, so with no saved
		// accounts the toggle never shows it. A new adapter is created each time the list opens.
		if (!show && userList.size() > 0) {
			// 线性布局的显示和隐藏
			show = true;

			login_user_show.setImageResource(R.drawable.img_login_liston);
			login_user_select.setVisibility(View.VISIBLE);
			login_bot_layout.setVisibility(View.GONE);
			userlistAdapter = new UserListAdapter();
			// 列表设置适配器
			login_listview.setAdapter(userlistAdapter);

			// 列表点击事件，更改状态，改变界面显示
			login_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 设置用户名，改变图标方向，选择控件隐藏，其他控件的显示
					login_user_et.setText(userList.get(position));
					show = false;
					login_user_show.setImageResource(R.drawable.img_login_listoff);
					login_user_select.setVisibility(View.GONE);
					login_bot_layout.setVisibility(View.VISIBLE);
				}
			});
		} else {
			show = false;
			login_user_show.setImageResource(R.drawable.img_login_listoff);
			login_user_select.setVisibility(View.GONE);
			login_bot_layout.setVisibility(View.VISIBLE);
		}
	}

	UserListAdapter userlistAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击改变列表隐藏相关
		case R.id.login_user_show:
			changeListVisibility();
			break;
		case R.id.login_tv_wjpwd:
			startActivity(new Intent(this, FindThePassword.class));
			break;
		case R.id.login_tv_reg:
			startActivity(new Intent(this, RegisterEnterPhoneNumber.class));
			break;
		// 登录，一系列操作:登录、内存中保存数据
		case R.id.bt_login:
			// Invalid input returns without sending a request; checkInput has already shown the
			// toast.
			if (checkInput()) {
				doLogin();
			} else {
				return;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves whatever non-empty text is in the username field. The remove-then-add moves an
		// existing name to the end without duplicating it, and a sixth entry pushes out the
		// oldest: [a,b,c,d,e] with "c" becomes [a,b,d,e,c]; with "f" it becomes [a,b,c,d,e,f],
		// then a is dropped.
		String acc = login_user_et.getText().toString();
		if(acc.length()>0){
			userList.remove(acc);
			userList.add(acc);
			if(userList.size()>5){
				userList.remove(0);
			}

			// 列表存入文件
			ObjectOutputStream out = null;
			try {
				// 通过对象流写入文件
				out = new ObjectOutputStream(openFileOutput("account.obj", Context.MODE_PRIVATE));
				out.writeObject(userList);
			} catch (Exception e) {
				// 保存失败时不做处理
			}finally{
				if(out != null){
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reads userList directly, so removals show up after notifyDataSetChanged.
	 */
	class UserListAdapter extends BaseAdapter {
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Login.this).inflate(R.layout.login_userlist_item, null);
			TextView tv = (TextView) view.findViewById(R.id.zhanghao);
			ImageView ivdel = (ImageView) view.findViewById(R.id.ivdel);
			tv.setText(userList.get(position));

			// 删除条目后，条目中内容和界面的相关改变
			ivdel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one captured when the row was bound; notifyDataSetChanged
					// rebinds the rows with fresh positions. The deletion is only in memory until
					// onDestroy rewrites account.obj.
					userList.remove(position);
					userlistAdapter.notifyDataSetChanged();
					if (userList.size() == 0) {
						show = false;
						login_user_show.setImageResource(R.drawable.img_login_listoff);
						login_user_select.setVisibility(View.GONE);
						login_bot_layout.setVisibility(View.VISIBLE);
					}
				}
			});
			return view;
		}
	}

	/**
	 * Newest first; replaced by getNoticeList, prepended to by analyzeNotices, written out by
	 * saveNoticeList.
	 */
	private ArrayList<MsgInfo> noticeList = new ArrayList<MsgInfo>();
	Param pridaliaNoticeCode;
	/**
	 * 从上次保存的公告编号起，获取公告信息
	 */
	public void getNoticeJsonData() {
		pridaliaApplication.setValue("GetPublicNotice.Req");//设置action
		// Tells the server which notice code to start from: the last one saved for this phone, or
		// "0000".
		pridaliaNoticeCode = new Param("noticeCode", noticeCode);

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaNoticeCode);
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

	/**
	 * 解析公告信息，保存未读数和最新的公告编号
	 *
	 * @param jsondata json数据
	 */
	public void analyzeNotices(String jsondata) {
		// Notices are merged only when result.resultCode is "0000"; any other code, or a missing
		// key that throws JSONException, leaves the list, counter and saved code unchanged. Each
		// element is inserted at index 0, so with stored [X] and array [A,B] the list becomes
		// [B,A,X], noticeCode becomes B's code and the counter rises by 2.
		try {
			if (jsondata != null) {
				JSONObject jsonObj = new JSONObject(jsondata);

				toastmsg = jsonObj.getJSONObject("result").getString("message");

				String code=jsonObj.getJSONObject("result").getString("resultCode");
				if("0000".equals(code))
				{
					JSONArray msginfos = jsonObj.getJSONArray("resultBean");
					LOG.showLog("保存的消息数 "+noticeList.size());
					for (int i = 0; i < msginfos.length(); i++) {
						if(i==msginfos.length()-1) {
							noticeCode = msginfos.getJSONObject(i).getString("noticeCode");
						}
						MsgInfo msginfo = new MsgInfo();
						msginfo.setNoticeCode(JsonUtils.getValueFromJSONObject(msginfos.getJSONObject(i), "noticeCode"));
						msginfo.setTitle(JsonUtils.getValueFromJSONObject(msginfos.getJSONObject(i), "title"));
						msginfo.setContent(JsonUtils.getValueFromJSONObject(msginfos.getJSONObject(i), "noticeContent"));
						msginfo.setTime(JsonUtils.getValueFromJSONObject(msginfos.getJSONObject(i), "effectTime"));
						noticeList.add(0, msginfo);

						unreadNoticeNumber++;

					}
					LOG.showLog("增加后的消息数 "+noticeList.size());
					// Both keys end with the mobile number, so each account keeps its own counter
					// and last notice code.
					PreferenceUtil.getInstance(this).saveInt("unreadNoticeNumber_"+PridaliaAppData.getInstance(Login.this).getMobileNo(),unreadNoticeNumber);
					PreferenceUtil.getInstance(this).saveString("noticeCode_" + PridaliaAppData.getInstance(Login.this).getMobileNo(), noticeCode);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从文件中读取当前手机号所收到的所有公告信息
	 */
	@SuppressWarnings("unchecked")
	private void getNoticeList() {
		// Each phone number has its own notice file. On any failure the current noticeList is
		// kept, or replaced with an empty one if null.
		ObjectInputStream input = null;
		InputStream file = null;
		try {
			file = openFileInput("notice_" + PridaliaAppData.getInstance(this).getMobileNo() + ".obj");
			input = new ObjectInputStream(file);
			if (input != null) {
				noticeList = (ArrayList<MsgInfo>) input.readObject();
			}
		} catch (Exception e) {
			if (noticeList == null) {
				noticeList = new ArrayList<MsgInfo>();
			}
			e.printStackTrace();
		}finally{
			// If the ObjectInputStream could not be built, only the raw file stream is open and
			// must be closed here; otherwise closing input also closes the file.
			if (input == null && file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存公告信息
	 */
	public void saveNoticeList() {
		ObjectOutputStream out = null;

		try {
			// Overwrites the whole file with the merged list; write errors are only printed.
			out = new ObjectOutputStream(openFileOutput("notice_" +
					PridaliaAppData.getInstance(this).getMobileNo() + ".obj", Context.MODE_PRIVATE));
			LOG.showLog("保存的条数 ="+noticeList.size());
			out.writeObject(noticeList);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LOG.showLog("保存完了");
	}

	private boolean isFromRB;
	private String RBUserName;

	public void GetRbCustomerPer()
	{
		// Third action in the chain; it adds no parameters of its own.
		pridaliaApplication.setValue("GetRbCustomerPer.Req");//设置action
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener()
		{

			@Override
			public void onTradeSuccess()
			{
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed()
			{
				// A failed or other-state reply still ends the screen with RESULT_OK, so login
				// completes even without the flag.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onOtherState()
			{
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onLoginAnomaly()
			{
			}
		});
	}

	/**
	 * The flag is reset to false and set to true only when resultBean.flag is "0", ignoring case;
	 * a missing flag leaves it false. Without resultBean the screen stays open.
	 */
	private void parseRuibaoJson(String jsonstring)
	{
		try
		{
			if (jsonstring != null && jsonstring.length()>0)
			{
				JSONObject jsonObj = new JSONObject(jsonstring);
				if(jsonObj.has("resultBean"))
				{
					JSONObject resultBean = jsonObj.getJSONObject("resultBean");
					if(resultBean != null)
					{
						PridaliaAppData.getInstance(this).setRuibaoUser(false);
						if(resultBean.has("flag"))
						{
							String flag = resultBean.getString("flag");
							if(flag != null && flag.equalsIgnoreCase("0"))
							{
								PridaliaAppData.getInstance(this).setRuibaoUser(true);
							}
						}
						setResult(RESULT_OK);
						// When opened with isFromRB and a non-empty RBUserName, signing in under a
						// different account (compared ignoring case) also starts
						// MainFragmentActivity; the same account just finishes.
						if(isFromRB&& !RBUserName.isEmpty())
						{
							if(!RBUserName.equalsIgnoreCase(login_user_et.getText().toString()))
							{
								Intent intent=new Intent();
								intent.setClass(this, MainFragmentActivity.class);
								startActivity(intent);
							}
						}
						finish();
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
