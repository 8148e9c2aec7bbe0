/*
 * Holds the SDK's process-wide state in one lazily created instance and in many static fields that
 * other classes read and write directly. These include the API base URL, the current trade record,
 * and the business and response code constants. getInstance must run before anything uses app or
 * dataEngine, because only the constructor creates the DataEngine and its SharedPreferences. reset
 * clears the session and restores the default URLs, while resetParams clears only per-trade
 * values. Other methods derive the DES working key, format the stored location, track activities
 * and start the init and login tasks.
 */
package com.cyrabex.qpossdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.entity.UserInfo;
import com.cyrabex.qpossdk.qfinterface.InitResultDealListener;
import com.cyrabex.qpossdk.qfinterface.LoginResultDealListener;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;
import com.cyrabex.qpossdk.utils.DES;
import com.cyrabex.qpossdk.network.DataEngine;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton类，管理整个应用
 * 
 */
public class BaseApplication
{
    public static int cardReaderMode = 2;
    public static String IP;
    public static String DOMAIN;

    public static String API = "https://api.pos-gateway.example/v2";
    public static final int PAYMENT_TYPE = 1; // 消费
    public static final int TRANSFER_TYPE = 2; // 转账
    public static final int ACTIVE_TYPE = 3; // 激活
    public static final int REFUND_TYPE = 4; // 退款
    public static final int CHECK_BALANCE_TYPE = 5; // 查询余额
    public static final int REPEAL_TYPE = 6; // 撤销
    public static final int GET_CARD_NUM = 7; // 刷卡获取卡号
    public static final int TRS_ACCOUNTS = 8; // 转账记账
    public static final int CREDIT_REPAY = 9; // 信用卡还款记账
    public static final int PRE_AUTHORIZATION_TYPE = 10; // 预授权请求
    public static final int PRE_AUTHORIZATION_CANCEL_TYPE = 11; // 预授权撤销
    public static final int PRE_AUTHORIZATION_COMPLETE_CANCEL_TYPE = 12; // 预授权完成请求撤销
    public static final int RECHARGE_TYPE = 13; // 充值
    public static final int CLIENT_PAYMENT_FOR_RECHARGE_TYPE = 14; // 客户端扫码充值

    public static final String CONSUME_BUSICD = "000000"; // 消费
    public static final String REFUND_BUSICD = "200000"; // 退款
    public static final String BALANCE_BUSICD = "300000"; // 余额
    public static final String REPEAL_BUSICD = "201000"; // 撤销
    public static final String ICNOTICE_BUSICD = "210000"; // 通知IC卡签名状态
    public static final String REPEAL_REVERSAL_BUSICD = "041000"; // 撤销冲正
    public static final String TOCARD_BUSICD = "420000"; // 转账
    public static final String CREDIT_PAY_BUSICD = "401000"; // 信用卡还款
    public static final String ORDER_QUERY_BUSICD = "181002"; // 订单查询
    public static final String ORDER_PAY_BUSICD = "181000"; // 订单支付
    public static final String ORDER_QUERY_BUSINM = "orderquery"; // 订单查询businm
    public static final String ORDER_PAY_BUSINM = "orderpay"; // 订单支付businm
    public static final String RECEIPT_BUSICD = "180100"; // 签到
    public static final String REVERSAL_BUSICD = "040000"; // 冲正
    public static final String TRADELIST_BUSICD = "180200"; // 历史交易列表
    public static final String TRADEINFO_BUSICD = "180300"; // 历史交易细节
    public static final String ACTIVE_BUSICD = "170200"; // 激活
    public static final String ERRORREPORT_BUSICD = "170500"; // 报错
    public static final String FEEDBACK_BUSICD = "170600"; // 反馈
    public static final String INIT_BUSICD = "170100"; // 初始化
    public static final String LOGIN_BUSICD = "170300"; // 登陆
    public static final String CHANGE_PWD_BUSICD = "170700"; // 修改服务密码
    public static final String SEND_RECEIPT_BUSICD = "180400"; // 发送电子签名
    public static final String UPDATE_KEYS_BUSICD = "170800"; // 更新密钥
    public static final String PRE_AUTHORIZATION_BUSICD = "032000"; // 预授权请求
    public static final String PRE_AUTHORIZATION_FINISH_BUSICD = "033000"; // 预授权完成请求
    public static final String PRE_AUTHORIZATION_CANCEL_BUSICD = "202000"; // 预授权撤销
    public static final String PRE_AUTHORIZATION_COMPLETE_CANCEL_BUSICD = "203000"; // 预授权完成请求撤销
    public static final String RECHARGE_BUSICD = "500000"; // 充值
    public static final String ALIPAY_PRECREAT_BUSICD = "800101"; // 支付宝预下单
    public static final String ALIPAY_CREATE_AND_PAY_BUSICD = "800102"; // 支付宝创建并支付
    public static final String ALIPAY_REPEAL_BUSICD = "800103"; // 支付宝撤销
    public static final String ALIPAY_CANCEL_BUSICD = "800105"; // 支付宝取消
    public static final String WECHAT_PRECREAT_BUSICD = "800201"; // 微信预下单
    public static final String WECHAT_REFUND = "800203"; // 微信退款
    public static final String WECHAT_CLOSE_ORDER = "800205"; // 微信关闭订单
    public static final String WECHAT_SWIPE_DEVICE = "800207"; // 微信刷卡设备
    public static final String WECHAT_SWIPE = "800208"; // 微信刷卡
    public static final String WECHAT_REVERSAL = "800209"; // 微信冲正
    public static final String GET_PINKEY_BUSICD = "170900";
    /**
     * 服务器响应代码
     */
    public static final String SESSION_TIME_OUT = "1117"; // session过期

    /**
     * 返回的交易结果码
     */
    public static final String REVERSAL_RESPCD = "1101";
    public static final String BEYOND_THE_LIMITS = "1123";
    public static final String PWD_ERROR = "1116";
    public static final String PAYMENT_PWD_ERROR = "1055";
    public static final int ACTIVE_TIMES = 1;
    public static final int INITIALIZE_TIMES = 5;
    public static final int LOGIN_TIMES = 2;
    public static final int PAYMENT_TIMES = 0;
    public static final int BALANCE_TIMES = 1;
    public static int RECEIPT_TIMES = 2;
    public static final int RPEAL_TIMES = 0;
    public static int REVERSAL_TIMES = 0;
    public static int REPEAL_REVERSAL_TIMES = 0;
    public static final int UPDATE_KEYS_TIMES = 1;

    // 设置网络超时
    public static final int TIME_OUT = 50;
    /**
     * This is the mutable timeout used by online transactions such as ToCard.execute, and TIME_OUT
     * keeps the default.
     */
    public static int onlineTimeOut = TIME_OUT;
    public static int offlineTimeOut = 20;
    public static final int SPLASH_TIME_OUT = 15;
    public static final int LOGIN_TIME_OUT = 15;

    /**
     * 默认TCK
     */
    public static byte[] DES_KEY = { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Both are set by the private constructor, so they stay null until getInstance has run once.
     */
    public static DataEngine dataEngine;
    public static SharedPreferences data;

    public static String[] terminalidsArray;

    public long timeStamp;

    private boolean ranInit = false;

    /**
     * 错误信息列表
     */
    private HashMap errorInfos = new HashMap();

    public String cookie;
    public byte[] tempAeskey;
    public byte[] aeskey;

    public static String DEFAULT_KEY = "ffffffffffffffffffffffffffffffff";

    /**
     * This is the shared trade record, which ToCard reads and updates and reset sets to null.
     */
    public static TradeInfo tradeInfo;

    public static TransactionResult transactionResult;
    public static TradeInfo repealTradeInfo;

    public static String locationString;

    /**
     * This class only reads this list, for getActivity and closeAllActivity, so its entries come
     * from outside.
     */
    public List listActivity = new ArrayList();

    public static String merchantNameString = "";

    public static long START_SWIPE_TIME = 0;

    public UserInfo userInfo = UserInfo.getInstance();

    public static boolean isBackReSign = false;

    /**
     * 是否需要Host
     */
    public static boolean needHost;

    public static long startLocationTime;

    /**
     * Both reset and resetParams restore this to true.
     */
    public static boolean isUpdateKeySuccess = true;

    public static String terminalIds;

    public static ArrayList opuidsArr;

    public static String jointime;

    public static final String PING_ADDRESS = "www.baidu.com";
    public static final int FAKE_NETWORK_JUMP_SECOND = 8;
    public static final int MSG_SLOW_NETWORK_TIP = 20;

    /**
     * 转账记账百分比费率和最低最高费用
     */
    public static String trsAccountCostPercent = "1";
    public static String trsAccountLowestCost = "3";
    public static String trsAccountHighestCost = "50";

    public static String trsAccountSupportBack;

    /**
     * App名字
     */
    public static String APP_NAME = "qt_pos_sdk";

    public static String POSSDK_VERSION = "0.3";

    /**
     * 贷记卡支持0否1是
     */
    public static String CREDIT_CAN_USE = "1";

    public static String TRS_CAN_USE = "1";

    /**
     * 交易控制流程
     */
    public static int currentPaymentStatus;
    public static final int STATUS_PAYMENT_INIT = 1;
    public static final int STATUS_PAYMENT_SEND = 2;

    public static int currentToCardStatus;
    public static final int STATUS_TOCARD_INIT = 1;

    /**
     * 交易额度上限
     */
    public static int MAX_SPECIFY_AMOUNT = 2000000;

    public static int DISABLE_FALLBACK = 0;

    /**
     * 用户支持模式
     */
    public static int PERSONAL_SUPPORT_MODE = 0;

    /**
     * The singleton is created by getInstance and is static, so code such as UpdateKeys reaches
     * userInfo without a Context.
     */
    public static BaseApplication app;
    /**
     * POS是否已初始化
     */
    public static boolean isPosInit = false;
    /**
     * 接口域名
     */
    public String register_domain = "https://openapi.pos-gateway.example/";

    /**
     * This URL is built once from register_domain, so changing register_domain alone does not
     * update it. reset rebuilds both together.
     */
    public String register_sign_up = register_domain + "client/v1/client_reg/";

    /**
     * 获取会员卡方法是否刷卡成功
     */
    public static boolean MEMBER_SWIPE_CARD_SUCCESS = false;

    /**
     * Only the application context is passed to DataEngine, so the singleton does not keep the
     * caller's Activity alive.
     */
    private BaseApplication(Context context){
        dataEngine = new DataEngine(context.getApplicationContext());
        data = dataEngine.data;
    }

    /**
     * This is double-checked creation. The outer check skips the lock once app exists, and the
     * inner check stops two threads from both constructing. Later calls ignore their context and
     * return the first instance.
     */
    public static BaseApplication getInstance(Context context){
        if(app == null){
            synchronized(BaseApplication.class){
                if(app == null){
                    app = new BaseApplication(context);
                }
            }
        }
        return app;
    }

    /**
     * 重置所有交易相关参数
     */
    public void resetParams() {

        // Clears only per-transaction values and key-update state. The token, cookie, API URL and
        // tradeInfo are left for reset.
        ConfigParams.orderPayAmt = null;
        ConfigParams.orderPayId = null;
        merchantNameString = "";
        isUpdateKeySuccess = true;
        terminalIds = null;
        terminalidsArray = null;

    }

    public boolean isRanInit()
    {
        return ranInit;
    }

    public void setRanInit(boolean ranInit)
    {
        this.ranInit = ranInit;
    }

    public String getErroInfo(String code) {
        return (String) errorInfos.get(code);
    }

    /**
     * 注销时初始化全局变量
     */
    public void reset() {
        // On logout, besides clearing session and trade records, this points API and the
        // registration URLs back at their defaults and sets needHost true. That undoes any IP
        // substitution made by resolveApiHost.
        GlobalVar.userToken = "";
        ConfigParams.orderPayId = "";
        ConfigParams.orderBundle = null;
        ConfigParams.orderno = "";
        tradeInfo = null;
        transactionResult = null;
        locationString = "";
        ConfigParams.orderPayAmt = null;
        merchantNameString = "";
        isUpdateKeySuccess = true;
        terminalIds = null;
        terminalidsArray = null;
        // A fresh map means getErroInfo returns null for any code afterwards.
        errorInfos = new HashMap();
        timeStamp = 0;
        cookie = null;
        IP = null;
        terminalIds = null;
        BaseApplication.dataEngine.setBlueDeviceMac("");
        API = "https://api.pos-gateway.example/v2";
        register_domain = "https://openapi.pos-gateway.example/";
        register_sign_up = register_domain + "client/v1/client_reg/";
        needHost = true;
        repealTradeInfo = null;
    }

    public static boolean isIpAddress(String str) {
        boolean b = false;
        String regex = "((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        b = matcher.matches();
        return b;
    }

    /**
     * Searches linearly by fully qualified class name and returns the first match, or null.
     */
    public Activity getActivity(String name) {
        for (int index = 0; index < listActivity.size(); index++) {
            Activity frameActivity = (Activity) listActivity.get(index);
            if (name.equals(frameActivity.getClass().getName())) {
                return frameActivity;
            }
        }
        return null;
    }

    public void closeAllActivity() {
        // Finishing from a copy keeps the indices stable if listActivity changes while activities
        // finish. The SDK is then shut down through Utils.finishPaySdk.
        List listactivitys = new ArrayList();
        for (int index = 0; index < listActivity.size(); index++) {
            listactivitys.add(listActivity.get(index));
        }
        for (int index = 0; index < listactivitys.size(); index++) {
            Activity frameActivity = (Activity) listactivitys.get(index);
            frameActivity.finish();
        }
        Utils.finishPaySdk();
    }

    /**
     * Derives the DES working key from an activation reply. The MD5 hex of keyString is cut into
     * two 8-byte keys, hex 0–16 and 16–32. The reply TCK is decrypted with the first key,
     * encrypted with the second, decrypted with the first again, and the result is passed through
     * Utils.Xor8 into DES_KEY. An empty activeRespTCK leaves DES_KEY unchanged.
     */
    public void getRightTCK(String keyString, String activeRespTCK) {
        if (!activeRespTCK.equals("")) {
            String TCK1 = Utils.toMd5(keyString);
            byte[] crypotTCK = Utils.hexStringToByte(activeRespTCK);
            byte[] realTCK = DES.decrypt(
                    Utils.hexStringToByte(TCK1.substring(0, 16)), crypotTCK);
            byte[] encryptTCK1 = null;
            try {
                encryptTCK1 = DES.encrypt(
                        Utils.hexStringToByte(TCK1.substring(16, 32)), realTCK);
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] key = DES.decrypt(
                    Utils.hexStringToByte(TCK1.substring(0, 16)), encryptTCK1);
            key = Utils.Xor8(key);
            DES_KEY = key;
            // 密钥本身不写入日志
            Logger.d("tck.true: updated");
        } else {
            Logger.d("tck = \"\"");
        }

    }

    public static JSONArray getLocation() {
        // The source is picked in order: the cached string, then the one stored in DataEngine,
        // then "0,0". The chosen value is cached in locationString.
        if (locationString == null || locationString.equals("")) {
            if (!BaseApplication.dataEngine.getLocationString().equals("")) {
                locationString = BaseApplication.dataEngine.getLocationString();
            } else {
                locationString = "0,0";
            }
        }
        String latitudeString = "";
        String longitudeString = "";
        // The string holds latitude first, but the array puts longitude at index 0. So
        // "31.2,121.4" becomes ["121.4","31.2"], both as strings.
        latitudeString = locationString.split(",")[0];
        longitudeString = locationString.split(",")[1];
        JSONArray location = new JSONArray();
        try {
            location.put(0, longitudeString);
            location.put(1, latitudeString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return location;
    }

    public void init(Context mContext, InitResultDealListener listener, Handler offlineDataHandler){
        // Initialisation runs as an InitTask submitted through AsyncTaskExecutors, and the task
        // receives this instance, the listener and the offline-data handler.
        InitTask task = new InitTask(this,listener,mContext,offlineDataHandler);
        AsyncTaskExecutors.executeTask(task);
    }

    public void quickLogin(Context mContext,Handler handler,String password,LoginResultDealListener listener){
        // Login runs the same way as a QuickLoginTask, carrying the password and handler.
        QuickLoginTask task = new QuickLoginTask(this,listener,mContext,handler,password);
        AsyncTaskExecutors.executeTask(task);
    }

    /**
     * 解析API中的域名：是IP时不需要Host，否则解析出IP并改用IP访问
     */
    void resolveApiHost() {
        String host;
        if (API != null && !API.equals("") && (host = API.substring(8, API.indexOf("/v2"))) != null && !host.equals("")) {
            if (isIpAddress(host)) {
                needHost = false;
                return;
            }
            DOMAIN = host;
            try {
                InetAddress address = InetAddress.getByName(DOMAIN);
                IP = address.getHostAddress();
                API = "https://" + IP + "/v2";
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }
}
