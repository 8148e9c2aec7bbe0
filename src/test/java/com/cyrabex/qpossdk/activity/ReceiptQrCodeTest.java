/*
 * Checks that the success screen's receipt QR image recovers from a failed fetch. The first fetch
 * goes to a port with no server, so it fails and the retry control appears. The test then points
 * the static API prefix at GatewayStub and clicks retry. It checks that the image loads, that the
 * request carries the trade's syssn, and that the retry control and the loading spinner are hidden
 * afterwards. ConstConfig.API_PREIX and BaseApplication.tradeInfo are static, and this test leaves
 * them changed; tearDown only stops the stub.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.ConstConfig;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.stub.GatewayStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The receipt QR code on the success screen: fetched from the open API (GatewayStub), with retry after a failure. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptQrCodeTest {
	private final GatewayStub stub = new GatewayStub();

	@After
	public void tearDown() {
		stub.stop();
	}

	@Test
	public void theQrImageLoadsAndAfterAFailureTheRetryLoadsIt() throws Exception {
		stub.start();
		// Binding to port 0 takes a free ephemeral port, and closing the socket at once leaves
		// that port with no listener, so the first QR request cannot get an answer.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		ConstConfig.API_PREIX = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		TradeInfo info = new TradeInfo();
		info.setType(1);
		info.setTxamt("100");
		info.setSyssn("2024010100000042");
		// The success screen reads the trade from this static field, so it must be set before the
		// activity is built.
		BaseApplication.tradeInfo = info;

		final SuccessResultActivity success = Robolectric.buildActivity(SuccessResultActivity.class,
				new Intent().putExtra("contactString", "")).setup().get();
		final View retry = success.findViewById(success.id("iv_refresh"));
		final ImageView qr = (ImageView) success.findViewById(success.id("iv_qr_code"));
		// The retry control becoming visible is the only sign waited on that the first fetch has
		// failed. The assertion that follows confirms no image was set by then.
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(null, qr.getDrawable());

		// The prefix is read again when retry is clicked, so changing it here sends only the
		// second attempt to the stub.
		ConstConfig.API_PREIX = stub.getBaseUrl() + "/";
		retry.performClick();

		waitFor(() -> qr.getDrawable() != null);
		// The QR request must carry the syssn set on the trade above. The image is then fetched
		// exactly once at a path built from that same number, /qr/2024010100000042.png.
		assertEquals("2024010100000042", stub.lastRequest("/qr").get("syssn"));
		assertEquals(1, stub.requests("/qr/2024010100000042.png").size());
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals(View.GONE, success.findViewById(success.id("pb_loading")).getVisibility());
	}

	/**
	 * Polls up to 250 times with a 20 ms sleep, so it waits about 5 s at most. Each round idles
	 * the main looper so that callbacks posted by the network threads get to run; if the condition
	 * is still false at the end, the final assertion fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}
}
