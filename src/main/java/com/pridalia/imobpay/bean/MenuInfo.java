/*
 * Serializable menu entry pairing a label (linkname) and a Class reference with up to three int
 * resource ids: imgid, transparentIcoid and backgroundid. Each of the four constructors sets a
 * different subset, and any id a constructor skips stays 0. Equality goes by linkname alone, so
 * entries with the same label match even when their icons or target classes differ.
 */
package com.pridalia.imobpay.bean;

import java.io.Serializable;

public class MenuInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private int transparentIcoid;
	private int imgid;
	private int backgroundid;
	private String linkname;
	/**
	 * Holds a Class object rather than an instance, so entries carry only the type to use.
	 */
	private Class<?> link;

	/**
	 * Sets only imgid among the ids. transparentIcoid and backgroundid stay 0.
	 */
	public MenuInfo(int imgid, String linkname, Class<?> link) {
		super();
		this.imgid = imgid;
		this.linkname = linkname;
		this.link = link;
	}

	/**
	 * Same ids as the five-argument form except transparentIcoid, which stays 0. The argument
	 * order also differs.
	 */
	public MenuInfo(String linkname, Class<?> link, int imgid, int backgroundid) {
		super();
		this.linkname = linkname;
		this.link = link;
		this.imgid = imgid;
		this.backgroundid = backgroundid;
	}

	public MenuInfo(int transparentIcoid, int imgid, int backgroundid,
			String linkname, Class<?> link) {
		super();
		this.transparentIcoid = transparentIcoid;
		this.imgid = imgid;
		this.backgroundid = backgroundid;
		this.linkname = linkname;
		this.link = link;
	}

	/**
	 * Leaves imgid at 0, unlike the other constructors.
	 */
	public MenuInfo(int transparentIcoid, int backgroundid, String linkname,
			Class<?> link) {
		super();
		this.transparentIcoid = transparentIcoid;
		this.backgroundid = backgroundid;
		this.linkname = linkname;
		this.link = link;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so a null argument skips this branch. A matching entry
		// compares labels only.
		if (o instanceof MenuInfo) {
			return getLinkname().equals(((MenuInfo) o).getLinkname());
		}
		// Covers null and other types, and falls back to identity comparison.
		return super.equals(o);
	}

	/**
	 * @return the transparentIcoid
	 */
	public int getTransparentIcoid() {
		return transparentIcoid;
	}

	/**
	 * @return the imgid
	 */
	public int getImgid() {
		return imgid;
	}

	/**
	 * @return the backgroundid
	 */
	public int getBackgroundid() {
		return backgroundid;
	}

	/**
	 * @return the linkname
	 */
	public String getLinkname() {
		return linkname;
	}

	/**
	 * @return the link
	 */
	public Class<?> getLink() {
		return link;
	}

	/**
	 * @param transparentIcoid
	 *            the transparentIcoid to set
	 */
	public void setTransparentIcoid(int transparentIcoid) {
		this.transparentIcoid = transparentIcoid;
	}

	/**
	 * @param imgid
	 *            the imgid to set
	 */
	public void setImgid(int imgid) {
		this.imgid = imgid;
	}

	/**
	 * @param backgroundid
	 *            the backgroundid to set
	 */
	public void setBackgroundid(int backgroundid) {
		this.backgroundid = backgroundid;
	}

	/**
	 * @param linkname
	 *            the linkname to set
	 */
	public void setLinkname(String linkname) {
		this.linkname = linkname;
	}

	/**
	 * @param link
	 *            the link to set
	 */
	public void setLink(Class<?> link) {
		this.link = link;
	}

}
