/*
 * Common base for the SDK's screens. On create it registers itself in the application's activity
 * list, which it leaves again on destroy, and it prepares the shared Volley request queue. It also
 * offers helpers for progress dialogs and alert dialogs. Resource ids are looked up by name at run
 * time through Res, so subclasses pass every layout, string and view id as a string.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.view.View;
import android.widget.TextView;

import com.cyrabex.qpossdk.Res;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.network.VolleyController;
import com.cyrabex.qpossdk.utils.Utils;

public class BaseActivity extends Activity {
	/**
	 * Dialog id built in onCreateDialog; CertificateUploadActivity delegates its id 1 back here.
	 */
	protected static final int DIALOG_NO_NET = 1;

	/**
	 * Created lazily on the first showProgressDialog call and reused afterwards.
	 */
	private ProgressDialog progressDialog;

	protected VolleyController volleyController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-fetches the application singleton on every create, so the static field is set before
		// listActivity is used here and in onDestroy.
		BaseApplication.app = BaseApplication.getInstance(this);
		BaseApplication.app.listActivity.add(this);
		volleyController = VolleyController.getInstance();
		// Runs for every activity created and passes the application context rather than the
		// activity.
		volleyController.initRequestQueue(getApplicationContext());
	}
	public VolleyController getVolley(){
		return volleyController;
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Pairs with the add in onCreate and runs before super.onDestroy.
		BaseApplication.app.listActivity.remove(this);
		super.onDestroy();
	}

	/**
	 * The current layout must contain a TextView with id btn_back, or setVisibility fails on null.
	 * The title is formatted into back_button_text as its single argument.
	 */
	protected void changeTitle(String title) {
		TextView backTextView;
		backTextView = (TextView) findViewById(id("btn_back"));
		backTextView.setVisibility(View.VISIBLE);
		backTextView.setText(getString(string("back_button_text"), new Object[] { title }));
		backTextView.setOnClickListener(new ActivityFinishClickListener(this));
	}

	/**
	 * Only the first call builds the dialog; later calls re-show that same dialog, so the text
	 * passed then is ignored.
	 */
	public void showProgressDialog(String text) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(BaseActivity.this, null, text,
					true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void safeDismissDialog() {
		Utils.safeDismissDialog(progressDialog);
	}

	public void safeDismissDialog(Dialog dialog) {
		Utils.safeDismissDialog(dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_NO_NET is built here; any other id falls through to the platform default.
		switch (id) {
		case DIALOG_NO_NET:
			return new Builder(BaseActivity.this)
					.setTitle(string("net_question_tip"))
					.setMessage(getString(string("no_net_message")))
					.setPositiveButton(getString(string("i_know_it")), null)
					.create();
		}
		return super.onCreateDialog(id);

	}

	/**
	 * Each lookup helper passes this activity as the context to the matching Res method.
	 */
	public int id(String name) {
		return Res.id(this, name);
	}

	public int string(String name) {
		return Res.string(this, name);
	}

	public int layout(String name) {
		return Res.layout(this, name);
	}

	public int style(String name) {
		return Res.style(this, name);
	}

	public int drawable(String name) {
		return Res.drawable(this, name);
	}

	public int color(String name) {
		return Res.color(this, name);
	}

	public int anim(String name) {
		return Res.anim(this, name);
	}

	public int array(String name) {
		return Res.array(this, name);
	}

	public int attr(String name) {
		return Res.attr(this, name);
	}

	public int dimen(String name) {
		return Res.dimen(this, name);
	}

	public int xml(String name) {
		return Res.xml(this, name);
	}

	/**
	 * The dialog is not cancelable, so it closes only through the OK button, whose listener also
	 * gets the message id.
	 */
	protected void showNormalErrorDialog(int msgId) {
		AlertDialog dialog = new Builder(this).setTitle(string("tip"))
				.setCancelable(false).setMessage(msgId)
				.setPositiveButton(string("ok"), new BaseActivityFailListener(this, msgId))
				.create();
		dialog.show();
	}

	protected void showNormalErrorDialog(String msgString) {
		AlertDialog dialog = new Builder(this).setTitle(string("tip"))
				.setCancelable(false).setMessage(msgString)
				.setPositiveButton(string("ok"), new BaseActivityMessageListener(this, msgString))
				.create();
		dialog.show();
	}

	protected void showNormalCancelDialog(String msgString) {
		AlertDialog dialog = new Builder(this).setTitle(string("tip"))
				.setCancelable(false).setMessage(msgString)
				.setPositiveButton(string("ok"), new DialogCancelListener(this, msgString))
				.create();
		dialog.show();
	}

	protected void showNormalSuccessDialog(String msgString) {
		AlertDialog dialog = new Builder(this).setTitle(string("tip"))
				.setCancelable(false).setMessage(msgString)
				.setPositiveButton(string("ok"), new ResultSuccessClickListener(this))
				.create();
		dialog.show();
	}

}
