/*
 * Sends a token login (busicd 170300) to manage/token_login and copies the account details of a
 * successful reply into a result map. The constructor puts the token, app id, optional transfer
 * key and client time into the JSON body and stores url and data in postData. execute posts it and
 * reads the codes. On "0000" it copies the user ids and whichever optional fields the reply holds.
 * The three static members are shared by every Login instance.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;
import android.os.Handler;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseTrade {
    public static final int STATUS_LOGIN_INIT = 1;
    public static final int STATUS_LOGIN_SEND = 2;
    public static int currentLoginStatus = STATUS_LOGIN_INIT;
    public static final Object lock = new Object();

    public Login(Context context, Handler myHandler, String token, String transfer) {
        super(context);
        this.myHandler = myHandler;
        fakeNetWorkRreturnQuickly = true;

        try {
            this.json.put("busicd", "170300")
                    .put("token", token)
                    .put("encpid", "123")
                    .put("appid", BaseApplication.dataEngine.getAppID());
            // A null transfer leaves "transfer_key" out of the body entirely.
            if(transfer != null){
                this.json.put("transfer_key", transfer);
            }
            this.json.put("clitm", Utils.getTime());
            this.postData.put("url", BaseApplication.API + "/manage/token_login");
            this.postData.put("data", this.json.toString());
            this.EncryType = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap execute() {
        HashMap result = new HashMap();
        result.put("error", true);
        result.put("timeout", false);

        JSONObject json = null;
        // The reply is kept in a local variable here, so retJSON is not set by this request.
        String response = postData(2,15);
        if (isReturnVaild(response)) {
            try {
                json = new JSONObject(response);
                busiCode = json.getString("busicd");
                respCode = json.getString("respcd");

                // respCode goes into the result before usercd is read, so a caller still sees it
                // when a later getString throws.
                result.put("respCode", respCode);

                try {
                    result.put("resperr", json.getString("resperr"));
                } catch (Exception e) {
                }
                // usercd is read for every reply, not only for success; if it is missing, the
                // JSONException skips the rest and error stays true.
                userCode = json.getString("usercd");
                if (busiCode.equalsIgnoreCase("170300")
                        && respCode.equalsIgnoreCase("0000")) {
                    userID = json.getString("userid");
                    userCode = json.getString("usercd");

                    result.put("userCode", userCode);
                    result.put("userID", userID);
                    // Each optional key is copied only when present, so callers must check
                    // containsKey rather than expect empty strings.
                    if(json.has("qf_token")) {
                        result.put("qf_token", json.getString("qf_token"));
                    }
                    if(json.has("groupid")) {
                        result.put("groupid", json.getString("groupid"));
                    }
                    if(json.has("terminalids")) {
                        result.put("terminalids", json.getString("terminalids"));
                    }

                    if (json.has("need_update")) {
                        result.put("need_update", json.getString("need_update"));
                    }

                    if (json.has("date_joined")) {
                        result.put("date_joined", json.getString("date_joined"));
                        Logger.d("data_joined : " + json.getString("date_joined"));
                    }

                    if(json.has("opuid")){
                        result.put("opuid", json.getString("opuid"));
                    }

                    Logger.d("TAG", "!!!!!!!!!!!" + json.has("opuids"));
                    // Only the first cardinfo entry is used; an empty array is skipped.
                    if (json.has("cardinfo") && json.getJSONArray("cardinfo").length() > 0) {
                        JSONArray array = json.getJSONArray("cardinfo");
                        // From that first entry, only brchbank_code, name and card are passed on,
                        // and each only if present.
                        JSONObject jsonobj = array.getJSONObject(0);

                        if (jsonobj.has("brchbank_code")) {
                            result.put("brchbank_code", jsonobj.getString("brchbank_code"));
                        }
                        if (jsonobj.has("name")) {
                            result.put("name", jsonobj.getString("name"));
                        }
                        if (jsonobj.has("card")) {
                            result.put("card", jsonobj.getString("card"));
                        }
                    }

                    try {
                        // A missing mchntnm is logged and skipped here, and the login still counts
                        // as a success.
                        result.put("mchntnm", json.getString("mchntnm"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached only when userid and usercd were read and every has()-guarded read
                    // succeeded.
                    result.put("error", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            result.put("timeout", true);
        }
        return result;
    }

}
