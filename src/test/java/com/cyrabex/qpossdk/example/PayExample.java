/*
 * Runs one payment through the SDK as a host app would. A GatewayStub serves order O1, and the
 * host activity calls CyraBexSdk.pay. The screen the SDK starts is built from the recorded intent.
 * The main looper is driven until the swipe button becomes usable or the screen finishes, and then
 * every visible text is printed.
 */
package com.cyrabex.qpossdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrabex.qpossdk.activity.QfTradeCloudActivity;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.entity.PayOrderInfo;
import com.cyrabex.qpossdk.pay.CyraBexCallBack;
import com.cyrabex.qpossdk.pay.CyraBexSdk;
import com.cyrabex.qpossdk.stub.GatewayStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Example host (README "Start"): a merchant's page pays order O1 through the SDK, against the
 * gateway stand-in, and what the SDK's first screen shows is printed.
 * Run: mvn -B -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

	/** 商户应用的页面 */
	public static class HostActivity extends Activity implements CyraBexCallBack {
		/**
		 * The host passes itself both as the starting activity and as the callback that receives
		 * the result.
		 */
		void pay() {
			PayOrderInfo order = new PayOrderInfo();
			order.payOrderId = "O1";
			order.createUserId = "1001";
			order.mobile = "13800138000";
			order.token = "host-token";
			CyraBexSdk.getInstance().pay(this, order, this);
		}

		public void onPayResultSuccess() { System.out.println("host: success"); }
		public void onPayResultFail() { System.out.println("host: fail " + CyraBexSdk.getInstance().getOrderResult().errorInfo); }
		public void onPayResultCancel() { System.out.println("host: cancel"); }
		public void onPayResultUnknow() { System.out.println("host: unknown"); }
	}

	@Test
	public void run() throws Exception {
		GatewayStub stub = new GatewayStub();
		stub.start();
		stub.addOrder("O1", "1250", "拿铁咖啡", "Stub Shop");
		// Both the gateway base and the order-query address point at the stub before pay() runs,
		// so the requests the screen makes go to it.
		BaseApplication.API = stub.getBaseUrl() + "/v2";
		ConstConfig.TRADE_ORDER_QUERY = stub.getBaseUrl() + "/trade/v1/order/query";

		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		host.pay();

		// Android (here Robolectric) opens the screen the SDK asked for.
		Activity screen = Robolectric.buildActivity(QfTradeCloudActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		View swipe = screen.findViewById(screen.getResources().getIdentifier("btn_tc_swip", "id", screen.getPackageName()));
		// At most 200 rounds of 50 ms, about 10 seconds; each round runs what is queued on the
		// main looper so the screen's handlers move on.
		for (int i = 0; i < 200 && !swipe.isEnabled() && !screen.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		print(screen.findViewById(android.R.id.content));
		stub.stop();
	}

	private static void print(View view) {
		// An invisible view returns before recursing, so its whole subtree is left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// A clickable TextView gets a button mark, with the not-usable form when it is
			// disabled.
			System.out.println(((TextView) view).getText() + (view.isClickable() ? (view.isEnabled() ? "  [按钮]" : "  [按钮, 不可用]") : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
