/*
 * Lazily created single shared instance holding the productId and dsn strings, each starting
 * empty.
 */
package com.tencent.ai.tvs.info;

public class ProductManager {
	private static ProductManager mInstance = null;
	public static ProductManager getInstance(){
		if(null == mInstance){
			mInstance = new ProductManager();
		}
		return mInstance;
	}
	public String productId = "";
	public String dsn = "";
}
