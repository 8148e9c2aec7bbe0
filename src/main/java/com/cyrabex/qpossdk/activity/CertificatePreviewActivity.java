/*
 * Lets the user take or pick a certificate photo, shrinks it, saves it as a JPEG at a fixed
 * pictures path and then opens CertificateUploadActivity, which reads that same file.
 * getMediaDatabase opens the gallery with request code 1, and captureSystemCamera starts the
 * camera with request code 10. onActivityResult turns either result into a file path and hands it
 * to compressAndSave. compressAndSave uses the static decode, rotate and save helpers of
 * CertificateUploadActivity.
 */
package com.cyrabex.qpossdk.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.widget.Toast;

import com.cyrabex.qpossdk.base.AppConstants;
import com.cyrabex.qpossdk.utils.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CertificatePreviewActivity extends BaseActivity{

	/**
	 * Request code used when starting CertificateUploadActivity; onActivityResult also compares an
	 * incoming result code with it.
	 */
	public static final int UPLOAD_ACTIVITY = 11;

	AlertDialog pickerDialog;
	String[] menuItems;
	private String certificatePath;
	Uri photoUri;
	/**
	 * Bitmaps decoded by compressAndSave, kept so that recycleBitmaps can free them after a result
	 * and on destroy.
	 */
	private List bitmaps;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("cyrabex_main_certificate_preview"));
		changeTitle(getString(string("text_upload_certificate")));
		menuItems = getResources().getStringArray(array("reg_id_popmenu"));

		// The same path CertificateUploadActivity decodes and uploads.
		certificatePath = AppConstants.getPicturesPath() + "certificate";

		File file = new File(certificatePath);
		if (!file.exists()) {
			// Only the parent directory is created here; saveBitmap writes the file itself later.
			file.getParentFile().mkdirs();
		}

		bitmaps = new ArrayList();

		findViewById(id("btn_agree")).setOnClickListener(new CertificatePreviewClickListener(this));
	}

	protected void getMediaDatabase()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			String path;
			ContentResolver resolver = null;
			Cursor cursor = null;
			switch (requestCode)
			{

				case 1:
					Uri uri = data.getData();
					path = getPathFromUri(uri);
					// An empty path means getPathFromUri has already shown a toast. Returning here
					// skips both the upload screen and super.onActivityResult.
					if (path.equals(""))
						return;
					compressAndSave(certificatePath, path);
					break;
				case 10:
					path = "";
					resolver = this.getContentResolver();
					// photoUri is the empty media entry created by captureSystemCamera. Column
					// index 1 of its first row is read as the path; with no cursor the path stays
					// empty.
					cursor = resolver.query(this.photoUri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						path = cursor.getString(1);
						cursor.close();
					}
					compressAndSave(certificatePath, path);
					break;

			}

			// Started for every RESULT_OK, even when compressAndSave could not decode the picture.
			startActivityForResult(new Intent(this, CertificateUploadActivity.class), UPLOAD_ACTIVITY);
			recycleBitmaps();
		}
		else if ((resultCode == UPLOAD_ACTIVITY) && (data.getBooleanExtra("success", false))) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getPathFromUri(Uri uri) {
		String path = "";
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);

			if ((cursor == null) || (!cursor.moveToFirst())) {
				Toaster.s(this, "所选文件路径异常，请选择其他图片");

				return path;
			}
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			if (path == null || path.equals("")){
				Toaster.s(this, "所选文件路径异常，请选择其他图片");
				return "";
			}else {
				return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return path;
	}

	private void compressAndSave(String targetPath, String path)
	{
		// Null when the file no longer exists or cannot be decoded, which leads to the toast
		// below.
		Bitmap smallbitmap = CertificateUploadActivity.dealBitmap2Small(path);
		if (smallbitmap != null) {
			Bitmap bitmap = CertificateUploadActivity.zoomDrawable(path, smallbitmap);
			this.bitmaps.add(smallbitmap);
			this.bitmaps.add(bitmap);
			CertificateUploadActivity.saveBitmap(bitmap, targetPath, this);
			// Recycled right after saving, so the list only holds recycled bitmaps, which
			// recycleBitmaps skips through its isRecycled check.
			smallbitmap.recycle();
			bitmap.recycle();
		} else {
			Toaster.s(this, "该照片在原始路径已经不存在，请核实！");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmaps();
	}

	private void recycleBitmaps(){
		for (int i = 0; i < this.bitmaps.size(); i++) {
			Bitmap bitmap = (Bitmap) this.bitmaps.get(i);
			// Null entries and bitmaps already recycled are skipped, so calling this more than
			// once does no harm.
			if ((bitmap != null) && (!bitmap.isRecycled()))
				bitmap.recycle();
		}
	}

	// Shows the gallery/camera chooser unless it is already on screen
	static void showPicturePicker(CertificatePreviewActivity activity) {
		if (activity.pickerDialog == null || !activity.pickerDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setItems(activity.menuItems, new PreviewDialogListener(activity));
			builder.setTitle(activity.getResources().getString(activity.string("getPicture")));
			activity.pickerDialog = builder.create();
			activity.pickerDialog.setCanceledOnTouchOutside(true);
			activity.pickerDialog.show();
		}
	}

	// Starts the system camera, writing the photo into a new media store entry
	static void captureSystemCamera(CertificatePreviewActivity activity, int which) {
		File file = new File(AppConstants.getPicturesPath());
		if (!file.exists() && !file.mkdirs()) {
			Toast.makeText(activity, "创建文件失败", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		// Empty ContentValues create a new blank media row; its uri is kept in photoUri so that
		// onActivityResult can read it under request code 10.
		activity.photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
		activity.startActivityForResult(intent, 10);
	}

}
