/*
 * Base fragment that offers a centred short toast, a loading dialog with an optional message, and
 * a helper for the "saveUser" shared preferences. onCreateView builds the dialog and the helper.
 * Until it has run, the dialog field is null and getSharePreferenceUtil returns null, so
 * progressShow and progressDismiss depend on it.
 */
package com.oblenix.eduapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.util.SharePreferenceUtil;

public class BaseFragment extends Fragment {

	private Dialog mDialog;
	private SharePreferenceUtil sp = null;
	/**
	 * Holds the simple name of the runtime subclass, not of BaseFragment.
	 */
	protected String TAG = this.getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDialog = new AlertDialog.Builder(getActivity()).create();
		sp = new SharePreferenceUtil(getActivity(),
				"saveUser");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void showToast(String msg) {
		// A null message shows nothing, but an empty string still shows an empty toast.
		if (null != msg) {
			Toast toast = Toast.makeText(BaseApplication.getContext(), msg,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	public void progressShow(String msg) {
		// The custom layout is set after show() because an AlertDialog installs its own content
		// when it is first shown, and that would replace an earlier setContentView.
		mDialog.show();
		mDialog.setContentView(R.layout.loading_process_dialog_anim);
		TextView tv = (TextView) mDialog.findViewById(R.id.loading_process_dialog_text);
		if (msg != null && msg.length() > 0) {
			tv.setText(msg);
			tv.invalidate();
		}
	}

	public void progressDismiss() {
		mDialog.dismiss();
	}
	
	public SharePreferenceUtil getSharePreferenceUtil(){
		return sp;
	}
}
