/*
 * Account tab page that shows the signed-in user's name and mobile above a fixed menu of account
 * actions in a ListView. On first creation it finds its views, hides the title-bar buttons, builds
 * the menu keys and attaches an adapter. The adapter turns each key into a caption, subtitle and
 * icon. Tapping a row dispatches on the same key to open account screens, check for updates, show
 * info dialogs or log out. m_isFirstLoad lets setup run once, and the inflated view is cached
 * across recreations.
 */
package com.quararen.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.markmao.pulltorefresh.widget.XListView;
import com.quararen.base.AppConfig;
import com.quararen.base.AppHelper;
import com.quararen.base.BaseFragment;
import com.quararen.base.IBaseServiceListener;
import com.quararen.base.MR_AppUpdateServiceListener;
import com.quararen.smartdoor.R;

import java.util.ArrayList;

public class Fragment4 extends BaseFragment  implements IBaseServiceListener, XListView.IXListViewListener{
	
	public String m_title;
	/**
	 * Created on the thread that constructs the fragment, so the delayed refresh callbacks run on
	 * that thread.
	 */
	private Handler m_handler = new Handler();
	
	public RelativeLayout layoutContent;
	public RelativeLayout Titlebar_layoutLeftButton;
	public RelativeLayout Titlebar_layoutRightButton;
	public ImageView Titlebar_ivLeftButton;
	public ImageView Titlebar_ivRightButton;
	public TextView Titlebar_tvTitle;
	
	public ListView lv;															// 列表
	/**
	 * Holds menu keys, not display text. fillMemu, the click listener and the adapter's getView
	 * all compare the same strings, so renaming a key means changing all three.
	 */
	public ArrayList<String> m_lstItem;											// 列表
	ListItemAdapter m_lvAdapter;												// 适配器
	
	private TextView tvAccount;
	
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// As in the other tab pages, registers itself as the tab activity's focused fragment.
		if (getActivity() instanceof SysTabMainActivity){
			SysTabMainActivity mainActivity = (SysTabMainActivity)getActivity();
			mainActivity.m_focusFragment = this;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try{
    	    m_layoutInflater = inflater; 
    	    // Setup runs only when no view is cached. Later calls detach the cached view from its
    	    // previous parent so the container can add it again.
    	    if(m_view==null){ 
    	    	m_view = inflater.inflate(R.layout.mrc_activity_account, container,false);
	    	    getControllers();
	    	    doInit();
    	    }
    	    else{
    	    	ViewGroup parent = (ViewGroup)m_view.getParent();
    	    	if (parent != null){
    	    		parent.removeView(m_view);
    	    	}
    	    }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return m_view;
	}
	
	@Override public void onResume() {
		// Reads the shared login state on every resume, so changes made while the page was hidden
		// appear when it returns. With no login result, a welcome text is shown. tvAccount is
		// found during onCreateView, which runs before onResume.
		if (AppHelper.LoginResult != null){
			tvAccount.setText(AppHelper.LoginResult.RealName + " " + AppHelper.LoginResult.Mobile);									// 姓名 电话
		}
		else{
			tvAccount.setText("欢迎使用");																					// 姓名
		}
		super.onResume();
	}

	@Override 
	public void getControllers() {
		// Runs only while m_isFirstLoad is still true. doInit clears the flag, so getControllers
		// must be called before doInit. A lookup failure is shown in an error alert naming this
		// class.
		if (this.m_isFirstLoad == true){
			try{
				lv = (ListView) findViewById(R.id.lv);
				tvAccount = (TextView) findViewById(R.id.tvAccount);
				Titlebar_layoutLeftButton = (RelativeLayout) findViewById(R.id.Titlebar_layoutLeftButton);
				Titlebar_layoutRightButton = (RelativeLayout) findViewById(R.id.Titlebar_layoutRightButton);
				Titlebar_ivLeftButton = (ImageView) findViewById(R.id.Titlebar_ivLeftButton);
				Titlebar_ivRightButton = (ImageView) findViewById(R.id.Titlebar_ivRightButton);
				Titlebar_tvTitle = (TextView) findViewById(R.id.Titlebar_tvTitle);
			}
			catch(Exception ex){
				showErrAlert("class=" + this.getClass().getName(), ex.toString());
			}
		}
	}

	@Override
	public void getBundles() {}
	
	@Override 
	public void doInit() {
		// Setup runs on the first pass only; the flag is cleared in every case, so later calls do
		// nothing.
		if (this.m_isFirstLoad == true){
			initTitlebar();
			Titlebar_tvTitle.setText("我的");															// 标题
			// The menu is filled before the list view is set up, so the adapter's first count
			// already sees all five keys.
			fillMemu();																					// 填入数据
			initListView();																				// 初始化ListView
		}
		this.m_isFirstLoad = false;
	}
	
	//
	// 初始化标题栏
	//
	private void initTitlebar() {
		// Guarded on the title view, which is null if getControllers failed. The right button is
		// hidden but given a handler that opens the account detail screen.
		if (Titlebar_tvTitle != null){
			Titlebar_layoutLeftButton.setVisibility(View.INVISIBLE);									// 隐藏左键
			Titlebar_layoutRightButton.setVisibility(View.INVISIBLE);									// 隐藏右键
			Titlebar_layoutRightButton.setOnClickListener(new View.OnClickListener() {					// 事件-右键
				public void onClick(View v) {
					AppHelper.ShowActivity(Fragment4.this.getActivity(),SysAccountDetailActivity.class);
				}
			});
		}
	}
	
	// 初始化listView
	public void initListView(){
		lv.setBackgroundColor(Color.WHITE);
		lv.setDividerHeight(0);
		// The adapter copies m_layoutInflater in its constructor, so it must be created after
		// onCreateView stores the inflater; the call order in onCreateView ensures this.
		m_lvAdapter = new ListItemAdapter();
		lv.setAdapter(m_lvAdapter); 
		lv.setOnItemClickListener(m_listener);
	}
	
	private void fillMemu(){
		// Insertion order is row order: account info, change password, update, about, logout.
		m_lstItem = new ArrayList<String>();
		m_lstItem.add("accountinfo");
		m_lstItem.add("changepassword");
		m_lstItem.add("update");
		m_lstItem.add("about");
		m_lstItem.add("logout");
	}
	
	 // 列表项-点击事件
	private AdapterView.OnItemClickListener m_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The key at the tapped position picks the action, and a key with no branch does
			// nothing.
			String item = (String) list_getItem(position);
			if (item.equals("accountinfo")) {
				AppHelper.ShowActivity(Fragment4.this.getActivity(),SysAccountDetailActivity.class);
			} 
			else if (item.equals("update")) {
				// Passes onlyCheckVer as false. Of the listener callbacks, only onNoUpdate acts:
				// it shows a dialog saying the latest version is installed and ignores any
				// exception from that dialog.
				boolean onlyCheckVer = false;
				AppHelper.startCheckUpdate(Fragment4.this.getRootActivity(),onlyCheckVer,new MR_AppUpdateServiceListener(){
					@Override public void checkUpdateOnError(String msg) {}
					@Override public void onNeedUpdate() {}
					@Override public void onNoUpdate() {
						try{
							AppHelper.showDialog(Fragment4.this.getRootActivity(), "您已经安装最新版本", "提示");
						}
						catch(Exception ex){
						}
					}
				});
			} 
			else if (item.equals("teach")) {
				AppHelper.showDialog(Fragment4.this.getRootActivity(), "使用教程", "提示");
			} 
			else if (item.equals("about")) {
				AppHelper.showDialog(Fragment4.this.getRootActivity(), "关于我们", "提示");
			} 
			else if (item.equals("changepassword")) {
				AppHelper.ShowActivity(Fragment4.this.getRootActivity(),SysChangePasswordActivity.class,null);
			} 
			else if (item.equals("logout")) {
				// Logout clears the in-memory login result and overwrites the saved LOGIN_PASSWORD
				// with an empty string before opening the login screen.
				AppHelper.LoginResult = null;
				AppConfig.SetValueByKey(Fragment4.this.getRootActivity(), "LOGIN_PASSWORD", "");
				AppHelper.ShowActivity(Fragment4.this.getRootActivity(),SysLoginActivity.class);
			}
			else if (item.equals("qq")) {
				startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(AppHelper.AppUrlQQ)));
			} 
		}
	};
	
	private View.OnClickListener m_clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		}
	};
	
	@Override
	public void onObjectUpdate(Object obj) {}													// 对象更新
	@Override
	public void OnSuccess(Object obj) {}														// OnSucess
	@Override
	public void OnFail(String msg) {}															// OnFail
	@Override
	public void onBarCodeReadCompleted(String barcode) {}										// 读取条码
	
	// 获取列表项
	protected int list_getCount() {
		// Returns 0 while the menu is not built, so the adapter can be asked for its count before
		// fillMemu runs.
		int i = 0;
		if (this.m_lstItem != null) {
			i = this.m_lstItem.size();
		}
		return i;
	}
	
	// 获取某个列表项
	protected Object list_getItem(int position) {
		// Returns null when the list is missing or the element is not a String. A position outside
		// the list still throws from get.
		Object obj = null;
		if ((this.m_lstItem != null) && (this.m_lstItem.get(position) instanceof String)) {
			obj = this.m_lstItem.get(position);
		}
		return obj;
	}
	
	@Override
	public void onRefresh() {
		// Both pull-to-refresh callbacks defer onLoad by 200 ms through m_handler instead of
		// calling it directly.
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 200);
	}

	@Override
	public void onLoadMore() {
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 200);
	}
	
	private void onLoad() {
	}
	
	//
	// 列表适配器
	//
	class ListItemAdapter extends BaseAdapter{
		
		private LayoutInflater m_inflater;
		private ViewHolder m_viewHolder;
		//------------------------------------------------------
        // 构造函数
        //------------------------------------------------------
        public ListItemAdapter() {
        	// Copies the fragment's inflater when the adapter is built; getView inflates new rows
        	// with this copy.
        	m_inflater = m_layoutInflater;
        }
        //------------------------------------------------------
		class ViewHolder{
			public ImageView ivItem;
			public TextView tvCaption;
			public TextView tvSubTitle;
			//------------------------------------------------------
			// 初始化view
			//------------------------------------------------------
			public ViewHolder(View view){
				ivItem = (ImageView) view.findViewById(R.id.imgFunction);
				tvCaption = (TextView) view.findViewById(R.id.tvCaption);
				tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
			}
			//------------------------------------------------------
			// 配置背景颜色
			//------------------------------------------------------
			public void setViewBackgroundColor(int color){
			}
		}
		
		//------------------------------------------------------
		// 获取数量
		//------------------------------------------------------
        @Override
		public int getCount() {
			return list_getCount();
		}
        //------------------------------------------------------
		@Override
		public Object getItem(int position) {
			return list_getItem(position);
		}
        //------------------------------------------------------
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works from position, not id.
			return 0;
		}
        //------------------------------------------------------
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			// A null key, which list_getItem returns for non-String entries, skips all binding and
			// returns convertView as passed, possibly null.
			String strItem = (String) getItem(position);
			if (strItem != null) {
				// Recycled rows carry their holder as the tag, so each row view looks up its child
				// views only once.
				if (convertView == null) { // 本地无缓存，新建
					convertView = m_inflater.inflate(R.layout.mrc_account_list_item,null);
					m_viewHolder = new ViewHolder(convertView);
					convertView.setTag(m_viewHolder);
				} 
				else {
					m_viewHolder = (ViewHolder) convertView.getTag();
				}
				
				// Stripe colour from the 1-based row number: position 1 gives (1+1)%2 == 0 and
				// #f2f3f5, while position 0 gives 1 and white.
				if ((position + 1) % 2 == 0) {
					m_viewHolder.setViewBackgroundColor(Color.parseColor("#f2f3f5"));
				} 
				else {
					m_viewHolder.setViewBackgroundColor(Color.WHITE);
				}
				
				// A key with no matching branch keeps an empty caption and subtitle and the person
				// icon.
				String caption = "";
				String subTitle = "";
				int imgId = R.drawable.ic_person_blue;
				if (strItem.equals("accountinfo")) {
					caption = "账号管理";
					subTitle = "查看或修改您的注册信息";	
					imgId = R.drawable.ic_person_blue;
				}
				else if (strItem.equals("qq")) {
					caption = "QQ互动";
					subTitle = "同客服QQ联系";	
					imgId = R.drawable.ic_chat_blue;
				}
				else if (strItem.equals("update")) {
					caption = "软件更新";
					subTitle = "启动软件更新检测";	
					imgId = R.drawable.ic_text_blue;
				}
				else if (strItem.equals("about")) {
					caption = "关于我们";
					subTitle = "阅读公司信息";	
					imgId = R.drawable.ic_about_blue;
				}
				else if (strItem.equals("changepassword")) {
					caption = "修改密码";
					subTitle = "安全防护最重要，常改密码喔";
					imgId = R.drawable.ic_lock_blue;
				} 
				else if (strItem.equals("logout")) {
					caption = "退出登录";
					subTitle = "退出当前登录，下次再见";
					imgId = R.drawable.ic_exit_blue;
				}
				
				m_viewHolder.tvCaption.setText(caption);
				m_viewHolder.tvSubTitle.setText(subTitle);
				m_viewHolder.ivItem.setImageResource(imgId);
			}
			return convertView;
	    }
        //------------------------------------------------------
	}
}
