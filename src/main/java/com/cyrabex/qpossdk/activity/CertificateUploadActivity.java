/*
 * Shows the saved certificate picture, lets the user replace it from the gallery or camera, and
 * uploads it with a comment. onActivityResult decodes the chosen image at reduced size, rotates it
 * by its EXIF angle, overwrites the file at picturePath with a JPEG and shows the result.
 * uploadCertificateFile sends that file in an UploadTask, guarded by the uploading flag.
 * savePara2FX posts the comment, syssn, user id and upload time through
 * UploadCertificate2FengxiangNetImpl, with uploadCallback receiving the result. Decoded bitmaps
 * are collected in bitmaps and recycled before each new pick and on destroy.
 */
package com.cyrabex.qpossdk.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrabex.qpossdk.apis.openapi.UploadCertificate2FengxiangNetImpl;
import com.cyrabex.qpossdk.base.BaseApplication;
import com.cyrabex.qpossdk.base.AppConstants;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Toaster;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CertificateUploadActivity extends BaseActivity {
	/**
	 * Holds the bitmap just loaded in onActivityResult until it is wrapped in a drawable, then is
	 * reset to null.
	 */
	private Bitmap pendingBitmap = null;

	String picturePath;

	/**
	 * Shows a timeout message that cannot be cancelled and closes through
	 * CertificateUploadCancelListener.
	 */
	protected static final int DIALOG_SESSION_TIMEOUT = 98;

	String[] menuItems;
	Uri photoUri;
	AlertDialog pickerDialog;
	private EditText commentsEdit;
	private Button agreeButton;
	private ImageView memberPicView;

	boolean agreed = true;
	// 上传的文件名为 photoName + ".jpg"
	String photoName = "certificate";

	/**
	 * Every decoded bitmap, including null entries and the same object twice when no rotation was
	 * needed, kept for recycling.
	 */
	private List bitmaps;
	CertificateUploadHandler handler;
	private CertificateUploadResultHandler uploadCallback;

	ArrayList pictureList;
	/**
	 * Copied from BaseApplication.tradeInfo at create time; it stays null when that is null and is
	 * then sent as null by savePara2FX.
	 */
	String syssn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("cyrabex_main_certificate_upload"));
		changeTitle(getString(string("text_upload_certificate")));

		handler = new CertificateUploadHandler(this);
		uploadCallback = new CertificateUploadResultHandler(this);

		commentsEdit = (EditText)this.findViewById(id("et_comments"));

		menuItems = getResources().getStringArray(array("reg_id_popmenu"));
		findViewById(id("layout_member_pic")).setOnClickListener(new CertificateUploadClickListener(this));
		memberPicView = ((ImageView) findViewById(id("iv_mem_pic")));
		// The view gets a second decode of the same file, so recycling this first bitmap does not
		// touch what is shown. With no saved picture both decodes are null.
		Drawable drawable = loadPictureDrawable();
		memberPicView.setImageDrawable(loadPictureDrawable());
		// The cast holds because loadPictureDrawable always builds a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap != null)
			bitmap.recycle();
		System.gc();

		// Runs after the picture is set, so the tip width follows the picture's width.
		adjustTipWidth();

		agreeButton = ((Button)findViewById(id("btn_agree")));
		agreeButton.setOnClickListener(new CertificateUploadSubmitClickListener(this));
		if (BaseApplication.tradeInfo!=null){
			syssn = BaseApplication.tradeInfo.getSyssn();
		}
		bitmaps = new ArrayList();
		// Matches certificatePath in CertificatePreviewActivity, so the picture saved there is
		// what this screen shows and uploads.
		picturePath = AppConstants.getPicturesPath() + "certificate";
	}

	private static Drawable loadPictureDrawable() {
		// decodeFile returns null when no picture has been saved yet or the file cannot be
		// decoded.
		Bitmap loadFromFile = BitmapFactory.decodeFile(AppConstants.getPicturesPath() + "certificate");
		return new BitmapDrawable(loadFromFile);
	}

	protected void uploadCertificateFile(String fileName) {
		// A second call while an upload is running does nothing.
		if (this.uploading) {
			return;
		}

		File file = new File(picturePath);
		// Checked before the flag is set, so a missing file leaves uploading false and a later
		// call can try again.
		if (!file.exists()) {
			Toaster.s(this, "图片不存在");
			return;
		}

		this.uploading = true;
		this.handler.sendEmptyMessage(27);
		UploadTask task = new UploadTask(this);
		// fileName is appended to AppConstants.uploadUrl directly, with no separator or encoding
		// added.
		String url = AppConstants.uploadUrl + fileName;
		task.execute(new String[] { url });
	}

	//相册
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
					if (path.equals(""))
						return;
					// Frees bitmaps from earlier picks, once a new one is to be decoded and shown;
					// entries stay in the list, and recycling one twice does nothing.
					this.recycleBitmaps();
					// loadSmallBitmap also overwrites the file at picturePath, so the disk copy
					// changes before the view does.
					this.pendingBitmap = loadSmallBitmap(picturePath, path);
					break;
				case 10:
					this.recycleBitmaps();
					path = "";
					resolver = this.getContentResolver();
					// If the query returns no cursor the path stays empty; decoding then fails,
					// loadSmallBitmap shows its toast and returns null.
					cursor = resolver.query(this.photoUri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						path = cursor.getString(1);
						cursor.close();
					}
					this.pendingBitmap = loadSmallBitmap(picturePath, path);
					break;
			}

			// When loading failed, pendingBitmap is null and the view gets a drawable with no
			// bitmap.
			Drawable drawable = new BitmapDrawable(this.pendingBitmap);
			this.memberPicView.setImageDrawable(drawable);
			adjustTipWidth();
			// The view and the bitmaps list still hold the bitmap, so only this field's reference
			// is dropped.
			this.pendingBitmap = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void recycleBitmaps() {
		for (int i = 0; i < this.bitmaps.size(); i++) {
			Bitmap bitmap = (Bitmap) this.bitmaps.get(i);
			// There is no isRecycled check; only null entries are skipped.
			if (bitmap != null)
				bitmap.recycle();
		}
		System.gc();
	}

	private void adjustTipWidth() {
		TextView tipView = (TextView)findViewById(id("tv_certificate__chongpai_tip"));
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)tipView.getLayoutParams();
		// A measure spec of 0 means UNSPECIFIED with size 0, so the measured width is the picture
		// view's natural width. The tip's layout params must be FrameLayout.LayoutParams or the
		// cast fails.
		this.memberPicView.measure(0, 0);
		layoutParams.width = this.memberPicView.getMeasuredWidth();
		tipView.setLayoutParams(layoutParams);
	}

	/**
	 * Returns an empty string when there is no row, the DATA column is empty, or the query throws.
	 * The first two cases show a toast, and the cursor is closed in every case.
	 */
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

	/**
	 * Returns the rotated bitmap that was also saved to certificatePath, or null when decoding
	 * fails. Both bitmaps go into the list, even a null one.
	 */
	private Bitmap loadSmallBitmap(String certificatePath, String path)
	{
		Bitmap bitmap = null;
		Bitmap smallbitmap = dealBitmap2Small(path);
		this.bitmaps.add(smallbitmap);
		if (smallbitmap != null) {
			bitmap = zoomDrawable(path, smallbitmap);
			this.bitmaps.add(bitmap);
			saveBitmap(bitmap, certificatePath, this);
		} else {
			Toaster.s(this, "该照片在原始路径已经不存在，请核实！");
		}

		return bitmap;
	}

	public static Bitmap dealBitmap2Small(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels; its return
		// value is not needed.
		BitmapFactory.decodeFile(path, options);

		options.inJustDecodeBounds = false;

		// For example, a 3000x4000 photo is decoded with inSampleSize 5, which gives about
		// 600x800.
		options.inSampleSize = calculateInSampleSize(options, 480, 800);

		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}

	/**
	 * Only the 90, 180 and 270 degree orientation values are mapped; any other value, or an
	 * IOException while reading, gives 0.
	 */
	public static int readPictureDegree(String filePath) {
		int result = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					result = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					result = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					result = 270;
			}

			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Rotates by the EXIF angle of the source file. A 90 or 270 degree turn swaps the sides, e.g.
	 * 480x800 becomes 800x480. With no rotation the result may be source itself, so the two
	 * references can be one object.
	 */
	public static Bitmap zoomDrawable(String path, Bitmap source) {
		int degrees = 0;
		degrees = readPictureDegree(path);

		int width = source.getWidth();
		int height = source.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);

		return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
	}

	static void saveBitmap(Bitmap bitmap, String certificatePath, Context context)
	{
		File fileTemp = new File(certificatePath);
		if (fileTemp.exists()){
			// The old file is deleted first so the new JPEG fully replaces it. If createNewFile
			// fails, a toast is shown but writing is still attempted.
			fileTemp.delete();
		}
		try {
			fileTemp.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toaster.s(context, "创建文件失败！");
		}
		try
		{
			FileOutputStream fout = new FileOutputStream(fileTemp);
			try {
				// JPEG quality 40 out of 100. The stream is flushed only when compression succeeds
				// and is always closed in finally.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fout)) {
					fout.flush();
				}
			} finally {
				fout.close();
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Images within 480x800 on both sides are decoded at full size with a factor of 1.
		if ((height > reqHeight) || (width > reqWidth)) {

			int heightRatio = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);

			// Picks the smaller of the two rounded ratios. For 1080x1920, the width ratio
			// round(2.25) and the height ratio round(2.4) are both 2. A ratio that rounds to 0
			// gives 0, which BitmapFactory treats like 1.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	boolean uploading;

	/**
	 * Returns a single four-element entry: the name certificate, the file name certificate.jpg,
	 * the JPEG content type, and the local path of the saved picture.
	 */
	public ArrayList getParaFiles(){
		ArrayList paraFiles = new ArrayList();
		String[] fileArray = new String[4];
		fileArray[0] = "certificate";
		fileArray[1] = "certificate.jpg";
		fileArray[2] = "image/jpeg";
		fileArray[3] = AppConstants.getPicturesPath() + "certificate";
		Logger.i("pic path is: "+fileArray[3]);
		paraFiles.add(fileArray);
		return paraFiles;
	}
	public void savePara2FX(String certificatePic){
		// The upload time is formatted in the device's local time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String comments = commentsEdit.getText().toString();
		Bundle bundle = new Bundle();
		bundle.putString("comments",comments);
		bundle.putString("syssn",syssn);
		// Reads the user id from BaseApplication.app.userInfo, which must already be set when this
		// runs.
		bundle.putString("userid", BaseApplication.app.userInfo.getUserId());
		bundle.putString("upload_time",df.format(new Date()));
		// Fixed values sent with every request: not yet checked, and the client type.
		bundle.putString("has_checked", "0");
		bundle.putString("upload_from", "android_client");
		bundle.putString("certificatePic",certificatePic);
		UploadCertificate2FengxiangNetImpl certificateTask = new UploadCertificate2FengxiangNetImpl();
		certificateTask.request(this, bundle, uploadCallback);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmaps();
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		// Id 1 goes to the base no-network dialog; any id not listed returns null.
		switch (id) {
			case 1:
				return super.onCreateDialog(id);
			case 2:
				dialog = new AlertDialog.Builder(this)
						.setTitle(string("netException"))
						.setMessage(string("netError"))
						.setPositiveButton(string("ok"), new CertificateUploadOkListener(this))
						.setNegativeButton(getResources().getString(string("setNetwork")),
								new SettingsClickListener(this)).create();

				break;
			case 3:
				// errorMsg is read at the moment this dialog is built.
				dialog = new AlertDialog.Builder(this).setMessage(this.errorMsg)
						.setPositiveButton(string("ok"), new CertificateUploadOkListener(this)).create();

				break;

			case 5:
				dialog = new AlertDialog.Builder(this)
						.setTitle(string("netException"))
						.setMessage(string("cannotConnectServer"))
						.setPositiveButton(string("ok"), new CertificateUploadOkListener(this)).create();

				break;

			case 10:
				dialog = new AlertDialog.Builder(this)
						.setTitle(string("netException"))
						.setMessage(string("serverError"))
						.setPositiveButton(string("ok"), new CertificateUploadOkListener(this)).create();

				break;

			case DIALOG_SESSION_TIMEOUT:
				String msg = getString(string("error_session_timeout"));
				dialog = new AlertDialog.Builder(this)
						.setMessage(msg)
						.setPositiveButton(string("ok"), new CertificateUploadCancelListener(this))
						.setCancelable(false)
						.create();
				break;

			case 99:
				dialog = new AlertDialog.Builder(this).
						setTitle("上传成功")
						.setCancelable(false)
						.setPositiveButton(string("ok"), new UploadDoneClickListener(this)).create();

				break;

			default:
				break;
		}

		return dialog;
	}

	protected String errorMsg = "";
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// Always clears the uploading flag, whatever value is passed
	static boolean clearUploading(CertificateUploadActivity activity, boolean uploading) {
		// The return value is false regardless of the argument.
		activity.uploading = false;
		return false;
	}

	// Shows the gallery/camera chooser unless it is already on screen
	static void showPicturePicker(CertificateUploadActivity activity) {
		if (activity.pickerDialog == null || !activity.pickerDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setItems(activity.menuItems, new UploadDialogListener(activity));
			builder.setTitle(activity.getResources().getString(activity.string("getPicture")));
			activity.pickerDialog = builder.create();
			activity.pickerDialog.setCanceledOnTouchOutside(true);
			activity.pickerDialog.show();
		}
	}

	// Starts the system camera, writing the photo into a new media store entry
	static void captureSystemCamera(CertificateUploadActivity activity, int which) {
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
