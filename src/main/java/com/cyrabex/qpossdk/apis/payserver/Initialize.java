/*
 * Sends the initialization request (busicd 170100) to manage/init and turns the reply into a
 * result map, rewriting shared BaseApplication settings on the way. The constructor builds the
 * JSON body from the reader count, app name, client time and an optional group id, then stores url
 * and data in postData. execute posts it and checks both codes. It then points API at the returned
 * domain or IP and records the offset between the device clock and the server clock.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;
import android.os.Handler;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Initialize extends BaseTrade {
    public Initialize(Context context, Handler handler) {
        super(context);
        HashMap extraParams = new HashMap();
        fakeNetWorkRreturnQuickly = true;
        try {
            this.json.put("busicd", "170100").put("tcount", Integer.toString(BaseApplication.dataEngine.getReaderCount()));
            this.json.put("app_name", BaseApplication.APP_NAME);
            this.json.put("clitm", Utils.getTime());
            String groupId = BaseApplication.dataEngine.getGroupId();
            // An empty group id leaves "groupid" out of the body.
            if (!groupId.equals("")) {
                this.json.put("groupid", BaseApplication.dataEngine.getGroupId());
            }
            this.postData.put("url", BaseApplication.API + "/manage/init");
            this.postData.put("data", this.json.toString());
            this.EncryType = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap execute() {
        String domain;
        Date dnow;
        HashMap result = new HashMap();
        // error stays true unless every success field parses, and timeout turns true only when
        // isReturnVaild rejects the reply.
        result.put("error", true);
        result.put("timeout", false);
        this.retJSON = postData(5,15);
        Logger.i("init return: " + this.retJSON);
        if (isReturnVaild(this.retJSON)) {
            try {
                JSONObject json = new JSONObject(retJSON);
                busiCode = json.getString("busicd");
                respCode = json.getString("respcd");
                result.put("respCode", respCode);

                try {
                    // getString throws when resperr is absent; the inner catch keeps that from
                    // ending the parse, so the key is simply left out.
                    result.put("resperr", json.getString("resperr"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (busiCode.equalsIgnoreCase("170100")
                        && respCode.equalsIgnoreCase("0000")) {
                    domain = json.getString("domain");
                    // Everything from the first "/v2" on is dropped, e.g. "abc/v2/x" becomes
                    // "abc", because API adds "/v2" back below.
                    if(domain.contains("/v2")){
                        domain = domain.substring(0,domain.indexOf("/v2"));
                    }

                    if(BaseApplication.isIpAddress(domain)){
                        BaseApplication.needHost = false;
                        BaseApplication.IP = domain;
                        BaseApplication.API = "https://" + BaseApplication.IP + "/v2";
                    }else{
                        BaseApplication.DOMAIN = domain;
                        try {
                            InetAddress address = InetAddress
                                    .getByName(BaseApplication.DOMAIN);
                            BaseApplication.IP = address.getHostAddress();
                            BaseApplication.API = "https://" + BaseApplication.DOMAIN + "/v2";
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                    }

                    // Stores device seconds minus server seconds; timestamp must be a decimal
                    // string, or parseLong throws NumberFormatException, which the JSONException
                    // catch does not handle.
                    BaseApplication.app.timeStamp = System.currentTimeMillis()
                            / 1000 - Long.parseLong(json.getString("timestamp"));

                    dnow = new Date();
                    // getTimezoneOffset gives minutes behind UTC, so negating and dividing gives
                    // whole hours ahead. At UTC+2 it returns -120, giving 2, and the next line
                    // adds (2 - 8) * 3600 = -21600 seconds; at UTC+5:30 the integer division
                    // yields 5.
                    int dotTimeStamp = -dnow.getTimezoneOffset() / 60;
                    BaseApplication.app.timeStamp += (dotTimeStamp - 8) * 3600;
                    // These getString calls throw on a missing key, which skips setting "error" to
                    // false even though API, IP and timeStamp were already changed above.
                    result.put("update", json.getString("update"));
                    result.put("updateURL", json.getString("updateurl"));
                    result.put("news", json.getString("news"));
                    result.put("reversal_retries", json.getString("reversal_retries"));
                    result.put("upload_retries",  json.getString("upload_retries"));
                    result.put("offline_timeout", json.getString("offline_timeout"));
                    result.put("online_timeout",  json.getString("online_timeout"));
                    if(json.has("extend")){
                        result.put("extend", json.getString("extend"));
                    }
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
