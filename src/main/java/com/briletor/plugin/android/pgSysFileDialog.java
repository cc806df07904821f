package com.briletor.plugin.android;

import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.plugin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Modal file/folder chooser. DoModel blocks the caller in a nested message loop until OK or
 * Cancel.
 */
class pgSysFileDialog extends Dialog implements android.view.View.OnClickListener {

	public static final int TYPE_Open   = 0;		/// File open type
	public static final int TYPE_Save   = 1;		/// File save type
	public static final int TYPE_Dir    = 2;		/// Directory select type

	/// array list show on list view
	private ArrayList<String> m_arrList = new ArrayList<String>();;		

	/// array adapter
	private ArrayAdapter<String> m_Adapter;	

	/// message processor
	private Handler m_Handler = null;

	/// the operation result 
	private int m_iResult = 0;
	
	/// operation type, Open, Save, SelDir
	private int m_iType = TYPE_Save;

	/// allow file type for user
	private String[] m_arrFileExt = null;	

	/// default ext name
	private String  m_strExt = "";	
	
	/// select file path
	private String m_strPath;		
	
	/// back level button
	private Button m_btnBack;
	/// OK button
	private Button m_btnOK;
	/// Cancel Button
	private Button m_btnCancel;
	/// ListView object
	private ListView m_lsView;
	
	private LinearLayout m_Layout;
	
	/// text view
	private TextView m_txtCurPath;
	private EditText m_editFileName;


	// add the content view context
	Context m_Context;
	
	public pgSysFileDialog(Context ctx, int iType, String strDefPath, String strFilter, String strExt) {
		super(ctx, R.style.pgFileDialog);

		Log.d("pgnpp", "pgSysFileDialog");
		
		m_iType = iType;
		
		// Keeps only the last name segment, e.g. "/sdcard/a/b.txt" gives "b.txt". onCreate
		// replaces m_strPath with the storage root, so this name survives only as the save field's
		// initial text.
		int iInd = strDefPath.lastIndexOf('/');
		if (iInd >= 0){
			m_strPath = strDefPath.substring(iInd + 1); 
		}
		else{
			m_strPath = strDefPath;
		}
		
		// Filter format is "desc|*ext||desc|*ext", e.g. "Text|*.txt||All|*.*" gives [".txt",
		// ".*"]. An empty filter gives [""], which matches every file in getDirs.
		m_arrFileExt = ParseFilter(strFilter);

		// strExt must not be null. Without it, the first filter extension becomes the default.
		if (!strExt.equals("")){
			m_strExt = strExt;
		}
		else if (m_arrFileExt.length > 0){
			m_strExt = m_arrFileExt[0];
		}
		
		m_Context = ctx;
	}

	/**
	 * @brief Get operation result's file/folder path 
	 * @return relative path
	 **/
	public String getPath()
	{		
		Log.d("pgnpp", String.format("pgSysFileDialog. path=%s", m_strPath));
		
		return m_strPath;
	}	
	
	/**
	 * A segment without "|*" is kept whole as the extension. Never returns an empty array.
	 */
	private String[] ParseFilter(String strFilter){
		ArrayList<String> arrStr = new ArrayList<String>();
		
		int iPos1 = 0;
		
		while (true){
			String strTemp = null;
			int iPos2 = strFilter.indexOf("||", iPos1);
			if (iPos2 < 0){
				strTemp = strFilter.substring(iPos1);
			}
			else{
				strTemp = strFilter.substring(iPos1, iPos2);
			}
			
			int iPos3 = strTemp.indexOf("|*");
			if (iPos3 < 0){
				iPos3 = 0;
			}
			else{
				iPos3 += 2;
			}
			
			String strExt = strTemp.substring(iPos3);
			arrStr.add(strExt);
			
			if (iPos2 < 0){
				break;
			}
			else{
				iPos1 = iPos2 + 2;	// goto end of "||"
			}
		}
		
		return arrStr.toArray(new String[0]);
	}	
	
	/**
	 * @brief When create the dialog, this function called  
	 * @param savedInstanceState dialog's instance state
	 * @return none
	 **/ 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("pgnpp", "pgSysFileDialog.onCreate 0");
		
		try{
			Context ctx = null;
	    	
			try{
				// Titles, layout and button texts use the plugin package's resources when it can
				// be loaded.
				ctx = m_Context.createPackageContext("com.briletor.plugin", Context.CONTEXT_IGNORE_SECURITY);
			}
			catch(Exception ex){
				ctx = m_Context;
			}
			
			// Set dialog title
			if (m_iType == TYPE_Open){
				setTitle(ctx.getString(R.string.OpenFile));
			}
			else if (m_iType == TYPE_Save){
				setTitle(ctx.getString(R.string.SaveFile));
			}
			else{
				setTitle(ctx.getString(R.string.OpenDir));
			}

			// Load my modal dialog layout
			XmlResourceParser parser = ctx.getResources().getLayout(R.layout.filedlg);
			
			LayoutInflater inflater;
			inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view0 = inflater.inflate(parser, null);

			setContentView(view0);					
			
			Log.d("pgnpp", "pgSysFileDialog.onCreate 2");

			// The layout container gets a path label for Open/Dir, or a name field for Save. Other
			// code relies on that split, since only the matching view exists.
			m_Layout = (LinearLayout) findViewById(R.id.FileChooserDirLayout);
			// Open and select directory types show the current path, save type shows a file name field
			if (m_iType == TYPE_Open || m_iType == TYPE_Dir){
				Log.d("pgnpp", "pgSysFileDialog.onCreate 7");
				
				m_txtCurPath = new TextView(ctx);
				m_txtCurPath.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				m_txtCurPath.setPadding(2, 0, 2, 0);			
				
				m_txtCurPath.setText(getSDPath());
				
				m_Layout.addView(m_txtCurPath);			
			}
			else if (m_iType == TYPE_Save){
				Log.d("pgnpp", "pgSysFileDialog.onCreate 8");
				
				m_editFileName = new EditText(ctx);
				m_editFileName.setWidth(240);
				m_editFileName.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
				
				m_editFileName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				m_editFileName.setPadding(2, 0, 2, 0);			
				
				m_editFileName.setText(m_strPath);
				
				m_Layout.addView(m_editFileName);			
			}

			Log.d("pgnpp", "pgSysFileDialog.onCreate 3");

			// Set back level button
			m_btnBack = (Button) findViewById(R.id.FileChooserBackBtn);
			m_btnBack.setText(ctx.getString(R.string.BtnBack));
			m_btnBack.setOnClickListener(this);			
			
			Log.d("pgnpp", "pgSysFileDialog.onCreate 1");
			
			// Get current path.
			m_strPath = getSDPath();

			m_arrList = (ArrayList<String>)getDirs(m_strPath);
			m_Adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, m_arrList);

			// create listview and dynamic refresh
			m_lsView = (ListView) findViewById(R.id.FileChooserDirList);
			m_lsView.setAdapter(m_Adapter);
			m_lsView.setOnItemClickListener(m_lvListener);
			
			Log.d("pgnpp", "pgSysFileDialog.onCreate 4");
			
			// Set Ok button
			m_btnOK = (Button) findViewById(R.id.FileChooserOkBtn);
			m_btnOK.setText(ctx.getString(R.string.BtnOK));
			m_btnOK.setOnClickListener(this);
			
			Log.d("pgnpp", "pgSysFileDialog.onCreate 5");
			
			// Set cancel button
			m_btnCancel = (Button) findViewById(R.id.FileChooserCancelBtn);
			m_btnCancel.setText(ctx.getString(R.string.BtnCancel));
			m_btnCancel.setOnClickListener(this);	
		}
		catch(Exception ex){
			Log.d("pgnpp", "Exception");
		}
		
		Log.d("pgnpp", "pgSysFileDialog.onCreate 9");
		
		return;
	}

	/**
	 * @brief Get each level path directory
	 * @param strPath current path
	 * @return current directory list
	 **/ 	
	private List<String> getDirs(String strPath)
	{
		// current directory list
		List<String> dirs = new ArrayList<String>();

		File sDir = new File(strPath);
		File[] files = sDir.listFiles();
		if (files != null)
		{
			for(File f : files)
			{
				if (f.isDirectory())
				{
					String tmp = f.toString();
					
					// Strips a trailing slash so the last segment is the folder name.
					if(tmp.endsWith("/")){
						tmp = tmp.substring(0,tmp.length()-1);
					}
					int pos = tmp.lastIndexOf("/");
					dirs.add(tmp.substring(pos + 1, tmp.length()));				
				}
				else if(f.isFile())
				{
					if(m_arrFileExt != null){
						for(int i = 0; i < m_arrFileExt.length; i++){
							int extStrLen = m_arrFileExt[i].length();
							
							// Compares the path's tail with each extension, case-insensitively. A
							// file matching several entries is listed once per match.
							String fileExt 
								= f.getPath().substring(f.getPath().length() - extStrLen);
							if(fileExt.equalsIgnoreCase(m_arrFileExt[i])){
								dirs.add(f.getName());
							}
						}
					}
				}
			}
		}

		// The path directory is empty
		if (dirs.size() == 0)
		{
			// A ".." placeholder keeps the list non-empty; tapping it goes to the parent.
			dirs.add("..");
		}

		return dirs;
	}

	/**
	 * @brief List view delegate function  
	 	 
	 **/ 	
	private AdapterView.OnItemClickListener m_lvListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			String strItem = (String)parent.getItemAtPosition(position);
			
			// Click Level button and path has been to "..", including the case that SD card is empty. 
			if (strItem.equals(".."))
			{
				// After a file was tapped, m_strPath names that file, so the parent is its folder.
				m_strPath = getParentDir(m_strPath);
			}
			else
			{
				// If the current path is "/" then add selected directory list as m_strPath
				if (m_strPath.equals("/"))
				{
					m_strPath = m_strPath + strItem;
				}
				// Else add "/" and selected directory list as m_strPath
				else 
				{
					File tempDir = new File(m_strPath);
					if (tempDir.isDirectory())
					{
						m_strPath = m_strPath + "/" + strItem;
					}
					else
					{
						// The current path is a file: the tapped item replaces the file name
						// within the same folder.
						m_strPath = getParentDir(m_strPath) + "/" + strItem;
					}
				}
			}
			
			// If the choose type is opening a file or selecting a directory  the m_strPath will update current path
			if (m_iType == TYPE_Open || m_iType == TYPE_Dir){
				m_txtCurPath.setText(m_strPath);
			}
			
			// Refresh the list when a directory was chosen
			File file = new File(m_strPath);
			// Only directories refresh the list. A tapped file stays selected in m_strPath while
			// the listing remains.
			if (file.isDirectory())
			{
				Handler handler = new Handler();
				handler.post(m_RunAdd);
			}
		}
	};

	Runnable m_RunAdd = new Runnable()
	{
		@Override
		public void run()
		{
			// The adapter holds this same list, so it is refilled in place rather than replaced.
			m_arrList.clear();

			List<String> temp = getDirs(m_strPath);
			for (int i = 0; i < temp.size(); i++)
			{	
				m_arrList.add(temp.get(i));
			}
			
			m_Adapter.notifyDataSetChanged();
		}
	};	
	
	@Override
	public void onClick(View v){
		if (v.getId() == m_btnBack.getId())
		{
			// "Back" to get the path of the current level.
			m_strPath = getParentDir(m_strPath);	
			// If it is open file or choose dir type return the current directory
			if (m_iType == TYPE_Open || m_iType == TYPE_Dir){
				m_txtCurPath.setText(m_strPath);
			}
				
			// Create handler, and then re-run Runnable m_RunAdd to refresh listview
			Handler handler = new Handler();
			handler.post(m_RunAdd);   
		}
		else if(v.getId() == m_btnOK.getId())
		{
			// If the choose type is saving a file
			if (m_iType == TYPE_Save){
				// A tapped file leaves its path in m_strPath: save in its folder
				if (new File(m_strPath).isFile()){
					m_strPath = getParentDir(m_strPath);
				}
				String strName = m_editFileName.getText().toString();
				
				// The default extension is appended only when the name has no dot, e.g. "notes"
				// becomes "notes.txt" while "a.b" is kept.
				int iPos = strName.lastIndexOf(".");
				if (iPos < 0){
					m_strPath = m_strPath + "/" + strName + m_strExt; 
				}
				else{
					m_strPath = m_strPath + "/" + strName;
				}

				EndDialog(1);
			}
			else if (m_iType == TYPE_Open){
				// If the path is file
				File file = new File(m_strPath);
				// OK is ignored in Open mode until a file is selected.
				if (file.isFile()){
					EndDialog(1);
				}
			}
			else{
				// If the path is directory
				File file = new File(m_strPath);
				if (file.isDirectory()){
					EndDialog(1);
				}
			}
		}
		else if(v.getId() == m_btnCancel.getId())
		{
			// Cancel reports an empty path with result 0.
			m_strPath = "";
			EndDialog(0);
		}		
	}

	private void EndDialog(int iResult){
		m_iResult = iResult;
		
		// The handler's message throws inside DoModel's nested loop, which ends the modal wait.
		// This only works while DoModel is running, since m_Handler is set only there.
		dismiss();

		Message m = m_Handler.obtainMessage();
		m_Handler.sendMessage(m);
	}
	
	/**
	 * @brief Show dialog and hold his processor 
	 * @return Operation result. 1 - OK; 0 - Cancel or failed
	 **/ 	
	public int DoModel() {
		// The handler binds to the calling thread, the same one whose loop runs below.
		m_Handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};

		super.show();
		try {
			Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException e2) {
		}
		// Cleared so the handler is not kept after the dialog ends.
		m_Handler = null;

		return m_iResult;
	}	
	
	/**
	 * @brief Get SD card's root path  
	 * @return SD card's root path
	 **/ 	
	private String getSDPath()
	{
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory();
		}
		
		// If not SD card return "/" 
		if (sdDir == null){
			// "/" when external storage is not mounted.
			return "/";
		}
		
		return sdDir.toString();
	}
	
	/**
	 * @brief Get parent directory  
	 * @param strPath current directory
	 * @return parent directory
	 **/ 	
	private String getParentDir(String strPath){
		// "/sdcard/a" gives "/sdcard"; "/sdcard" and "/" both give "/" because a slash at index 0
		// leaves the root.
		String parentPath = "/";
		
		if (strPath.endsWith("/"))
		{
			strPath = strPath.substring(0 , strPath.length() - 1);
		}
		
		int pos = strPath.lastIndexOf("/");
		if (pos > 0)
		{
			parentPath =  strPath.substring(0 , pos);
		}
		
		return parentPath;
	}
}
