/*
 * Shows a Bluetooth search screen and lists the names of the devices found, for the user to pick
 * one. onCreate drops any open POS Bluetooth link and registers the shared BluetoothScanner
 * singleton with a ChooseDeviceHandler. It binds an adapter straight to the scanner's deviceNames
 * list and starts ChooseDeviceSearchRunnable on an executor. notifyDeviceCount turns the counts of
 * named and unnamed devices into handler messages. The static helpers stopSearch and
 * showDeviceList act on an activity passed in. onDestroy removes pending messages, cancels
 * discovery, unregisters the scanner and cancels the timer.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Build;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrabex.qpossdk.ResourceUtils;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.base.BluetoothScanner;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.Timer;

public class ChooseDeviceActivity extends BaseActivity {

    private ChooseDeviceHandler handler;

    BluetoothScanner scanner;

    ProgressBar progressBar;
    ListView deviceList;
    TextView titleView;

    ArrayAdapter<String> deviceAdapter;
    /**
     * Set to true only in onDestroy.
     */
    boolean finished;
    /**
     * Set to true only by stopSearch.
     */
    boolean searchAborted;
    long startTime;
    long firstDeviceElapsed;
    long noDeviceElapsed;
    long elapsedTime;
    /**
     * Cancelled by both stopSearch and onDestroy; Timer.cancel has no effect after the first call,
     * so cancelling twice is harmless.
     */
    final Timer searchTimer = new Timer();
    boolean cancelRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(this, "cyrabex_choose_device_dialog"));

        // An existing connection is closed before the search starts, so the scan does not run
        // beside a live link.
        if (GlobalVar.pos != null && GlobalVar.pos.getBluetoothState()) {
            GlobalVar.pos.disconnectBT();
        }
        cancelRequested = false;
        handler = new ChooseDeviceHandler(this);

        scanner = BluetoothScanner.getInstance();
        scanner.setHandler(handler);
        scanner.register(this);

        Logger.w("bluerrr", "MobclickAgentLogger...START_BT_SEARCH");

        progressBar = (ProgressBar) findViewById(ResourceUtils.getId(this, "pb_loading"));
        deviceList = (ListView) findViewById(ResourceUtils.getId(this, "lv_choose_device"));
        titleView = (TextView) findViewById(ResourceUtils.getId(this, "tv_title"));
        // The adapter holds the scanner's own deviceNames list rather than a copy, so names the
        // scanner adds show up only after notifyDataSetChanged in showDeviceList.
        deviceAdapter = new ArrayAdapter<String>(getApplicationContext(), ResourceUtils.getLayout(this, "cyrabex_item_choose_device"), ResourceUtils.getId(this, "tv_choose_device"), BluetoothScanner.getInstance().deviceNames);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new DeviceItemClickListener(this));

        AsyncTaskExecutors.executeTask(new ChooseDeviceSearchRunnable(this));

        // setFinishOnTouchOutside exists only from API 11, hence the guard; it keeps a tap outside
        // the dialog from closing the search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }
    }

    /**
     * Picks a message from the two list sizes: no names but some unnamed devices gives 7, nothing
     * found gives 2, one name gives 3, and several give 4. For example, 0 names and 2 unnamed
     * devices sends 7.
     */
    public final void notifyDeviceCount() {
        int deviceSize = scanner.deviceNames.size();
        int noNameDeviceSize = scanner.devices.size();
        Logger.i("bluerrr", "blueLists:" + scanner.deviceNames.size());
        Logger.i("bluerrr", "noNameDeviceList:" + scanner.devices.size());
        if (deviceSize == 0 && noNameDeviceSize != 0) {
            handler.sendEmptyMessage(7);
        } else if (deviceSize == 0) {
            handler.sendEmptyMessage(2);
        } else if (deviceSize == 1) {
            handler.sendEmptyMessage(3);
        } else if (deviceSize > 1) {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Marks the search aborted, so later search messages are dropped, and stops the timer and the
     * discovery.
     */
    static void stopSearch(ChooseDeviceActivity activity) {
        activity.searchAborted = true;
        activity.searchTimer.cancel();
        activity.scanner.cancelDiscovery();
    }

    static void showDeviceList(ChooseDeviceActivity activity) {
        activity.deviceList.setVisibility(View.VISIBLE);
        activity.deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every queued message and callback, so the handler does not
            // touch views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        finished = true;
        if (scanner != null) {
            try {
                scanner.cancelDiscovery();
                scanner.unregister();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (searchTimer != null) {
            try {
                searchTimer.cancel();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle(ResourceUtils.getString(this, "tip")).setMessage(ResourceUtils.getString(this, "cancel_swipe_tip")).setPositiveButton(ResourceUtils.getString(this, "cancel_swipe"), new ChooseDeviceConfirmListener(this)).setNegativeButton(ResourceUtils.getString(this, "go_on_operate"), new ChooseDeviceDismissListener(this)).setCancelable(false).create().show();
        }
        // Back is always consumed after the dialog is shown; other keys fall through to default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // Formats a digit string with one decimal place, e.g. "123" -> "0.1", "1234" -> "1.2"
    static String formatNumber(String digits) {
        String formatted = null;
        if (digits != null && digits.length() > 0) {
            // Reads the digits as thousandths and truncates to one decimal, so "12345" gives
            // "12.3". One or two digits give "0.0", while six or more digits, null or empty input
            // give null.
            switch (digits.length()) {
                case 1:
                case 2:
                    formatted = "0.0";
                    break;
                case 3:
                    formatted = "0." + digits.substring(0, 1);
                    break;
                case 4:
                    formatted = digits.substring(0, 1) + "." + digits.substring(1, 2);
                    break;
                case 5:
                    formatted = digits.substring(0, 2) + "." + digits.substring(2, 3);
                    break;
                default:
                    break;
            }
        }
        return formatted;
    }
}
