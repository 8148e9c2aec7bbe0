/*
 * Keeps app and device settings in the private SharedPreferences file "Data" and builds values for
 * each transaction. Nearly every setter writes one key and calls commit(). Getters return the
 * default they pass in while the key is absent. setData and getData are the shared string path
 * that most string accessors use, and callers may also use them with their own keys. A few keys
 * are built from a caller-supplied id or date, so each user or day gets its own entry.
 * getSysTraceNum, getTxTime, getTxDate and generateDESKey compute fresh values and store nothing.
 */
package com.cyrabex.qpossdk.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyrabex.qpossdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class DataEngine {

  /**
   * Public, so other classes can read or edit the preferences directly, bypassing these accessors
   * and their defaults.
   */
  public SharedPreferences data;

  public DataEngine(Context con) {
    // Within one process, each call for the name "Data" returns the same store, so every
    // DataEngine instance sees the same values.
    data = con.getSharedPreferences("Data", Context.MODE_PRIVATE);
  }

  public String getPID() {
    // Returns the string "0", not an empty string, while nothing is saved; getTID, getAppID,
    // getDeviceID, getModel and others use the same default.
    return getData("pid", "0");
  }

  public void setPID(String pid) {
    setData("pid", pid);
  }

  public String getTID() {
    return getData("tid", "0");
  }

  public void setTCK(String tck) {
    setData("tck", tck);
  }

  public String getTCK() {
    return getData("tck", "");
  }

  public void setTID(String tid) {
    setData("tid", tid);
  }

  public void setAppID(String appID) {
    setData("appID", appID);
  }

  public String getAppID() {
    return getData("appID", "0");
  }

  public void setDeviceID(String deviceID) {
    setData("deviceID", deviceID);
  }

  public String getDeviceID() {
    return getData("deviceID", "0");
  }

  public void setModel(String model) {
    setData("model", model);
  }

  public String getModel() {
    return getData("model", "0");
  }

  public void setNetworkMode(String networkMode) {
    setData("networkMode", networkMode);
  }

  public String getNetworkMode() {
    return getData("networkMode", "0");
  }

  public void setAppVersion(String ver) {
    setData("appVersion", ver);
  }

  public String getAppVersion() {
    return getData("appVersion", "1.0");
  }

  public void setOSVerison(String osVer) {
    setData("OSVersion", osVer);
  }

  public String getOSVerison() {
    return getData("OSVersion", "0");
  }

  /**
   * Reads the current count and writes it back plus one, so a stored 3 becomes 4; with no key
   * saved, the first call stores 1.
   */
  public void setReaderCount() {
    data.edit().putInt("readerCount", getReaderCount() + 1).commit();
  }

  public int getReaderCount() {
    return data.getInt("readerCount", 0);
  }

  public void setLocationString(String location) {
    setData("location", location);
  }

  public String getLocationString() {
    return getData("location", "");
  }

  public void setIsHasTrsRecord(String hasTrdRecord) {
    setData("isHasTrsRecord", hasTrdRecord);
  }

  public String getIsHasTrsRecord() {
    return getData("isHasTrsRecord", "false");
  }

  public void setImportNotify(String content) {
    setData("import_notify", content);
  }

  public String getImportNotify() {
    return getData("import_notify", "");
  }

  public void setReaderMode(int mode) {
    data.edit().putInt("readerMode", mode).commit();
  }

  public int getReaderMode() {
    // Returns -1 until a mode has been saved, so callers can tell "never set" apart from a stored
    // mode.
    return data.getInt("readerMode", -1);
  }

  public void setBlueDeviceMac(String mac) {
    data.edit().putString("blueDeviceMac", mac).commit();
  }

  public String getBlueDeviceMac() {
    return data.getString("blueDeviceMac", "");
  }

  /**
   * 保存最新推送的消息（通知）编号。
   */
  public void setLatestNotificationId(String id) {
    data.edit().putString("latestNotificationId", id).commit();
  }

  /**
   * 获取最新的推送消息（通知）编号。
   */
  public String getLatestNotificationId() {
    return data.getString("latestNotificationId", "");
  }

  /**
   * 保存是否已经打开过推送消息（通知）的编号
   */
  public void setNeedToOpenNotificationFirst(String openFlag) {
    data.edit().putString("openNotificationFirst", openFlag).commit();
  }

  /**
   * 获取是否已经打开过推送消息（通知）的编号, -1：未打开； 0:虽然提示打开但未打开，或者已打开；其它值：虽然提示打开但未打开，-1,0以外的数字，就是编号，对此编号的推送消息未打开
   */
  public String getNeedToOpenNotificationFirst() {
    return data.getString("openNotificationFirst", "-1");
  }

  /**
   * 是否需要显示闪屏
   * 
   * @param openFlag
   */
  public void setNeedShowLaunchPage(boolean openFlag) {
    data.edit().putBoolean("showLaunchPage", openFlag).commit();
  }

  /**
   * 是否需要显示闪屏
   */
  public boolean getNeedShowLaunchPage() {
    // Defaults to true, so the launch page shows on a fresh install until false is stored.
    return data.getBoolean("showLaunchPage", true);
  }

  /**
   * 显示缴费激活码输入页面的状态
   */
  public void setShowActivePage(String str) {
    data.edit().putString("showActivePage", str).commit();
  }

  /**
   * 显示缴费激活码输入页面的状态
   */
  public String getShowActivePage() {
    return data.getString("showActivePage", "-1");
  }
  
  /**
   * 判断之前是否展示过盟丞导航图
   * 
   * @return true展示过，false没有展示过
   */
  public boolean hasShowTradelistMengceng(){
    return data.getBoolean("tradelistMengceng", false);
  }
  
  /**
   * 设置是否展示过交易页盟丞导航图
   * 
   * @param isShow
   */
  public void setIsShowTradelistMengceng(boolean isShow){
    data.edit().putBoolean("tradelistMengceng", isShow).commit();
  }
  
  /**
   * 判断之前是否展示过清算盟丞导航图
   * 
   * @return true展示过，false没有展示过
   */
  public boolean hasShowQingsuanMengceng(){
    return data.getBoolean("qingsuanMengceng", false);
  }
  
  /**
   * 设置是否展示过清算页盟丞导航图
   * 
   * @param isShow
   */
  public void setIsShowQingsuanMengceng(boolean isShow){
    data.edit().putBoolean("qingsuanMengceng", isShow).commit();
  }

  public String getUpdateKeyVersion(String id) {
    // The key is the id with "key_version" appended directly; id "A1" reads "A1key_version". Each
    // id keeps its own version, which defaults to "0".
    return getData(id + "key_version", "0");
  }

  public void setUpdateKeyVersion(String id, String version) {
    setData(id + "key_version", version);
  }

  public String getHasRemindDay() {
    return getData("remind_day", "");
  }

  public void setHasRemindDay(String date) {
    setData("remind_day", date);
  }

  public boolean getIsClickSwipeTrain() {
    return data.getBoolean("click_swipe_train", false);
  }

  /**
   * Only ever stores true, and no method here resets it, so the flag stays set from then on. Every
   * other setIsClick method works the same way.
   */
  public void setIsClickSwipeTrain() {
    data.edit().putBoolean("click_swipe_train", true).commit();
  }

  public boolean getIsClickMember() {
    return data.getBoolean("click_member", false);
  }

  public void setIsClickMember() {
    data.edit().putBoolean("click_member", true).commit();
  }

  public boolean getIsClickThinkMoney() {
    return data.getBoolean("click_think_money", false);
  }

  public void setIsClickThinkMoney() {
    data.edit().putBoolean("click_think_money", true).commit();
  }

  public boolean getIsClickCreditRepayment() {
    return data.getBoolean("click_credit_repayment", false);
  }

  public void setIsClickCreditRepayment() {
    data.edit().putBoolean("click_credit_repayment", true).commit();
  }

  public boolean getIsClickTrsAccount() {
    return data.getBoolean("click_trs_account", false);
  }

  public void setIsClickTrsAccount() {
    data.edit().putBoolean("click_trs_account", true).commit();
  }

  public boolean getIsClickCPS() {
    return data.getBoolean("click_cps", false);
  }

  public void setIsClickCPS() {
    data.edit().putBoolean("click_cps", true).commit();
  }

  public boolean getIsClickBuniessRecord() {
    return data.getBoolean("click_buniess_record", false);
  }

  public void setIsClickBuniessRecord() {
    data.edit().putBoolean("click_buniess_record", true).commit();
  }

  public boolean getIsClickWeiXin() {
    return data.getBoolean("click_weixin_server", false);
  }

  public void setIsClickWeiXin() {
    data.edit().putBoolean("click_weixin_server", true).commit();
  }

  public boolean getIsClickInstructionBooklet() {
    return data.getBoolean("click_instruction_booklet", false);
  }

  /**
   * 判断是否显示dialog 登陆的用户依据id区分,同一天之内只弹出一次
   */
  public boolean isShowDialog(String id) {
    // The key is the bare id with no prefix, so an id must not match another key in this file,
    // such as "pid".
    String dateString = Utils.getTodayDate();
    String savedDateString = data.getString(id, "");
    // The first call for an id stores today and returns true. A later call on the same date
    // returns false. A call on a different date overwrites the stored date and returns true again,
    // giving at most one true per id per date string.
    if (TextUtils.isEmpty(savedDateString)) {
      data.edit().putString(id, dateString).commit();
      return true;
    } else {
      // 两个日期String可以直接比较
      if (dateString.equals(savedDateString)) {
        return false;
      } else {
        data.edit().putString(id, dateString).commit();
        return true;
      }
    }
  }

  public void setIsClickInstructionBooklet() {
    data.edit().putBoolean("click_instruction_booklet", true).commit();
  }

  public boolean getIsFirstUsePAuth() {
    return data.getBoolean("is_first_use_pauth", true);
  }

  public void setIsFirstUsePAuth() {
    // Stores false, the reverse of the default true, so the getter reports true only until this is
    // called once; the client card and QR code pairs below work the same way.
    data.edit().putBoolean("is_first_use_pauth", false).commit();
  }

  public boolean getIsFirstUseClientCard() {
    return data.getBoolean("is_first_use_client_card", true);
  }

  public void setIsFirstUseClientCard() {
    data.edit().putBoolean("is_first_use_client_card", false).commit();
  }

  public boolean getIsFirstUseAlipayQrCode() {
    return data.getBoolean("is_first_use_alipay_qrcode", true);
  }

  public void setIsFirstUseAlipayQrCode() {
    data.edit().putBoolean("is_first_use_alipay_qrcode", false).commit();
  }

  /**
   * @return 返回日期的String
   */
  public String getRemindData(String userID) {
    return data.getString(userID + "_birthday_remind_data", "");
  }

  public void setRemindData(String userID, String dateString) {
    data.edit().putString(userID + "_birthday_remind_data", dateString).commit();
  }

  public boolean isReminderBirthday(String userID) {
    return data.getBoolean(userID + "_isReminderBirthday", true);
  }

  public void setReminderBirthday(String userID, boolean isReminderBirthday) {
    data.edit().putBoolean(userID + "_isReminderBirthday", isReminderBirthday).commit();
  }

  public String getLatestQingSuanRecord(String date) {
    return data.getString(date + "_latest_qingsuan", "");
  }

  public void setLatestQingSuanRecord(String date, String recordUUID, String amount) {
    // Joins the two values with a colon under "<date>_latest_qingsuan"; record "r7" with amount
    // "5" is stored as "r7:5". Each date keeps only the latest record.
    data.edit().putString(date + "_latest_qingsuan", recordUUID + ":" + amount).commit();
  }

  public CharSequence generateDESKey() {
    // The UUID string has 36 characters; removing its four dashes leaves 32 hex digits.
    // subSequence(5, 29) keeps the 24 characters at positions 5 through 28. Each call yields a new
    // random value.
    UUID uuid = UUID.randomUUID();
    String tmpId = uuid.toString().replace("-", "");
    return tmpId.subSequence(5, 29);
  }

  /**
   * 用于生成设备交易流水号：打乱0-9后取前6位数字
   */
  public String getSysTraceNum() {
    int[] elem = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    Random random = new Random();

    // Fisher–Yates shuffle: for i from 10 down to 2, a random slot among the first i entries swaps
    // into position i-1, so every order of the ten digits is equally likely.
    for (int i = 10; i > 1; i--) {
      int index = random.nextInt(i);
      int tmp = elem[index];
      elem[index] = elem[i - 1];
      elem[i - 1] = tmp;
    }

    // The first six shuffled digits are distinct, so no digit repeats; the digits 0,4,7,1,9,3 give
    // 47193.
    int result = 0;

    for (int i = 0; i < 6; i++) {
      result = result * 10 + elem[i];
    }

    // Zero padding restores a leading 0 digit, turning 47193 into "047193", so the result has six
    // characters.
    return String.format("%06d", result);
  }


  public String getTxTime() {
    long nowtime = System.currentTimeMillis();
    // Uses the default time zone and the 24-hour clock, so 14:05:09 becomes "140509".
    SimpleDateFormat df = new SimpleDateFormat("HHmmss");
    return df.format(nowtime);
  }

  public Object getTxDate() {
    Date d = new Date();
    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
    // Declared as Object, but the value is a yyyyMMdd String, so callers need a cast or
    // toString().
    return df.format(d);
  }

  public void setScreenWidth(int s) {
    data.edit().putInt("screenWidth", s).commit();
  }

  public int getScreenWidth() {
    // Falls back to 480 while nothing is saved; getScreenHeight falls back to 800.
    return data.getInt("screenWidth", 480);
  }

  public void setScreenHeight(int h) {
    data.edit().putInt("screenHeight", h).commit();
  }

  public int getScreenHeight() {
    return data.getInt("screenHeight", 800);
  }

  public void setUserAccount(String acc) {
    setData("userAccount", acc);
  }

  public String getUserAccount() {
    return getData("userAccount", "0");
  }

  public String getUserID() {
    return getData("userID", "");
  }

  public void setUserID(String id) {
    setData("userID", id);
  }

  public String getPwd() {
    return getData("pwd", "");
  }

  public void setPwd(String str) {
    setData("pwd", str);
  }

  public String getGroupId() {
    return getData("groupid", "");
  }

  public void setGroupId(String str) {
    setData("groupid", str);
  }

  public String getNotificationNews() {
    return getData("notification_news", "");
  }

  public void setNotificationNews(String news) {
    setData("notification_news", news);
  }

  public void setLatestNotifyDate(String date) {
    setData("latest_notify_date", date);
  }

  public String getLatestNotifyDate() {
    return getData("latest_notify_date", "");
  }

  public void setTestLog() {
    // Only ever writes "true"; getTestLog returns the string "false" until then.
    setData("testlog", "true");
  }

  public String getTestLog() {
    return getData("testlog", "false");
  }

  /**
   * 当前交易信息
   */
  public void setTradeInfo(String info) {
    setData("current_tradeinfo", info);
  }

  public String getTradeInfo() {
    return getData("current_tradeinfo", "");
  }

  /**
   * 保存key-value至到data,用于存储字符型数据.
   * 
   * @param key
   *          键名
   * @param value
   *          对应的值
   */
  public void setData(String key, String value) {
	  // commit() writes to storage before returning, and its success flag is ignored here.
	  data.edit().putString(key, value).commit();
  }

  public String getData(String key, String defValue) {
    return data.getString(key, defValue);
  }

  public void setLifeCycleCount(int number) {
    data.edit().putInt("lifeCycleCount", number).commit();
  }

  public int getLifeCycleCount() {
    return data.getInt("lifeCycleCount", 0);
  }

  public String getSplashImage() {
    return data.getString("SplashImage", "");
  }

  public void setSplashImage(String str) {
    data.edit().putString("SplashImage", str).commit();
  }

  public String getSplashImageUrl() {
    return data.getString("SplashImageUrl", "");
  }

  public void setSplashImageUrl(String str) {
    data.edit().putString("SplashImageUrl", str).commit();
  }

  public void setFramWid(int w) {
    data.edit().putInt("FrameWidth", w).commit();
  }

  public void setFrameHeight(int h) {
    data.edit().putInt("FrameHeight", h).commit();
  }

  public int getFrameWidth() {
    // The default is the stored screen width, so with neither key saved this returns 480;
    // getFrameHeight falls back the same way to the screen height, 800.
    return data.getInt("FrameWidth", getScreenWidth());
  }

  public int getFrameHeight() {
    return data.getInt("FrameHeight", getScreenHeight());
  }

  public void setSplashImageH(String str) {
    data.edit().putString("SplashHeight", str).commit();
  }

  public String getSplashImageH() {
    return data.getString("SplashHeight", "");
  }

  public void setSplashImageW(String str) {
    data.edit().putString("SplashWidth", str).commit();
  }

  public String getSplashImageW() {
    return data.getString("SplashWidth", "");
  }

  public void setSplashTime(int number) {
    data.edit().putInt("SplashTime", number).commit();
  }

  public int getSplashTime() {
    return data.getInt("SplashTime", 0);
  }

  public void setSplashTitle(String str) {
    data.edit().putString("SplashTitle", str).commit();
  }

  public String getSplashTitle() {
    return data.getString("SplashTitle", "");
  }

  public void setSplashPath(String str) {
    data.edit().putString("SplashPath", str).commit();
  }

  public String getSplashPath() {
    return data.getString("SplashPath", "");
  }

  public void setBannerListCache(String str) {
    data.edit().putString("BannerListCache", str).commit();
  }

  public String getBannerListCache() {
    return data.getString("BannerListCache", "");
  }
}
