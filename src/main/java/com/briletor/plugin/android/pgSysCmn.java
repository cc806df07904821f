/*
 * Bridges native plugin code to Android services. Each method gets a Context from
 * pgSysJNI.SysGetContext or from a pgSysWnd, does one system task, and reports the result as an
 * int or a string. The tasks are dialogs, storage paths, APK install, music volume, proxy and
 * network type, file picking and screenshots. LoadJNI must run before pgSysJNI is first touched,
 * because that class loads its library by reading sLibName. MessageBox blocks by nesting
 * Looper.loop() and leaves it through a thrown RuntimeException, with s_iMsgResult carrying the
 * button choice out.
 */
package com.briletor.plugin.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.briletor.plugin.R;

import java.io.File;
import java.io.FileOutputStream;

public class pgSysCmn {
	/**
	 * Read once by pgSysJNI's static initializer, so later changes do not reload the library.
	 */
	public static String sLibName = "pgnpp-plugin";		
	
	/**
	 * Button choice shared between s_MsgClick and MessageBox: -1 means none yet, 1 means positive,
	 * and 0 means any other button.
	 */
	private static int s_iMsgResult = -1;

	/**
	 * @brief Message box button's listener, stores the result and leaves the modal loop
	 **/ 	
   	private static DialogInterface.OnClickListener s_MsgClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if(which == DialogInterface.BUTTON_POSITIVE){
        		s_iMsgResult = 1;
        	}
        	else{
        		s_iMsgResult = 0;
        	}
        	// Unwinds out of the nested Looper.loop() in MessageBox, which catches the exception
        	// and then reads s_iMsgResult.
        	throw new RuntimeException();
        }
    };	

   	/**
	 * @brief Load JNI library 
	 * @param iLib 0 - pgnpp-plugin, 1 - pgJNI
	 * @return result, >0 - success
	 **/ 	    
	public static int LoadJNI(int iLib){
		int iResult = 0;
		Log.d("pgnpp", "LoadJNI");
		
		// Any nonzero value selects pgJNI, not just 1.
		if (iLib != 0){
			sLibName = "pgJNI";
		}
		else{
			sLibName = "pgnpp-plugin";
		}
		
		Log.d("pgnpp", "LoadJNI, sLibName=" + sLibName);
		
		// The first access to pgSysJNI runs its static initializer, which loads the library named
		// by sLibName, so the name must be set before this line.
		if (pgSysJNI.SysGetContext(0) != null){
			iResult = 1;
		}
		
		return iResult;
	}

   	/**
	 * @brief Show message box 
	 * @param iType 0 - install or update apk; 1 - install message;
	 * @param strParam0, 0 - version; 
	 * @param strParam1, none;
	 * @return result, >0 - success/yes/OK, 0 - cancel/no/cancel
	 **/ 	    
	public static int MessageBox(int iType, String strParam0, String strParam1){
		int iResult = 0;

		try{
			Context ctx = pgSysJNI.SysGetContext(0);
	    	Context ctxPlugin = null;
	    	
	    	try{
	    		// Strings are read from the plugin package's context; if that package cannot be
	    		// opened, the caller's context is used instead.
	    		ctxPlugin = ctx.createPackageContext("com.briletor.plugin", Context.CONTEXT_IGNORE_SECURITY);
	    	}
	    	catch(Exception ex){
	    		ctxPlugin = ctx;
	    	}
			
	    	String strTitle = null;
	    	String strText = null;
	    	boolean bHasCancel = false;

			// Localize the strings
			if (iType == 0){	// install or update, strParam0=version
				strTitle = ctxPlugin.getString(R.string.TxtInfo);
				strText = ctxPlugin.getString(R.string.TxtUpdate0);
				// The version is spliced between two localized fragments: TxtUpdate0, then the
				// version, then TxtUpdate1.
				strText += strParam0;
				strText += ctxPlugin.getString(R.string.TxtUpdate1);
				bHasCancel = true;				
			}
			else if (iType == 1){	// install
				strTitle = ctxPlugin.getString(R.string.TxtInfo);
				strText = ctxPlugin.getString(R.string.TxtInstall);
				bHasCancel = true;
			}
			else {
				// Unknown types return 0 without showing anything.
				return iResult;
			}
			
			// Display message box
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(strTitle);
			builder.setMessage(strText);
			builder.setPositiveButton(ctxPlugin.getString(R.string.BtnOK), s_MsgClick);
			if (bHasCancel){
				builder.setNegativeButton(ctxPlugin.getString(R.string.BtnCancel), s_MsgClick);
			}
			
			// Reset before showing, so a result left by a previous box is not returned.
			s_iMsgResult = -1;	// reset result
			
			builder.show();
		}
		catch(Exception ex){
			// Failure to build or show the dialog returns 0, the same as Cancel.
			return 0;
		}
		
		try{
			Looper.getMainLooper();
			// Runs a nested message loop on the current thread, so this call blocks until
			// s_MsgClick throws. A RuntimeException from any other handler also ends the wait,
			// leaving -1 if no button was pressed.
			Looper.loop();
		}
		catch(RuntimeException e2){
		}
		
		iResult = s_iMsgResult;
		
		return iResult;
	}

   	/**
	 * @brief Get system root directory 
	 * @param iType system type, 0 - SD root, 1 - Download root, 2 - phone root, 3 - plugin root
	 * @return result, "" - failed, other - path name 
	 **/ 	    
	public static String GetSysDir(int iType){
		// Types 0 and 1 need mounted external storage; otherwise, and for unknown types, control
		// falls through to return an empty string.
		if (iType == 0){ 
			if (Environment.getExternalStorageState().equals(
					   Environment.MEDIA_MOUNTED))
			{
				File sDir = Environment.getExternalStorageDirectory();
				
				if (sDir != null){
					return sDir.toString();
				}
			}
		}
		else if (iType == 1){
			if (Environment.getExternalStorageState().equals(
					   Environment.MEDIA_MOUNTED))
			{
				File sDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				
				if (sDir != null){
					return sDir.toString();
				}
			}
		}
		else if (iType == 2){
			try{
				Context ctx = pgSysJNI.SysGetContext(0);
				File sFileDir = ctx.getFilesDir();
				
				String sPath = sFileDir.getAbsolutePath();
				Log.d("pgnpp", "GetSysDir: iType=2, sPath=" + sPath);
				
				// Drops the last path element, so /a/b/files becomes /a/b.
				int iInd = sPath.lastIndexOf('/');
				if (iInd >= 0){
					sPath = sPath.substring(0, iInd);
				}
				
				return sPath;
			}
			catch(Exception ex){
				Log.d("pgnpp", "GetSysDir: iType=2, ex=" + ex.toString());
				return "";
			}
		}
		else if (iType == 3){
			// Fixed path, returned without checking that it exists.
			return "/data/data/com.briletor.plugin";
		}
		
		return "";
	}
	
   	/**
	 * @brief Install .apk file 
	 * @param strPath .apk file name description 
	 * @return result, >0 - success, 0 - failed
	 **/ 	    
	public static int InstallApk(String strPath){
		int iResult = 0;

		try{
			Context ctx = pgSysJNI.SysGetContext(0);

			// Install .apk file 
			File fApk = new File(strPath);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The package-archive MIME type makes the system installer handle the file; NEW_TASK
			// is needed because ctx may not be an Activity.
			intent.setDataAndType(Uri.fromFile(fApk), "application/vnd.android.package-archive");
			ctx.startActivity(intent);
			
			// Success means only that the installer activity was started, not that installation
			// finished.
			iResult = 1;
		}
		catch(Exception ex){
		}
		
		return iResult;
	}
	
	public int AudioVolumeSet(int iType, int iVolume) {
		int iResult = 0;

		Log.d("pgnpp", "AudioVolumeSet");
		
		try {
			AudioManager am = null;

			Context ctx = pgSysJNI.SysGetContext(0);

			am = (AudioManager) (ctx.getSystemService(Context.AUDIO_SERVICE));

			if (iType == 0){
		        int iMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        // Converts a percentage to stream steps by integer division: 50% with a max of 15
		        // gives 750/100 = 7. Other iType values change nothing but still return 1.
		        am.setStreamVolume(AudioManager.STREAM_MUSIC, iVolume*iMax/100, 0);
			}

		    iResult = 1;

		} catch (Exception e) {
			Log.d("pgnpp", "AudioVolumeSet Exception");
		}

		return iResult;
	}

	public int AudioVolumeGet(int iType) {
		int iVolume = 0;

		Log.d("pgnpp", "AudioVolumeGet");
		
		try {
			AudioManager am = null;

			Context ctx = pgSysJNI.SysGetContext(0);

			am = (AudioManager) (ctx.getSystemService(Context.AUDIO_SERVICE));

			if (iType == 0){
		        int iMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        int iVolTemp = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		        // The inverse scaling truncates, so 7 of 15 reads back as 700/15 = 46, not 50. A
		        // zero max throws ArithmeticException, which is caught and yields 0.
		        iVolume = iVolTemp*100/iMax;
			}
		} catch (Exception e) {
			Log.d("pgnpp", "AudioVolumeGet Exception");
		}

		return iVolume;
	}

	public String NetGetProxy(int iProtocol) {
		String sResult = "";

		Log.d("pgnpp", "NetGetProxy");
		
		try {
			Context ctx = pgSysJNI.SysGetContext(0);

			String sPxy = Proxy.getHost(ctx);
			if (sPxy != null){
				// Stays an empty string when no proxy host is set or any call throws.
				sResult = String.format("%s:%d", sPxy, Proxy.getPort(ctx));	
			}

		} catch (Exception e) {
		}
		
		return sResult;
	}

	public String NetGetLinkType() {
		Log.d("pgnpp", "NetGetLinkType");
		
		Context ctx = pgSysJNI.SysGetContext(0);
    	ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (cm != null){
    		NetworkInfo Info = cm.getActiveNetworkInfo();
    		if (Info != null){
    			// Type name of the active connection; null is returned when there is no active
    			// network or no connectivity service.
    			return Info.getTypeName();
    		}
    	}
    	
		return null;
	}
	
	public String UIDlgFile(int iAction, int iFlag, String strDefPath, String strFilter, String strExt, pgSysWnd pluginWnd){
		String sResult = null;
		
		Log.d("pgnpp", "UIDlgFile 0");
		
		// Only TYPE_Open, TYPE_Save and TYPE_Dir (0 to 2) are accepted; anything else returns
		// null.
		if (iAction < pgSysFileDialog.TYPE_Open || iAction > pgSysFileDialog.TYPE_Dir){
			return sResult;
		}
		
		try{
			Context ctx = pluginWnd.getContext();;
			
			// Fails (and returns null) when the plugin package is not available
	    	ctx.createPackageContext("com.briletor.plugin", Context.CONTEXT_IGNORE_SECURITY);
			
			// DoModel blocks until OK or Cancel. A nonzero result means OK, and getPath then holds
			// the chosen path.
			pgSysFileDialog dlg = new pgSysFileDialog(ctx, iAction, strDefPath, strFilter, strExt);
			
			if (dlg.DoModel() != 0){
				Log.d("pgnpp", "UIDlgFile 2");
				
				sResult = dlg.getPath();
			}
		}
		catch(Exception ex){
			Log.d("pgnpp", "UIDlgFile ex=%s" + ex.toString());
			sResult = null;
		}
		
		return sResult;
	}
	
	public int UICapScreen(int iFull, String strPath, pgSysWnd pluginWnd){
		int iResult = 1;		

		Log.d("pgnpp", "UICapScreen 0");
		
		try{
        	// Enabling the drawing cache lets getDrawingCache return a bitmap of the whole root
        	// view; a null bitmap throws, which reports 0.
        	pluginWnd.getRootView().setDrawingCacheEnabled(true);
         
            Bitmap bmp = pluginWnd.getRootView().getDrawingCache();
            FileOutputStream file = null;
            file = new FileOutputStream(strPath);
            // Lossless PNG; a false return from compress makes the method return 0 after closing
            // the file.
            if (bmp.compress(Bitmap.CompressFormat.PNG, 100, file)) {
            	file.close();            
            }
            else{
	        	file.close();
            	iResult = 0;
            }	        	
		}
		catch(Exception ex){
			Log.d("pgnpp", String.format("UICapScreen ex=%s", ex.toString()));
			
			iResult = 0;
		}
		
		return iResult;
	}

	public int PopupMessage(int iAction, final String strText, final pgSysWnd pluginWnd){
		int iResult = 0;
		
        try{
        	// The dialog is built on the window's thread through PostRunnable with zero delay. The
        	// returned 1 means it was queued, not shown, and this call does not wait for OK.
        	pluginWnd.PostRunnable(new Runnable() {
    			@Override
    			public void run() {
    	        	Context ctx = pluginWnd.getContext();
    	        			
    	            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	            builder.setTitle("Notes");
    	            builder.setMessage(strText);
    	            builder.setPositiveButton("OK", 
    	                    new DialogInterface.OnClickListener() {
    	                        public void onClick(DialogInterface dialog, int which) {
    	                        	dialog.dismiss();
    	                        }
    	            });
    	        	
    	            builder.show();
    			}
           	}, 0);
        	
        	iResult = 1;
        }
        catch (Exception ex) {
		}
		
		return iResult;
	}	
}
