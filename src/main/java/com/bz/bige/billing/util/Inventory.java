package com.bz.bige.billing.util;

import java.util.HashMap;
import java.util.Map;

/*
 * 스토어에서 조회한, 서명이 확인된 보유 구매 목록.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
