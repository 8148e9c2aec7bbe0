/*
 * Sends a login request through Login and routes the result to one of the listener's timeout,
 * failure or success callbacks, after first calling doLoginBefore. On success it writes the
 * returned identity into the app's UserInfo and into BaseApplication and GlobalVar statics.
 * doLoginSuccess comes last, after every field is stored.
 */
package com.cyrabex.qpossdk.base;

import android.content.Context;
import android.os.Handler;

import com.cyrabex.qpossdk.apis.payserver.Login;
import com.cyrabex.qpossdk.entity.UserInfo;
import com.cyrabex.qpossdk.qfinterface.LoginResultDealListener;

import java.util.HashMap;

/**
 * 登录任务: sends the token login on a worker thread, stores the user it returns and hands the
 * result to the listener.
 */
class QuickLoginTask implements Runnable {
    final BaseApplication app;
    final LoginResultDealListener listener;
    final Context context;
    final Handler handler;
    final String password;

    QuickLoginTask(BaseApplication app, LoginResultDealListener listener, Context context, Handler handler,
            String password) {
        this.app = app;
        this.listener = listener;
        this.context = context;
        this.handler = handler;
        this.password = password;
    }

    @Override
    public void run() {
        // doLoginBefore runs on the same thread as the request, before it is sent.
        listener.doLoginBefore();
        HashMap result = new Login(context, handler, password, null).execute();
        // There is no cancel check, so every finished request reaches exactly one result callback.
        // Timeout is tested before error.
        if (((Boolean) result.get("timeout")).booleanValue()) {
            listener.doLoginTimeOut(result);
            return;
        }
        if (((Boolean) result.get("error")).booleanValue()) {
            listener.doLoginFailed(result);
            return;
        }
        UserInfo user = app.userInfo;
        // userID and userCode are stored without a containsKey check, so a missing key sets them
        // to null. The fields below keep their old values when their key is absent.
        user.setUserId((String) result.get("userID"));
        user.setUserCode((String) result.get("userCode"));
        if (result.containsKey("qf_token")) {
            GlobalVar.userToken = (String) result.get("qf_token");
        }
        if (result.containsKey("groupid")) {
            BaseApplication.dataEngine.setGroupId((String) result.get("groupid"));
        }
        if (result.containsKey("terminalids")) {
            BaseApplication.terminalIds = (String) result.get("terminalids");
            // terminalids is split on commas, so "T1,T2" gives two entries and an empty string
            // gives one empty entry.
            BaseApplication.terminalidsArray = BaseApplication.terminalIds.split(",");
        }
        if (result.containsKey("date_joined")) {
            BaseApplication.jointime = (String) result.get("date_joined");
        }
        if (result.containsKey("mchntnm")) {
            // The merchant name is kept both on the user object and in a static.
            user.setMerchantName((String) result.get("mchntnm"));
            BaseApplication.merchantNameString = (String) result.get("mchntnm");
        }
        if (result.containsKey("opuid")) {
            user.setOpuid((String) result.get("opuid"));
        }
        listener.doLoginSuccess(result);
    }
}
