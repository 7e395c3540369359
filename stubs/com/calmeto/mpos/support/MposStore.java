/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

/**
 * 机具里的存储区，数据按 类型、标签 存取
 */
public interface MposStore {

	void add(int typeid, int tagid, byte[] value);

	byte[] getValue(int typeid, int tagid);

	boolean remove(int typeid, int tagid);

	void initStore();
}
