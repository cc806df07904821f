package com.quararen.base;

/**
 * Hooks an activity implements for setup, returned data and scan results.
 */
public interface IBaseActivity {	
	//获取控制对象
	void getControllers();
	//初始化
	void doInit();
	//获取其它页面返回的参数
	void getBundles();
	// barcode 收描后的结果
	void onBarCodeReadCompleted(String barCode);
	// 有其它页面的对象传回来
	void onObjectUpdate(Object object);
}
