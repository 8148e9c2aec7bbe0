/*
 * Exercises ChooseDeviceActivity's Bluetooth discovery in Robolectric. setUp builds the activity
 * and waits until the adapter is discovering. found sends an ACTION_FOUND broadcast for a named
 * device, and result waits for the activity to finish and returns its RESULT_OK data. The tests
 * check the result and address extras for one reader, for a pick from a list of two, and for none
 * found.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyrabex.qpossdk.base.BaseApplication;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reader chooser, with discovery results sent as the platform sends them (ACTION_FOUND).
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseDeviceActivityTest {
	private ChooseDeviceActivity activity;

	@Before
	public void setUp() throws Exception {
		// Clears the static BaseApplication.app before the activity is built.
		BaseApplication.app = null;
		activity = Robolectric.buildActivity(ChooseDeviceActivity.class).setup().get();
		waitUntil(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	/** Runs the main looper until done holds (15 s at most; the search lasts 10 s). */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// 600 rounds with a 25 ms sleep give about 15 s, longer than the 10 s search, so the
		// none-found case can finish before the assert.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}

	private void found(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		// The name is set on the shadow device before the broadcast, because the list rows show
		// names.
		shadowOf(device).setName(name);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Delivers the broadcast to the activity's receiver before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	private Intent result() throws InterruptedException {
		waitUntil(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void oneReaderFoundIsReturnedWithItsAddress() throws Exception {
		found("00:15:83:00:00:01", "QPOS-0001");
		// The same address twice still counts as one reader, giving result 3 rather than a list.
		found("00:15:83:00:00:01", "QPOS-0001");

		Intent data = result();
		assertEquals(3, data.getIntExtra("result", 0));
		assertEquals("00:15:83:00:00:01", data.getStringExtra("address"));
	}

	@Test
	public void twoFoundAreListedAndThePickedRowIsReturned() throws Exception {
		found("00:15:83:00:00:01", "QPOS-0001");
		found("00:15:83:00:00:02", "QPOS-0002");

		ListView list = (ListView) activity.findViewById(activity.id("lv_choose_device"));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("QPOS-0002", list.getAdapter().getItem(1));
		// Position 1 is the second row, QPOS-0002, so its address comes back with result 5.
		list.performItemClick(null, 1, 1);

		Intent data = result();
		assertEquals(5, data.getIntExtra("result", 0));
		assertEquals("00:15:83:00:00:02", data.getStringExtra("address"));
	}

	@Test
	public void noneFoundReturnsResult2() throws Exception {
		assertEquals(2, result().getIntExtra("result", 0));
	}
}
