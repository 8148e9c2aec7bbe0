/*
 * Turns search-progress messages into UI updates and the activity result of ChooseDeviceActivity.
 * A message is handled only while the activity is neither finished nor searchAborted, and each
 * handled message first hides the progress bar. Codes 2, 3 and 7 cancel searchTimer, put a result
 * extra (and, for 3 and 7, an address) on an Intent for ReaderActivity, set it with RESULT_OK and
 * finish. Code 6 shows the device list and 8 hides it. Code 4 and any other code do nothing more.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.HashMap;

final class ChooseDeviceHandler extends WeakHandler {

    public ChooseDeviceHandler(ChooseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public final void onMessage(Message msg, Object object) {
        ChooseDeviceActivity activity = (ChooseDeviceActivity) object;
        Intent data;
        HashMap map;
        // Once the activity is finished or the search is aborted, late messages are dropped
        // without touching any view.
        if (!activity.finished && !activity.searchAborted) {
            activity.progressBar.setVisibility(View.GONE);
            data = new Intent(activity, ReaderActivity.class);
            switch (msg.what) {
                case 8:
                    // INVISIBLE rather than GONE, so the list keeps its layout space.
                    activity.deviceList.setVisibility(View.INVISIBLE);
                    return;

                case 2:
                    Logger.i("bluerrr", "handleMessage : MSG_NO_DEVICE");
                    // noDeviceElapsed is the elapsed milliseconds since startTime, passed to
                    // formatNumber as a decimal string. If formatting fails, the "second" entry
                    // is simply left out of the map.
                    activity.noDeviceElapsed = System.currentTimeMillis() - activity.startTime;
                    map = new HashMap();
                    String secondValue;
                    try {
                        secondValue = ChooseDeviceActivity.formatNumber(activity.noDeviceElapsed + "");
                    } catch (Exception e) {
                        secondValue = null;
                    }
                    if (secondValue != null) {
                        Logger.w("secondValue:" + secondValue);
                        map.put("second", secondValue);
                    }
                    // Cancelling searchTimer stops the pending ten-second SearchTimeoutTask from
                    // running after the result is already set.
                    activity.searchTimer.cancel();
                    data.putExtra("result", 2);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return;

                case 3:
                    Logger.i("bluerrr", "handleMessage : MSG_ONE_DEVICE");
                    String address;
                    try {
                        // The address is found by looking up the first name in deviceNames in
                        // devicesMap. An empty list or a missing entry throws, the exception is
                        // caught, and result 3 is still sent with a null address.
                        address = activity.scanner.devicesMap.get(activity.scanner.deviceNames.get(0)).getAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        address = null;
                    }
                    activity.searchTimer.cancel();
                    data.putExtra("result", 3);
                    data.putExtra("address", address);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return;

                case 6:
                    // When a cancel was requested, the timing and the title change are skipped,
                    // but the device list is still shown below.
                    if (!activity.cancelRequested) {
                        Logger.i("bluerrr", "handleMessage : MSG_FIND_FIRST_DEVICE");
                        Logger.w("bluerrr", "MobclickAgentLogger... BT_SEARCH_SUCCESS");
                        // Example: a first device found 2500 ms after startTime gives
                        // firstDeviceElapsed 2500, which is passed to formatNumber as the string
                        // 2500.
                        activity.firstDeviceElapsed = System.currentTimeMillis() - activity.startTime;
                        map = new HashMap();
                        String firstValue;
                        try {
                            firstValue = ChooseDeviceActivity.formatNumber(activity.firstDeviceElapsed + "");
                        } catch (Exception e) {
                            firstValue = null;
                        }
                        if (firstValue != null) {
                            Logger.w("secondValue:" + firstValue);
                            map.put("second", firstValue);
                        }
                        activity.titleView.setText(activity.string("dialog_choose_device"));
                    }
                    ChooseDeviceActivity.showDeviceList(activity);
                    return;

                case 7:
                    Logger.i("bluerrr", "handleMessage : MAG_EXTRA_DEVICE");
                    String extraAddress;
                    try {
                        // Unlike code 3, the address comes straight from the first element of
                        // scanner.devices, with no name lookup. The same result value 3 is set,
                        // and a failure again yields a null address.
                        extraAddress = activity.scanner.devices.get(0).getAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                        extraAddress = null;
                    }
                    activity.searchTimer.cancel();
                    data.putExtra("result", 3);
                    data.putExtra("address", extraAddress);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                    return;

                case 4:
                    return;

                default:
                    return;
            }
        }
    }
}
