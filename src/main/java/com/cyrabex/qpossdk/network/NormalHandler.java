/*
 * Turns result messages posted by NormalStringResponseListener into overridable callbacks. A
 * message with what 1 carries a parsed reply, and its respCode chooses among success, server error
 * and missing code. Any other what, which that listener sends as 5 for errors, parse failures and
 * timeouts, goes to onFailedNoMessage. The error and missing-code hooks fall back to
 * onFailedNoMessage unless a subclass overrides them.
 */
package com.cyrabex.qpossdk.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class NormalHandler extends Handler {


    @Override
    public void handleMessage(Message msg) {
        Bundle bundle  = msg.getData();
        switch (msg.what) {
            case 1:
                // A what-1 message whose bundle is null or has no json_return key falls through to
                // the outer break and reaches no callback.
                if(bundle!=null&&bundle.containsKey("json_return")){
                    String respCode = bundle.getString("respCode");
                    String respErr = bundle.getString("resperr");
                    if (respCode != null && respCode.equals("0000")) {
                        onReturnOkDataOk(bundle);
                    }else if(respCode!=null){
                        // Raw map with the two reply fields; resperr may be null if the bundle
                        // lacked it.
                        HashMap h = new HashMap<>();
                        h.put("respCode",respCode);
                        h.put("resperr",respErr);
                        onReturnOkDataError(h);
                    }else{
                        onReturnOKNoErrorCode();
                    }
                    break;
                }
                break;

            default:
                onFailedNoMessage();
                break;
        }
    }

    /**
     * Empty by default; it gets the whole bundle, including anything a listener subclass added
     * while parsing "data".
     */
    public void onReturnOkDataOk(Bundle bundle) {

    }

    public void onFailedNoMessage() {

    }
    public void onReturnOKNoErrorCode(){
        onFailedNoMessage();
    }
    public void onReturnOkDataError(HashMap data){
        onFailedNoMessage();
    }
}
