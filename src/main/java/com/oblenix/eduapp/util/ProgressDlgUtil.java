/*
 * Shows and dismisses one shared, non-cancelable spinner progress dialog held in a static field,
 * so each show must be paired with a stop.
 */
package com.oblenix.eduapp.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDlgUtil {

	static ProgressDialog progressDlg =null;
	
		
	public static void showProgressDlg(String strMessage,Context ctx) {
		
		// A second show before stop is ignored and keeps the first message.
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(ctx);			
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setTitle("请稍等...");
			progressDlg.setMessage(strMessage);
			progressDlg.setIndeterminate(false);
			progressDlg.setCancelable(false);
			
			progressDlg.show();
			
		}		
		
	}
	
	public static void stopProgressDlg(){
		if(progressDlg != null){
			progressDlg.dismiss();
			progressDlg = null;
		}
	}
	
}
