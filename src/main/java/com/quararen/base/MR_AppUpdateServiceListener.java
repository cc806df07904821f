package com.quararen.base;

import android.annotation.SuppressLint;

/** 
 * 提供应用版本更新的监听接口服务模块，封装客户端服务器约定，以实现离开框架对应用升级的功能  
 */ 
@SuppressLint("SimpleDateFormat")
public interface MR_AppUpdateServiceListener {

	/** 
     *  当出错时调用
     */  
	void checkUpdateOnError(String errorDescription);
	
    /** 
     *  当有更新时调用
     */  
	void onNeedUpdate();
	
	
    /** 
     *  当无更新时调用
     */  
	void onNoUpdate();
	
	
}
