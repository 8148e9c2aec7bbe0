package com.cyrabex.qpossdk.activity;

import android.os.Message;
import android.text.TextUtils;

import com.cyrabex.qpossdk.apis.payserver.BaseTrade;
import com.cyrabex.qpossdk.apis.payserver.NewPayment;
import com.cyrabex.qpossdk.apis.payserver.NewRepeal;
import com.cyrabex.qpossdk.apis.payserver.OrderPayment;
import com.cyrabex.qpossdk.apis.payserver.PAuth;
import com.cyrabex.qpossdk.apis.payserver.PAuthCancel;
import com.cyrabex.qpossdk.apis.payserver.PAuthCompleteCancel;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.base.TransactionResult;
import com.cyrabex.qpossdk.entity.TradeInfo;

import java.util.HashMap;

/**
 * Sends the trade of TradeProcessActivity to the gateway and posts what 8 (success) or 7 (error;
 * obj "true" when there was no answer, so the trade is reversed) to its handler.
 */
final class TradeProcessTask implements Runnable {
    final TradeProcessActivity activity;

    TradeProcessTask(TradeProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TradeInfo tradeInfo = BaseApplication.tradeInfo;
        String phone = tradeInfo.getPhoneNum();
        BaseTrade trade;
        switch (activity.tradeType) {
            case 1:
            case 14:
                // A trade for an order is paid through orderpay.
                if (!TextUtils.isEmpty(tradeInfo.getOrderId())) {
                    trade = new OrderPayment(activity, phone);
                } else {
                    trade = new NewPayment(activity, phone);
                }
                break;
            case 6:
                trade = new NewRepeal(activity, phone);
                break;
            case 10:
                trade = new PAuth(activity, phone);
                break;
            case 11:
                trade = new PAuthCancel(activity, phone);
                break;
            case 12:
                trade = new PAuthCompleteCancel(activity, phone);
                break;
            default:
                return;
        }
        HashMap result = trade.execute();
        activity.responseMap = result;

        // The result is set before isReceiveTradeResult, which a chip card's reader waits on to
        // get its online result.
        BaseApplication.transactionResult = new TransactionResult();
        Message message = Message.obtain();
        if ((Boolean) result.get("timeout")) {
            BaseApplication.transactionResult.setResult(TransactionResult.RESULT_UNKNOW);
            message.what = 7;
            message.obj = "true";
        } else if ((Boolean) result.get("error")) {
            BaseApplication.transactionResult.setResult(TransactionResult.RESULT_FAILED);
            message.what = 7;
        } else {
            BaseApplication.transactionResult.setResult(TransactionResult.RESULT_SUCCESS);
            message.what = 8;
        }
        activity.handler.sendMessage(message);
        GlobalVar.isReceiveTradeResult = true;
    }
}
