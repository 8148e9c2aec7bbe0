package com.cyrabex.qpossdk.base;

import android.os.Bundle;

import com.cyrabex.qpossdk.activity.BaseActivity;
import com.cyrabex.qpossdk.utils.Logger;

/**
 * 记录读卡器在当前Activity中是否处于激活状态
 */
public class BaseReaderActivity extends BaseActivity {

	private boolean readerActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activateReader();

		// The shared reader is opened once; later activities find it already open.
		if( !AppState.readerManager.isOpen() ) {
			AppState.readerManager.open();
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

		// The reader is marked inactive on pause only when AppState.state is 2. Otherwise it stays
		// active in the background.
		if( AppState.state == 2) {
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
