/*
 * Drives the certificate flow in Robolectric against a local GatewayStub. A picture picked through
 * a registered gallery provider passes from CertificatePreviewActivity to
 * CertificateUploadActivity. It is uploaded as a file and then recorded with the trade's syssn,
 * and both screens close. setUp points the static upload and record URLs at the stub, and tearDown
 * clears the shared trade info and stops the stub. Other tests cover an unreachable server and a
 * second pick that cannot be resolved.
 */
package com.cyrabex.qpossdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyrabex.qpossdk.base.AppConstants;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.entity.TradeInfo;
import com.cyrabex.qpossdk.stub.GatewayStub;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CertificateUploadTest {
	/**
	 * A fresh stub for each test, started in setUp and stopped in tearDown.
	 */
	private GatewayStub stub;

	/** The gallery: every query answers with the picked picture's path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider; when null, the
		 * single row holds null.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One column, the image data column, with one row, so the picked URI resolves to path
			// whatever the projection or selection.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		stub = new GatewayStub();
		stub.start();
		// Both URLs are static, so they are reset before each test to the new stub's base URL.
		AppConstants.uploadUrl = stub.getBaseUrl() + "/1/files/";
		AppConstants.certificateUrl = stub.getBaseUrl() + "/1/classes/certificate";
		// Reports external storage as mounted while the activities run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// tradeInfo is static on BaseApplication, so it is cleared to keep one test's trade from
		// reaching the next.
		BaseApplication.tradeInfo = null;
		stub.stop();
	}

	@Test
	public void galleryPictureIsUploadedWithItsRecordAndBothScreensClose() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writePicture(picked, Bitmap.CompressFormat.PNG);
		Gallery.path = picked.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		BaseApplication.tradeInfo = new TradeInfo();
		BaseApplication.tradeInfo.setSyssn("20260101000042");

		CertificatePreviewActivity preview = Robolectric.setupActivity(CertificatePreviewActivity.class);
		preview.findViewById(preview.id("btn_agree")).performClick();
		// Item 1 of the chooser dialog opened by btn_agree is the one that starts the ACTION_PICK
		// request asserted next.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(preview).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// Handling the pick result starts CertificateUploadActivity for a result, and that intent
		// is reused to build the upload screen.
		Intent open = shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(CertificateUploadActivity.class.getName(), open.getComponent().getClassName());
		CertificateUploadActivity upload = Robolectric.buildActivity(CertificateUploadActivity.class, open).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) upload.findViewById(upload.id("iv_mem_pic"))).getDrawable()).getBitmap();
		// The written picture is 40 by 30, so these sizes show it is displayed unscaled.
		assertEquals(40, shown.getWidth());
		assertEquals(30, shown.getHeight());

		((EditText) upload.findViewById(upload.id("et_comments"))).setText("门店凭证");
		upload.findViewById(upload.id("btn_agree")).performClick();
		AlertDialog done = waitForDialog("上传成功");

		File saved = new File(AppConstants.getPicturesPath() + "certificate");
		// The size field of the upload request has to match the byte length of the saved
		// certificate file.
		assertEquals(String.valueOf(saved.length()), stub.lastRequest("/1/files/certificate.jpg").get("size"));
		Map<String, String> record = stub.lastRequest("/1/classes/certificate");
		assertEquals("门店凭证", record.get("comments"));
		assertEquals("20260101000042", record.get("syssn"));
		// The record points at the uploaded file: the stub base URL plus /1/files/certificate.jpg,
		// the path of the upload request.
		assertEquals(stub.getBaseUrl() + "/1/files/certificate.jpg", record.get("certificatePic"));
		assertEquals("0", record.get("has_checked"));
		assertEquals("android_client", record.get("upload_from"));

		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work queued by the button click run before isFinishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(upload.isFinishing());
		// The upload screen's result code and data are fed back to the preview by hand before the
		// preview is checked for finishing.
		shadowOf(preview).receiveResult(open, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		assertTrue(preview.isFinishing());
	}

	@Test
	public void unreachableServerShowsTheNetworkErrorDialog() throws Exception {
		// Port 0 lets the system choose a free loopback port, and closing the socket leaves no
		// listener there, so the upload connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		AppConstants.uploadUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/1/files/";
		closed.close();
		writePicture(new File(AppConstants.getPicturesPath() + "certificate"), Bitmap.CompressFormat.JPEG);

		CertificateUploadActivity upload = Robolectric.setupActivity(CertificateUploadActivity.class);
		upload.findViewById(upload.id("btn_agree")).performClick();

		AlertDialog dialog = waitForDialog("网络异常");
		assertEquals("无法连接服务器", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void secondPickThatCannotBeResolvedKeepsTheShownPicture() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		writePicture(picked, Bitmap.CompressFormat.PNG);
		Gallery.path = picked.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		writePicture(new File(AppConstants.getPicturesPath() + "certificate"), Bitmap.CompressFormat.JPEG);
		CertificateUploadActivity upload = Robolectric.setupActivity(CertificateUploadActivity.class);
		Intent data = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

		upload.onActivityResult(1, Activity.RESULT_OK, data);
		Bitmap shown = ((BitmapDrawable) ((ImageView) upload.findViewById(upload.id("iv_mem_pic"))).getDrawable()).getBitmap();
		Gallery.path = null;
		// The second result cannot be resolved because path is null, and the bitmap shown after
		// the first pick must not be recycled by it.
		upload.onActivityResult(1, Activity.RESULT_OK, data);
		assertFalse(shown.isRecycled());
	}

	/**
	 * Writes a blank 40 by 30 ARGB_8888 bitmap at quality 100 in the given format, creating parent
	 * directories first.
	 */
	private static void writePicture(File file, Bitmap.CompressFormat format) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 100, out);
		out.close();
	}

	private static AlertDialog waitForDialog(String title) throws InterruptedException {
		// Polls for up to 30 s, idling the main looper and sleeping 25 ms per round, so dialogs
		// raised after background network work become visible. String.valueOf turns a null title
		// into "null", which never matches.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				return dialog;
			}
			Thread.sleep(25);
		}
		fail("no dialog " + title);
		return null;
	}
}
