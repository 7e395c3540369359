/*
 * Shows a shop's goods as a pull-to-refresh grid and lets the user pick quantities into a basket,
 * then hands the picked goods to settlement. GetGoodsTask runs in the background and calls
 * getMoreData or getSearchMoreData. Those send a request, read the reply that the success callback
 * left in jsondata, and parse it into GoodsInfo items. On the UI thread the task then appends them
 * to goodList, which backs the adapter. A keyword search swaps goodList for results and parks the
 * earlier list in oldList; back, the title's left image or clearing the keyword puts it back. Tap
 * handlers keep numall and totalprice in step with each item's count.
 */
package com.pridalia.imobpay.salesofgoods;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.GoodsInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.TransparentPicPopupWindow;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshGridView;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.StringUnit;
import com.pridalia.imobpay.tools.UnitTransformUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表界面
 */
public class MerchandiseList extends BaseActivity implements OnClickListener {
	PullToRefreshGridView pullGridView;
	ImageView iv_card, iv_delall;
	LinearLayout cardlayout, ll_ShoppingBag;
	TextView tv_numall, tv_totalprice, tv_settle;

	GoodsAdapter adapter;
	/**
	 * Backing list shared with the adapter, so it must be changed in place (clear or addAll)
	 * rather than replaced, or the grid stops seeing updates.
	 */
	ArrayList<GoodsInfo> goodList = new ArrayList<GoodsInfo>();
	/**
	 * Page handed from doInBackground to onPostExecute; set to null once appended so an empty
	 * later fetch is not read as fresh results.
	 */
	ArrayList<GoodsInfo> tempList = null;
	/**
	 * Items with a count above zero, built by createGoodsList and sent to settlement.
	 */
	ArrayList<GoodsInfo> orderList = null;
	/**
	 * Snapshot of goodList taken when a search first replaces it; non-empty means the grid
	 * currently shows search results.
	 */
	ArrayList<GoodsInfo> oldList = new ArrayList<GoodsInfo>();

	AlertDialog.Builder builder;
	Intent intent;
	boolean isSearching = false;
	/**
	 * Raw reply data written by the request callbacks and read right after doRequest returns; the
	 * parsers reset it to null after each read.
	 */
	String jsondata = null;
	/**
	 * Server's isLast flag for normal paging; once it is "1", getMoreData sends no more requests.
	 */
	private String isLast = "0";
	private String isLastsearch = "0";
	int numall = 0;
	Double totalprice = 0.0;
	/**
	 * Next start offset for normal paging, advanced by 10 per request: 1, 11, 21, and so on.
	 */
	private int offset = 1;
	private int searchOffset = 1;
	/**
	 * Static, so the pull direction of the last refresh outlives this activity instance;
	 * onPostExecute resets it to PULL_FROM_END.
	 */
	private static Mode CurrentMode = Mode.PULL_FROM_END;
	/**
	 * Request code for the add and manage screens; an OK result from either reloads the list from
	 * the first page.
	 */
	static final int Will_HAS_UPDATE = 23;
	Param pridaliaGoodId, pridaliaOffset, pridaliaSynFlag, pridaliaSimpName, pridaliaSelectOffset;
	// 搜索商品
	LinearLayout ll_search, ll_input, ll_grid;
	ImageView iv_search;
	TextView tv_search, tv_hint;
	EditText et_search;
	TransparentPicPopupWindow popupWindow;
	String simpname;
	InputMethodManager inputManager;
	Timer timer;
	TimerTask timerTask;
	private String shoptype = "";
	private String searchphone = "";
	int times = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesofgoods_merchandise);
		// Both extras may be null; each check compares with "search" as the receiver, so null
		// simply means normal mode.
		shoptype = getIntent().getStringExtra("ShopType");
		searchphone = getIntent().getStringExtra("SearchPhone");
		initView();
		initQtPatParams();
		bindData();
		// Loads the first page at once; search state is false here, so the task takes the
		// getMoreData path.
		new GetGoodsTask().execute();
		if (!"search".equals(shoptype))
			checkIsFirstLogin();
		changeImageState();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.sales_of_goods));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(getResources().getString(R.string.management));
		pullGridView = (PullToRefreshGridView) findViewById(R.id.pullGridView);
		// Overridden to Mode.BOTH in bindData, which runs later.
		pullGridView.setMode(Mode.PULL_FROM_END);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		iv_delall = (ImageView) findViewById(R.id.iv_delall);
		cardlayout = (LinearLayout) findViewById(R.id.cardlayout);
		ll_ShoppingBag = (LinearLayout) findViewById(R.id.ll_ShoppingBag);
		tv_numall = (TextView) findViewById(R.id.tv_numall);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		tv_settle = (TextView) findViewById(R.id.tv_settle);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		ll_grid = (LinearLayout) findViewById(R.id.ll_grid);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
	}

	public void checkIsFirstLogin() {
		// 判断是否第一次登陆
		if (PreferenceUtil.checkIsFirstLogin(this, "MerchandiseList")) {
			startActivity(new Intent(this, MerchandiseAddGuide.class));
		}
	}

	public void initMode() {
		// With nothing loaded, the placeholder layout is shown; only outside "search" mode does
		// its image open the add-goods screen.
		if (goodList.size() == 0) {
			if ("search".equals(shoptype)) {
				ll_ShoppingBag.setVisibility(View.GONE);
				pullGridView.setVisibility(View.GONE);
				cardlayout.setVisibility(View.VISIBLE);
				iv_card.setVisibility(View.GONE);
			} else {
				ll_ShoppingBag.setVisibility(View.GONE);
				pullGridView.setVisibility(View.GONE);
				cardlayout.setVisibility(View.VISIBLE);
				iv_card.setOnClickListener(this);
			}
		} else {
			pullGridView.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
			ll_ShoppingBag.setVisibility(View.VISIBLE);
			iv_delall.setVisibility(View.GONE);
		}
	}

	/**
	 * Like initMode, but an empty result hides the placeholder too, leaving a blank area rather
	 * than the add prompt.
	 */
	public void initModeWhenSearch() {
		if (goodList.size() == 0) {
			ll_ShoppingBag.setVisibility(View.GONE);
			pullGridView.setVisibility(View.GONE);
			cardlayout.setVisibility(View.GONE);
		} else {
			pullGridView.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
			ll_ShoppingBag.setVisibility(View.VISIBLE);
			iv_delall.setVisibility(View.GONE);
		}
	}

	public void bindData() {
		tv_hint.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		ll_input.setOnClickListener(this);
		et_search.setVisibility(View.GONE);
		tv_search.setVisibility(View.GONE);
		et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// isSearching follows whether the field has text, so it decides which loader the next
			// GetGoodsTask uses, even before the search button is pressed.
			public void afterTextChanged(Editable s) {
				if (s.toString() != null && s.toString().length() != 0) {
					isSearching = true;
				} else {
					isSearching = false;
				}
				if (et_search.getVisibility() == View.VISIBLE) {
					if (s.toString() != null && s.toString().length() != 0) {
						if (goodList.size() > 0) {
							pullGridView.setVisibility(View.VISIBLE);
							ll_ShoppingBag.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						} else {
							pullGridView.setVisibility(View.GONE);
							ll_ShoppingBag.setVisibility(View.GONE);
						}
					} else {
						// Emptying the keyword restores the pre-search list and drops any picks
						// made among the search results.
						if (oldList.size() > 0) {
							goodList.clear();
							goodList.addAll(oldList);
							oldList.clear();
							clearAll();
						}
						pullGridView.setVisibility(View.VISIBLE);
						ll_ShoppingBag.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		ll_ShoppingBag.setVisibility(View.GONE);
		tv_settle.setOnClickListener(this);
		iv_delall.setOnClickListener(this);
		tv_numall.setText(numall + "");
		tv_totalprice.setText(StringUnit.formatPrice(totalprice));
		iv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		pullGridView.setMode(Mode.BOTH);
		initGridView();
		if ("search".equals(shoptype)) {
			tv_right.setVisibility(View.GONE);
		}
	}

	public void initGridView() {
		pullGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Label example: the current date and time in abbreviated form, shown as the pull
				// header's last-updated text.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Saving the mode lets GetGoodsTask skip fetching and the dialog on a pull from
				// the start; only a pull from the end loads the next page.
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetGoodsTask().execute();
				LOG.showLog("执行了更多");
			}
		});
		pullGridView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
			}
		});
		tv_right.setText(getResources().getString(R.string.management));
		adapter = new GoodsAdapter(this, goodList);
		GridView goodsGrid = pullGridView.getRefreshableView();
		goodsGrid.setSelector(new ColorDrawable(0));
		pullGridView.setAdapter(adapter);
	}

	/**
	 * pridaliaOffset and pridaliaSelectOffset both send the key "offset"; normal and name searches
	 * use the first, shop lookups the second.
	 */
	public void initQtPatParams() {
		super.initQtPatParams();
		// 获取店面商品信息
		pridaliaApplication = new Param("application");
		pridaliaCustomerId = new Param("customerId", PridaliaAppData.getInstance(this).getCustomerId());
		pridaliaOffset = new Param("offset");
		pridaliaSynFlag = new Param("synFlag", "0");
		pridaliaSelectOffset = new Param("offset");
	}

	/**
	 * 获取店面商品信息
	 */
	public void getGoodsListData() {
		// The request is built by adding to the base class's attribute and parameter lists, then
		// sent with isNeedThread false. The caller reads jsondata as soon as doRequest returns, so
		// the success callback must already have run by then.
		pridaliaApplication.setValue("GetGoodsList.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaAttributeList.add(pridaliaCustomerId);

		// Sends the current offset and then moves it on by 10, so each call asks for the next
		// page.
		pridaliaOffset.setValue(offset + "");
		offset = offset + 10;
		pridaliaParameterList.add(pridaliaOffset);
		pridaliaParameterList.add(pridaliaSynFlag);
		isNeedThread = false;
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				jsondata = null;
				// Only success stores data; on failure or other states jsondata stays null, and
				// the caller returns null.
				jsondata = pridaliaResult.getData();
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
	 * 商户名称获取店面商品
	 */
	public void SelectShopInfo() {
		pridaliaApplication.setValue("SelectShopInfo.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		// Looks goods up by shop name (the SearchPhone extra) and keyword. The offset is set
		// beforehand by the caller, because this method does not advance it.
		Param pridaliaShopname = new Param("shopName", searchphone);
		Param qtpaysSimpName = new Param("simpName", et_search.getText().toString());
		pridaliaParameterList.add(pridaliaSelectOffset);
		pridaliaParameterList.add(pridaliaShopname);
		pridaliaParameterList.add(qtpaysSimpName);
		isNeedThread = false;
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				jsondata = null;
				jsondata = pridaliaResult.getData();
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
	 * 通过商品名称搜索商品
	 */
	public void SelectGoodLikeName() {
		// Appending "" leaves the text unchanged; an empty keyword sends nothing and leaves
		// jsondata null.
		simpname = et_search.getText().toString() + "";
		if (simpname.length() > 0) {
			pridaliaSimpName = new Param("simpName", simpname);
			pridaliaApplication.setValue("SelectGoodLikeName.Req");
			pridaliaAttributeList.add(pridaliaApplication);
			pridaliaAttributeList.add(pridaliaCustomerId);

			// Search paging reuses the normal offset parameter but counts with its own
			// searchOffset, which the search button resets to 1.
			pridaliaOffset.setValue(searchOffset + "");
			searchOffset = searchOffset + 10;
			pridaliaParameterList.add(pridaliaOffset);
			pridaliaParameterList.add(pridaliaSynFlag);
			pridaliaParameterList.add(pridaliaSimpName);
			isNeedThread = false;
			doRequest(new onRequestSuccessListener() {
				@Override
				public void onTradeSuccess() {
					jsondata = null;
					jsondata = pridaliaResult.getData();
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
		} else {
			LOG.showLog("请输入关键词");
		}
	}

	// 加载更多商品信息
	public ArrayList<GoodsInfo> getMoreData() {
		// In "search" mode the offset is advanced here because SelectShopInfo does not do it;
		// otherwise getGoodsListData advances it.
		if (!isLast.equals("1")) {
			if ("search".equals(shoptype)) {
				pridaliaSelectOffset.setValue(offset + "");
				offset = offset + 10;
				SelectShopInfo();
			} else {
				getGoodsListData();
			}
			if (jsondata != null) {

				ArrayList<GoodsInfo> arrayList = null;
				try {
					try {

						JSONObject jsonObj = new JSONObject(jsondata);
						JSONObject jsonData = jsonObj.getJSONObject("goodSummary");
						// A missing goodSummary or listGoods throws JSONException before any item
						// is parsed, so the method then returns null.
						isLast = jsonData.getString("isLast");
						JSONArray goodsinfos = jsonObj.getJSONArray("listGoods");
						arrayList = new ArrayList<GoodsInfo>();
						for (int i = 0; i < goodsinfos.length(); i++) {
							GoodsInfo info = new GoodsInfo();
							// Each fetched item starts editable with count zero. A price that is
							// not a number throws NumberFormatException, which is not caught here
							// but in doInBackground.
							info.setCanedit(true);
							info.setCount(0);
							info.setPrice(Double.parseDouble(JsonUtils.getValueFromJSONObject(
									goodsinfos.getJSONObject(i), "price")));
							info.setGoodname(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i),
									"goodname"));
							info.setGoodpic(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i), "goodpic"));
							info.setGoodid(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i), "goodid"));
							arrayList.add(info);
						}
						return arrayList;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} finally {
					// jsondata is cleared on every exit, so one reply is never parsed twice.
					jsondata = null;
				}
				// 解析中途出错时返回已解析的部分
				if (arrayList != null && arrayList.size() != 0) {
					return arrayList;
				}
			}
		}
		return null;
	}

	// 加载通过搜索更多商品信息
	public ArrayList<GoodsInfo> getSearchMoreData() {
		// Same flow as getMoreData, but it tracks isLastsearch and searchOffset so search paging
		// never disturbs the normal list's paging.
		if (!isLastsearch.equals("1")) {
			if ("search".equals(shoptype)) {
				pridaliaSelectOffset.setValue(searchOffset + "");
				searchOffset = searchOffset + 10;
				SelectShopInfo();
			} else {
				SelectGoodLikeName();
			}

			if (jsondata != null) {

				ArrayList<GoodsInfo> arrayList = null;
				try {
					try {

						JSONObject jsonObj = new JSONObject(jsondata);
						JSONObject jsonData = jsonObj.getJSONObject("goodSummary");
						// Only this call sets isLastsearch; a "1" stops further search pages until
						// the search button resets it to "0".
						isLastsearch = jsonData.getString("isLast");
						JSONArray goodsinfos = jsonObj.getJSONArray("listGoods");
						arrayList = new ArrayList<GoodsInfo>();
						for (int i = 0; i < goodsinfos.length(); i++) {
							GoodsInfo info = new GoodsInfo();
							info.setCanedit(true);
							info.setCount(0);
							info.setPrice(Double.parseDouble(JsonUtils.getValueFromJSONObject(
									goodsinfos.getJSONObject(i), "price")));
							info.setGoodname(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i),
									"goodname"));
							info.setGoodpic(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i), "goodpic"));
							info.setGoodid(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i), "goodid"));
							arrayList.add(info);
						}
						return arrayList;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} finally {
					jsondata = null;
				}
				// 解析中途出错时返回已解析的部分
				if (arrayList != null && arrayList.size() != 0) {
					return arrayList;
				}
			}
		}
		return null;
	}

	/**
	 * 根据比较值是否显示结算列表
	 */
	public void changeImageState() {
		// Settle is styled and clickable only while at least one unit is picked; the clear-all
		// icon shows only then too.
		if (numall > 0) {
			iv_delall.setVisibility(View.VISIBLE);
			tv_settle.setBackgroundResource(R.drawable.bg_bt_blue);
			tv_settle.setClickable(true);
		} else {
			iv_delall.setVisibility(View.GONE);
			tv_settle.setBackgroundResource(R.drawable.bg_bt_gray);
			tv_settle.setClickable(false);
		}
	}

	public boolean createGoodsList() {
		// Checks run in this order: no units (toast), a zero total (silent false), a total over
		// 999999.99 (toast), and more than five distinct goods (toast).
		if (numall < 1) {
			LOG.showToast(this, getResources().getString(R.string.at_least_you_should_choose_a_commodity));
			return false;
		}
		if (totalprice <= 0) {
			return false;
		}

		if (totalprice > 999999.99) {
			LOG.showToast(this,
					getResources().getString(R.string.your_choice_of_commodity_price_should_be_less_than_upper_limit));
			return false;
		}
		orderList = new ArrayList<GoodsInfo>();
		// Example: 3 units of A, 1 of B and 0 of C give an orderList of A and B, two entries,
		// which is within the limit of 5.
		for (int i = 0; i < goodList.size(); i++) {
			if (goodList.get(i).getCount() > 0) {
				orderList.add(goodList.get(i));
			}
		}
		if (orderList.size() > 5) {
			LOG.showToast(this, "最多只能选择5种不同的商品");
			return false;
		}
		return true;
	}

	public void changeSearchState(boolean status) {
		if (status) {
			tv_search.setVisibility(View.VISIBLE);
			tv_hint.setVisibility(View.GONE);
			et_search.setVisibility(View.VISIBLE);
			et_search.setFocusable(true);
			pullGridView.clearFocus();
			et_search.requestFocus();
			popupWindow = null;
			popupWindow = new TransparentPicPopupWindow(this);
			// The overlay covers the grid area; when the basket bar is visible, 51dp are added so
			// the overlay covers the bar as well.
			popupWindow.setWidth(ll_grid.getWidth());
			if (ll_ShoppingBag.getVisibility() == View.GONE)
				popupWindow.setHeight(ll_grid.getHeight());
			else
				popupWindow.setHeight(ll_grid.getHeight() + UnitTransformUtil.dip2px(this, 51));
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.showAtLocation(ll_grid, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			// Dismissing the overlay, for example by tapping it, hides the search field again
			// through the false branch.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					et_search.clearFocus();
					changeSearchState(false);
				}
			});
			// Any pending keyboard timer is cancelled first. The keyboard is then requested after
			// 100 ms, giving the field time to take focus.
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			inputManager = (InputMethodManager) et_search.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			timerTask = new TimerTask() {
				@Override
				public void run() {
					inputManager.showSoftInput(et_search, 0);
				}
			};
			timer.schedule(timerTask, 100);
		} else {
			// inputManager is assigned only in the true branch, so this branch expects an earlier
			// call with true.
			et_search.clearFocus();
			pullGridView.requestFocus();
			inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			tv_search.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			et_search.setVisibility(View.GONE);
		}
	}

	/**
	 * Adapter over goodList. Every tap handler changes goodList items and the activity's running
	 * totals directly, then refreshes the grid.
	 */
	public class GoodsAdapter extends BaseAdapter {
		ArrayList<GoodsInfo> list;
		Context context;
		DecimalFormat df = new DecimalFormat("0.00");
		ViewHolder holder;
		private AsyncImageLoader loader;
		private Bitmap defaultBitmap;
		private Bitmap errorBitmap;

		public GoodsAdapter(Context context, ArrayList<GoodsInfo> list) {
			super();
			this.context = context;
			this.list = list;
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_loading);
			errorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_error);
			// Placeholder and error bitmaps are decoded once here and shared by all cells.
			loader = new AsyncImageLoader(new Handler(), defaultBitmap, errorBitmap);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new cell is inflated on every call and the passed-in view is not reused, so no
			// state carries over between positions.
			View view = null;
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.salesofgoods_merchandise_item, null);
			holder = new ViewHolder();
			holder.numlayout = (LinearLayout) view.findViewById(R.id.numlayout);
			holder.spico = (ImageView) view.findViewById(R.id.spico);
			holder.jiage = (TextView) view.findViewById(R.id.jiage);
			holder.shangpinname = (TextView) view.findViewById(R.id.shangpinname);
			holder.num = (TextView) view.findViewById(R.id.num);
			holder.jianlayout = (LinearLayout) view.findViewById(R.id.jianlayout);
			holder.jialayout = (LinearLayout) view.findViewById(R.id.jialayout);
			holder.numlayout.setVisibility(View.VISIBLE);
			view.setTag(holder);
			// The quantity controls appear only for selected items; the unconditional VISIBLE
			// above is overridden here.
			if (list.get(position).isSelected()) {
				holder.numlayout.setVisibility(View.VISIBLE);
			} else {
				holder.numlayout.setVisibility(View.GONE);
			}
			holder.num.setText(list.get(position).getCount() + "");
			// The image URL goes in the view's tag before loadBitmap is called, and the loader
			// takes it from there.
			holder.spico.setTag(list.get(position).getGoodpic());
			loader.loadBitmap(holder.spico);
			holder.shangpinname.setText(list.get(position).getGoodname());
			holder.jiage.setText("￥" + df.format(list.get(position).getPrice()));
			holder.jianlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int count = goodList.get(position).getCount();
					// Decrementing stops at zero; the item stays selected with count 0 until its
					// image is tapped again.
					if (count > 0) {
						LOG.showLog("item jian");
						goodList.get(position).setCount(count - 1);
						numall--;
						totalprice = totalprice - goodList.get(position).getPrice();
						tv_numall.setText(numall + "");
						tv_totalprice.setText(StringUnit.formatPrice(totalprice));
						adapter.notifyDataSetChanged();
						changeImageState();
					}
				}
			});
			holder.jialayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					LOG.showLog("item jia");
					int count = goodList.get(position).getCount();
					count = count + 1;
					goodList.get(position).setCount(count);
					numall++;
					// Example: for a price of 2.50, two taps on plus from count 1 give count 3,
					// with numall up by 2 and the total up by 5.00.
					totalprice = totalprice + goodList.get(position).getPrice();
					tv_numall.setText(numall + "");
					tv_totalprice.setText(StringUnit.formatPrice(totalprice));
					changeImageState();
					adapter.notifyDataSetChanged();
				}
			});
			holder.spico.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The first tap on an unselected item selects it with count 1. Further taps
					// add one unit. A tap on a selected item at count 0 deselects it and hides its
					// controls.
					if (!goodList.get(position).isSelected()) {
						goodList.get(position).setSelected(true);
						goodList.get(position).setCount(1);
						totalprice = totalprice + goodList.get(position).getPrice();
						numall++;
						tv_numall.setText(numall + "");
						tv_totalprice.setText(StringUnit.formatPrice(totalprice));
						adapter.notifyDataSetChanged();
						changeImageState();
					} else if (goodList.get(position).isSelected()) {
						int count = goodList.get(position).getCount();
						if (count > 0) {
							LOG.showLog("item");
							goodList.get(position).setCount(goodList.get(position).getCount() + 1);
							totalprice = totalprice + goodList.get(position).getPrice();
							numall++;
							tv_numall.setText(numall + "");
							tv_totalprice.setText(StringUnit.formatPrice(totalprice));
							adapter.notifyDataSetChanged();
							changeImageState();
						} else if (count == 0) {
							goodList.get(position).setSelected(false);
							adapter.notifyDataSetChanged();
						}
					}
					changeImageState();
				}
			});
			return view;
		}

		class ViewHolder {
			LinearLayout numlayout;
			TextView jiage;
			TextView num;
			LinearLayout jianlayout;
			LinearLayout jialayout;
			TextView shangpinname;
			ImageView spico;

			public ImageView getSpico() {
				return spico;
			}

			public void setSpico(ImageView spico) {
				this.spico = spico;
			}
		}
	}

	// 异步获取更多数据
	private class GetGoodsTask extends AsyncTask<Void, Void, ArrayList<GoodsInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A pull from the start shows no dialog; every other trigger, including the first
			// load, does.
			if (CurrentMode.compareTo(Mode.PULL_FROM_START) != 0) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(MerchandiseList.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.loading));
				}
				progressDialog.show();
			}
		}

		@Override
		protected ArrayList<GoodsInfo> doInBackground(Void... arg0) {
			try {
				if (CurrentMode.compareTo(Mode.PULL_FROM_START) != 0) {
					// The branch is chosen by isSearching, not by shoptype; the isLast checks
					// avoid requests once the server reported the last page.
					if (isSearching) {
						if ("0".equals(isLastsearch)) {
							tempList = getSearchMoreData();
						}
					} else {
						if ("0".equals(isLast)) {
							tempList = getMoreData();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return tempList;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsInfo> result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (CurrentMode.compareTo(Mode.PULL_FROM_START) == 0) {
				LOG.showLog("下拉新增数据");
			} else {
				// 加载更多
				if (isSearching) {
					// The overlay is dismissed on every search result, which also hides the field
					// and keyboard through changeSearchState(false).
					popupWindow.dismiss();
					if (null != tempList && tempList.size() > 0) {
						// searchOffset is 11 only right after the first search page, because the
						// search button reset it to 1 and one fetch added 10. That first page
						// replaces the grid; later pages append.
						if (searchOffset == 11) {
							// The list is saved only if oldList is empty, so a second search keeps
							// the original list instead of the first search's results.
							if (oldList.size() == 0)
								oldList.addAll(goodList);
							goodList.clear();
						}
						goodList.addAll(tempList);
						tempList = null;
						LOG.showLog("找到商品数量  goodList.size()= " + goodList.size());
					} else {
						// An empty result with nothing saved yet also parks the current list and
						// empties the grid; if results are already shown, they stay.
						if (oldList.size() == 0) {
							oldList.addAll(goodList);
							goodList.clear();
							LOG.showToast(MerchandiseList.this, "找不到该商品！");
						} else {
							LOG.showToast(MerchandiseList.this, "没有搜索到更多商品！");
						}
					}
				} else {
					if (null != tempList && tempList.size() > 0) {
						goodList.addAll(tempList);
						tempList = null;
					} else {
						// An offset above 11 means at least two normal pages were requested, so an
						// empty result is reported as the end of the list.
						if (offset > 11) {
							LOG.showToast(MerchandiseList.this, "没有更多了！");
						} else if ("search".equals(shoptype)) {
							LOG.showToast(MerchandiseList.this, "暂无商品!");
						}
					}
					LOG.showLog("新增数据  goodList.size()= " + goodList.size());
				}
			}
			if (isSearching) {
				initModeWhenSearch();
			} else {
				initMode();
			}
			adapter.notifyDataSetChanged();
			pullGridView.onRefreshComplete();
			// The mode is reset so the next task fetches unless a new pull from the start sets it
			// again.
			CurrentMode = Mode.PULL_FROM_END;
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// With search results showing, the left title image returns to the saved list and
			// clears all picks; otherwise it closes the screen.
			if (oldList.size() > 0) {
				goodList.clear();
				goodList.addAll(oldList);
				oldList.clear();
				clearAll();
				et_search.setText("");
				isSearching = false;
				pullGridView.setVisibility(View.VISIBLE);
				ll_ShoppingBag.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				finish();
			}
			break;
		case R.id.iv_card:
			intent = new Intent(this, MerchandiseAdd.class);
			startActivityForResult(intent, Will_HAS_UPDATE);
			break;
		case R.id.ll_input:
		case R.id.tv_hint:
			changeSearchState(true);
			break;
		case R.id.tv_right:
			intent = new Intent(this, MerchandiseManage.class);
			startActivityForResult(intent, Will_HAS_UPDATE);
			break;
		case R.id.iv_delall:
			clearAll();
			break;
		case R.id.tv_settle:
			// 结算列表
			if (createGoodsList()) {
				intent = new Intent(this, MerchandiseSettlement.class);
				// Count and total go along with the list. The phone is the searched shop's in
				// "search" mode and the logged-in user's otherwise. Results for 8888 are not
				// handled in onActivityResult and go straight to super.
				intent.putExtra("list", (ArrayList<GoodsInfo>) orderList);
				intent.putExtra("numall", numall);
				intent.putExtra("totalprice", totalprice);
				if ("search".equals(shoptype)) {
					intent.putExtra("userphone", searchphone);
				} else {
					intent.putExtra("userphone", PridaliaAppData.getInstance(MerchandiseList.this).getMobileNo());
				}
				startActivityForResult(intent, 8888);
			}
			break;
		case R.id.tv_search:
			if (et_search.getText().toString().length() > 0) {
				// A new search restarts its own paging from offset 1 and clears picks before
				// fetching, so onPostExecute sees searchOffset 11 and replaces the grid.
				isLastsearch = "0";
				searchOffset = 1;
				isSearching = true;
				clearAll();
				new GetGoodsTask().execute();
			} else {
				LOG.showToast(this, "搜索的关键词不能为空");
			}
			break;
		case R.id.ll_search:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Other request codes and canceled results fall through to the base class untouched.
		if (requestCode == Will_HAS_UPDATE && resultCode == RESULT_OK) {
			goodList.clear();
			// Paging and basket totals start over so the reload fetches page one into an empty
			// list.
			isLast = "0";
			offset = 1;
			numall = 0;
			totalprice = 0.0;
			tv_numall.setText("0");
			tv_totalprice.setText(StringUnit.formatPrice(totalprice));
			new GetGoodsTask().execute();
			changeImageState();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 清空选择商品
	 */
	public void clearAll() {
		for (int i = 0; i < goodList.size(); i++) {
			// Only items with units are reset and deselected; an item selected at count 0 stays
			// selected.
			if (goodList.get(i).getCount() > 0) {
				goodList.get(i).setCount(0);
				goodList.get(i).setSelected(false);
			}
		}
		adapter.notifyDataSetChanged();
		orderList = null;
		numall = 0;
		totalprice = 0.0;
		tv_numall.setText("0");
		tv_totalprice.setText(StringUnit.formatPrice(totalprice));
		changeImageState();
	}

	/**
	 * 捕捉返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// While search results are showing, back restores the saved list and consumes the key;
			// otherwise the base class handles it.
			if (oldList.size() > 0) {
				goodList.clear();
				goodList.addAll(oldList);
				oldList.clear();
				clearAll();
				et_search.setText("");
				isSearching = false;
				pullGridView.setVisibility(View.VISIBLE);
				ll_ShoppingBag.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
