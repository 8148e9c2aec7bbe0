/*
 * Checks in Robolectric that BaseActivity's no-network dialog carries the expected title, message
 * and positive-button text. The activity is set up in full first, and the dialog is built through
 * onCreateDialog.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void noNetworkDialogShowsItsTexts() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();

		AlertDialog dialog = (AlertDialog) activity.onCreateDialog(BaseActivity.DIALOG_NO_NET);
		// The dialog is shown first, since its message view and buttons are only created when it
		// is shown.
		dialog.show();

		assertEquals("网络异常", ((ShadowAlertDialog) org.robolectric.Shadows.shadowOf(dialog)).getTitle().toString());
		assertEquals("网络不可用，请检查网络设置",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals("我知道了", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
