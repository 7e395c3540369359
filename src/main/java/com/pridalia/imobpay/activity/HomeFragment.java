/*
 * Runs the home screen: an account and balance header, an auto-scrolling banner, and a 16-cell
 * grid of icons built from a bundled JSON resource sorted by idx. Requests go out through the host
 * activity's FragmentListener.doDataRequest ("BANNER", "Balance", "Withdraw"), and their results
 * come back through send(actiontype, result), which switches on the action codes to update views
 * or start screens. Grid taps are gated by login and by authen flag 3; if the user is not
 * verified, NeedauthDialog calls back into getConfirm. The flag field is set in enterItem and read
 * later by send and getConfirm to choose the withdraw list screen, so enterItem must run first.
 */
package com.pridalia.imobpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.adapter.ImageUrlPagerAdapter;
import com.pridalia.imobpay.authentication.Authenticate;
import com.pridalia.imobpay.authentication.MerchantCredentialsUpload;
import com.pridalia.imobpay.authentication.MerchantInfoView;
import com.pridalia.imobpay.authentication.UserCredentialsUpload;
import com.pridalia.imobpay.authentication.UserInfoView;
import com.pridalia.imobpay.bean.GoodsInfo;
import com.pridalia.imobpay.bean.IconBean;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.DevelopingDialog;
import com.pridalia.imobpay.dialog.NeedauthDialog;
import com.pridalia.imobpay.inteface.DialogListener;
import com.pridalia.imobpay.inteface.FragmentListener;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.jsonadapter.HttpJsonAdapter;
import com.pridalia.imobpay.usercenter.Login;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;
import com.pridalia.imobpay.usercenter.WithdrawListImActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener,
		DialogListener {
	/**
	 * Set in onCreate and returned by getInstance, so it holds the most recently created fragment,
	 * not necessarily the attached one.
	 */
	private static HomeFragment thisInstance = null;
	Dialog dialog;
	private String result;

	LinearLayout lin_info;
	TextView tv_account;
	TextView tv_balance;
	GridView iconlist;
	private IconBean miconlist;
    NeedauthDialog tipdialog;
    /**
     * Only recorded here (onResume sets it to LOGINOUT); send switches on its own parameter of the
     * same name, not on this field.
     */
    int actiontype=-1;    
	/**
	 * Action codes passed to send; LOGIN_SUCCESS has no case there, so send does nothing for it.
	 */
	final int CARDBALANCE_SUCCESS = 11;
	final int LOGIN_SUCCESS = 12;
	final int LOGINOUT = 13;
    final int CAN_WITHDRAW=14;
    final int CAN_NOT_WITHDRAW=15; 
    final int PUBLICPIC_SUCCESS=16; 
	View view;
	Intent intent;
	Param pridaliaAcctType;
	private FragmentListener mListener;
	String cashAvailableAmt;
	String availableAmt;
	  private AutoScrollViewPager viewPager; 
	    private CirclePageIndicator indicator;
	    private List<Integer> imageIdList;
    private int index=0;
    /**
     * Fixed grid size used by MyAdapter.getCount; getView reads miconmsglist by position, so the
     * raw icon list needs at least 16 entries or get throws IndexOutOfBoundsException.
     */
    private int TOTAL_SIZE=16;
    /**
     * Flag of the last tapped grid item, written by enterItem and read by send and getConfirm to
     * pick WithdrawListImActivity or WithdrawListActivity.
     */
    private String flag;
    
    private ArrayList<IconBean.IconMsgBean>miconmsglist=new ArrayList<IconBean.IconMsgBean>();
	private boolean isfirst=true;
	private boolean isruibaouser;
	
	/**
	 * Replaced wholesale by getlistFromJson on each banner result, then copied into imageUrlList
	 * in the same order.
	 */
	ArrayList<GoodsInfo> goodlist=new ArrayList<GoodsInfo>();
	private List<String> imageUrlList = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisInstance = this;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_home, container, false);

		// initView must run before bindData, because bindData sets a listener on lin_info, which
		// initView looks up.
		initView();
		bindData();
        // Passing this as the DialogListener makes the dialog's confirm action call getConfirm
        // below.
        tipdialog=new NeedauthDialog(getActivity(), R.style.mydialog,HomeFragment.this);
        // mListener is set in onAttach, which runs before onCreateView; if the cast there failed
        // it is still null and this call throws.
        mListener.doDataRequest("BANNER");
        // Fills and sorts miconmsglist before the adapter is created, since getView reads it
        // directly.
        initlistData();
	      MyAdapter saImageItems = new MyAdapter(getActivity());
	        iconlist.setAdapter(saImageItems);
	        iconlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1,
	                    int arg2, long arg3) {
	            	index=arg2;
	  		    // Three-way gate: logged out opens Login; logged in but authen flag not 3 shows
	  		    // the verification prompt; only flag 3 reaches enterItem.
	  		    if(!PridaliaAppData.getInstance(getActivity().getApplicationContext()).isLogin())
				{
					startActivity(new Intent(getActivity().getApplicationContext(),Login.class));
				}
				else if(PridaliaAppData.getInstance(getActivity().getApplicationContext()).getAuthenFlag()!=3)
				{
					tipdialog.show();// 未通过实名认证，提示去认证
				}
				else{
	            	enterItem(arg2);
				}
				}
	        });
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Reads the raw JSON, parses it to an IconBean, and sorts its icon list by idx; if parsing
	 * fails handleInputStream returns null and getGetIconList throws.
	 */
	private void initlistData() {
		   result = getFromRaw();
		   miconlist=handleInputStream(result);
		   miconmsglist=(ArrayList<IconBean.IconMsgBean>) miconlist.getGetIconList();	
			
		   Comparator comp =new Comparator(){ 	
               public int compare(Object o1,Object o2){ 	
            	IconBean.IconMsgBean imb1=(IconBean.IconMsgBean)o1; 	
            	IconBean.IconMsgBean imb2=(IconBean.IconMsgBean)o2; 	
                    return imb1.getIdx().compareTo(imb2.getIdx()); 	
             } 	
          };     
	    // Sorts in place, so grid position n and enterItem(n) both refer to the nth item in idx
	    // order; idx values are ordered by their own compareTo.
	    Collections.sort(miconmsglist,comp);
	}



	public void initView() {
		viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		lin_info = (LinearLayout) view.findViewById(R.id.lin_info);
		tv_account = (TextView) view.findViewById(R.id.tv_account);
		tv_balance = (TextView) view.findViewById(R.id.tv_balance);
		iconlist = (GridView) view.findViewById(R.id.iconlist);
	}
	
	/**
	 * Only lin_info gets this fragment as click listener here; the DevelopingDialog is the one
	 * shown for items with flag "wait".
	 */
	public void bindData() {
		lin_info.setOnClickListener(this);
		dialog = new DevelopingDialog(getActivity(), R.style.mydialog);
		dialog.setCancelable(true);
		
	}
	
	public HomeFragment getInstance() {
		
		return thisInstance;
	}
	

	@Override
	public void onResume() {
		// Logged out: hide the balance and account through the LOGINOUT path of send. Logged in:
		// only the account text is refreshed, and the balance keeps its current visibility.
		if(!PridaliaAppData.getInstance(getActivity().getApplicationContext()).isLogin())
		{
			actiontype=LOGINOUT;
			send(LOGINOUT,null);
		}
		else 
		{
			tv_account.setText(PridaliaAppData.getInstance(getActivity().getApplicationContext()).getMobileNo()+"");
			
		}
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not a MainFragmentActivity, the exception is printed and mListener
			// stays null.
			mListener = (FragmentListener) (MainFragmentActivity) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_account:
		case R.id.lin_info:
			case R.id.tv_balance:			
		// The header acts as a toggle for a logged-in user: if the balance is hidden it requests
		// "Balance" and the result is shown later by send(CARDBALANCE_SUCCESS); if it is visible,
		// both texts are hidden.
		if(!PridaliaAppData.getInstance(getActivity().getApplicationContext()).isLogin())
		{
			startActivity(new Intent(getActivity().getApplicationContext(),Login.class));
		}
		else {
		if(tv_balance.getVisibility() == View.GONE) {
			mListener.doDataRequest("Balance");
			break;
		}
		 
		tv_balance.setVisibility(View.GONE);
	    tv_account.setVisibility(View.GONE);
		} 
		    break;
		default:
			break;
			}
	}

	/**
	 * Clears the stored login state and identity fields, finishes the host activity, then calls
	 * the application's exit.
	 */
	public void doExit() {
		PridaliaAppData.getInstance(getActivity().getApplicationContext()).setLogin(false);
		PridaliaAppData.getInstance(getActivity().getApplicationContext()).setRealName("");
		PridaliaAppData.getInstance(getActivity().getApplicationContext()).setMobileNo("");
		PridaliaAppData.getInstance(getActivity().getApplicationContext()).setPhone("");
        getActivity().finish();
	    PridaliaApplication.getInstance().exit();
	}

	
	/**
	 * Receives async results from the host; pridaliaResult is read only for CARDBALANCE_SUCCESS
	 * and PUBLICPIC_SUCCESS, so other codes may pass null, as onResume does.
	 */
	public void send(int actiontype,PridaLiaResult pridaliaResult){
		switch (actiontype) {
		case CARDBALANCE_SUCCESS:
			 tv_balance.setVisibility(View.VISIBLE);
			 tv_account.setVisibility(View.VISIBLE);
		 tv_balance.setText(MoneyEncoder.decodeFormat(pridaliaResult.getAvailableAmt()));
		 tv_account.setText(PridaliaAppData.getInstance(getActivity().getApplicationContext()).getMobileNo());
			 break;
		case LOGINOUT:
			tv_balance.setVisibility(View.GONE);
			tv_account.setVisibility(View.GONE);
			break;
		case CAN_WITHDRAW:  
		case CAN_NOT_WITHDRAW:  
          // Both withdraw outcomes open the same list screen; "withdrawim" (set by enterItem)
          // selects the Im variant.
          if("withdrawim".equals(flag))
          {
			intent = new Intent(getActivity().getApplicationContext(), WithdrawListImActivity.class);
          }
          else 
        	  intent = new Intent(getActivity().getApplicationContext(), WithdrawListActivity.class);
          startActivity(intent);
			break;
		case PUBLICPIC_SUCCESS:
			// Rebuilds the banner: parse listGoods, copy each goodpic URL in order, set a new
			// adapter, scroll every 3000 ms from page 0, then attach the indicator once the pager
			// has its adapter.
			getlistFromJson(pridaliaResult.getData());
			imageUrlList.clear();
	    for(int i=0;i<goodlist.size();i++)
	    	imageUrlList.add(goodlist.get(i).getGoodpic());
	   
		viewPager.setAdapter(new ImageUrlPagerAdapter(getActivity(),imageUrlList,""));
		
		viewPager.setInterval(3000);
		viewPager.startAutoScroll();
		viewPager.setCurrentItem(0);
		indicator.setViewPager(viewPager);
			break;
		}
		
	}
	
	/**
	 * 读取本地raw数据
	 */
	public String getFromRaw() {
		// Reads the whole iconlist resource, using available() as its size and a single read call,
		// then decodes it as UTF-8; any exception leaves the result as "".
		String result = "";
		InputStream in = null;
		try {
			in = getResources().openRawResource(R.raw.iconlist);
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 解析json 
	 */
	public IconBean handleInputStream(String inputString) {
		// Returns null if HttpJsonAdapter cannot map the string to IconBean, including when it is
		// empty.
		IconBean mInfojson = null;
		try {
			mInfojson = HttpJsonAdapter.getInstance().get(inputString,
					IconBean.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mInfojson;
	}
	
	/**
	 * Grid adapter with a fixed count of TOTAL_SIZE; getItem and getItemId return placeholders,
	 * and items are read straight from miconmsglist by position.
	 */
	class MyAdapter extends BaseAdapter{

        private Context context;
        
        public MyAdapter(Context context){
            this.context = context;
        }
        
        @Override
        public int getCount() {
            return TOTAL_SIZE;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View holder pattern: lookups run once per inflated cell, and recycled cells reuse
            // the holder stored in the tag.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.main_home_item, null);
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
                viewHolder.title = (TextView)convertView.findViewById(R.id.tv_icon);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            viewHolder.title.setText(miconmsglist.get(position).getName());
            // Resolves the item's res string as a drawable name in this app's package;
            // getIdentifier returns 0 when no drawable has that name.
            int id= (int) getResources().getIdentifier(miconmsglist.get(position).getRes(),
              			  "drawable",
              			  getActivity().getPackageName());
            viewHolder.icon.setImageResource(id);
            return convertView;
        }
        
        class ViewHolder{
             ImageView icon;
             TextView title; 
        }
    }
	
	/**
	 * Routes a verified tap by the item's flag: imtypes pass the flag as extra "ImPayType",
	 * "balance" as "ActionType", "wait" shows the developing dialog, "withdrawim" requests
	 * "Withdraw" (answered through send), and anything else opens the registered screen with no
	 * meaningful extra.
	 */
	private void enterItem(int arg2) {
	    Bundle bundle = new Bundle();
		flag = miconmsglist.get(arg2).getFlag();
        if("immuch".equals(flag)||"imlittle".equals(flag)||"imsuper".equals(flag)||"imfree".equals(flag))
        {
        	try {
        		// The item's id is the IntentHepler key; an unknown or empty id throws, and the
        		// exception is only printed, so the tap does nothing visible.
        		intentToActivity(miconmsglist.get(arg2).getId(), "ImPayType",flag);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        else if("balance".equals(flag))
        {
        	try {
        		intentToActivity(miconmsglist.get(arg2).getId(), "ActionType",flag);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}	       
        }
             
        else if("wait".equals(flag))
				dialog.show();
        else if("withdrawim".equals(flag))
        	mListener.doDataRequest("Withdraw");
			else {
				try {
	        		intentToActivity(miconmsglist.get(arg2).getId(),"","");
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
			}
        }
	
	/**
     * activity 跳转
     * 
     * @param ActivityName
     * @param type
     * @param value
     * @throws Exception
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	protected void intentToActivity(String ActivityName, String type,String value) throws Exception {     	 	       	    
        // Both checks run before the lookup, so getActivityClass never returns null when the
        // Intent is built.
        if (ActivityName == null || "".equals(ActivityName)) {
            throw new Exception("参数为空");
        }

        if (!IntentHepler.getInstance().contains(ActivityName)) {
            throw new Exception("尚未注册此Activity");
        }


        Intent helperintent = new Intent(getActivity().getApplicationContext(),
                IntentHepler.getInstance().getActivityClass(ActivityName));
        // The extra key comes from type; callers choose "ImPayType" or "ActionType" depending on
        // the flag.
        helperintent.putExtra(type,value);
        startActivity(helperintent);
    }
	
	
	@Override
	public void getConfirm() {
		// Routes by authen flag: 0 to Authenticate; 1 or 5 to credential upload; 2 or 4 to info
		// view, split by user type "00" (user) or "01" (merchant); 3 to the withdraw list picked
		// by flag. For any other flag or user type, intent is not reassigned and keeps the last
		// screen assigned to it.
		switch (PridaliaAppData.getInstance(getActivity().getApplicationContext())
                .getAuthenFlag()) {
		case 0:
            intent = new Intent(getActivity().getApplicationContext(), Authenticate.class);
            break;
        case 1:
        case 5:
            if (PridaliaAppData.getInstance(getActivity().getApplicationContext()).getUserType()
                    .equals("00")) {
                intent = new Intent(getActivity().getApplicationContext(), UserCredentialsUpload.class);
            } else if (PridaliaAppData.getInstance(getActivity().getApplicationContext()).getUserType()
                    .equals("01")) {
                intent = new Intent(getActivity().getApplicationContext(), MerchantCredentialsUpload.class);
            }
            break;
        case 2:
        case 4:
            if (PridaliaAppData.getInstance(getActivity().getApplicationContext()).getUserType()
                    .equals("00")) {
                intent = new Intent(getActivity().getApplicationContext(), UserInfoView.class);
            } else if (PridaliaAppData.getInstance(getActivity().getApplicationContext()).getUserType()
                    .equals("01")) {
                intent = new Intent(getActivity().getApplicationContext(), MerchantInfoView.class);
            }
            break;
        case 3:
        	if("withdrawim".equals(flag))
        		intent = new Intent(getActivity().getApplicationContext(), WithdrawListImActivity.class);
        			else
        				intent = new Intent(getActivity().getApplicationContext(), WithdrawListActivity.class);

            break;
		}
		startActivity(intent);
	}
	
	
	/**
	 * Clears goodlist first, so null or malformed JSON leaves it empty; items are collected in a
	 * separate list and only swapped in after every entry parses, so a failure partway still
	 * leaves it empty.
	 */
	public void getlistFromJson(String jsondata) {
        goodlist.clear();
        if(jsondata != null){
             try {
                  JSONObject mjsondata = new JSONObject(jsondata);
                  JSONArray goodsinfos = mjsondata.getJSONArray("listGoods");
             
                  ArrayList<GoodsInfo> list = new ArrayList<GoodsInfo>();
                  for (int i = 0; i < goodsinfos.length(); i++) {
                       GoodsInfo goods = new GoodsInfo();
		               goods.setGoodstatus(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i), "goodstatus"));
		               goods.setGoodpic(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i), "goodpic"));
		               list.add(goods);
                  }
              
                  goodlist = list;
             } catch (JSONException e) {
                  e.printStackTrace();
             }
        }
   }
	
}
