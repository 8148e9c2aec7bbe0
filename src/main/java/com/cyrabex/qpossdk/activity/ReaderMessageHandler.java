/*
 * Turns each message number into an action on the activity: stopping the search and Bluetooth
 * timers, showing dialogs, driving the reader through GlobalVar.pos, or opening the PIN keypad.
 * Every message is logged first and dropped once the activity reports isDestroyed. While
 * isCancelled is set, the switch is skipped, so only 37 still acts because it is handled before
 * that check. Several cases read state the activity set earlier, such as tradeType, serverResult
 * and the static BaseApplication.cardReaderMode, so the same number can lead to different screens.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;
import com.cyrabex.qpossdk.view.PinInputDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches numbered reader messages to the ReaderActivity passed in as object. Numbers are matched
 * literally, so every sender and this switch must agree on each value.
 */
final class ReaderMessageHandler extends WeakHandler {
    /**
     * onMessage casts its object argument to ReaderActivity, so the activity given here is the one
     * it expects to receive.
     */
    public ReaderMessageHandler(ReaderActivity activity) {
        super(activity);
    }

    @Override
        public final void onMessage(Message message, Object object) {
            ReaderActivity readerActivity = (ReaderActivity) object;

            Logger.i("IC_TEST", "handleMessage" + message.what);

            // A destroyed activity gets nothing, not even the cancel handling of 37 below.
            if (readerActivity.isDestroyed) {
                return;
            }

            // 37 runs even in a cancelled flow: it stops the process, sets the user-cancel result
            // and closes every activity. Control then reaches the isCancelled check, and if that
            // is still false the switch runs, where 37 has no case.
            if (message.what == 37) {
                readerActivity.stopProcess();
                Utils.setResultCancel(readerActivity,readerActivity
                        .getString(readerActivity
                                .string("error_user_cancel")));
                BaseApplication.app.closeAllActivity();
            }

            // From here on, every case is ignored while the activity is cancelled.
            if (readerActivity.isCancelled) {
                return;
            }

            switch (message.what) {
                case 41:
                    readerActivity.finishSwipeGoToStep();
                    break;
                case 33:
                    // Each timer is cancelled in its own try block, so a failure on the search
                    // timer still lets the Bluetooth timer be cancelled; the later cases repeat
                    // this pattern.
                    try {
                        readerActivity.searchTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        readerActivity.bluetoothTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The activity GlobalVar tracks as current is closed before the timeout error
                    // is shown here.
                    if (GlobalVar.activity != null) {
                        GlobalVar.activity.finish();
                    }
                    readerActivity.showNormalErrorDialog(
                            readerActivity.string("error_reader_timeout"));
                    break;
                // Same cancel text choice as case 32, but this one also stops both timers,
                // disconnects Bluetooth and uses showNormalCancelDialog instead of the error
                // dialog.
                case 22:
                    try {
                        Logger.w("定时器取消");
                        readerActivity.searchTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Logger.w("定时器取消");
                        readerActivity.bluetoothTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String errorString;
                    // Trade type 7 selects the get-number cancel text. Every other state uses the
                    // trade-cancel text.
                    if (readerActivity.tradeType == 7) {
                        errorString =
                                readerActivity.getString(
                                        readerActivity.string("error_getnum_cancel"));
                    } else {
                        errorString =
                                readerActivity.getString(
                                        readerActivity.string("error_trade_cancel"));
                    }
                    try {
                        GlobalVar.pos.disconnectBT();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readerActivity.showNormalCancelDialog(errorString);
                    break;
                // Shows the cancel text as an error dialog and leaves the timers and the Bluetooth
                // link as they are.
                case 32:
                    if (readerActivity.tradeType == 7) {
                        errorString =
                                readerActivity.getString(
                                        readerActivity.string("error_getnum_cancel"));
                    } else {
                        errorString =
                                readerActivity.getString(
                                        readerActivity.string("error_trade_cancel"));
                    }
                    readerActivity.showNormalErrorDialog(errorString);
                    break;
                // Trade info is filled for the current tradeType before moving on, unlike 41 and
                // 40, which only call finishSwipeGoToStep.
                case 21:
                    readerActivity.fillTradeInfo(readerActivity.tradeType);
                    readerActivity.finishSwipeGoToStep();
                    break;
                case 63:
                    readerActivity.showDialog(63);
                    break;
                // 46 opens dialog 10, whereas 63 opens the dialog with its own number.
                case 46:
                    readerActivity.showDialog(10);
                    break;
                case 25:
                    try {
                        readerActivity.searchTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        readerActivity.bluetoothTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readerActivity.showDialog(14);
                    break;
                // With a respCode present, a non-empty resperr is shown in preference to the text
                // BaseApplication.getErroInfo gives for the code. Without one, the server-timeout
                // text is used and respCode becomes empty, so the test below fails and the error
                // dialog shows. Example: respCode "1117" opens dialog 1 whatever the text, while
                // respCode "05" with resperr "" shows getErroInfo("05").
                case 28:
                    String respCode;
                    if (readerActivity.serverResult.get("respCode") != null) {
                        respCode = (String) readerActivity.serverResult.get("respCode");
                        if (readerActivity.serverResult.get("resperr") != null
                                && !readerActivity.serverResult.get("resperr").equals("")) {
                            errorString =
                                    (String) readerActivity.serverResult.get("resperr");
                        } else {
                            errorString = BaseApplication.app.getErroInfo(respCode);
                        }

                    } else {
                        respCode = "";
                        errorString =
                                readerActivity.getString(
                                        readerActivity.string("error_server_timeout"));
                    }
                    if (!respCode.equalsIgnoreCase("1117")) {
                        readerActivity.showNormalErrorDialog(errorString);
                    } else {
                        readerActivity.showDialog(1);
                    }
                    break;
                // Runs exactly the steps of case 28, so both messages give the same dialog for the
                // same serverResult.
                case 24:
                    if (readerActivity.serverResult.get("respCode") != null) {
                        respCode = (String) readerActivity.serverResult.get("respCode");
                        if (readerActivity.serverResult.get("resperr") != null
                                && !readerActivity.serverResult.get("resperr").equals("")) {
                            errorString =
                                    (String) readerActivity.serverResult.get("resperr");
                        } else {
                            errorString = BaseApplication.app.getErroInfo(respCode);
                        }

                    } else {
                        respCode = "";
                        errorString =
                                readerActivity.getString(
                                        readerActivity.string("error_server_timeout"));
                    }
                    if (!respCode.equalsIgnoreCase("1117")) {
                        readerActivity.showNormalErrorDialog(errorString);
                    } else {
                        readerActivity.showDialog(1);
                    }
                    break;
                // Both timers stop and Bluetooth is disconnected before the bond-failed error is
                // shown.
                case 57:
                    try {
                        readerActivity.searchTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        readerActivity.bluetoothTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        GlobalVar.pos.disconnectBT();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readerActivity.showNormalErrorDialog(
                            readerActivity.string("error_bond_failed"));
                    break;
                case 55:
                    readerActivity.viewControl(7);
                    break;
                case 56:
                    readerActivity.viewControl(8);
                    break;
                case 15:
                    readerActivity.startPaintActivity();
                    break;
                case 54:
                    try {
                        readerActivity.searchTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        readerActivity.bluetoothTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readerActivity.showDialog(13);
                    break;
                case 45:
                    readerActivity.showServerError();
                    break;
                case 44:
                    readerActivity.onTaskFinished();
                    break;
                case 59:
                    readerActivity.showDialog(17);
                    break;
                case 26:
                    Logger.e("********************receive:"
                            + "MSG_RE_SWIPE");
                    // tradeType picks the view state for the new swipe: 8 and 7 give 6, 9 gives 5,
                    // and any other value gives 3. The reader is then connected again.
                    if (readerActivity.tradeType == 8) {
                        readerActivity.viewControl(6);
                    } else if (readerActivity.tradeType == 9) {
                        readerActivity.viewControl(5);
                    } else if (readerActivity.tradeType == 7) {
                        readerActivity.viewControl(6);
                    } else {
                        readerActivity.viewControl(3);
                    }
                    readerActivity.connectReader();
                    break;
                case 27:
                    readerActivity.startUpdateKeysTask();
                    break;

                case 64:
                    // One keypad dialog is created and reused by cases 64 and 61. Only its
                    // listener is replaced, so the most recent of these messages decides where an
                    // entered PIN goes.
                    if (readerActivity.keyboardHelper == null) {
                        readerActivity.keyboardHelper = new PinInputDialog(
                                readerActivity);
                    }
                    readerActivity.keyboardHelper.showKeyboard();
                    // This listener checks the PIN on a task. Case 61 instead sends the PIN
                    // straight to GlobalVar.pos.
                    readerActivity.keyboardHelper
                            .setOnPinInputListener(new ReaderPinAsyncListener(
                                    this, readerActivity));
                    break;
                case 48:
                    readerActivity.showDialog(11);
                    break;
                case 61:
                    if (readerActivity.keyboardHelper == null) {
                        readerActivity.keyboardHelper = new PinInputDialog(
                                readerActivity);
                    }
                    readerActivity.keyboardHelper.showKeyboard();
                    readerActivity.keyboardHelper.setOnPinInputListener(new ReaderPinListener(
                            this, readerActivity));
                    break;
                // The PIN view state is set before startPinInput begins the PIN entry.
                case 43:
                    readerActivity.viewControl(10);
                    readerActivity.startPinInput();
                    break;
                case 42:
                    GlobalVar.pos.getCardNo();
                    break;
                case 34:
                    String cardNum;
                    // A null obj yields an empty card_num extra rather than an exception.
                    // setResult runs before closeAllActivity, so the result is already set if
                    // closing finishes this activity.
                    if (message.obj != null) {
                        cardNum = message.obj.toString();
                    } else {
                        cardNum = "";
                    }
                    Intent intent = new Intent();
                    intent.putExtra("card_num", cardNum);
                    readerActivity.setResult(Activity.RESULT_OK, intent);
                    BaseApplication.app.closeAllActivity();
                    break;
                // When GlobalVar.setResultActivity is set, the PIN error appears as an error
                // dialog; otherwise dialog 65 is opened.
                case 65:
                    if (GlobalVar.setResultActivity != null) {
                        readerActivity.showNormalErrorDialog(
                                readerActivity.string("error_get_pin_error")
                        );

                    } else {
                        readerActivity.showDialog(65);
                    }
                    break;
                case 51:
                    break;
                // 60 and 35 both hide the tip, set view state 2 and reconnect; 35 first reloads
                // deviceMac from the data engine.
                case 60:
                    readerActivity.tipView.setVisibility(View.GONE);

                    readerActivity.viewControl(2);
                    readerActivity.connectReader();
                    break;
                case 35:
                    Logger.e("********************receive:"
                            + "MSG_BLUE_START_SWIPE");
                    readerActivity.deviceMac = BaseApplication.dataEngine
                            .getBlueDeviceMac();
                    readerActivity.tipView.setVisibility(View.GONE);

                    readerActivity.viewControl(2);
                    readerActivity.connectReader();
                    break;
                case 36:
                    readerActivity.cancelSwipeProcess();
                    readerActivity.showTip(readerActivity
                            .getString(readerActivity
                                    .string("cancel_swipe_process_tip")));
                    break;
                case 29:
                    // In cardReaderMode 1 the work-key task starts only in swipe mode; in mode 2
                    // it starts regardless of swipe mode. Any other mode does nothing.
                    if ((BaseApplication.cardReaderMode == 1)
                            && (readerActivity.isSwipeMode() && !readerActivity
                            .isCancelled)) {
                        readerActivity.startWorkKeyTask();
                    } else if ((BaseApplication.cardReaderMode == 2)
                            && (!readerActivity.isCancelled)) {
                        readerActivity.startWorkKeyTask();
                    }
                    break;
                case 30:
                    final Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userid", BaseApplication.app.userInfo.getUserId());
                    params.put("datetime", Utils.getTimeToMinutes());
                    if (GlobalVar.activity != null) {
                        GlobalVar.activity.finish();
                    }
                    readerActivity.showDialog(3);
                    break;
                case 31:
                    readerActivity.viewControl(3);
                    readerActivity.afterPOSConnected();
                    break;
                case 38:
                    readerActivity.viewControl(3);
                    break;
                case 40:
                    readerActivity.finishSwipeGoToStep();
                    break;
                case 58:
                    readerActivity.startActivity(new Intent(readerActivity,
                            MacErrorUpdateActivity.class));
                    Logger.w("startActivity--MacErrorUpdateActivity");
                    break;
                case 39:
                    Logger.w("MSG_INPUT_IC_PWD");
                    break;
                case 52:
                    readerActivity.refreshScreen();
                    break;
                case 49:
                    readerActivity.startOperateCard();
                    break;
                // The dialog id comes from arg1, so the sender chooses which dialog appears.
                case 16:
                    int showDialogId = message.arg1;
                    readerActivity.showDialog(showDialogId);
                    break;
                // Dialogs 13, 14 and 12 are removed before the reader is asked for its id. The
                // timers are stopped only when cardReaderMode is 2.
                case 53:
                    readerActivity.beforePOSConnected();
                    readerActivity.removeDialog(13);
                    readerActivity.removeDialog(14);
                    readerActivity.removeDialog(12);
                    GlobalVar.pos.getQposId();
                    if (BaseApplication.cardReaderMode == 2) {
                        try {
                            readerActivity.searchTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            readerActivity.bluetoothTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 50:
                    readerActivity.removeDialog(13);
                    readerActivity.removeDialog(14);
                    readerActivity.removeDialog(12);
                    // Dropping queued 35 messages keeps a pending one from calling connectReader
                    // again after afterPOSConnected has run.
                    removeMessages(35);
                    readerActivity.afterPOSConnected();
                    readerActivity.safeDismissDialog();
                    break;
            }
        }
}
