/*
 * Runs one card-reading trade screen: it prepares the trade from BaseApplication.tradeInfo, finds
 * or picks a Bluetooth or audio reader, connects through GlobalVar.pos, starts the trade on the
 * reader, and sends some trade types on to PaintActivity. Background work runs as tasks through
 * AsyncTaskExecutors, and results come back as numbered messages sent to handler. State is shared
 * through static fields of BaseApplication and GlobalVar, so trade info, reader mode and key data
 * outlive this screen. beforePOSConnected must run before afterPOSConnected, because it builds the
 * clientNum, txDateTime and extraString that the trade start uses. Two timers end the search or
 * the connection with NoDeviceTimerTask if no reader connects in time.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrabex.qpossdk.apis.payserver.GetPinKey;
import com.cyrabex.qpossdk.apis.payserver.BaseTrade;
import com.cyrabex.qpossdk.apis.payserver.UpdateKeys;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.BaseReaderActivity;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;
import com.cyrabex.qpossdk.view.PinInputDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.cyrabex.king.android.util.EncrytoEngine;

public class ReaderActivity extends BaseReaderActivity
implements LocationListener{
	 /**
	  * trackData, cardPin and mac start empty and are copied as they stand into the trade info by
	  * fillTradeInfo.
	  */
	 String trackData = "";
	 String cardPin = "";
	 String psamId = "";
	 String terminalId = "";
	 /**
	  * Sent with the account data to the server in activeOperate.
	  */
	 private String cardData = "";
	 String mac = "";
	 String clientNum = "";
	 String txDateTime = "";
	 /**
	  * Last reply from activeOperate or retryUpdateKeys. dealServerResponse and showServerError
	  * read its timeout, error, respCode and resperr keys, so one of those calls must fill it
	  * first.
	  */
	 HashMap serverResult;
	 
	 
	/**
	 * Cleared by checkReaderOnResume in Bluetooth mode, or by the first headset plug in audio
	 * mode. While it is true, back leaves the whole flow instead of asking whether to cancel the
	 * swipe.
	 */
	boolean isFirstBegin = true;
	boolean isCancelled = false;
	/**
	 * onCreateDialog sets this on entry, and most cases clear it again. connectReader,
	 * checkReaderOnResume and the headset receiver read it so they do not connect or open a dialog
	 * while one is up.
	 */
	boolean dialogShowing = false;
	/**
	 * Until this is set, onKeyDown swallows every key, back included.
	 */
	boolean isPrepareOk;
	private boolean isSearching;
	ReaderStatusReceiver statusReceiver;
	
	FrameLayout frameLayout;
	private TextView descriptionView;
	TextView tipView;
	private ImageView deviceImageView;
	private LinearLayout readerTipLayout;
	LinearLayout linkingDeviceLayout;
	private LinearLayout connectHelpLayout;
	private LinearLayout swipeOrInsertLayout;
	
	/**
	 * A cancelled java.util.Timer cannot schedule again, so onActivityResult puts new Timer
	 * objects here before rescheduling. searchTimer holds the 80 s wait from onCreate or the 60 s
	 * wait after a pick; bluetoothTimer holds the 40 s wait.
	 */
	Timer searchTimer = new Timer();
	Timer bluetoothTimer = new Timer();
	private TimerTask searchTimerTask;
	boolean isDestroyed = false;
    int tradeType;
    String amountString;
    private int txAmount;
    boolean needPauseDialog = false;
    boolean isReceiverRegistered = false;
    BluetoothAdapter bluetoothAdapter = null;
    String deviceMac;
    /**
     * With retryCount starting at 0, retryUpdateKeys makes at most five server calls before it
     * reports failure.
     */
    private int maxRetryCount = 5;
    private int retryCount = 0;
    public ReaderMessageHandler handler;
    /**
     * Guards startPaintActivity so repeated calls open PaintActivity only once.
     */
    private boolean isFinishing;

	/**
	 * beforePOSConnected sets this, connectReader clears it when no dialog is open, and
	 * afterPOSConnected starts the reader command only while it is false.
	 */
	boolean isListenerReady;
	private String extraString;

	/**
	 * In audio mode after the first start, true makes checkReaderOnResume return before it
	 * considers the pause dialog.
	 */
	boolean isKeyUpdated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("cyrabex_v2_reader_activity"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Mode 2 is written to dataEngine and to BaseApplication. The value is read back from
        // dataEngine a few lines down, so the later branches follow whatever getReaderMode
        // returns.
        BaseApplication.dataEngine.setReaderMode(2);
        BaseApplication.cardReaderMode = 2;
        GlobalVar.icTradeBeginTime = System.currentTimeMillis();
        BaseApplication.START_SWIPE_TIME = System.currentTimeMillis();
        handler = new ReaderMessageHandler(this);
        // Resets the shared trade flags, because GlobalVar keeps them from any earlier trade.
        GlobalVar.isReceiveTradeResult = false;
        GlobalVar.isNeedIccNotify = false;
        GlobalVar.isReset = false;
        BaseApplication.cardReaderMode = BaseApplication.dataEngine.getReaderMode();
		//Init View
        frameLayout = (FrameLayout) findViewById(id("frame_view_layout"));
        descriptionView = (TextView)findViewById(id("tv_description"));
        deviceImageView = (ImageView)findViewById(id("iv_QPOS"));
        readerTipLayout = (LinearLayout)findViewById(id("reader_tip"));
        tipView = (TextView)findViewById(id("tv_tip"));
        linkingDeviceLayout = (LinearLayout)findViewById(id("linking_device_layout"));
        connectHelpLayout = (LinearLayout)findViewById(id("connect_help"));
        swipeOrInsertLayout = (LinearLayout)findViewById(id("swip_or_insert_layout"));
        changeTitle(getString(string("text_swiping_card")));
        findViewById(id("btn_back")).setOnClickListener(new ReaderClickListener(ReaderActivity.this));
        // Case 2 shows the linking and connect-help layouts while no reader is connected.
        viewControl(2);
        //Get location
        try {
			Context context = this;
			boolean providerFlag = false;
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
			List<String> list = null;
			if (locationManager != null &&  (list = locationManager.getAllProviders()) != null) {
				providerFlag = list.contains(LocationManager.GPS_PROVIDER);
			}
			if(providerFlag){
				Logger.w("getLocation");
				// Uses the same time base as onLocationChanged. Example: the last fix was stored
				// at 30,000 and timeChange is now 160,000; the gap of 130,000 is over 120,000, so
				// the check is made again. It is also made when no fix was ever stored (0).
				long timeChange = System.currentTimeMillis() - BaseApplication.app.timeStamp * 1000L;
				if(BaseApplication.startLocationTime == 0 || ((timeChange - BaseApplication.startLocationTime) > 120000L)){
					Utils.isCanConnectionNetWork(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        if(BaseApplication.cardReaderMode == 2){
    		// If no reader connects within 80 s, NoDeviceTimerTask runs, unless
    		// checkDeviceOrSearch or afterPOSConnected cancels the timer first.
    		searchTimerTask = new NoDeviceTimerTask(this);
    		try{
    			searchTimer.schedule(searchTimerTask, 80000L);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
        	checkDeviceOrSearch();
        }
        // Runs after the device check, so in mode 2 ReaderInitTask starts even while the device
        // chooser is opening.
        initTradeView();
	}

	/**
	 * With no saved MAC, or when a dialog has asked for a reconnect, opens the device chooser as
	 * request 1 and starts a new life cycle. Otherwise it keeps the saved MAC and marks the screen
	 * ready.
	 */
	final void checkDeviceOrSearch() {
		deviceMac = BaseApplication.dataEngine.getBlueDeviceMac();
		if (deviceMac == null || "".equals(deviceMac) || needReconnect) {
			try{
				Logger.w("蓝牙搜索开启，定时器取消");
				// The 80 s wait is dropped here; onActivityResult schedules a new wait once a
				// device is picked.
				searchTimer.cancel();
			}catch(Exception e){
				e.printStackTrace();
			}
			GlobalVar.isNewCycle = true;
			startActivityForResult(new Intent(ReaderActivity.this, ChooseDeviceActivity.class), 1);
		} else {
			GlobalVar.isNewCycle = false;
			isPrepareOk = true;
		}
	}

	final void startBackgroundTask() {
		try{
			AsyncTaskExecutors.executeTask(new ReaderInitTask(this));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls clearView first, which hides only the linking and help layouts. readerTipLayout and
	 * swipeOrInsertLayout are never hidden here, so once shown they stay visible when the state
	 * changes. Case 4 shows nothing after the clear, and unknown values leave just the cleared
	 * state.
	 */
	public void viewControl(int showWhat){
		clearView();
		switch(showWhat){
		case 1: 
			linkingDeviceLayout.setVisibility(View.VISIBLE);
			connectHelpLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			linkingDeviceLayout.setVisibility(View.VISIBLE);
			connectHelpLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			Logger.w("VIEW_SWIP_OR_INSERT_CARD");
			swipeOrInsertLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(string("swip_or_insert_card"));
			deviceImageView.setImageResource(drawable("cyrabex_swip_cardv2"));
			break;
		case 4:
			break;
		case 5:
			swipeOrInsertLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(string("swip_credit_card"));
			deviceImageView.setImageResource(drawable("cyrabex_swip_card_only"));
			break;
		case 6:
			Logger.w("VIEW_SWIP_CARD");
			swipeOrInsertLayout.setVisibility(View.VISIBLE);
			deviceImageView.setImageResource(drawable("cyrabex_swip_card_only"));
			// An optional "text" intent extra replaces the default swipe prompt.
			String text = getIntent().getStringExtra("text");
			if(text == null){
				descriptionView.setText(string("swip_card"));
			} 
			else{
				descriptionView.setText(text);
			}
			break;
		case 7:
			readerTipLayout.setVisibility(View.VISIBLE);
			tipView.setText(string("cyrabex_reader_tip"));
			break;
		case 8:
			readerTipLayout.setVisibility(View.VISIBLE);
			tipView.setText(string("reader_fallback"));
			swipeOrInsertLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(string("insert_ic_card"));
			deviceImageView.setImageResource(drawable("cyrabex_ic_card_only"));
			break;
		case 9:
			swipeOrInsertLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(string("please_swipe_debit_card"));
			deviceImageView.setImageResource(drawable("cyrabex_swip_card_only"));
			break;
		case 10:
			readerTipLayout.setVisibility(View.VISIBLE);
			descriptionView.setText(string("check_balance_loading"));
			break;
		}
	}

	public void clearView(){
		linkingDeviceLayout.setVisibility(View.GONE);
		connectHelpLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Requires BaseApplication.tradeInfo. Without it, an error dialog is shown and isPrepareOk
	 * stays as it was.
	 */
	final void initTradeView() {
		frameLayout.setVisibility(View.VISIBLE);
		if(BaseApplication.cardReaderMode == 2){
			startBackgroundTask();
		}
		if (BaseApplication.tradeInfo != null) {
			tradeType = BaseApplication.tradeInfo.getType();
			if(tradeType != 7){
				// Every type except 7 must carry an integer txamt, or parseInt throws. Example:
				// "0100" parses to 100 and becomes amountString "100", which is the amount sent to
				// the reader.
				txAmount = Integer.parseInt(BaseApplication.tradeInfo.getTxamt());
				amountString = Integer.toString(txAmount);
			}
			switch(tradeType){
			case 1:
				BaseApplication.currentPaymentStatus = 1;
				break;
			case 6:
				// Type 6 gets a fresh repealTradeInfo, which fillTradeInfo later fills, and then
				// shares type 14's payment status.
				BaseApplication.repealTradeInfo = null;
				BaseApplication.repealTradeInfo = new TradeInfo();
				// falls through
			case 14:
				BaseApplication.currentPaymentStatus = 1;
				break;
			case 8:
			case 9:
				BaseApplication.currentToCardStatus = 1;
			break;
			}
			isPrepareOk = true;
		} else {
			showNormalErrorDialog(string("error_order_init"));
		}
	}


	void startPaintActivity() {
		if(isFinishing){
			return;
		}
		isFinishing = true;
		startActivity(new Intent(ReaderActivity.this, PaintActivity.class));
		this.finish();
	}

	/**
	 * Builds the trade values the reader command needs: a new time, a client number from the
	 * client SN, and extraString. It then hands these to the listener and marks it ready.
	 */
	public void beforePOSConnected() {
		Logger.w("...beforePOSConnected()");
		txDateTime = Utils.getTime();
		clientNum = Utils.getClientNum(Utils.getClientSN());
		// Joins user id, app id, device id, amount, currency code, client number and reader time
		// into one string. Types 8 and 9 also append the card code from the trade info. For type 7
		// the amount is unset, but that type calls getCardNo, which does not use this string.
		extraString = BaseApplication.app.userInfo.getUserId() + BaseApplication.dataEngine.getAppID() + 
				BaseApplication.dataEngine.getDeviceID() + amountString + BaseTrade.txcurrcdString+ clientNum + Utils.getReaderTime(txDateTime);
		if(tradeType == 8 || tradeType == 9){
			extraString = extraString + BaseApplication.tradeInfo.getIncardcd();
		}
		
		Logger.w("mode:" + BaseApplication.cardReaderMode);
		GlobalVar.listener.initListener(clientNum, amountString, txDateTime, tradeType);
		isListenerReady = true;
		
		GlobalVar.cardSlotStatus = -1;
	}
	
	public void afterPOSConnected() {
		Logger.w("...afterPOSConnected()");
		// The reader is connected, so any earlier reconnect request is done, and both no-device
		// timers are stopped before they can fire.
		needReconnect = false;
		if(BaseApplication.cardReaderMode == 2){
			try{
				Logger.w("定时器取消");
				searchTimer.cancel();
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				Logger.w("定时器取消");
				bluetoothTimer.cancel();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		GlobalVar.listener.setContext(this);
		// Worked example: type 9 with PERSONAL_SUPPORT_MODE 2 gives 13, so view 3 is shown. Type 9
		// with mode 0, or any mode other than 1 and 2, gives 11, so view 9 is shown. Other types
		// give 13 when DISABLE_FALLBACK is 1, and 10 otherwise.
		int trademode = 0 ;
		if(tradeType == 8 || tradeType == 9 || tradeType == 13){
			if(BaseApplication.PERSONAL_SUPPORT_MODE == 0){
				trademode = 11;
			}else if(BaseApplication.PERSONAL_SUPPORT_MODE == 1){
				trademode = 10;
			}else if(BaseApplication.PERSONAL_SUPPORT_MODE == 2){
				trademode = 13;
			}else{
				trademode = 11;
			}
		}else if(BaseApplication.DISABLE_FALLBACK==1){
			trademode = 13;
		}else{ 
			trademode = 10;
		}
		Logger.w("====tradeInfo.getType()====: " + BaseApplication.tradeInfo.getType());
		Logger.w("====tradeType====: " + tradeType);
		if(trademode == 11 || tradeType == 7){
			if(tradeType == 9){
				viewControl(9);
			}else{
				viewControl(6);
			}
		}else{
			viewControl(3);
		}
		// Only when connectReader cleared the flag is the DES key set and the command sent:
		// getCardNo for type 7, doTrade_QF with trademode for all others.
		if(!isListenerReady){
			String desKey = Utils.byteArray2Hex(BaseApplication.DES_KEY);
			Logger.w("set desKey");
			GlobalVar.pos.setDesKey(desKey);
			if(tradeType == 7){
				Logger.w("pos.getCardNo");
				GlobalVar.pos.getCardNo();
			}else{
				Logger.w("doTrade_QF");
				Logger.i("BaseApplication.DISABLE_FALLBACK:" + BaseApplication.DISABLE_FALLBACK);
				Logger.i("BaseApplication.PERSONAL_SUPPORT_MODE:" + BaseApplication.PERSONAL_SUPPORT_MODE);
				Logger.w("trademode: " + trademode);
				Logger.w("appid: " + BaseApplication.dataEngine.getAppID());
				Logger.w("extraString: " + extraString);
				GlobalVar.pos.doTrade_QF(trademode, Utils.getLastThreeNumberOfClientSN(clientNum), extraString);
			}
		}
	}
	
	/**
	 * Counts the trade for the life cycle, then routes by type. Types 1, 6, 10, 11, 12 and 14 open
	 * PaintActivity. Type 5 shows the balance-loading view and starts the setup task. Types 8, 9
	 * and 13 stay here.
	 */
	public void finishSwipeGoToStep() {
		newCycleCount();
		switch(tradeType){
		case 1:
		case 6:
			startPaintActivity();
			break;
		case 5:
			viewControl(10);
			startSetupTask();
			break;
		case 10:
		case 11:
		case 12:
			startPaintActivity();
			break;
		case 8:
		case 9:
		case 13:
			break;
		case 14:
			startPaintActivity();
			break;
		}
	}
	
	public void startSetupTask() {
		newCycleCount();
		// isSearching keeps a second ReaderSetupTask from starting. This method sets it and never
		// clears it.
		if (!isSearching) {
			isSearching = true;
			AsyncTaskExecutors.executeTask(new ReaderSetupTask(this));
		}
	}

	/**
	 * On a new cycle, the stored count is read and reset to 1; otherwise it is incremented.
	 * Example: a stored count of 4 becomes 5, or 1 when GlobalVar.isNewCycle is true.
	 */
	public void newCycleCount() {
		if(GlobalVar.isNewCycle){
			int lifeCycleTradeNoNew = BaseApplication.dataEngine.getLifeCycleCount();
			HashMap map = new HashMap();
			map.put("life_cycle_count", lifeCycleTradeNoNew + "");
			BaseApplication.dataEngine.setLifeCycleCount(1);
			Logger.d("youmeng", "=======LIFE_CYCLE_TRADE_NO---submit : " + lifeCycleTradeNoNew + "");
		}else{
			int lifeCycleTradeNo = BaseApplication.dataEngine.getLifeCycleCount();
			BaseApplication.dataEngine.setLifeCycleCount(lifeCycleTradeNo + 1);
			Logger.d("youmeng", "=======LIFE_CYCLE_TRADE_NO---plus : " + lifeCycleTradeNo + "");
		}
	}
	
	/**
	 * Calls the server with the stored PID and TID and the account data, then reports by message.
	 * Timeout or error gives 24, and an error also clears the saved MAC, TID, PID and TCK.
	 * need_update "1" gives 58 then 27 and stores nothing. Success stores the keys and gives 26.
	 */
	public void activeOperate() {
		handler.sendEmptyMessage(23);
		psamId=BaseApplication.dataEngine.getPID();
		terminalId=BaseApplication.dataEngine.getTID();
		com.cyrabex.qpossdk.apis.payserver.Active active = new com.cyrabex.qpossdk.apis.payserver.Active(
				this, BaseApplication.app.userInfo.getUserAccount(), BaseApplication.app.userInfo.getPassword(), psamId, terminalId, cardData);
		Logger.w("BaseApplication.app.userInfo.getUserAccount()" + BaseApplication.app.userInfo.getUserAccount()
				+"psamID"+ psamId+"terminalID"+terminalId+"cardData"+cardData);
		serverResult = active.execute();
		GlobalVar.listener.setServerHashMap(serverResult);
	    Boolean timeout = (Boolean) serverResult.get("timeout");
		if (!timeout) {
			Boolean error = (Boolean) serverResult.get("error");
        	if(error){
				handler.sendEmptyMessage(24);
				//active failed, clear storage data
				BaseApplication.dataEngine.setBlueDeviceMac(null);
				BaseApplication.dataEngine.setTID(null);
				BaseApplication.dataEngine.setPID(null);
				BaseApplication.dataEngine.setTCK(null);
        	}
        	else{
				if (serverResult.get("need_update").equals("1")) {
					handler.sendEmptyMessage(58);
					handler.sendEmptyMessage(27);
					return;
				}
				// Finishes the screen kept in GlobalVar.activity and drops the reference so it is
				// not finished twice.
				if(GlobalVar.activity != null){
					GlobalVar.activity.finish();
					GlobalVar.activity = null;
				}
				
				BaseApplication.isUpdateKeySuccess = true;
				String tck = (String) serverResult.get("tck");
				// The TCK goes through getRightTCK with the terminal id before PID, TID and TCK
				// are saved.
				BaseApplication.app.getRightTCK(terminalId, tck);
	        	BaseApplication.dataEngine.setPID(psamId);
	        	BaseApplication.dataEngine.setTID(terminalId);
	        	BaseApplication.dataEngine.setTCK(tck);
				BaseApplication.isUpdateKeySuccess = true;
				Logger.d("BaseApplication.dataEngine.setTCK(tck);");
				Logger.d("MSG_RE_SWIPE");
				handler.sendEmptyMessage(26);
        	}
		}
		else{
			handler.sendEmptyMessage(24);
        }
	    return;
	}
	
	/**
	 * Runs on a task thread and reuses msg, setting its what to 28 for failure or 29 for success.
	 * Only timeouts are retried. Trace: calls 1 to 4 time out and recurse while retryCount + 1 <=
	 * 5; after call 5, 6 > 5, so 28 is sent.
	 */
	final void retryUpdateKeys(Message msg){
		retryCount++;
		UpdateKeys updateKeys = new UpdateKeys(this, terminalId, psamId);
		serverResult = updateKeys.execute();
		GlobalVar.listener.setServerHashMap(serverResult);
		Boolean timeout = (Boolean) serverResult.get("timeout");
		if(!timeout){
			Boolean error = (Boolean) serverResult.get("error");
        	if(error){
        		msg.what = 28;
    			handler.sendMessage(msg);
        	}else{
        		Logger.w("MSG_UPDATE_KEYS_SUCCESS");
        		msg.what = 29;
    			handler.sendMessage(msg);
        	}
		}else{
			if(retryCount + 1 <= maxRetryCount){
				retryUpdateKeys(msg);
			}else{
				msg.what = 28;
				handler.sendMessage(msg);
			}
		}
	}

	final void startUpdateKeysTask(){
		AsyncTaskExecutors.executeTask(new ReaderUpdateKeysTask(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.w("onResume isPrepareOK"+isPrepareOk );
		// Starts ReaderDelayedShowTask on every resume, not just the first.
		AsyncTaskExecutors.executeTask(new ReaderDelayedShowTask(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing this makes isSwipeMode return false from here on.
		if(statusReceiver != null && isReceiverRegistered){
			isReceiverRegistered = false;
		}

		if(BaseApplication.cardReaderMode == 1 ||
				BaseApplication.cardReaderMode == 2){
			needPauseDialog = true;
		}
		if(isPrepareOk){
			needPauseDialog = true;
		}else{
			needPauseDialog = false;
		}
		needPauseDialog = false;
	}

	/**
	 * Keeps an adapter that is already set. If the device has no Bluetooth adapter, an error
	 * dialog opens, but isPrepareOk is still set so back keeps working.
	 */
	final void initBluetooth() {
		viewControl(2);
		if (bluetoothAdapter == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (bluetoothAdapter == null) {
			showNormalErrorDialog(string("error_not_support_bluetooth"));
		}
		isPrepareOk = true;
	}

	final void startBluetoothEnableTask() {
		AsyncTaskExecutors.executeTask(new BluetoothEnableWaiter(this));
	}

	/**
	 * Turns serverResult into message 44 on success, or 45 on a timeout or an error reply, and
	 * then records that a trade result has arrived.
	 */
	protected void dealServerResponse() {
		Message message = Message.obtain();
		Boolean timeout = (Boolean) serverResult.get("timeout");
		if (!timeout) {
			Boolean error = (Boolean) serverResult.get("error");
			if (error) {
				message.what = 45;
				handler.sendMessage(message);
			} else {
				message.what = 44;
				handler.sendMessage(message);
			}
		} else {
			message.what = 45;
			handler.sendMessage(message);
		}
		GlobalVar.isReceiveTradeResult = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
		// The search and connect timeouts end with the screen, also when it is left before the
		// reader connects.
		searchTimer.cancel();
		bluetoothTimer.cancel();
		if (GlobalVar.pos != null) {
			// Only audio mode registers statusReceiver, and a test account never makes it, so only a
			// receiver that was made is unregistered.
			if (BaseApplication.cardReaderMode == 1 && statusReceiver != null) {
				unregisterReceiver(statusReceiver);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		dialogShowing = true;
		switch (id) {
		case 1:
			String sessionTimeoutMessage = getString(string("error_session_timeout"));
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(sessionTimeoutMessage)
					.setPositiveButton(
							string("ok"),
							new ReaderFailWithCodeListener(this,sessionTimeoutMessage))
					.setCancelable(false).create();
			break;
		case 2:
			// Type 7 gets the error variant of the pause text.
			String readerPauseMessage = tradeType == 7 
				? getString(string("error_reader_pause"))
				: getString(string("reader_pause"));
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(readerPauseMessage)
					.setPositiveButton(string("ok"),
							new ReaderFailWithMessageListener(this,readerPauseMessage))
					.setCancelable(false).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(getString(string("error_active_pos_failed")))
					.setPositiveButton(string("ok"),
							new ReaderActivePosFailListener(this))
					.setCancelable(false).create();
			break;
		case 8:
			dialogShowing = false;
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(string("cancel_swipe_tip"))
					.setPositiveButton(string("cancel_swipe"), new ReaderCancelListener(this))
					.setNegativeButton(string("go_on_operate"), new ReaderNoopListener(this))
					.setCancelable(false).create();
			break;
		case 10:
			dialogShowing = false;
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(getString(string("error_not_icc")))
					.setPositiveButton(string("ok"), new ReaderNotIccListener(this))
					.setCancelable(false).create();
			break;
		case 11:
			Logger.i("SearchActivity","DIALOG_SELECT_APP");
			break;
		case 12:
			dialogShowing = false;
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(string("error_no_useful_device"))
					.setPositiveButton(string("retry"), new ReaderRestartListener(this))
					.setNegativeButton(string("cancel"), new ReaderDismissListener(this))
					.setCancelable(false).create();
			break;
		case 13:
			dialogShowing = false;
			// Cases 13, 14 and 63 ask for a reconnect, so the next resume or device check goes
			// back through Bluetooth setup.
			needReconnect = true;
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(string("error_no_qpos_deceted"))
					.setPositiveButton(string("retry"), new ReaderRestartListener(this))
					.setNegativeButton(string("cancel"), new ReaderDismissListener(this))
					.setCancelable(false).create();
			break;
		case 14:
			dialogShowing = false;
			needReconnect = true;
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(string("error_no_qpos_deceted"))
					.setPositiveButton(string("retry"), new ReaderRetryClickListener(this))
					.setNegativeButton(string("cancel"), new ReaderDismissListener(this))
					.setCancelable(false).create();
			break;
		case 63:
			dialogShowing = false;
			needReconnect = true;
			dialog = new AlertDialog.Builder(this)
			.setTitle(string("tip"))
			.setMessage(getString(string("error_qpos_error")))
			.setPositiveButton(string("cancel"), new ReaderQposErrorListener(this))
			.setCancelable(false).create();
			break;
		case 65:
			dialogShowing = false;
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(string("error_get_pin_error"))
					.setPositiveButton(string("ok"), new ReaderPinErrorListener(this))
					.setCancelable(false).create();
			break;
		case 17:
			dialogShowing = false;
			dialog = new AlertDialog.Builder(this)
					.setTitle(string("tip"))
					.setMessage(string("error_get_tid_error"))
					.setPositiveButton(string("retry"), new ReaderStopListener(this))
					.setNegativeButton(string("cancel"), new ReaderDismissListener(this))
					.setCancelable(false).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isPrepareOk){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (isFirstBegin) {
					super.onKeyDown(keyCode, event);
				} else {
					showDialog(8);
				}
			}
			return true;
		}else{
			return true;
		}
	}

	PinInputDialog keyboardHelper;
	boolean needReconnect = false;

	/**
	 * Stores the fix as "lat,lng", for example "31.2,121.5", in BaseApplication and in dataEngine.
	 * It also records the time in the same base that onCreate uses to decide whether to check
	 * again.
	 */
	public void onLocationChanged(Location location) {
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String lat = Double.toString(geoLat);
			String lng = Double.toString(geoLng);		
			String result = lat + "," + lng;
			Logger.w("Get Location:" + result);
			Logger.d(Integer.toString(result.length()));
			BaseApplication.locationString = result;
			BaseApplication.startLocationTime = System.currentTimeMillis() - BaseApplication.app.timeStamp * 1000L;
			Logger.w("location success");
			Logger.w("startLocationTime:" + BaseApplication.startLocationTime);
			BaseApplication.dataEngine.setLocationString(result);
		}
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					int result = data.getIntExtra("result", 0);
					Logger.w("result:" + result);
					switch (result) {
					case 1:// check
						startUpdateKeysTask();
						break;
					case 2:
						Message msgNoBluetooth = Message.obtain();
						msgNoBluetooth.what = 16;
						msgNoBluetooth.arg1 = 12;
						handler.sendMessage(msgNoBluetooth);
						break;
					case 3:// search
						String address = data.getStringExtra("address");
						// Result 3 without an address sends message 25 and does nothing more.
						if (address == null || address.equals("")) {
							handler.sendEmptyMessage(25);
							break;
						}
						deviceMac = address;
						Logger.w("address:" + address);
						BaseApplication.dataEngine.setBlueDeviceMac(address);
						try{
							Logger.w("定时器开启！！");
							NoDeviceTimerTask task = new NoDeviceTimerTask(this);
							// A new Timer is needed because bluetoothTimer may already be
							// cancelled. If no reader connects within 40 s, NoDeviceTimerTask
							// runs.
							bluetoothTimer = new Timer();
							bluetoothTimer.schedule(task, 40000L);
						}catch(Exception e){
							e.printStackTrace();
						}
						initBluetooth();
						needReconnect = true;
						break;
					case 5:
						address = data.getStringExtra("address");
						deviceMac = address;
						Logger.w("address:" + address);
						BaseApplication.dataEngine.setBlueDeviceMac(address);
						try{
							// A cancelled java.util.Timer, and a task already scheduled once, are
							// rejected with IllegalStateException, so a fresh Timer and a fresh task
							// are made before scheduling the 60 s search timeout.
							searchTimer = new Timer();
							searchTimerTask = new NoDeviceTimerTask(this);
							searchTimer.schedule(searchTimerTask, 60000L);
						}catch(Exception e){
							e.printStackTrace();
						}
						initBluetooth();
						needReconnect = true;
						break;
					default:
						break;
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// fetches the pin key from the server and stores the encrypted pin in the trade info
	void requestPinKeyAndEncrypt(String pin) {
		// Runs off the UI thread, since it makes a blocking server call. It ends with message 41
		// after storing the encrypted PIN, or with 65 on a timeout or an error reply.
		psamId = BaseApplication.dataEngine.getPID();
		terminalId = BaseApplication.dataEngine.getTID();
		GetPinKey getPinKey = new GetPinKey(this, psamId, terminalId);
		HashMap map = getPinKey.execute();
		Boolean timeout = (Boolean) map.get("timeout");
		if (!timeout) {
			Boolean error = (Boolean) map.get("error");
			if (error) {
				handler.sendEmptyMessage(65);
				return;
			}
			String pinKey = (String) map.get("pinkey");
			// If encryption throws, the trade ends with message 65 too.
			try {
				// The card number, client SN and PSAM id from the trade info, and the returned pin
				// key, must all be present. A missing one throws inside the try and ends the trade
				// with 65. getBytes uses the platform default charset.
				byte[] encryptedPin = new EncrytoEngine().pinenc(
						BaseApplication.tradeInfo.getCardnum().getBytes(), pin.getBytes(), pinKey.getBytes(),
						BaseApplication.app.aeskey, BaseApplication.tradeInfo.getClisn().getBytes(),
						BaseApplication.tradeInfo.getPsamid().getBytes());
				BaseApplication.tradeInfo.setCardpin(Utils.byteArray2Hex(encryptedPin));
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(65);
				return;
			}
			handler.sendEmptyMessage(41);
			return;
		}
		handler.sendEmptyMessage(65);
	}

	// copies the swipe data into the trade info; the original trade's identifiers are read first
	void fillTradeInfo(int type) {
		// clisn, busicd and txdtm must be read before setClisn and setTxdtm overwrite them,
		// because cases 11 and 12 use them as the original trade. Types 1 and 14 point the
		// original at this trade itself.
		TradeInfo tradeInfo = BaseApplication.tradeInfo;
		String clisn = tradeInfo.getClisn();
		String busicd = tradeInfo.getBusicd();
		String txdtm = tradeInfo.getTxdtm();
		tradeInfo.setTrackdata(trackData);
		tradeInfo.setCardpin(cardPin);
		tradeInfo.setMac(mac);
		tradeInfo.setClisn(clientNum);
		tradeInfo.setTxamt(amountString);
		tradeInfo.setTxdtm(txDateTime);
		switch (type) {
		case 1:
			tradeInfo.setOrigbusicd("000000");
			tradeInfo.setOrigclisn(clientNum);
			tradeInfo.setOrigdtm(txDateTime);
			break;
		case 6:
			// Type 6 writes to repealTradeInfo, which initTradeView creates for that type, so it
			// must have run first.
			BaseApplication.repealTradeInfo.setOrigbusicd("201000");
			BaseApplication.repealTradeInfo.setOrigclisn(clientNum);
			BaseApplication.repealTradeInfo.setOrigdtm(txDateTime);
			break;
		case 11:
		case 12:
			Logger.w("busicd:" + busicd);
			tradeInfo.setOrigbusicd(busicd);
			Logger.w("clisn:" + clisn);
			tradeInfo.setOrigclisn(clisn);
			Logger.w("txdtm:" + txdtm);
			tradeInfo.setOrigdtm(txdtm);
			break;
		case 14:
			tradeInfo.setOrigbusicd("000000");
			tradeInfo.setOrigclisn(clientNum);
			tradeInfo.setOrigdtm(txDateTime);
			break;
		default:
			break;
		}
		BaseApplication.tradeInfo = tradeInfo;
	}

	void startOperateCard() {
		// View 4 only clears the linking views before the activation task starts.
		viewControl(4);
		AsyncTaskExecutors.executeTask(new ReaderActivateTask(this));
	}

	void startWorkKeyTask() {
		AsyncTaskExecutors.executeTask(new ReaderWorkKeyTask(this));
	}

	void startSwipeCardTask() {
		AsyncTaskExecutors.executeTask(new SwipeCardTask(this));
	}

	/**
	 * Test accounts skip all reader setup. In Bluetooth mode, the first resume sets up the adapter
	 * and starts the enable waiter, and later resumes do so only after a reconnect request. In
	 * audio mode, the first resume registers the headset receiver, but isFirstBegin stays true
	 * until a plug arrives.
	 */
	void checkReaderOnResume() {
		if (!BaseApplication.app.userInfo.isTestAccount()) {
			if (BaseApplication.cardReaderMode == 2) {
				Logger.w("isFirstBegin:" + isFirstBegin);
				if (isFirstBegin) {
					initBluetooth();
					startBluetoothEnableTask();
					isFirstBegin = false;
				} else if (needReconnect) {
					startBluetoothEnableTask();
				}
			} else if (BaseApplication.cardReaderMode == 1) {
				if (isFirstBegin) {
					if (statusReceiver == null) {
						statusReceiver = new ReaderStatusReceiver(this);
					}
					IntentFilter statusFilter = new IntentFilter();
					statusFilter.addAction(Intent.ACTION_HEADSET_PLUG);
					registerReceiver(statusReceiver, statusFilter);
					isReceiverRegistered = true;
				} else if (isKeyUpdated) {
					return;
				}
			}
			// The pause dialog opens only after the first start, and only when no other dialog is
			// up.
			if (needPauseDialog && !isFirstBegin && !dialogShowing) {
				showDialog(2);
			}
		}
	}

	void onTaskFinished() {
	}

	/**
	 * Message order: a non-empty resperr first, then the text for respCode, then the
	 * server-timeout text when there is no respCode. serverResult must already be set.
	 */
	void showServerError() {
		String message;
		if (serverResult.get("respCode") != null) {
			String respCode = (String) serverResult.get("respCode");
			if (serverResult.get("resperr") != null && !serverResult.get("resperr").equals("")) {
				message = (String) serverResult.get("resperr");
			} else {
				message = BaseApplication.app.getErroInfo(respCode);
			}
		} else {
			message = getString(string("error_server_timeout"));
		}
		showNormalErrorDialog(message);
	}

	void onBackAction() {
		// At the first start, back closes every activity; later it asks for confirmation with
		// dialog 8.
		if (isFirstBegin) {
			BaseApplication.app.closeAllActivity();
			return;
		}
		showDialog(8);
	}

	// stops this trade on the reader: later messages are ignored and the SDK thread's wait ends
	void stopProcess() {
		// Timer.cancel is harmless on a timer that is already cancelled. GlobalVar.pos must be
		// set, or disconnectBT throws.
		isCancelled = true;
		GlobalVar.isReset = true;
		searchTimer.cancel();
		bluetoothTimer.cancel();
		GlobalVar.pos.disconnectBT();
	}

	void closeReader() {
		stopProcess();
		BaseApplication.app.closeAllActivity();
	}

	void dismissPin() {
		if (keyboardHelper != null) {
			keyboardHelper.dismiss();
		}
	}

	/**
	 * Only sends message 61; the PIN dialog is opened from the message handling, not here.
	 */
	void startPinInput() {
		handler.sendEmptyMessage(61);
	}

	void showTip(String tip) {
		readerTipLayout.setVisibility(View.VISIBLE);
		tipView.setVisibility(View.VISIBLE);
		tipView.setText(tip);
	}

	void cancelSwipeProcess() {
		// Sends the reset to the reader through GlobalVar.pos; nothing on this screen changes.
		GlobalVar.pos.resetQPOS();
	}

	// audio mode: the reader is plugged in while the headset receiver is registered
	boolean isSwipeMode() {
		return isReceiverRegistered;
	}

	void refreshScreen() {
		frameLayout.invalidate();
	}

	/**
	 * beforePOSConnected always runs. When a dialog is showing, nothing is connected and
	 * isListenerReady stays true, so a later afterPOSConnected would not send the trade command.
	 */
	void connectReader() {
		beforePOSConnected();
		if (!dialogShowing) {
			isListenerReady = false;
			switch (BaseApplication.cardReaderMode) {
			case 1:
				Logger.w("pos.openAudio");
				startBackgroundTask();
				// Audio is closed before it is opened, so each call starts from a closed channel.
				GlobalVar.pos.closeAudio();
				GlobalVar.pos.openAudio();
				break;
			case 2:
				Logger.w("pos.connectBT macAddress:" + deviceMac);
				// Uses deviceMac from the saved value or from the chooser result.
				GlobalVar.pos.connectBT(deviceMac);
				return;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the activity it was built with; every broadcast it gets advances the trade through
	 * finishSwipeGoToStep.
	 */
	public static class ListenerJumpReceiver extends BroadcastReceiver{
		private ReaderActivity activity;
		
		public ListenerJumpReceiver(ReaderActivity activity){
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			activity.finishSwipeGoToStep();
		}

	}

	/**
	 * Watches headset plug broadcasts in audio mode: the first plug-in starts the swipe, and an
	 * unplug after the start opens the pause dialog.
	 */
	public static class ReaderStatusReceiver extends BroadcastReceiver {

	    private ReaderActivity activity;
	    
	    public ReaderStatusReceiver(ReaderActivity activity){
	        super();
	        this.activity = activity;
	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        Logger.w("onReceive ACTION_HEADSET_PLUG");
	    	if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
	            // A missing state extra reads as 0, which counts as unplugged.
	            int state = intent.getIntExtra("state", 0);
	            if (state == 1) {
	                // Only the first plug-in starts SwipeCardTask, because isFirstBegin is cleared
	                // right after.
	                if (activity.isFirstBegin) {
	                    activity.viewControl(2);
	                    AsyncTaskExecutors.executeTask(new SwipeCardTask(activity));
	                    activity.isFirstBegin = false;
	                }
	            } else {
	                //the headset has been pulled out
	                boolean isSendOrder = false;
	                if(!isSendOrder && !activity.isFirstBegin && !activity.dialogShowing){
	                	activity.showDialog(2);
	                }
	            }
	        }
	    }
	}
}
