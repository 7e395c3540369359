/*
 * Serializable notice holding code, title, content and effective time. All are Strings, so the
 * time is kept as text and never parsed here.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

/**
 * 公告消息，登录时按手机号整体写入 notice_手机号.obj 文件
 */
public class MsgInfo implements Serializable {
	/**
	 * Objects written earlier only read back while this UID and a compatible field layout stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	String noticeCode;// 公告编号
	String title;// 标题
	String content;// 内容
	String time;// 生效时间

	public void setNoticeCode(String noticeCode) {
		this.noticeCode = noticeCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
