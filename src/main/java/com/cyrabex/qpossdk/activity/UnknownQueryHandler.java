/*
 * Turns the reply to the unknown-result screen's trade query into the activity's resultStatus. A
 * trade status of 3 or 5 gives 3 and calls jumpToResult(true). A failed or unpaid reply gives 4
 * and reports a failure with the server's resperr. Codes other than 1 give 4, and a what 1 without
 * json_return leaves the status unchanged.
 */
package com.cyrabex.qpossdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.cyrabex.qpossdk.base.AppConstants;
import com.cyrabex.qpossdk.base.WeakHandler;
import com.cyrabex.qpossdk.utils.CacheData;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

final class UnknownQueryHandler extends WeakHandler {
    private String cacheKey;
    Intent intent;

    public UnknownQueryHandler(UnkonwResultActivity activity) {
        super(activity);
    }

    @Override
    public final void onMessage(Message msg, Object context) {
        UnkonwResultActivity activity = (UnkonwResultActivity) context;
        Bundle bundle = msg.getData();
        Logger.w("msg.what=" + msg.what);
        intent = new Intent();
        switch (msg.what) {
            case 1:
                if (bundle != null && bundle.containsKey("json_return")) {
                    String respCode = bundle.getString("respCode");
                    String respErr = bundle.getString("resperr");
                    // The raw code and error text go into responseMap before any check, so they
                    // are kept on failure too.
                    activity.responseMap.put("retcd", respCode);
                    activity.responseMap.put("resperr", respErr);

                    // A null respCode, or any code other than AppConstants.SUCCESS_CODE, ends as
                    // failure without reading the cache.
                    if ((respCode == null) || (!respCode.equals(AppConstants.SUCCESS_CODE))) {
                        Utils.setResultFail(activity, "", respErr);
                        activity.resultStatus = 4;
                        break;
                    }
                    cacheKey = bundle.getString("json_cache_key");
                    // The first cached record under json_cache_key holds the trade, and its status
                    // must be a numeric string.
                    HashMap queryData = (HashMap) CacheData.getInstance().getData(cacheKey).get(0);
                    Logger.w("get data==>" + queryData.toString());

                    if (queryData != null) {
                        int status = Integer.parseInt((String) queryData.get("status"));
                        Logger.w("mStatus==>" + status);
                        // Only statuses 3 and 5 count as paid. For example, status 1 sets
                        // resultStatus 4 and reports a failure with resperr.
                        if ((3 != status) && (5 != status)) {
                            Logger.w("TRADE_FAIL");
                            Utils.setResultFail(activity, "", respErr);
                            activity.resultStatus = 4;
                        } else {
                            Logger.w("TRADE_SUCCESS");
                            activity.resultStatus = 3;
                            activity.jumpToResult(true);
                        }
                    } else {
                        Utils.setResultFail(activity, "", respErr);
                        activity.resultStatus = 4;
                    }
                }
                break;
            default:
                activity.resultStatus = 4;
                break;
        }
    }
}
