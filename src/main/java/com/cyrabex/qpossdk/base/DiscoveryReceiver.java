/*
 * Turns Bluetooth discovery broadcasts into entries in the owning BluetoothScanner's shared lists
 * and flags, which it reads and writes directly. It also records when discovery ends. Bond state
 * changes are only logged.
 */
package com.cyrabex.qpossdk.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyrabex.qpossdk.utils.Logger;

/**
 * 接收蓝牙搜索结果
 * Named devices go into devicesMap/deviceNames (the list's data), the first one sends
 * MSG_FIND_FIRST_DEVICE (6); unnamed devices go into devices.
 */
final class DiscoveryReceiver extends BroadcastReceiver {

	final BluetoothScanner scanner;

	DiscoveryReceiver(BluetoothScanner owner) {
		this.scanner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String name = device.getName();
			Logger.i("bluerrr", "found:" + name + " " + device.getAddress());
			// A device is reported again while discovery runs; each one is kept once.
			if (TextUtils.isEmpty(name)) {
				// The contains check means a repeated report of an unnamed device adds nothing.
				if (!scanner.devices.contains(device)) {
					scanner.devices.add(device);
				}
			} else if (!scanner.devicesMap.containsKey(name)) {
				// Named devices are keyed by name, so a second device with the same name is
				// dropped and the first one found is kept.
				scanner.devicesMap.put(name, device);
				scanner.deviceNames.add(name);
				if (scanner.listAdapter != null) {
					scanner.listAdapter.notifyDataSetChanged();
				}
				// The size is checked right after the add, so only the add that brings the list
				// from empty to one entry sends the message.
				if (scanner.deviceNames.size() == 1) {
					scanner.handler.sendEmptyMessage(6);
				}
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// Nothing in this receiver sets discoveryFinished back to false.
			scanner.discovering = false;
			scanner.discoveryFinished = true;
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			Logger.i("bluerrr", "bond state changed");
		}
	}
}
