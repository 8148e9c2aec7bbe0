/*
 * Sends an order payment (busicd 181000, businm "orderpay") to trade/orderpay for the order in
 * ConfigParams.orderno. The constructor reads the card data, cardpin, mac, clisn, amount, time,
 * settlement and creating user ids, order id and signature from BaseApplication.tradeInfo into the
 * JSON body. It adds the IC fields for chip payments. execute handles the reply as NewPayment
 * does. On busicd 181000 with respcd 0000 it copies the reply into this object and tradeInfo,
 * stores clisn, busicd and txdtm as the orig fields and sets GlobalVar.isNeedIccNotify. respcd
 * 1055 only refreshes the track data.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConfigParams;
import com.cyrabex.qpossdk.base.GlobalVar;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayment extends BaseTrade {
    public OrderPayment(Context context, String phone) {
        super(context);

        try {
            TradeInfo tradeInfo = BaseApplication.tradeInfo;
            // orderno comes from the static ConfigParams field, so it must be set before
            // construction, while out_trade_no comes from tradeInfo.getOrderId.
            this.json.put("busicd", "181000")
                    .put("trackdata", tradeInfo.getTrackdata())
                    .put("businm","orderpay")
                    .put("cardpin", tradeInfo.getCardpin())
                    .put("orderno", ConfigParams.orderno)
                    .put("mac", tradeInfo.getMac())
                    .put("clisn", tradeInfo.getClisn())
                    .put("txamt",tradeInfo.getTxamt())
                    .put("txdtm",tradeInfo.getTxdtm())
                    .put("settle_userid", tradeInfo.getSettleUserid())
                    .put("create_userid", tradeInfo.getCreateUserid())
                    .put("out_trade_no", tradeInfo.getOrderId())
                    .put("signature", tradeInfo.getSignature())
                    .put("contact",phone);
            // add ic card payment parameters
            if (tradeInfo.isIcPayment()) {
                this.json.put("cardseqnum", tradeInfo.getCardSeqNum());
                this.json.put("iccdata", tradeInfo.getIccData());
                this.json.put("icccondcode", tradeInfo.getIcccondcode());

            }
            this.json.put("clitm", Utils.getTime());
            this.postData.put("url", BaseApplication.API + "/trade/orderpay");
            // combineUrl runs once the url entry is in postData and before the data entry is
            // stored.
            combineUrl();
            this.postData.put("data", this.json.toString());
            this.EncryType = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public HashMap execute() {
        JSONObject json = null;
        HashMap result = new HashMap();
        result.put("error", true);
        result.put("timeout", false);

        this.retJSON = postData(0, BaseApplication.onlineTimeOut);
        if (isReturnVaild(this.retJSON)) {
            try {
                json = new JSONObject(retJSON);
                busiCode = json.getString("busicd");
                respCode = json.getString("respcd");

                result.put("respCode", respCode);
                // resperr is optional; a missing one reads as "".
                result.put("resperr", json.optString("resperr"));

                // Both codes are compared ignoring case; any other pair leaves error true, with
                // respCode and resperr already in the result.
                if (busiCode.equalsIgnoreCase("181000")
                        && respCode.equalsIgnoreCase("0000")) {
                    // lnglat needs at least two string elements. A numeric element fails the cast
                    // and a short array makes get throw, and both end in the catch below with
                    // error true. For example, ["121.4","31.2"] gives "121.4,31.2".
                    JSONArray array = json.getJSONArray("lnglat");
                    String longitude = (String) array.get(0);
                    String latitude = (String) array.get(1);
                    String location = longitude + "," + latitude;
                    Logger.d(location);

                    this.amountString = json.getString("txamt");
                    this.cardTp = json.getString("cardtp");
                    this.merchantString = json.getString("mchntnm");
                    this.chnlusernmString = json.getString("chnlusernm");

                    this.userIdString = json.getString("userid");
                    this.termIdString = json.getString("terminalid");
                    this.bankString = json.getString("issuerbank");

                    this.systemSNString = json.getString("syssn");
                    this.cardExpireString = json.getString("cardexpire");
                    this.clientSNString = json.getString("clisn");

                    this.oriBusinessCode = json.getString("busicd");
                    this.oriTime = json.getString("txdtm");
                    this.chnlsnString = json.getString("chnlsn");

                    result.put("syssn", this.systemSNString);

                    String card = json.getString("trackdata");
                    result.put("card", card);
                    result.put("location", location);

                    // The two values are joined with no separator, e.g. "0000" and "ok" give
                    // "0000ok".
                    String error = json.getString("respcd")
                            + json.getString("respmsg");
                    result.put("errorMsg", error);

                    /*Write TradeInfo(Of  BaseApplication) value*/
                    TradeInfo tradeInfo = BaseApplication.tradeInfo;
                    tradeInfo.setTxamt(this.amountString);
                    tradeInfo.setMchntnm(this.merchantString);
                    tradeInfo.setChnlusernm(this.chnlusernmString);
                    tradeInfo.setSyssn(this.systemSNString);
                    tradeInfo.setUserid(this.userIdString);
                    tradeInfo.setTermid(this.termIdString);
                    tradeInfo.setIssuebank(this.bankString);
                    tradeInfo.setCardexpire(this.cardExpireString);

                    // The reply's clisn, busicd and txdtm become the orig fields that a later
                    // NewRepeal sends, together with syssn, to cancel this order payment.
                    tradeInfo.setOrigclisn(this.clientSNString);
                    tradeInfo.setOrigbusicd(this.oriBusinessCode);
                    tradeInfo.setOrigdtm(this.oriTime);
                    tradeInfo.setTrackdata(json.getString("trackdata"));
                    tradeInfo.setChnlsn(this.chnlsnString);
                    // Unlike NewRepeal, the reply's card type is stored in tradeInfo too.
                    tradeInfo.setCardTp(this.cardTp);
                    BaseApplication.tradeInfo = tradeInfo;
                    /*******************************************/

                    // authid is optional; a missing one leaves "auth" out of the result.
                    this.authIDString = json.optString("authid", null);
                    if (this.authIDString != null)
                        result.put("auth", this.authIDString);

                    // Setting the flag on both branches keeps a value from an earlier trade from
                    // carrying over.
                    if(json.has("iccdata")){
                        result.put("iccdata",json.getString("iccdata"));
                        BaseApplication.tradeInfo.setIccData(json.getString("iccdata"));
                        GlobalVar.isNeedIccNotify = true;
                    }else{
                        BaseApplication.tradeInfo.setIccData(null);
                        GlobalVar.isNeedIccNotify = false;
                    }


                    result.put("error", false);
                } else if (respCode.equals("1055") && json.has("trackdata")) {
                    BaseApplication.tradeInfo.setTrackdata(json.getString("trackdata"));
                }
            } catch (Exception e) {
                // Catching Exception covers cast, index and missing-key failures; fields already
                // written to tradeInfo stay changed.
                e.printStackTrace();
            }
        } else {
            result.put("timeout", true);
        }
        return result;
    }


}
