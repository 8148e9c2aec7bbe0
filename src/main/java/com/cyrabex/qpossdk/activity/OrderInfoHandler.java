/*
 * Main-thread handler that drives a trade activity's order screen, reaching the activity through
 * the context passed to WeakHandler's onMessage. Each code shows a status text, fills the order
 * panel, starts payment or enables the swipe button. For what 4, orderData, payAmount,
 * merchantName and orderNo must already be set by the order query.
 */
package com.cyrabex.qpossdk.activity;

import android.os.Message;
import android.view.View;

import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.Utils;

import java.math.BigDecimal;

public final class OrderInfoHandler extends WeakHandler {
    public OrderInfoHandler(BaseQfTradeActivity activity) {
        super(activity);
    }

    @Override
    public final void onMessage(Message msg, Object context) {
        BaseQfTradeActivity activity = (BaseQfTradeActivity) context;
        switch (msg.what) {
            case 3:
                activity.messageText.setVisibility(View.VISIBLE);
                activity.messageText.setText(activity.getString(activity.string("text_order_query")));
                break;
            case 4: {
                activity.messageText.setVisibility(View.GONE);
                activity.tcDataLayout.setVisibility(View.VISIBLE);
                // status must be a numeric string or parseInt throws. It is stored before
                // handleOrderStatus is called below.
                activity.orderStatus = Integer.parseInt((String) activity.orderData.get("status"));
                activity.goodsNameView.setText(activity.orderData.get("goods_name") + "");
                // payAmount is in cents and must be numeric. For example, "1250" × 0.01 gives
                // 12.50 (scale 0 + 2) before subZeroAndDot formats it.
                BigDecimal payAmountFormatted = new BigDecimal(
                        activity.payAmount).multiply(new BigDecimal("0.01"));
                activity.goodsAmtView.setText("￥"
                        + Utils.subZeroAndDot(payAmountFormatted.toString()));
                // Concatenating with "" shows a null name or number as the text "null" instead of
                // throwing.
                activity.merchantView.setText(activity.merchantName + "");
                activity.orderNoView.setText(activity.orderNo + "");
                activity.handleOrderStatus();
                break;
            }
            case 2:
                activity.messageText.setVisibility(View.VISIBLE);
                activity.messageText.setText(activity.getString(activity.string("text_connect_cloud")));
                break;
            case 6:
                activity.messageText.setVisibility(View.VISIBLE);
                activity.messageText.setText(activity.getString(activity.string("text_order_pay")));
                // For these two states the swipe button is hidden, so no further payment can be
                // started from it.
                activity.swipeButton.setVisibility(View.GONE);
                break;
            case 7:
                activity.messageText.setVisibility(View.VISIBLE);
                activity.messageText.setText(activity.getString(activity.string("text_order_repeal")));
                activity.swipeButton.setVisibility(View.GONE);
                break;
            // what 5 hands control to startPayment and changes no view.
            case 5:
                activity.startPayment();
                break;
            // what 1 only re-enables the swipe button, and codes not listed are ignored.
            case 1:
                activity.swipeButton.setEnabled(true);
                break;
        }
    }
}
