/*
 * Builds a card-to-card transfer request from the shared BaseApplication.tradeInfo, sends it, and
 * copies the server's reply back into that record. The constructor assembles the JSON body and
 * stores the URL and body in postData. IC-chip fields are added only for chip payments. execute
 * then posts the body, checks the business and response codes, and returns a HashMap whose error
 * flag turns false only on a matching success reply. tradeInfo must be filled in before the
 * constructor runs, because its values are read at that point.
 */
package com.cyrabex.qpossdk.apis.payserver;

import android.content.Context;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转账
 *
 */

public class ToCard extends BaseTrade{
    public ToCard(Context context) {
        super(context);
        // The process-wide trade record must be non-null here. A null record throws
        // NullPointerException, which the JSONException catch does not handle, and
        // BaseApplication.reset() sets this record to null.
        TradeInfo tradeInfo = BaseApplication.tradeInfo;
        try {
            // execute accepts only replies whose busicd equals BaseApplication.TOCARD_BUSICD, so
            // this literal and that constant must stay the same. incardnm is filled from
            // getIndcardnm and custmracnt from the sender's ID card.
            json.put("busicd","420000")
                    .put("trackdata", tradeInfo.getTrackdata())
                    .put("cardpin",tradeInfo.getCardpin())
                    .put("mac",tradeInfo.getMac())
                    .put("clisn",tradeInfo.getClisn())
                    .put("txamt",tradeInfo.getTxamt())
                    .put("txdtm",tradeInfo.getTxdtm())
                    .put("signature",tradeInfo.getSignature())
                    .put("outcardnm",tradeInfo.getOutcardnm())
                    .put("incardnm",tradeInfo.getIndcardnm())
                    .put("incardcd",tradeInfo.getIncardcd())
                    .put("custmrtp","01")
                    .put("custmracnt",tradeInfo.getTrsSenderIdCard())
                    .put("contact",tradeInfo.getPhoneNumber())
            ;
            json.put("clitm", Utils.getTime());
            Logger.w("ic", "tradeInfo.isIcPayment() = :" + tradeInfo.isIcPayment());
            // Chip-card keys are sent only for IC payments and are absent from the body otherwise.
            // The logs record only whether the sequence number and ICC data are present, not their
            // contents.
            if (tradeInfo.isIcPayment()) {
                Logger.w("ic","cardseqnum set:" + (tradeInfo.getCardSeqNum() != null));
                Logger.w("ic","iccdata set:" + (tradeInfo.getIccData() != null));
                Logger.w("ic","icccondcode:" + tradeInfo.getIcccondcode());
                json.put("cardseqnum", tradeInfo.getCardSeqNum());
                json.put("iccdata", tradeInfo.getIccData());
                json.put("icccondcode",tradeInfo.getIcccondcode());
            }
            // The body is serialized to a string here, so changes made to tradeInfo after
            // construction are not sent.
            postData.put("url", BaseApplication.API + "/trade/tocard");
            postData.put("data",json.toString());
            EncryType = 1;
            // 请求体含磁道和密码数据，不写入日志
            Logger.d("tocard data prepared");

        }
        catch (JSONException e){
            // A JSON failure is only printed, and postData may then lack url or data when execute
            // runs.
            e.printStackTrace();
        }

    }

    @Override
    public HashMap execute() {
        // The result starts as a failure. Only the success branch clears error, and only a
        // rejected return sets timeout, so callers can tell "no usable reply" from "server
        // declined".
        HashMap result = new HashMap();
        result.put("error",true);
        result.put("timeout",false);
        // Uses the adjustable onlineTimeOut rather than a fixed value.
        retJSON = postData(0,BaseApplication.onlineTimeOut);
        if(isReturnVaild(retJSON)){
            try{
                JSONObject jsonObject = new JSONObject(retJSON);
                busiCode = jsonObject.getString("busicd");
                // respCode and resperr are copied before the success test, so a declined transfer
                // still reports the server's code and message. optString gives an empty string
                // when resperr is absent.
                respCode = jsonObject.getString("respcd");
                result.put("respCode",respCode);
                result.put("resperr",jsonObject.optString("resperr"));
                // Success needs both the transfer busicd and respcd "0000", compared
                // case-insensitively. Any other pair leaves error true and tradeInfo untouched.
                if(busiCode.equalsIgnoreCase(BaseApplication.TOCARD_BUSICD)&&
                        respCode.equalsIgnoreCase("0000")){
                    // lnglat must be an array of at least two strings, e.g. ["121.4","31.2"] gives
                    // "121.4,31.2". A missing key or a non-string element throws, the catch
                    // swallows it, and error stays true.
                    String location = (String) jsonObject.getJSONArray("lnglat").get(0) + "," + (String) jsonObject.getJSONArray("lnglat").get(1);
                    Logger.d(location);
                    amountString = jsonObject.getString("txamt");
                    merchantString = jsonObject.getString("mchntnm");
                    chnlusernmString = jsonObject.getString("chnlusernm");
                    userIdString = jsonObject.getString("userid");
                    termIdString = jsonObject.getString("terminalid");
                    bankString = jsonObject.getString("issuerbank");
                    systemSNString = jsonObject.getString("syssn");
                    cardExpireString = jsonObject.getString("cardexpire");
                    clientSNString = jsonObject.getString("clisn");
                    oriBusinessCode = jsonObject.getString("busicd");
                    oriTime = jsonObject.getString("txdtm");
                    chnlsnString = jsonObject.getString("chnlsn");
                    result.put("syssn",systemSNString);
                    result.put("card", jsonObject.getString("trackdata"));
                    result.put("location",location);
                    // Reply values are written onto the shared record, so later code reading
                    // BaseApplication.tradeInfo sees them. This reply's clisn, busicd and txdtm
                    // are stored as the orig* fields.
                    TradeInfo tradeInfo = BaseApplication.tradeInfo;
                    tradeInfo.setTxamt(amountString);
                    tradeInfo.setMchntnm(merchantString);
                    tradeInfo.setChnlusernm(chnlusernmString);
                    tradeInfo.setSyssn(systemSNString);
                    tradeInfo.setUserid(userIdString);
                    tradeInfo.setTermid(termIdString);
                    tradeInfo.setIssuebank(bankString);
                    tradeInfo.setCardexpire(cardExpireString);
                    tradeInfo.setOrigclisn(clientSNString);
                    tradeInfo.setOrigbusicd(oriBusinessCode);
                    tradeInfo.setOrigdtm(oriTime);
                    tradeInfo.setTrackdata(jsonObject.getString("trackdata"));
                    tradeInfo.setChnlsn(chnlsnString);
                    BaseApplication.tradeInfo = tradeInfo;
                    // The null fallback means an absent authid adds no auth key to the result.
                    authIDString = jsonObject.optString("authid", null);
                    if(authIDString!=null){
                        result.put("auth",authIDString);
                    }
                    // error is cleared last, so any exception while reading reply fields keeps it
                    // true even if some setters have already run.
                    result.put("error",false);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            // isReturnVaild rejected the reply, and the result reports this as a timeout.
            result.put("timeout",true);
        }
        return result;
    }
}
