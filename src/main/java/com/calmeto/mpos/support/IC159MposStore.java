/*
 * Stores, reads and deletes byte values on a connected device through a shared BLE command
 * controller, with each value keyed by a type id and a tag id. Each keyed call turns both ids into
 * an 8-byte key, wraps it in a 13-byte header holding the total length, an operation code (1 add,
 * 2 read, 3 delete) and the payload length, then sends it. One lazily created instance holds the
 * controller.
 */
package com.calmeto.mpos.support;

import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;

/**
 * IC159 专用的 mpos存储数据
 * 
 */
public class IC159MposStore implements MposStore{
	private Logger logger = Logger.getInstance(IC159MposStore.class);
	private static IC159MposStore mI159MposStore;
	private BLECommandController itcommm;
	private IC159MposStore(){
		itcommm= BLECommandController.GetInstance(null, null);
	}
	/**
	 * 获取实例
	 * @return Mpos数据存储类
	 */
	synchronized public static IC159MposStore getInstance(){
		// Creation happens under the class lock, so concurrent first calls all receive the same
		// instance.
		if(null==mI159MposStore)
			mI159MposStore = new IC159MposStore();
		return mI159MposStore;
	}
	/*
	 * 将type和tag转换成key
	 */
	private byte[] typeAndtagToKey(int tep){
		// Splits the id into four digits by repeated division by powers of 255, e.g. 300 gives
		// 300/255 = 1 in byte 2, leaving 45 for byte 3, so the result is {0,0,1,45}.
		byte[] returnlong= new byte[4];
		returnlong[0]=(byte)(tep/(255*255*255));//取最高位，以255*255*255为单位
		if(returnlong[0]>0){
			tep=tep-(255*255*255);
		}
		returnlong[1]=(byte)(tep/(255*255));//取第2位，以255*255为单位
		if(returnlong[1]>0){
			tep=tep-(255*255);
		}
		returnlong[2]=(byte)(tep/255);//取第3位，以255为单位
		if(returnlong[2]>0){
			tep=tep-255;
		}
		returnlong[3]=(byte)tep;
		return returnlong;
	}
	/**
	 * 添加数据
	 * @param typeid 数据类型整数值
	 * @param tagid 数据标签整数值
	 * @param value 添加的数据
	 */
	public void add(int typeid,int tagid,byte[] value){
		// Type digits fill key bytes 0-3 and tag digits fill bytes 4-7.
		byte[] key = new byte[8];
		byte[] typeKey = typeAndtagToKey(typeid);
		byte[] tagKey = typeAndtagToKey(tagid);
		System.arraycopy(typeKey, 0, key, 0, 4);
		System.arraycopy(tagKey, 0, key, 4, 4);
		// A 3-byte value gives total 16 and payload 11, so the header is {0,16,1,0,11}, followed
		// by the key and then the value.
		byte[] data = new byte[13+value.length];
		data[0]=(byte) (data.length/256);
		data[1]=(byte) (data.length%256);
		data[2]=0x01;
		data[3]=(byte) ((value.length+8)/256);
		data[4]=(byte) ((value.length+8)%256);
		System.arraycopy(key, 0, data, 5, 8);
		System.arraycopy(value, 0, data, 13, value.length);
		
		// Failure is only logged, so callers cannot tell whether the write took effect.
		CommandReturn cmdret = itcommm.saveListData(data);
		if(cmdret!=null&&cmdret.Return_Result==0){
			logger.debug("添加数据成功");
		}else{
			logger.debug("添加数据失败");
		}
	}
	
	/**
	 * 获取数据
	 * @param typeid 数据类型
	 * @param tagid 数据标志
	 * @return 数据
	 */
	public byte[] getValue(int typeid,int tagid){	
		byte[] res = null;
		byte[] key = new byte[8];
		byte[] typeKey = typeAndtagToKey(typeid);
		byte[] tagKey = typeAndtagToKey(tagid);
		System.arraycopy(typeKey, 0, key, 0, 4);
		System.arraycopy(tagKey, 0, key, 4, 4);
		// Same header as add, but with code 0x02 and only the 8-byte key as payload.
		byte[] data = new byte[13];
		data[0]=(byte) (data.length/256);
		data[1]=(byte) (data.length%256);
		data[2]=0x02;
		data[3]=(byte) ((8)/256);
		data[4]=(byte) ((8)%256);
		System.arraycopy(key, 0, data, 5, 8);
		CommandReturn cmdret = itcommm.getListData(data);
		// A null reply or a nonzero result leaves res null, which is what callers receive.
		if(cmdret!=null&&cmdret.Return_Result==0){
			res = cmdret.yeepayValue;
			logger.debug("获取数据成功");
		}else{
			logger.debug("获取数据失败");
		}	
		return res;
	}
	
	/**
	 * 初始化存储空间
	 */
	public void initStore(){
		// Success or failure is only logged, with nothing returned.
		CommandReturn cmdret = itcommm.initStore();
		if(cmdret!=null&&cmdret.Return_Result==0){
			logger.debug("初始化存储器成功");
		}else{
			logger.debug("初始化存储器失败");
		}
	}
	
	
	/**
	 * 将数据根据类型和标签从存储器删除
	 * @param typeid 数据类型
	 * @param tagid 数据标志
	 * @return 是否删除成功
	 */
	public boolean remove(int typeid,int tagid){	
		byte[] key = new byte[8];
		byte[] typeKey = typeAndtagToKey(typeid);
		byte[] tagKey = typeAndtagToKey(tagid);
		System.arraycopy(typeKey, 0, key, 0, 4);
		System.arraycopy(tagKey, 0, key, 4, 4);
		byte[] data = new byte[13];
		data[0]=(byte) (data.length/256);
		data[1]=(byte) (data.length%256);
		data[2]=0x03;
		data[3]=(byte) ((8)/256);
		data[4]=(byte) ((8)%256);
		System.arraycopy(key, 0, data, 5, 8);
		// Deletion goes through the same save call as add, so the 0x03 code byte is what marks it
		// as a delete.
		CommandReturn cmdret = itcommm.saveListData(data);
		boolean isSuccess = false;
		if(cmdret!=null&&cmdret.Return_Result==0){
			isSuccess=true;
			logger.debug("删除数据成功");
		}else{
			logger.debug("删除数据失败");
		}	
		return isSuccess;
	}
	
}
