/*
 * Singleton that finds nearby Bluetooth devices and collects them for a list view. initBluetooth
 * must run first: it resets the device collections and flags, takes the default adapter, runs
 * BluetoothInitTask on the async executor and registers a receiver for device-found, bond-state
 * and discovery-finished broadcasts. searchDevice and searchDeviceAndNotify block the caller until
 * the adapter is enabled, then start discovery; the second also waits for isSearchFinish and
 * returns blueDeviceHashMap. uninitBluetoothManager clears the flags and unregisters the receiver.
 */
package com.cyrabex.qpossdk.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 蓝牙管理类，扫描蓝牙，并将蓝牙设备显示在listview上
 *
 */
public class BluetoothManager {
public boolean isSearching = false;
	public boolean isSearchFinish = false;
	
	BluetoothAdapter bluetoothAdapter = null;
	
	BaseAdapter listAdapter;
	private BluetoothReceiver receiver;
	private Context context = null;
	
	Handler handler = null;
	
	public HashMap blueDeviceHashMap = new HashMap();
	public ArrayList noNameDeviceList;
	
	public ArrayList blueLists = new ArrayList();
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null; the constructor
	 * only prepares noNameDeviceList, and the other fields wait for initBluetooth.
	 */
	private static BluetoothManager instance = new BluetoothManager();
	
	public static BluetoothManager getInstance() {
		return instance;
	}
	
	private BluetoothManager() {
		noNameDeviceList = new ArrayList();
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 初始化蓝牙
	 */
	public void initBluetooth(Context context) {
		blueDeviceHashMap = new HashMap();
		blueLists = new ArrayList();
		noNameDeviceList = new ArrayList();
		
		isSearching = false;
		isSearchFinish = false;
		
		this.context = context;
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		AsyncTaskExecutors.executeTask(new BluetoothInitTask(this));
		
		receiver = new BluetoothReceiver();
		
		if (receiver == null) {
			receiver = new BluetoothReceiver();
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		
		this.context.registerReceiver(receiver, filter);

	}
	
	public void uninitBluetoothManager() {
		isSearching = false;
		isSearchFinish = false;
		
		// Uses the context saved by initBluetooth, so this must follow an initBluetooth call on
		// the same instance.
		if (receiver != null)
			context.unregisterReceiver(receiver);
	}
	
	/**
	 * 扫描蓝牙设备
	 */
	public void searchDevice(BaseAdapter baseAdapter) {
		this.listAdapter = baseAdapter;
		// Blocks the calling thread in 1 s steps with no upper limit, so Bluetooth must be
		// switched on at some point or this never returns.
		while (bluetoothAdapter.isEnabled() == false) {
			sleep(1000);
		}

		doDiscovery();
	}

	/**
	 * 取消扫描
	 */
	public void stopSearchDevice() {
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		isSearching = false;
	}
	
	/**
	 * 扫描蓝牙，但是用同步的方式进行。直到扫描结束
	 */
	public HashMap searchDeviceAndNotify(BaseAdapter baseAdapter) {
		this.listAdapter = baseAdapter;
		// As in searchDevice, discovery starts only once Bluetooth is on; started earlier it fails
		// and the finished broadcast never comes.
		while (bluetoothAdapter.isEnabled() == false) {
			sleep(1000);
		}
		doDiscovery();
		// Polls every 200 ms and returns once isSearchFinish is true.
		while(isSearchFinish == false) {
			sleep(200);
		}
		return blueDeviceHashMap;
	}
	
	public static final int MSG_FIND_FIRST_DEVICE = 6;
	public static final int MSG_ONE_DEVICE = 3;
	public static final int MSG_HIDE_LISTVIEW = 8;
	public void doDiscovery() {
		// An ongoing discovery is left running and the flags keep their current values.
		if (bluetoothAdapter.isDiscovering()) {
			return;
		}
		
		isSearching = true;
		isSearchFinish = false;
		
		bluetoothAdapter.startDiscovery();
	}
	
	/**
	 * An interrupt is printed and swallowed, so the polling loops above keep going.
	 */
	private static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
