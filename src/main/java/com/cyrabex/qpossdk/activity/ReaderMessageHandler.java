package com.cyrabex.qpossdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.cyrabex.qpossdk.base.AppState;
import com.cyrabex.qpossdk.base.AppState2;
import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;
import com.cyrabex.qpossdk.view.PinInputDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches numbered reader messages to the ReaderActivity passed in as aobj. Numbers are matched
 * literally, so every sender and this switch must agree on each value.
 */
final class ReaderMessageHandler extends WeakHandler {
    public ReaderMessageHandler(ReaderActivity activity) {
        super(activity);
    }

    @Override
        public final void onMessage(Message message, Object aobj) {
            ReaderActivity readerActivity = (ReaderActivity) aobj;

            Logger.i("IC_TEST", "handleMessage" + message.what);

            // Messages that arrive after the activity is destroyed are dropped before any UI or
            // flow state is touched.
            if (readerActivity.isDestroyed) {
                return;
            }

            // Message 37 stops processing, reports a user-cancel result and finishes the flow. It
            // runs before the isCancelled check, so it takes effect even on a cancelled activity.
            // No case below matches 37.
            final String swipeCardTimeout = message.what == 37 ? "37" : null;
            if (swipeCardTimeout != null) {
                readerActivity.stopProcess();
                Utils.setResultCancel(readerActivity,readerActivity
                        .getString(readerActivity
                                .getResId("error_user_cancel")));
                AppState.instance.finishFlow();
            }

            // Once the activity is cancelled, every message other than 37 is ignored.
            if (readerActivity.isCancelled) {
                return;
            }

            switch (message.what) {
                case 41:
                    readerActivity.resetUi();
                    break;
                case 33:
                    try {
                        // Each timer is cancelled in its own try, so an exception from the first
                        // one does not stop the second from being cancelled.
                        readerActivity.timeoutTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        readerActivity.secondaryTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The activity AppState2 tracks as current is closed before the timeout error
                    // is shown here.
                    if (AppState2.currentActivity != null) {
                        AppState2.currentActivity.finish();
                    }
                    readerActivity.showErrorResId(
                            readerActivity.getResId("error_reader_timeout"));
                    break;
                case 22:
                    try {
                        Logger.w("定时器取消");
                        readerActivity.timeoutTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Logger.w("定时器取消");
                        readerActivity.secondaryTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String errorString;
                    // State 7 selects the get-number cancel text. Every other state uses the
                    // trade-cancel text.
                    if (readerActivity.state == 7) {
                        errorString =
                                readerActivity.getString(
                                        readerActivity.getResId("error_getnum_cancel"));
                    } else {
                        errorString =
                                readerActivity.getString(
                                        readerActivity.getResId("error_trade_cancel"));
                    }
                    // A failed Bluetooth disconnect is only logged, so finishWithError still runs.
                    try {
                        AppState2.posService.disconnectBT();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readerActivity.finishWithError(errorString);
                    break;
                case 32:
                    // Same text choice as case 22, but no timers are stopped and nothing is
                    // disconnected. The text goes to showError rather than finishing the activity.
                    if (readerActivity.state == 7) {
                        errorString =
                                readerActivity.getString(
                                        readerActivity.getResId("error_getnum_cancel"));
                    } else {
                        errorString =
                                readerActivity.getString(
                                        readerActivity.getResId("error_trade_cancel"));
                    }
                    readerActivity.showError(errorString);
                    break;
                case 21:
                    ReaderActivity.updateProgress(readerActivity, readerActivity.state);
                    readerActivity.resetUi();
                    break;
                case 63:
                    readerActivity.showDialog(63);
                    break;
                case 46:
                    readerActivity.showDialog(10);
                    break;
                case 25:
                    try {
                        readerActivity.timeoutTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        readerActivity.secondaryTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readerActivity.showDialog(14);
                    break;
                case 28:
                    String respCode1;
                    if (readerActivity.responseMap.get("respCode") != null) {
                        respCode1 = (String) readerActivity.responseMap.get("respCode");
                        if (readerActivity.responseMap.get("resperr") != null
                                && !readerActivity.responseMap.get("resperr").equals("")) {
                            readerActivity.responseMap.get("resperr");
                        } else {
                            AppState.instance.getErrorMessage(respCode1);
                        }

                    } else {
                        respCode1 = "";
                        errorString =
                                readerActivity.getString(
                                        readerActivity.getResId("error_server_timeout"));
                    }
                    if (!respCode1.equalsIgnoreCase("1117")) {
                        readerActivity.showError(respCode1);
                    } else {
                        readerActivity.showDialog(1);
                    }
                    break;
                case 24:
                    // A non-empty resperr takes priority. Otherwise the text is looked up from
                    // respCode. With no respCode, the code becomes empty and the server-timeout
                    // text is used.
                    if (readerActivity.responseMap.get("respCode") != null) {
                        respCode1 = (String) readerActivity.responseMap.get("respCode");
                        if (readerActivity.responseMap.get("resperr") != null
                                && !readerActivity.responseMap.get("resperr").equals("")) {
                            errorString =
                                    (String) readerActivity.responseMap.get("resperr");
                        } else {
                            errorString = AppState.instance.getErrorMessage(respCode1);
                        }

                    } else {
                        respCode1 = "";
                        errorString =
                                readerActivity.getString(
                                        readerActivity.getResId("error_server_timeout"));
                    }
                    // Code 1117, compared ignoring case, opens dialog 1 instead of the error. An
                    // empty code never matches.
                    if (!respCode1.equalsIgnoreCase("1117")) {
                        readerActivity.showError(errorString);
                    } else {
                        readerActivity.showDialog(1);
                    }
                    break;
                case 57:
                    try {
                        readerActivity.timeoutTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        readerActivity.secondaryTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a bond failure the reader is disconnected before the error shows. A
                    // disconnect exception does not block the error.
                    try {
                        AppState2.posService.disconnectBT();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readerActivity.showErrorResId(
                            readerActivity.getResId("error_bond_failed"));
                    break;
                case 55:
                    readerActivity.setState(7);
                    break;
                case 56:
                    readerActivity.setState(8);
                    break;
                case 15:
                    ReaderActivity.finishWithResult(readerActivity);
                    break;
                case 54:
                    try {
                        readerActivity.timeoutTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        readerActivity.secondaryTimer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    readerActivity.showDialog(13);
                    break;
                case 45:
                    ReaderActivity.onCardRead(readerActivity);
                    break;
                case 44:
                    ReaderActivity.notifyDeviceReady();
                    break;
                case 59:
                    readerActivity.showDialog(17);
                    break;
                case 26:
                    Logger.e("********************receive:"
                            + "MSG_RE_SWIPE");
                    // Re-swipe chooses the state to restart from: 8 and 7 go to 6, 9 goes to 5,
                    // and any other state goes to 3. The state is set before reading starts again.
                    if (readerActivity.state == 8) {
                        readerActivity.setState(6);
                    } else if (readerActivity.state == 9) {
                        readerActivity.setState(5);
                    } else if (readerActivity.state == 7) {
                        readerActivity.setState(6);
                    } else {
                        readerActivity.setState(3);
                    }
                    ReaderActivity.startSwipeReading(readerActivity);
                    break;
                case 27:
                    ReaderActivity.onSwipeComplete(readerActivity);
                    break;

                case 64:
                    // The PIN dialog is created once and reused. Each show replaces its listener,
                    // so only the listener set last receives input.
                    if (readerActivity.pinDialog == null) {
                        readerActivity.pinDialog = new PinInputDialog(
                                readerActivity);
                    }
                    readerActivity.pinDialog.showKeyboard();
                    // This listener checks the PIN on a task. Case 61 instead sends the PIN
                    // straight to posService.
                    readerActivity.pinDialog
                            .setOnPinInputListener(new ReaderPinAsyncListener(
                                    this, readerActivity));
                    break;
                case 48:
                    readerActivity.showDialog(11);
                    break;
                case 61:
                    if (readerActivity.pinDialog == null) {
                        readerActivity.pinDialog = new PinInputDialog(
                                readerActivity);
                    }
                    readerActivity.pinDialog.showKeyboard();
                    readerActivity.pinDialog.setOnPinInputListener(new ReaderPinListener(
                            this, readerActivity));
                    break;
                case 43:
                    readerActivity.setState(10);
                    readerActivity.startPinInput();
                    break;
                case 42:
                    AppState2.posService.getCardNo();
                    break;
                case 34:
                    // A null obj gives an empty card number, so the extra is never null.
                    if (message.obj != null) {
                        errorString = message.obj.toString();
                    } else {
                        errorString = "";
                    }
                    Intent intent = new Intent();
                    intent.putExtra("card_num", errorString);
                    readerActivity.setResult(Activity.RESULT_OK, intent);
                    AppState.instance.finishFlow();
                    break;
                case 65:
                    // With a previous activity recorded, the PIN error is shown as an error.
                    // Otherwise it is shown as dialog 65.
                    if (AppState2.previousActivity != null) {
                        readerActivity.showErrorResId(
                                readerActivity.getResId("error_get_pin_error")
                        );

                    } else {
                        readerActivity.showDialog(65);
                    }
                    break;
                case 51:
                    break;
                case 60:
                    // Cases 60 and 35 both hide the tip and restart reading from state 2. Case 35
                    // first records the Bluetooth MAC from the config.
                    readerActivity.tipView.setVisibility(View.GONE);

                    readerActivity.setState(2);
                    ReaderActivity.startSwipeReading(readerActivity);
                    break;
                case 35:
                    Logger.e("********************receive:"
                            + "MSG_BLUE_START_SWIPE");
                    readerActivity.bluetoothMac = AppState.bluetoothConfig
                            .getBlueDeviceMac();
                    readerActivity.tipView.setVisibility(View.GONE);

                    readerActivity.setState(2);
                    ReaderActivity.startSwipeReading(readerActivity);
                    break;
                case 36:
                    ReaderActivity.cancelSwipeProcess(readerActivity);
                    readerActivity.showTip(readerActivity
                            .getString(readerActivity
                                    .getResId("cancel_swipe_process_tip")));
                    break;
                case 29:
                    // A restart needs reader type 1 in swipe mode, or reader type 2. Any other
                    // reader type does nothing.
                    if ((AppState.readerType == 1)
                            && (readerActivity.isSwipeMode() && !readerActivity
                            .isCancelled)) {
                        ReaderActivity.restartSwipe(readerActivity);
                    } else if ((AppState.readerType == 2)
                            && (!readerActivity.isCancelled)) {
                        ReaderActivity.restartSwipe(readerActivity);
                    }
                    break;
                case 30:
                    final Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userid", AppState.instance.user.getUserId());
                    params.put("datetime", Utils.getTimeToMinutes());
                    if (AppState2.currentActivity != null) {
                        AppState2.currentActivity.finish();
                    }
                    readerActivity.showDialog(3);
                    break;
                case 31:
                    readerActivity.setState(3);
                    ReaderActivity.resetSwipeUi(readerActivity);
                    break;
                case 38:
                    readerActivity.setState(3);
                    break;
                case 40:
                    readerActivity.resetUi();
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
                    readerActivity.onReaderReady();
                    break;
                case 16:
                    // arg1 carries the id of the dialog to show.
                    int showDialogId = message.arg1;
                    readerActivity.showDialog(showDialogId);
                    break;
                case 53:
                    // Card state and dialogs 12, 13 and 14 are cleared before the reader id is
                    // requested. Timers are stopped only for reader type 2.
                    ReaderActivity.clearCardState(readerActivity);
                    readerActivity.removeDialog(13);
                    readerActivity.removeDialog(14);
                    readerActivity.removeDialog(12);
                    AppState2.posService.getQposId();
                    if (AppState.readerType == 2) {
                        try {
                            readerActivity.timeoutTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            readerActivity.secondaryTimer.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 50:
                    readerActivity.removeDialog(13);
                    readerActivity.removeDialog(14);
                    readerActivity.removeDialog(12);
                    // Any queued message 35 is removed, so a pending Bluetooth start-swipe cannot
                    // restart reading after this reset.
                    removeMessages(35);
                    ReaderActivity.resetSwipeUi(readerActivity);
                    readerActivity.clearDialogs();
                    break;
            }
        }
}
