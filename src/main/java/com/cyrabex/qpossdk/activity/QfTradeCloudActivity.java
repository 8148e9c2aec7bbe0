/*
 * Starts payment of an order handed in by another app, either as an ACTION_VIEW URI with query
 * parameters or as intent extras. The order fields go into inherited fields, and the token goes
 * into GlobalVar.userToken. Only the extras path calls connectCloud at once. queryOrder posts an
 * order-query request through OrderDetailNetImpl built on queryHandler. handleOrderStatus maps
 * orderStatus to a shown message, a jump to the caller's callback URL, or message 1 on handler.
 * startTrade builds a TradeInfo from the order and opens ReaderActivity.
 */
package com.cyrabex.qpossdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrabex.qpossdk.ResourceUtils;
import com.cyrabex.qpossdk.apis.openapi.OrderDetailNetImpl;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.base.ConfigParams;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.network.NormalStringRequest;
import com.cyrabex.qpossdk.utils.Logger;

import java.util.HashMap;

public class QfTradeCloudActivity extends BaseQfTradeActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tcDataLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "ll_tc_data"));
        messageText = (TextView) findViewById(ResourceUtils.getId(this, "tv_tc_info"));
        goodsNameView = (TextView) findViewById(ResourceUtils.getId(this, "tv_goodsname"));
        goodsAmtView = (TextView) findViewById(ResourceUtils.getId(this, "tv_goodsamt"));
        merchantView = (TextView) findViewById(ResourceUtils.getId(this, "tv_merchant"));
        orderNoView = (TextView) findViewById(ResourceUtils.getId(this, "tv_orderno"));

        messageText.setVisibility(View.VISIBLE);
        swipeButton = (TextView) findViewById(ResourceUtils.getId(this, "btn_tc_swip"));
        cancelButton = (TextView) findViewById(ResourceUtils.getId(this, "btn_tc_cancel"));
        swipeButton.setEnabled(false);
        swipeButton.setOnClickListener(new QfTradeCloudSwipeListener(this));
        cancelButton.setOnClickListener(new QfTradeCloudUrlListener(this));
        Intent i = getIntent();
        // Only the URI path reads callback_url and keeps platform; every jump back to the caller
        // below needs both to be non-empty.
        if (Intent.ACTION_VIEW.equals(i.getAction())) {
            Uri uri = i.getData();
            if (uri != null) {
                Logger.w("============> called by other app!! success!!");
                String url = uri.toString();
                // Logs only the query part with token values masked: "a=1&token=abc&qf_token=x"
                // logs as "a=1&token=***&qf_token=***". Because the pattern is unanchored,
                // qf_token is masked too. With no '?', indexOf gives -1 and the whole URL is
                // logged.
                Logger.i("uri------------------------------->" + url.substring(url.indexOf("?") + 1).replaceAll("(token=)[^&]*", "$1***"));
                orderId = uri.getQueryParameter("pay_order_id");
                orderCreate = uri.getQueryParameter("pay_order_create");
                platform = uri.getQueryParameter("platform");
                callbackUrl = uri.getQueryParameter("callback_url");
                qfToken = uri.getQueryParameter("qf_token");
                mobile = uri.getQueryParameter("mobile");
                // queryOrder later sends this value under the key qf_token.
                GlobalVar.userToken = uri.getQueryParameter("token");
                Logger.w("callback url: " + callbackUrl);
                ConfigParams.orderPayId = orderId;
            } else {
                // A VIEW intent without data only shows an error and loads nothing.
                showError(ResourceUtils.getString(this,"error_order_not_complete"));
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The whole extras bundle is kept in ConfigParams for use outside this activity.
                ConfigParams.orderBundle = bundle;
                Logger.w("============> called by other app!! success!!");
                orderId = bundle.getString("pay_order_id");
                orderCreate = bundle.getString("pay_order_create");
                // The value is read but not stored, so platform is not set on this path.
                bundle.getString("platform");
                qfToken = bundle.getString("qf_token");
                mobile = bundle.getString("mobile");
                GlobalVar.userToken = bundle.getString("token");
                ConfigParams.orderPayId = orderId;
                // Returning here skips the failure log and the error below.
                connectCloud();
                return;
            }
            Logger.w("============> called by other app!! faild!!");
            showError(ResourceUtils.getString(this,"error_paramete_not_complete"));
        }
    }

    @Override
    protected final void handleOrderStatus() {
        // Stays empty only in the default branch, whose message then shows just the label and the
        // code.
        String statusText = "";
        // Statuses 2, 6 and 7 show a message and stay open, while 5 shows one and closes. For 3,
        // the screen jumps to callback_url and closes everything when platform and callback are
        // both set, otherwise it shows a message and closes. Statuses 1 and 4 hand off through
        // handler message 1. Any other code, e.g. 9, jumps to callback_url if set, or shows
        // "status  code 9".
        switch (orderStatus) {
            case 2:
                statusText = getString(ResourceUtils.getString(this, "text_order_paying"));
                showStatus(getString(ResourceUtils.getString(this, "text_order_status")) + statusText + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
                return;
            case 3:
                statusText = getString(ResourceUtils.getString(this, "text_order_payed"));
                Logger.w("========================> platform= " + platform + "callBack:" + callbackUrl);
                if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(callbackUrl)) {
                    showStatusAndClose(getString(ResourceUtils.getString(this, "text_order_status")) + statusText + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(callbackUrl));
                startActivity(intent);
                // Every open activity is closed before this one finishes, so the caller's app is
                // left on top.
                BaseApplication.app.closeAllActivity();
                finish();
                return;
            case 5:
                statusText = getString(ResourceUtils.getString(this, "text_order_closed"));
                showStatusAndClose(getString(ResourceUtils.getString(this, "text_order_status")) + statusText + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
                return;
            case 6:
                statusText = getString(ResourceUtils.getString(this, "text_order_expired"));
                showStatus(getString(ResourceUtils.getString(this, "text_order_status")) + statusText + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
                return;
            case 7:
                statusText = getString(ResourceUtils.getString(this, "text_order_repealed"));
                showStatus(getString(ResourceUtils.getString(this, "text_order_status")) + statusText + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
                return;
            case 1:
            case 4:
                handler.sendEmptyMessage(1);
                return;
            default:
                Logger.w("========================> platform= " + platform + "callBack:" + callbackUrl);
                if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(callbackUrl)) {
                    showStatus(getString(ResourceUtils.getString(this, "text_order_status")) + statusText + " " + getString(ResourceUtils.getString(this, "text_order_code")) + orderStatus);
                    return;
                }
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(callbackUrl));
                startActivity(intent2);
                BaseApplication.app.closeAllActivity();
                finish();
                return;
        }
    }

    @Override
    protected final void queryOrder() {
        HashMap<String, String> bodyParam = new HashMap<String, String>();
        bodyParam.put("userid", BaseApplication.app.userInfo.getUserId());
        bodyParam.put("businm", "orderquery");
        bodyParam.put("busicd", "181002");
        bodyParam.put("create_userid", orderCreate);
        bodyParam.put("out_trade_no", orderId);
        bodyParam.put("qf_token", GlobalVar.userToken);
        // Logs only whether a session id exists, never its value.
        Logger.w("session id ====================" + (sessionId == null ? "null" : "***"));
        // One object serves as both the response and the error listener.
        OrderDetailNetImpl listener = new OrderDetailNetImpl(queryHandler);
        NormalStringRequest request = new NormalStringRequest(0, bodyParam, ConstConfig.TRADE_ORDER_QUERY, listener, listener);
        volleyController.addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e("QfTradeCloudActivity", "===========onResume()");
        // onResume also runs right after onCreate, so with no result activity registered the
        // screen returns to the caller and closes on first display too.
        if (GlobalVar.setResultActivity == null) {
            Logger.e("QfTradeCloudActivity", "===========GlobalVar.setResultActivity == null");
            if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(callbackUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(callbackUrl));
                startActivity(intent);
            }
            BaseApplication.app.closeAllActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child that ends with RESULT_CANCELED triggers handleCancel before the base handling
        // runs.
        if (resultCode == RESULT_CANCELED) {
            handleCancel();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back opens the caller's callback URL when one was given, then finishes with a
                // result. The key still reaches super afterwards.
                if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(callbackUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(callbackUrl));
                    startActivity(intent);
                }
                finishWithResult();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    void startTrade() {
        // Replaces any earlier global trade. PaintActivity later shows this txamt as the amount,
        // and resetQPOS sets the trade back to null.
        BaseApplication.tradeInfo = new TradeInfo();
        BaseApplication.tradeInfo.setTxamt(payAmount);
        BaseApplication.tradeInfo.setType(1);
        BaseApplication.tradeInfo.setOrderId(orderId);
        BaseApplication.tradeInfo.setCreateUserid(orderCreate);
        BaseApplication.tradeInfo.setPhoneNum(mobile);
        Intent intent = new Intent();
        intent.setClass(this, ReaderActivity.class);
        startActivity(intent);
    }
}
