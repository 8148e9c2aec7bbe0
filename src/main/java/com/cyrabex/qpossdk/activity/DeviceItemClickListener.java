/*
 * Handles a tap in the device list of ChooseDeviceActivity: it stops the Bluetooth search, finds
 * the tapped device and returns its address to the caller as the activity result.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    final ChooseDeviceActivity activity;

    DeviceItemClickListener(ChooseDeviceActivity activity) {
        this.activity = activity;
    }

    /**
     * The picked row's device is returned as result 5 with its address, after the search is stopped.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChooseDeviceActivity.stopSearch(activity);
        // The row position indexes scanner.deviceNames and that name keys devicesMap, so the list
        // must show names in deviceNames order.
        BluetoothDevice device = activity.scanner.devicesMap.get(activity.scanner.deviceNames.get(position));
        Intent data = new Intent(activity, ReaderActivity.class);
        data.putExtra("result", 5);
        data.putExtra("address", device.getAddress());
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
