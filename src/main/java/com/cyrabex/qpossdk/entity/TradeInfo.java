/*
 * Mutable holder for one card transaction's data: request values such as amount, track data, PIN
 * and terminal IDs, plus response values such as respcd and respmsg. Callers fill it through
 * setters and read it back through getters. No accessor validates, converts or copies, and nothing
 * enforces which fields are required or the order in which they are set. Fields that are never set
 * hold null, false or 0.
 */
package com.cyrabex.qpossdk.entity;

/**
 * 交易对象类
 */
public class TradeInfo {
	/**
	 * Every String field starts null, and the setters below store exactly what they are given, so
	 * a getter returns that same reference.
	 */
	private String busicd; // 交易类型
	private String respcd;
	private String respmsg;
	private String usercd; // 业务员
	private String userid;
	private String mchntnm; // 商户名称
	private String chnlusernm; // 商户编号
	private String termid; // 终端编号
	private String chnlsn; // 流水号
	private String chnltm; // 交易时间
	private String psamid; // 加密机ID
	private String appid; // 应用ID
	private String udid;
	private String trackdata; // 2磁道密文
	private String trackfmt; // 2磁道格式
	private String cardpin; // 交易密码
	private String cardpinfmt; // 密码格式
	private String cardexpire; // 有效期
	private String issuebank; // 发卡行
	/**
	 * The amount is kept as text; no numeric format or unit is enforced here.
	 */
	private String txamt; // 交易金额
	private String txcurrcd; // 交易币种
	private String txdtm; // 時間
	private String syssn;
	private String authid;
	private String clisn;
	/**
	 * Set independently of busicd; changing one never updates the other.
	 */
	private String origbusicd; // 原单交易类型
	private String origdtm;
	private String origclisn;
	private String mac;
	private String signature;

	private String incardcd; // 转入卡号
	private String indcardnm; // 转入姓名
	private String outcardnm; // 转帐卡姓名
	/**
	 * Distinct from phoneNum below: each has its own accessors, so writing one leaves the other
	 * unchanged.
	 */
	private String phoneNumber;

	private String icccondcode;

	private String iccData;

	private String clientSNString;

	/**
	 * Kept as a String, so any leading zeros set by the caller are preserved.
	 */
	private String cardSeqNum;

	/**
	 * Booleans default to false; the accessors follow the JavaBeans is/set pattern, so bean tools
	 * see properties named icSearch and icPayment.
	 */
	private boolean isIcSearch;

	private boolean isIcPayment;

	private String cardnum;
	/**
	 * orderId, tradeNo and customId are independent strings; no format is checked on any of them.
	 */
	private String orderId;
	private String settleUserid;

	/**
	 * createUserid, settleUserid and userid are three separate fields with no link between them.
	 */
	private String createUserid;
	private String phoneNum;
	
	private boolean isMemberSwip;

	private String customId;

	/**
	 * 交易方式
	 */
	private int tradeMethod;

	private String tradeNo; // 原单上送

	private String creditPayAmt; // 信用卡还款金额
	private String creditCost; // 信用卡手续费

	/**
	 * The card number is stored separately from trackdata; setting one does not derive the other.
	 */
	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getCreateUserid() {
		return createUserid;
	}

	public void setCreateUserid(String createUserid) {
		this.createUserid = createUserid;
	}

	public String getSettleUserid() {
		return settleUserid;
	}

	public void setSettleUserid(String settleUserid) {
		this.settleUserid = settleUserid;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Returns false until setIcPayment(true) is called.
	 */
	public boolean isIcPayment() {
		return isIcPayment;
	}

	public void setIcPayment(boolean isIcPayment) {
		this.isIcPayment = isIcPayment;
	}

	public String getClientSNString() {
		return clientSNString;
	}

	public void setClientSNString(String clientSNString) {
		this.clientSNString = clientSNString;
	}

	public String getCardSeqNum() {
		return cardSeqNum;
	}

	public void setCardSeqNum(String cardSeqNum) {
		this.cardSeqNum = cardSeqNum;
	}

	public boolean isIcSearch() {
		return isIcSearch;
	}

	public void setIcSearch(boolean isIcSearch) {
		this.isIcSearch = isIcSearch;
	}

	public String getIcccondcode() {
		return icccondcode;
	}

	public void setIcccondcode(String icccondcode) {
		this.icccondcode = icccondcode;
	}

	public String getIccData() {
		return iccData;
	}

	public void setIccData(String iccData) {
		this.iccData = iccData;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getCustomId() {
		return customId;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public int getTradeMethod() {
		return tradeMethod;
	}

	/**
	 * Any int is accepted; no range is checked.
	 */
	public void setTradeMethod(int tradeMethod) {
		this.tradeMethod = tradeMethod;
	}

	/**
	 * Initialised to 0 explicitly, which is the same as the default; it is declared among the
	 * accessors but behaves like any other field.
	 */
	private int type = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getIncardcd() {
		return incardcd;
	}

	public void setIncardcd(String incardcd) {
		this.incardcd = incardcd;
	}

	public String getIndcardnm() {
		return indcardnm;
	}

	public void setIndcardnm(String indcardnm) {
		this.indcardnm = indcardnm;
	}

	public String getOutcardnm() {
		return outcardnm;
	}

	public void setOutcardnm(String outcardnm) {
		this.outcardnm = outcardnm;
	}

	/**
	 * signature and mac are opaque strings; this class neither computes nor checks them.
	 */
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBusicd() {
		return busicd;
	}

	public void setBusicd(String busicd) {
		this.busicd = busicd;
	}

	/**
	 * respcd and respmsg are plain slots; nothing here interprets a response code.
	 */
	public String getRespcd() {
		return respcd;
	}

	public void setRespcd(String respcd) {
		this.respcd = respcd;
	}

	public String getRespmsg() {
		return respmsg;
	}

	public void setRespmsg(String respmsg) {
		this.respmsg = respmsg;
	}

	public String getUsercd() {
		return usercd;
	}

	public void setUsercd(String usercd) {
		this.usercd = usercd;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMchntnm() {
		return mchntnm;
	}

	public void setMchntnm(String mchntnm) {
		this.mchntnm = mchntnm;
	}

	public String getChnlusernm() {
		return chnlusernm;
	}

	public void setChnlusernm(String chnlusernm) {
		this.chnlusernm = chnlusernm;
	}

	public String getTermid() {
		return termid;
	}

	public void setTermid(String termid) {
		this.termid = termid;
	}

	public String getChnlsn() {
		return chnlsn;
	}

	public void setChnlsn(String chnlsn) {
		this.chnlsn = chnlsn;
	}

	public String getChnltm() {
		return chnltm;
	}

	public void setChnltm(String chnltm) {
		this.chnltm = chnltm;
	}

	public String getPsamid() {
		return psamid;
	}

	public void setPsamid(String psamid) {
		this.psamid = psamid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	/**
	 * Returned exactly as stored; this class performs no encryption or decoding.
	 */
	public String getTrackdata() {
		return trackdata;
	}

	public void setTrackdata(String trackdata) {
		this.trackdata = trackdata;
	}

	public String getTrackfmt() {
		return trackfmt;
	}

	public void setTrackfmt(String trackfmt) {
		this.trackfmt = trackfmt;
	}

	public String getCardpin() {
		return cardpin;
	}

	/**
	 * Stores the value as given; its format indicator lives in the separate cardpinfmt field.
	 */
	public void setCardpin(String cardpin) {
		this.cardpin = cardpin;
	}

	public String getCardpinfmt() {
		return cardpinfmt;
	}

	public void setCardpinfmt(String cardpinfmt) {
		this.cardpinfmt = cardpinfmt;
	}

	/**
	 * Expiry text is stored unparsed; no date check is made.
	 */
	public String getCardexpire() {
		return cardexpire;
	}

	public void setCardexpire(String cardexpire) {
		this.cardexpire = cardexpire;
	}

	public String getIssuebank() {
		return issuebank;
	}

	public void setIssuebank(String issuebank) {
		this.issuebank = issuebank;
	}

	/**
	 * Returns the amount text unchanged, or null if it was never set.
	 */
	public String getTxamt() {
		return txamt;
	}

	public void setTxamt(String txamt) {
		this.txamt = txamt;
	}

	public String getTxcurrcd() {
		return txcurrcd;
	}

	/**
	 * The currency code is stored unchecked.
	 */
	public void setTxcurrcd(String txcurrcd) {
		this.txcurrcd = txcurrcd;
	}

	public String getTxdtm() {
		return txdtm;
	}

	/**
	 * No date or time parsing happens; the text is stored as given.
	 */
	public void setTxdtm(String txdtm) {
		this.txdtm = txdtm;
	}

	public String getSyssn() {
		return syssn;
	}

	public void setSyssn(String syssn) {
		this.syssn = syssn;
	}

	public String getAuthid() {
		return authid;
	}

	public void setAuthid(String authid) {
		this.authid = authid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	/**
	 * clisn, origclisn and clientSNString are separate fields; none is copied into another.
	 */
	public String getClisn() {
		return clisn;
	}

	public void setClisn(String clisn) {
		this.clisn = clisn;
	}

	public String getOrigbusicd() {
		return origbusicd;
	}

	public void setOrigbusicd(String origbusicd) {
		this.origbusicd = origbusicd;
	}

	public String getOrigdtm() {
		return origdtm;
	}

	public void setOrigdtm(String origdtm) {
		this.origdtm = origdtm;
	}

	public String getOrigclisn() {
		return origclisn;
	}

	public void setOrigclisn(String origclisn) {
		this.origclisn = origclisn;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * Reads isMemberSwip, which starts false.
	 */
	public boolean isMemberSwip() {
		return isMemberSwip;
	}

	private String trsSenderIdCard;// 转账交易发送方的身份证号码

	private String bankName;

	public String getTrsSenderIdCard() {
		return trsSenderIdCard;
	}

	/**
	 * Assigns cardTp, which is declared just below; declaration order does not affect access
	 * inside the class.
	 */
	public void setCardTp(String cardTp) {
		this.cardTp = cardTp;
	}
	private String cardTp;
	
}
