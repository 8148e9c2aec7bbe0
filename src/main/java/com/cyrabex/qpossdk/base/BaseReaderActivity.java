/*
 * Activity base that keeps a per-instance reader-active flag: onCreate and onResume set it, and
 * onPause may clear it. The first instance created also builds the process-wide Bluetooth
 * QPOSService into GlobalVar.pos, guarded by BaseApplication.isPosInit so later activities reuse
 * it.
 */
package com.cyrabex.qpossdk.base;

import android.os.Bundle;

import com.cyrabex.qpossdk.activity.BaseActivity;
import com.cyrabex.qpossdk.utils.Logger;
import com.dspread.xpos.QPOSService;

/**
 * 记录读卡器在当前Activity中是否处于激活状态
 */
public class BaseReaderActivity extends BaseActivity {

	private boolean readerActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activateReader();

		// Only the first reader activity in the process gives the service its context; later ones
		// skip this block.
		if( !BaseApplication.isPosInit ) {
			GlobalVar.pos = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH);
			GlobalVar.pos.setConext(this);
			BaseApplication.isPosInit = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("Reader onResume");
		
		activateReader();

	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d("Reader onPause");

		// The reader is marked inactive on pause only in Bluetooth mode (2). Otherwise it stays
		// active in the background.
		if( BaseApplication.cardReaderMode == 2) {
			setReaderActive(false);
		}

	}

	private void setReaderActive(Boolean active) {
		if (active) {
			Logger.d("isReaderActive: true");
		} else {
			Logger.d("isReaderActive: false");
		}
		this.readerActive = active;
	}

	/**
	 * Stays true after onPause unless cardReaderMode is 2.
	 */
	public final boolean getReaderActive() {
		return this.readerActive;
	}

	private void activateReader() {
		setReaderActive(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
