package com.pridalia.imobpay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页功能图标列表，由 raw/iconlist 的 json 转换而来：
 * {"getIconList":[{"idx":排序号,"id":IntentHepler 中的界面名,"name":显示名,"res":图标 drawable 名,"flag":打开方式}]}
 * flag：immuch/imlittle/imsuper/imfree 为收款类型，balance 为余额查询，wait 为暂未开放，
 * withdrawim 为提现，其他为直接打开 id 对应的界面
 */
public class IconBean {
	private List<IconMsgBean> getIconList = new ArrayList<IconMsgBean>();

	public List<IconMsgBean> getGetIconList() {
		return getIconList;
	}

	public static class IconMsgBean {
		private int idx;
		private String id;
		private String name;
		private String res;
		private String flag;

		public Integer getIdx() {
			return idx;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getRes() {
			return res;
		}

		public String getFlag() {
			return flag;
		}
	}
}
