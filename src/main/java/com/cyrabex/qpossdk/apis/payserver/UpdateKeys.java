/*
 * Requests new terminal keys for a given terminal ID and PSAM ID and hands the returned key
 * material to the caller. The constructor builds the body with the logged-in user's ID and stores
 * it in postData. execute posts it and, on a matching success reply, returns digital_envelope, tck
 * and key_version in the map.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新密钥
 */

public class UpdateKeys extends BaseTrade{
    public UpdateKeys(Context context, String terminalId , String psamId) {
        super(context);
        // BaseApplication.app must already exist through getInstance, because userInfo is read
        // from it.
        try {
            json.put("busicd",BaseApplication.UPDATE_KEYS_BUSICD)
                    .put("userid", BaseApplication.app.userInfo.getUserId())
                    .put("terminalid",terminalId)
                    .put("psamid",psamId)
            ;
            postData.put("url", BaseApplication.API+ "/manage/update_keys");
            postData.put("data", json.toString() );
            EncryType = 1;

        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public HashMap execute() {
        HashMap result = new HashMap();
        result.put("error", true);
        result.put("timeout",false);
        // Uses a fixed wait of 50, so changing onlineTimeOut does not affect key updates.
        retJSON = postData(1, 50);
        if(isReturnVaild(retJSON)){
            try {
                JSONObject jsonObject = new JSONObject(retJSON);
            busiCode = jsonObject.getString("busicd");
            respCode = jsonObject.getString("respcd");
            result.put("respCode" , respCode);
            try{
                result.put("resperr",jsonObject.getString("resperr"));
            }
            catch (Exception e){
            }
            if(busiCode.equalsIgnoreCase(BaseApplication.UPDATE_KEYS_BUSICD) && respCode.equalsIgnoreCase("0000")){
                // If any of these three keys is missing, the JSONException is swallowed and error
                // stays true, even with respcd 0000.
                result.put("digital_envelope",jsonObject.getString("digital_envelope"));
                result.put("tck",jsonObject.getString("tck"));
                result.put("key_version" , jsonObject.getString("key_version"));
                result.put("error", false);
            }
            }
            catch (JSONException e){

            }
        }
        else{
            result.put("timeout",true);
        }

        return result;
    }
}
