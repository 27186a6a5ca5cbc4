/*
 * Base fragment offering a keep-screen-on flag, a toast helper, resource lookups and one reusable
 * progress dialog. startProgressDialog and stopProgressDialog are meant to be called in pairs
 * around asynchronous work, as BankFragment does around its request.
 */
package com.galvedex.yxgj.fragment;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvedex.yxgj.utils.CommonUtils;

public class BaseFragment extends Fragment {
	public static int number_0 = 0;

	public static int number_1 = 1;
	private ProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The flag applies to the host activity's whole window. A subclass whose onCreateView does
		// not call super, like BankFragment, never sets it.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void showToast(String message) {
		// Messages that CommonUtils.isStringEmpty rejects produce no toast.
		if (!CommonUtils.isStringEmpty(message)) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	public String getStringFromSrc(int srcId) {
		return getResources().getString(srcId);
	}

	public Drawable getDrawableFromSrc(int srcId) {
		return getResources().getDrawable(srcId);
	}

	public int getColorFromSrc(int srcId) {
		return getResources().getColor(srcId);
	}

	public void startProgressDialog(String message) {
		// The dialog is built only while the field is null, so the message is set only then; a
		// second start before a stop shows the old message again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(message);
			// It cannot be cancelled by the user, so stopProgressDialog is the only way it closes.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next start build a new dialog with its own message, and
			// a second stop does nothing.
			progressDialog = null;
		}
	}
}
