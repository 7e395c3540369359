/*
 * Activity that lists the merchant's goods in a pull-to-refresh grid where they can be added,
 * edited, deleted and searched by name. Background tasks call getMoreData, which picks the list or
 * the search request from showMode. The request's success callback stores the reply in jsondata,
 * and getMoreData parses it into GoodsInfo objects that onPostExecute appends to goodList after an
 * "add" tile kept at index 0. The fields offset, isLast and CurrentMode are shared paging state
 * that decide whether a task fetches and how its page is merged. A RESULT_OK return from the add
 * or modify screen clears the list and restarts paging, and hasUpdate makes leaving the screen
 * report RESULT_OK (-1) to the caller.
 */
package com.pridalia.imobpay.salesofgoods;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.GoodsInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.TransparentPicPopupWindow;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshGridView;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售商品管理类
 */
public class MerchandiseManage extends BaseActivity implements OnClickListener {
	AlertDialog.Builder builder;

	PullToRefreshGridView pullGridView;
	TextView tv_hint, tv_search;
	ImageView iv_search;
	EditText et_search;
	ImageView iv_delall, iv_card;
	LinearLayout ll_input, ll_search, cardlayout, ll_grid;
	TransparentPicPopupWindow popupWindow;
	/**
	 * Backing list read directly by GoodsManagementAdapter, so every change here needs
	 * notifyDataSetChanged to show on screen.
	 */
	ArrayList<GoodsInfo> goodList = new ArrayList<GoodsInfo>();// 商品总集合
	/**
	 * Page parsed in doInBackground and read by onPostExecute from this field rather than from the
	 * task result; it is reset to null once merged.
	 */
	ArrayList<GoodsInfo> tempList = null;// 临时集合，更多时候使用
	ArrayList<GoodsInfo> orderList = null;// 订单集合，待定
	/**
	 * Raw reply written by the request success callbacks and cleared in getMoreData's finally
	 * block, so one reply is never parsed twice.
	 */
	String jsondata = null;
	/**
	 * Taken from goodSummary.isLast in each reply; the tasks fetch only while it is "0", and a new
	 * search or a returning edit screen sets it back to "0".
	 */
	private String isLast = "0";// 是否有更多数据，0--》有；1--》没有
	String toastmsg = "";// 默认为空
	int numall = 0;
	GoodsInfo goodsadd;
	boolean scrollFlag = true;
	int lastFirstPosition = 0;
	/**
	 * Read by getMoreData to choose between GetGoodsList.Req and SelectGoodLikeName.Req.
	 */
	private int showMode = 21;// 显示的页面，21显示列表，22显示搜索列表
	/**
	 * 1-based start row sent as the offset parameter; each fetched page moves it on by 10, so
	 * successive requests send 1, 11, 21 and so on.
	 */
	private int offset = 1;// 起始偏移条数
	/**
	 * Direction of the last pull; PULL_FROM_START makes the tasks skip both the progress dialog
	 * and the fetch.
	 */
	private PullToRefreshBase.Mode CurrentMode = PullToRefreshBase.Mode.BOTH;
	/**
	 * Set once a good may have changed, so that leaving through the left title image or the back
	 * key reports RESULT_OK.
	 */
	boolean hasUpdate = false;
	GoodsManagementAdapter managementAdapter;
	Timer timer;
	InputMethodManager inputManager;
	TimerTask timerTask;
	Intent intent;

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_SET_MODE = 1;
	static final int MENU_DISABLE_SCROLL = 3;
	static final int SHOW_LIST = 21;
	static final int SHOW_SEARCH = 22;
	static final int Will_HAS_UPDATE = 23;
	/**
	 * Request parameters reused across requests; each request method rewrites their values before
	 * adding them to the base activity's lists.
	 */
	Param pridaliaOffset, pridaliaSynFlag, pridaliaGoodId, pridaliaSimpName;
	/**
	 * Id and grid position of the good chosen for deletion, set by a delete click and read by the
	 * dialog and by doAfterRequestSuccess.
	 */
	private String delGoodsId;
	String simpname;
	private int delPostion;
	/**
	 * Listener for the delete request; because pridaliaApplication is shared, it branches on the
	 * name of the request that was last prepared.
	 */
	private BaseActivity.onRequestSuccessListener listener = new onRequestSuccessListener() {

		public void onLoginAnomaly() {

		}

		public void onTradeSuccess() {
			if (pridaliaApplication.getValue().equals("GetGoodsList.Req")) {
				jsondata = null;
				jsondata = pridaliaResult.getData();
			} else if (pridaliaApplication.getValue().equals("DeleteGood.Req")) {
				// 如果是删除成功
				handler.sendEmptyMessage(83);
			}
		}

		public void onTradeFailed() {

		}

		@Override
		public void onOtherState() {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views first, then request parameters, then bindData, which needs both the
		// views and goodsadd, and only then the first fetch. CurrentMode starts as BOTH, so this
		// first task shows the progress dialog and fetches.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesofgoods_merchandise_manage);
		initView();
		initQtPatParams();
		bindData();
		new GetGoodsTask().execute();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.sales_of_goods));
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(getResources().getString(R.string.management));
		pullGridView = (PullToRefreshGridView) findViewById(R.id.pullGridView);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		ll_grid = (LinearLayout) findViewById(R.id.ll_grid);

		iv_search = (ImageView) findViewById(R.id.iv_search);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);

	}

	public void bindData() {
		// The add tile is a placeholder good named by the merchandise_add string; item clicks and
		// getView recognise it by that name, and canedit false hides its edit bar.
		goodsadd = new GoodsInfo();
		goodsadd.setGoodname(getResources().getString(
				R.string.merchandise_add));
		goodsadd.setCanedit(false);
		tv_hint.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		ll_input.setOnClickListener(this);
		tv_search.setVisibility(View.GONE);
		et_search.setVisibility(View.GONE);
		ll_search.setVisibility(View.GONE);
		iv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// 设置下拉刷新参数，上拉下拉均可
		pullGridView.setMode(PullToRefreshBase.Mode.BOTH);
		initGridView();
	}

	public void initGridView() {
		// A transparent selector removes the grid's default pressed highlight.
		GridView goodsGrid = pullGridView.getRefreshableView();
		goodsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pullGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 刷新操作查询网络，执行更新操作
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// The mode is saved before the task starts, because GetGoodsTask reads
						// CurrentMode to decide between refresh and load-more.
						CurrentMode = refreshView.getCurrentMode();
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						new GetGoodsTask().execute();
						LOG.showLog("执行了更多");
					}
				});
		tv_right.setText(getResources().getString(R.string.complete));
		// Remove, then insert at 0, so the tile appears exactly once and always first.
		goodList.remove(goodsadd);
		goodList.add(0, goodsadd);
		managementAdapter = new GoodsManagementAdapter(this);
		pullGridView.setAdapter(managementAdapter);
		pullGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// Tapping the add tile opens MerchandiseAdd. Tapping any other item only attaches
				// delete and edit handlers to that row's layouts, bound to the tapped position.
				LinearLayout dellayout = (LinearLayout) view
						.findViewById(R.id.dellayout);
				LinearLayout editlayout = (LinearLayout) view
						.findViewById(R.id.editlayout);
				if (goodList.get(position).getGoodname()
						.equals(getResources().getString(R.string.merchandise_add))) {
					intent = new Intent(MerchandiseManage.this,
							MerchandiseAdd.class);
					startActivityForResult(intent, Will_HAS_UPDATE);
				} else {
					dellayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							delGoodsId = goodList.get(position).getGoodid();
							delPostion = position;
							showDelGoodDialog();
						}
					});
					editlayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							intent = new Intent(MerchandiseManage.this,
									MerchandiseModify.class);
							intent.putExtra("goodinfo", goodList.get(position));
							startActivityForResult(intent, Will_HAS_UPDATE);
						}
					});
				}
			}
		});
	}

	public void showDelGoodDialog() {
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.memo))
				.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete))
				.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LOG.showLog("delGoodsId = " + delGoodsId
								+ " delPostion = " + delPostion);
						// Deletion runs only when a non-empty good id was captured.
						if (delGoodsId != null && delGoodsId.length() > 0) {
							delGoods();// 执行删除
							LOG.showLog("执行删除");
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// 初始化请求参数
		this.pridaliaApplication = new Param("application");
		// The customer id is read once from app data; synFlag is fixed at "0" for both list and
		// search requests.
		this.pridaliaCustomerId = new Param("customerId", PridaliaAppData
				.getInstance(this).getCustomerId());
		this.pridaliaOffset = new Param("offset");
		this.pridaliaSynFlag = new Param("synFlag", "0");
	}

	public void getGoodsListData() {
		// Application and customer id go into the attribute list, offset and synFlag into the
		// parameter list, and then doRequest is called with isNeedThread false.
		this.pridaliaApplication.setValue("GetGoodsList.Req");
		this.pridaliaAttributeList.add(this.pridaliaApplication);
		this.pridaliaAttributeList.add(this.pridaliaCustomerId);
		pridaliaOffset.setValue(new StringBuilder(String.valueOf(offset))
				.toString());
		this.pridaliaParameterList.add(this.pridaliaOffset);
		this.pridaliaParameterList.add(this.pridaliaSynFlag);
		this.isNeedThread = false;
		this.doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				jsondata = null;
				jsondata = pridaliaResult.getData();
				if (jsondata != null) {
					// Offset moves on only when reply data arrived, so a failed page is requested
					// again from the same offset; for example 1 becomes 11 after a good first
					// page.
					offset += 10;
				}
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onLoginAnomaly() {
			}

			@Override
			public void onOtherState() {
				
			}
		});
	}

	public void delGoods() {
		this.pridaliaApplication.setValue("DeleteGood.Req");
		this.pridaliaAttributeList.add(this.pridaliaApplication);
		this.pridaliaAttributeList.add(this.pridaliaCustomerId);
		// A fresh goodId parameter is created for each deletion. isNeedThread is true here, and
		// success is handled through listener and doAfterRequestSuccess.
		this.pridaliaGoodId = new Param("goodId", delGoodsId);
		this.pridaliaParameterList.add(this.pridaliaGoodId);
		this.isNeedThread = true;
		this.doRequest(listener);
	}

	public void SelectGoodLikeName() {
		// Prefixing "" turns the input into a String; an empty keyword sends no request and only
		// logs a hint.
		simpname = "" + et_search.getText().toString();
		if (simpname.length() > 0) {
			this.pridaliaSimpName = new Param("simpName", simpname);
			this.pridaliaApplication.setValue("SelectGoodLikeName.Req");
			this.pridaliaAttributeList.add(this.pridaliaApplication);
			this.pridaliaAttributeList.add(this.pridaliaCustomerId);
			pridaliaOffset.setValue(new StringBuilder(String.valueOf(offset))
					.toString());
			// Unlike the list request, offset moves on before the request is sent, whatever the
			// reply. A fresh search therefore sends offset 1 and leaves 11 behind, which
			// searchGoodsTask uses to spot the first page.
			offset += 10;
			this.pridaliaParameterList.add(this.pridaliaOffset);
			this.pridaliaParameterList.add(this.pridaliaSynFlag);
			this.pridaliaParameterList.add(this.pridaliaSimpName);
			this.isNeedThread = false;
			this.doRequest(new onRequestSuccessListener() {
				@Override
				public void onTradeSuccess() {
					jsondata = null;
					jsondata = pridaliaResult.getData();
				}

				@Override
				public void onTradeFailed() {
				}

				@Override
				public void onLoginAnomaly() {
				}

				@Override
				public void onOtherState() {
					
				}
			});
		} else {
			LOG.showLog("请输入关键词");
		}
	}

	@Override
	protected void doAfterRequestSuccess() {
		// Only deletions are handled. Index 0 is the add tile, so it is never removed, and the
		// position is reset to -1 so a repeated call cannot remove a second row.
		if (pridaliaApplication.getValue().equals("DeleteGood.Req")) {
			LOG.showLog("删除成功");
			if (delPostion > 0) {
				goodList.remove(delPostion);
				managementAdapter.notifyDataSetChanged();
				delPostion = -1;
			}
		}
	}

	/**
	 * Runs on a task's background thread. It issues the request for the current showMode, then
	 * parses jsondata. It returns null when isLast is "1" or no data arrived; for example, a reply
	 * with isLast "1" and three goods yields those three and stops further fetches until isLast is
	 * reset.
	 */
	public ArrayList<GoodsInfo> getMoreData() {
		if (showMode == SHOW_LIST) {
			getGoodsListData();
		} else if (showMode == SHOW_SEARCH) {
			SelectGoodLikeName();
		}
		// 如果为有更多，并且 json有值
		if (!isLast.equals("1") && jsondata != null) {
			ArrayList<GoodsInfo> list = null;
			try {
				JSONObject jsonObj = new JSONObject(jsondata);
				// 取得更多标识，是否还有更多商品
				isLast = jsonObj.getJSONObject("goodSummary").getString(
						"isLast");
				JSONArray goodsinfos = jsonObj
						.getJSONArray("listGoods");
				list = new ArrayList<GoodsInfo>();
				for (int i = 0; i < goodsinfos.length(); i++) {
					GoodsInfo goods = new GoodsInfo();
					// Fetched goods are editable and start with count 0; a price that cannot be
					// parsed throws out of this method and is caught by the calling task.
					goods.setCanedit(true);
					goods.setCount(0);
					goods.setPrice(Double.parseDouble(JsonUtils
							.getValueFromJSONObject(goodsinfos.getJSONObject(i),
									"price")));
					goods.setGoodname(JsonUtils.getValueFromJSONObject(
							goodsinfos.getJSONObject(i), "goodname"));
					goods.setGoodpic(JsonUtils.getValueFromJSONObject(
							goodsinfos.getJSONObject(i), "goodpic"));
					goods.setGoodid(JsonUtils.getValueFromJSONObject(
							goodsinfos.getJSONObject(i), "goodid"));
					list.add(goods);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// 解析中途出错时保留已解析的部分
				if (list == null || list.size() == 0) {
					return null;
				}
			} finally {
				jsondata = null;
			}
			return list;
		}
		return null;
	}

	/**
	 * Loads pages for the normal list. Pull-from-start only redraws, while any other mode fetches
	 * the next page and appends it.
	 */
	private class GetGoodsTask extends AsyncTask<Void, Void, ArrayList<GoodsInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 这里是如果是更多，就执行进度条等待，如果是刷新，就不执行
			if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) != 0) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(
							MerchandiseManage.this);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage(getResources().getString(R.string.loading));
				}
				progressDialog.show();
			}
		}

		protected ArrayList<GoodsInfo> doInBackground(Void... params) {
			try {
				// 下拉刷新时不请求，加载更多时才请求
				if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) != 0) {
					// 更新offset,网络请求，获取更多json数据,这里做判断，如果数据没有返回数据，就不再执行更多操作了
					if ("0".equals(isLast)) {
						// Fetches only while isLast is "0"; otherwise tempList stays as it was,
						// which is normally null after the last merge.
						tempList = getMoreData();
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
			// 这里是如果是刷新，就执行下拉刷新，如果是更多，就执行加载更多
			if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
				LOG.showLog("下拉新增数据");
			} else {
				// 加载更多数据
				if (tempList != null && tempList.size() > 0) {
					// 如果加入过都有，就不再加入这个新建对象
						if (!goodList.contains(goodsadd)) {
							goodList.add(0, goodsadd);
						}
						goodList.addAll(tempList);
					tempList = null;
				}
				LOG.showLog("上拉新增数据  goodList.size()= " + goodList.size());
			}
			managementAdapter.notifyDataSetChanged();
			// Ends the pull indicator whether or not data arrived.
			pullGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads search results. It always shows the progress dialog and fetches while isLast is "0",
	 * because the search button resets isLast and offset first.
	 */
	private class searchGoodsTask extends
			AsyncTask<Void, Void, ArrayList<GoodsInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(MerchandiseManage.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.loading));
			}
			progressDialog.show();
		}

		protected ArrayList<GoodsInfo> doInBackground(Void... params) {
			try {
				// 更新offset,网络请求，获取更多json数据,这里做判断，如果数据没有返回数据，就不再执行更多操作了
				if ("0".equals(isLast)) {
					tempList = getMoreData();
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
			// Closing the search popup also runs its dismiss listener, which hides the search
			// input and keyboard.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// 这里是如果是刷新，就执行下拉刷新，如果是更多，就执行加载更多
			if (CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0) {
				LOG.showLog("下拉新增数据");
			} else {
				// 加载更多数据
				if (tempList != null && tempList.size() > 0) {
					// Offset 11 here means the first search page was just fetched from offset 1,
					// so the earlier grid contents are replaced rather than extended.
					if(offset == 11){
						goodList.clear();
					}
					if (!(goodList.contains(goodsadd))) {
						goodList.add(0, goodsadd);
					}
					goodList.addAll(tempList);
					tempList = null;
				}else{
					// A first search with no results leaves only the add tile, and a toast says
					// there is no more data.
					if (offset == 11) {
						goodList.clear();
						goodList.add(0, goodsadd);
					}
					LOG.showToast(MerchandiseManage.this, getResources().getString(R.string.no_more_data));
				}
				LOG.showLog("上拉新增数据  goodList.size()= " + goodList.size());
			}
			managementAdapter.notifyDataSetChanged();
			pullGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	class GoodsManagementAdapter extends BaseAdapter {
		Context context;
		private Bitmap defaultBitmap;
		private Bitmap errorBitmap;
		private AsyncImageLoader loader;
		DecimalFormat df = new DecimalFormat("0.00");

		/**
		 * Decodes the loading and error bitmaps once and hands them to the image loader, which
		 * shows them while a picture loads or when loading fails.
		 */
		public GoodsManagementAdapter(Context context) {
			this.context = context;
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_loading);
			// 加个异常默认图
			errorBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_error);
			loader = new AsyncImageLoader(new Handler(), defaultBitmap,
					errorBitmap);

		}

		@Override
		public int getCount() {
			return goodList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position is used as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows already carry their ViewHolder in the tag, which avoids repeated
			// findViewById calls.
			if (null != convertView) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.salesofgoods_merchandise_manage_item, null);
				holder = new ViewHolder();
				holder.editlayout = (LinearLayout) convertView
						.findViewById(R.id.editlayout);
				holder.modifylayout = (LinearLayout) convertView
						.findViewById(R.id.modifylayout);
				holder.dellayout = (LinearLayout) convertView
						.findViewById(R.id.dellayout);
				holder.spico = (ImageView) convertView.findViewById(R.id.spico);
				holder.jiage = (TextView) convertView.findViewById(R.id.jiage);
				holder.shangpinname = (TextView) convertView
						.findViewById(R.id.shangpinname);
				convertView.setTag(holder);
			}
			
			// Visibility is set in both branches because a recycled row keeps whatever state it
			// was last given.
			if (!goodList.get(position).isCanedit()) {
				holder.editlayout.setVisibility(View.GONE);
			} else {
				holder.editlayout.setVisibility(View.VISIBLE);
			}
			// The add tile is recognised by this literal name; it gets a fixed icon and an empty
			// price instead of a loaded picture.
			if (goodList.get(position).getGoodname()
					.equals("添加新商品")) {
				holder.spico.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.mainmenu_more));
				// 如果是添加新商品，直接设置空数据，不加载图片
				holder.jiage.setText("");
			} else {
				// The picture address goes into the view's tag before loadBitmap, which receives
				// only the view.
				holder.spico.setTag(goodList.get(position).getGoodpic());
				loader.loadBitmap(holder.spico);
				holder.jiage.setText("￥ " + df.format(goodList.get(position).getPrice()));
			}
			holder.shangpinname.setText(goodList.get(position).getGoodname());
			// Handlers are rebound on each getView so that they use this row's current position; a
			// delete click also sets hasUpdate.
			holder.dellayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hasUpdate = true;
					delGoodsId = goodList.get(position).getGoodid();
					delPostion = position;
					showDelGoodDialog();
				}
			});
			// 跳转到编辑页面
			holder.modifylayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(MerchandiseManage.this,
							MerchandiseModify.class);
					intent.putExtra("goodinfo", goodList.get(position));
					startActivityForResult(intent, Will_HAS_UPDATE);
				}
			});
			return convertView;
		}

		class ViewHolder {
			LinearLayout editlayout, dellayout, modifylayout;
			ImageView spico;
			TextView shangpinname, jiage;
		}
	}

	/**
	 * Opens or closes the search input. Opening shows the field, covers the grid with a popup the
	 * size of ll_grid, and requests the soft keyboard after 100 ms on a timer, cancelling any
	 * earlier timer first. Dismissing the popup calls this method with false.
	 */
	public void changeSearchState(boolean isShow) {
		if (isShow) {
			tv_search.setVisibility(View.VISIBLE);
			tv_hint.setVisibility(View.GONE);
			et_search.setVisibility(View.VISIBLE);
			et_search.setFocusable(true);
			// 先清除pullGridView的焦点，再让输入框获取焦点
			pullGridView.clearFocus();
			et_search.requestFocus();

			popupWindow = null;
			popupWindow = new TransparentPicPopupWindow(this);
			popupWindow.setWidth(ll_grid.getWidth());
			popupWindow.setHeight(ll_grid.getHeight());
			// 设置弹窗的输入法模式
			popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popupWindow.showAtLocation(ll_grid, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					et_search.clearFocus();
					changeSearchState(false);
				}
			});

			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timerTask = new TimerTask() {
				@Override
				public void run() {
					inputManager = (InputMethodManager) et_search.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_search, 0);
				}
			};
			timer.schedule(timerTask, 100);
		} else {
			et_search.clearFocus();
			pullGridView.requestFocus();
			// Closing hides the keyboard through the InputMethodManager obtained by the timer task
			// on the last opening.
			inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			tv_search.setVisibility(View.GONE);
			tv_hint.setVisibility(View.VISIBLE);
			et_search.setVisibility(View.GONE);
		}
	}

	/**
	 * Gathers into orderList every good whose count is above zero; goods parsed by getMoreData
	 * start at count 0.
	 */
	public void createMerchandiseList() {
		orderList = new ArrayList<GoodsInfo>();
		for (int i = 0; i < goodList.size(); i++) {
			if (goodList.get(i).getCount() > 0) {
				orderList.add(goodList.get(i));
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			intent = new Intent(this, MerchandiseList.class);
			// The right title button always returns RESULT_OK (-1) to the caller.
			setResult(-1, intent);
			finish();
			break;
		case R.id.iv_left:
			// The left title image returns RESULT_OK only after a change; otherwise the screen
			// just closes.
			if(hasUpdate){
				intent = new Intent(this, MerchandiseList.class);
				setResult(-1, intent);
			}
			finish();
			break;
		case R.id.iv_card:
			intent = new Intent(MerchandiseManage.this, MerchandiseAdd.class);
			startActivityForResult(intent, Will_HAS_UPDATE);
			break;
		case R.id.tv_search:
			// A search restarts paging: search mode, isLast back to "0" and offset back to 1.
			showMode = SHOW_SEARCH;
			isLast = "0";
			offset = 1;
			new searchGoodsTask().execute();
			break;
		case R.id.tv_hint:
		case R.id.ll_input:
			changeSearchState(true);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful add or edit, the list is cleared and redrawn empty, and paging
		// restarts in list mode from offset 1. CurrentMode is set to BOTH so that GetGoodsTask
		// fetches instead of treating the call as a pull-from-start refresh.
		if (requestCode == Will_HAS_UPDATE && resultCode == Activity.RESULT_OK) {
			goodList.clear();
			showMode = SHOW_LIST;
			hasUpdate = true;
			isLast = "0";
			offset = 1;
			managementAdapter.notifyDataSetChanged();
			CurrentMode = PullToRefreshBase.Mode.BOTH;
			new GetGoodsTask().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 监听返回键
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and mirrors the left title image: it reports RESULT_OK
		// only after a change, then finishes. Other keys go to the base class.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(hasUpdate){
				intent = new Intent(this, MerchandiseList.class);
				setResult(-1, intent);
			}
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
