/*
 * Process-wide singleton cache of lists keyed by string, held in two maps that are created on
 * first write. getData leaves entries in place, while getListData hands each entry out once and
 * then removes it. destroy drops both maps, and later writes start fresh ones.
 */
package com.cyrabex.qpossdk.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 缓存对象类
 */
public class CacheData {
	private HashMap<String, ArrayList<HashMap<String, Object>>> data = null;
	private HashMap<String, ArrayList> listData = null;

	private static CacheData instance = new CacheData();

	private CacheData() {
	}

	public static CacheData getInstance() {
		return instance;
	}

	public void setData(String sNJson,
			ArrayList<HashMap<String, Object>> hashData) {
		if (data == null) {
			data = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		}
		// A repeated key replaces the earlier list.
		data.put(sNJson, hashData);
	}

	public void setListData(String sNJson, ArrayList hashData) {
		if (listData == null) {
			listData = new HashMap<String, ArrayList>();
		}
		listData.put(sNJson, hashData);
	}

	public ArrayList<HashMap<String, Object>> getData(String sNJson) {
		if (data == null) {
			return null;
		}
		return data.get(sNJson);
	}

	// 取出后即从缓存中移除
	public ArrayList getListData(String sNJson) {
		if (listData == null) {
			return null;
		}
		ArrayList list = listData.get(sNJson);
		if (list != null)
			listData.remove(sNJson);
		return list;
	}

	public void destroy() {
		data = null;
		listData = null;
	}

}
