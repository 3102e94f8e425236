/*
 * Lazily created shared holder of user profile fields.
 */
package com.tencent.ai.tvs.info;

public class UserInfoManager {
	private static UserInfoManager mInstance = null;
	public static UserInfoManager getInstance(){
		if(null == mInstance){
			mInstance = new UserInfoManager();
		}
		return mInstance;
	}
	/**
	 * Numeric fields start at -1 and strings start empty, so no field is null.
	 */
	public int idType = -1;
	public String nickName = "";
	public String headImgUrl = "";
	public int sex = -1;
	public String  phoneNumber = "";
	public String unionId = "";
}
