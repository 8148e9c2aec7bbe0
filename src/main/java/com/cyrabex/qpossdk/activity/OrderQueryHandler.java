/*
 * Handles the reply to the order query for a trade activity. Connection, timeout, HTTP, cancel and
 * server failure codes each show a fixed error. On a what 1 reply with respCode 0000, the first
 * cached record under json_cache_key becomes orderData. Its amount, order number and merchant name
 * are copied onto the activity and ConfigParams, and what 4 is sent to show them. Code 2300 shows
 * a no-order error. Any other code shows the server's resperr, or a default payment-fail text when
 * resperr is empty.
 */
package com.cyrabex.qpossdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.cyrabex.qpossdk.base.ConfigParams;
import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.CacheData;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.HashMap;

public final class OrderQueryHandler extends WeakHandler {
    private String cacheKey;
    Intent intent;

    public OrderQueryHandler(BaseQfTradeActivity activity) {
        super(activity);
    }

    @Override
    public final void onMessage(Message msg, Object context) {
        BaseQfTradeActivity activity = (BaseQfTradeActivity) context;
        Bundle bundle = msg.getData();
        Logger.w("msg.what=" + msg.what);
        intent = new Intent();
        switch (msg.what) {
            case 2:
                activity.showError(activity.string("error_no_connect"));
                return;
            case 3:
                activity.showError(activity.string("error_return_timeout"));
                return;
            case 4:
                activity.showError(activity.string("error_return_http"));
                return;
            case 6:
                activity.showError(activity.string("error_return_cancel"));
                return;
            case 8:
                activity.showError(activity.string("error_connect_server_error"));
                return;
            case 1:
                // A what 1 message without the json_return key changes nothing and shows no error.
                if (bundle != null && bundle.containsKey("json_return")) {
                    String respCode = bundle.getString("respCode");
                    String respErr = bundle.getString("resperr");
                    if ((respCode != null) && (respCode.equals("0000"))) {
                        cacheKey = bundle.getString("json_cache_key");
                        // When a list is cached, it must hold at least one entry, since element 0
                        // is taken as the order.
                        if (CacheData.getInstance().getData(cacheKey) != null) {
                            activity.orderData = (HashMap) CacheData.getInstance().getData(cacheKey).get(0);
                        } else {
                            activity.orderData = null;
                        }
                        if (activity.orderData != null) {
                            Logger.w("get data==>" + activity.orderData.toString());
                            // These three values are cast to String, so the record must hold
                            // strings (or nulls) under txamt, orderno and mchntnm.
                            activity.payAmount = (String) activity.orderData.get("txamt");
                            activity.orderNo = (String) activity.orderData.get("orderno");
                            activity.merchantName = (String) activity.orderData.get("mchntnm");

                            Logger.d("payAmt : " + activity.payAmount + ", orderno :" + activity.orderNo + ", mchntName" + activity.merchantName);
                            // The amount goes into ConfigParams.orderPayAmt and the order number into
                            // ConfigParams.orderno.
                            ConfigParams.orderPayAmt = activity.payAmount;
                            ConfigParams.orderno = activity.orderNo;
                            // Sent only after the fields above are set, because the order panel
                            // shown on what 4 reads them.
                            activity.handler.sendEmptyMessage(4);
                        } else {
                            activity.showError(activity.string("error_no_order"));
                        }
                    } else {
                        if ((respCode != null) && (respCode.equals("2300"))) {
                            activity.showError(activity.string("error_no_order_info"));
                        } else if (TextUtils.isEmpty(respErr)) {
                            respErr = activity.getString(activity.string("error_trade_pay_fail"));
                            activity.showErrorMessage(respErr);
                        } else {
                            activity.showErrorMessage(respErr);
                        }
                    }
                }
                break;
            default:
                // Any code not listed, such as 5 or 7, shows the generic order-query error.
                activity.showError(activity.string("error_query_order"));
                break;
        }
    }
}
