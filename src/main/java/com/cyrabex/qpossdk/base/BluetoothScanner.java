/*
 * Process-wide Bluetooth device discovery helper. register must come first: it clears the device
 * collections, takes the default adapter, starts BluetoothEnabler in the background and registers
 * a DiscoveryReceiver for found, bond-change and discovery-finished broadcasts. startDiscovery
 * then waits for the adapter to come up before starting discovery, and unregister removes the
 * receiver from the context given to register. The package-private adapter, listAdapter and
 * handler are shared with the enabler and the receiver.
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

public final class BluetoothScanner {

	public boolean discovering;

	public boolean discoveryFinished;

	BluetoothAdapter adapter;
	
	BaseAdapter listAdapter;
	
	private Context context;
	
	Handler handler;
	
	public HashMap<String, BluetoothDevice> devicesMap;
	
	public ArrayList<String> deviceNames;
	
	public ArrayList<BluetoothDevice> devices;
	
	private static BluetoothScanner instance = new BluetoothScanner();
	
	private DiscoveryReceiver receiver;

	private BluetoothScanner() {
		context = null;
		handler = null;
		devicesMap = new HashMap<String, BluetoothDevice>();
		deviceNames = new ArrayList<String>();
		devices = null;
		
		discovering = false;
		discoveryFinished = false;
		adapter = null;
		
		devices = new ArrayList<BluetoothDevice>();
	}

	public static BluetoothScanner getInstance() {
		return BluetoothScanner.instance;
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void register(Context context) {
		// New collections each time, so devices from an earlier session are dropped; any code
		// still holding the old lists keeps their contents.
		devicesMap = new HashMap<String, BluetoothDevice>();
		deviceNames = new ArrayList<String>();
		devices = new ArrayList<BluetoothDevice>();
		
		discovering = false;
		discoveryFinished = false;
		
		this.context = context;
		adapter = BluetoothAdapter.getDefaultAdapter();
		
		AsyncTaskExecutors.executeTask(new BluetoothEnabler(this));
		
		receiver = new DiscoveryReceiver(this);
		
		if (receiver == null) {
			receiver = new DiscoveryReceiver(this);
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		
		context.registerReceiver(receiver, intentFilter);
	}
	
	public final void unregister() {
		discovering = false;
		discoveryFinished = false;
		
		if( receiver != null ) {
			context.unregisterReceiver(receiver);
		}
	}
	
	public final void startDiscovery(BaseAdapter adapter) {
		listAdapter = adapter;
		
		// Blocks the calling thread with no time limit, polling once a second, until the enabler
		// has turned the adapter on.
		while(!this.adapter.isEnabled()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(!this.adapter.isDiscovering()) {
			discovering = true;
			discoveryFinished = false;
			this.adapter.startDiscovery();
		}
	}
	
	public final void cancelDiscovery() {
		if (this.adapter.isDiscovering()) {
			this.adapter.cancelDiscovery();
		}
		// Cleared even if no discovery was running; discoveryFinished is left as it was.
		discovering = false;
	}

}
