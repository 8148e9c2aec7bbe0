/*
 * Worker loop for a RetryTask: each pass counts an attempt, sends the reversal call chosen by
 * requestType and routes the reply map to onSuccess, onFailure or onTimeout, retrying at once with
 * no delay.
 */
package com.cyrabex.qpossdk.base;

import com.cyrabex.qpossdk.apis.payserver.RepealReversal;
import com.cyrabex.qpossdk.apis.payserver.Reversal;

import java.util.HashMap;

final class RetryRunnable implements Runnable {

	final RetryTask task;

	RetryRunnable(RetryTask owner) {
		this.task = owner;
	}

	@Override
	public final void run() {
		try {
			while (true) {
				task.retryCount++;

				HashMap<String, Object> map = new HashMap<String, Object>();

				if (task.requestType == BaseApplication.REPEAL_TYPE) {
					RepealReversal repealReversal = new RepealReversal(
							task.context);
					map = repealReversal.execute();
				} else if (task.requestType == BaseApplication.PAYMENT_TYPE || task.requestType == BaseApplication.CLIENT_PAYMENT_FOR_RECHARGE_TYPE) {
					Reversal reversal = new Reversal(
							task.context);
					map = reversal.execute();
				}

				if (!(Boolean) map.get("timeout")) {
					if (!(Boolean) map.get("error")) {
						task.onSuccess();
						break;
					}

					// Only response code 1101 is retried; any other error fails at once.
					if (map.get("respCode") != null
							&& map.get("respCode").equals("1101")) {
						if (task.retryCount + 1 > task.maxRetries) {
							task.onFailure();
							break;
						}
						continue;
					}

					task.onFailure();
					break;
				}
				// With maxRetries 3, passes 1 and 2 retry (2 and 3 are not above 3), and pass 3
				// gives 4 > 3, so onTimeout follows the third timeout.
				if (task.retryCount + 1 > task.maxRetries) {
					task.onTimeout();
					break;
				}

				continue;
			}
		}
		catch(Exception e ) {
			e.printStackTrace();
		}
	}

}
