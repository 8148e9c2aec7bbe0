/*
 * Base for reversal flows. start marks the shared transaction result as RESULT_REVERSAL and hands
 * itself to ReversalTask on the async executor. attemptReversal sends RepealReversal for
 * REPEAL_TYPE and Reversal for payment or recharge types, retrying on timeout or respCode 1101
 * while the budget allows. Every outcome ends in the subclass's doFinish.
 */
package com.cyrabex.qpossdk.base;

import android.content.Context;

import com.cyrabex.qpossdk.apis.payserver.RepealReversal;
import com.cyrabex.qpossdk.apis.payserver.Reversal;
import com.cyrabex.qpossdk.utils.AsyncTaskExecutors;

import java.util.HashMap;

/**
 * 处理冲正撤销类
 */
public abstract class DoReversal {
	private Context context;
	private int retryCount = 0; 
	private int maxRetries = 0;
	private int transactionType;
	
	public DoReversal(Context context, int maxRetries , int transactionType) {
		this.context = context;
		this.maxRetries = maxRetries;
		this.transactionType = transactionType;
	}
	
	public void start() {
		BaseApplication.transactionResult.setResult(TransactionResult.RESULT_REVERSAL);
		AsyncTaskExecutors.executeTask(new ReversalTask(this));
	}
	
	/**
	 * 发起冲正流程，超时或返回码 1101 时在次数允许内重试
	 */
	final void attemptReversal() {
		retryCount++;
		HashMap resultMap = new HashMap();
		if (transactionType == BaseApplication.REPEAL_TYPE) {
			RepealReversal repealTransaction = null;
			repealTransaction = new RepealReversal(context);
			
			resultMap = repealTransaction.execute();
		}else if(transactionType==BaseApplication.PAYMENT_TYPE || transactionType==BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE){
			Reversal consumeTransaction = null;
			consumeTransaction = new Reversal(context);
			
			resultMap = consumeTransaction.execute();
		}
		 
		// The map must hold Boolean "timeout" and "error" entries, since an absent entry unboxes
		// null and throws; only the three listed types fill the map.
		if ((Boolean)resultMap.get("timeout") == false) {
			if ((Boolean)resultMap.get("error") == true) {
				if (resultMap.get("respCode") != null 
						&& resultMap.get("respCode").equals("1101")) {
					
					// retryCount is raised before this check. With maxRetries 3: counts 1 and 2
					// retry (2<=3, 3<=3), count 3 stops (4>3), so there are three attempts; 0 or 1
					// allows one.
					if ((retryCount + 1) <= maxRetries) {
						attemptReversal();
					} else {
						doFail(resultMap);
					}
				} else {
					doFail(resultMap);
				}
			} else {
				doFinish(resultMap);
			}
		} else {
			if ((retryCount + 1) <= maxRetries) {
				attemptReversal();
			} else {
				doTimeout();
			}
		}
	}
	
	/**
	 * 冲正结束回调，超时时 resultMap 为 null
	 */
	public abstract void doFinish(HashMap resultMap);
	
	/**
	 * Failures reach doFinish with the server's map; doTimeout passes null instead.
	 */
	public void doFail(HashMap resultMap) {
		doFinish(resultMap);
	}
	
	public void doTimeout() {
		doFinish(null);
	}
}
