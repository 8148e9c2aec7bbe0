package com.cyrabex.qpossdk.activity;

import android.os.AsyncTask;

import com.cyrabex.qpossdk.network.FengXiangHttpEngine;
import com.cyrabex.qpossdk.utils.Logger;
import com.cyrabex.qpossdk.utils.Utils;

import org.json.JSONObject;

import java.io.RandomAccessFile;

/**
 * 上传凭证图片: posts the saved picture's bytes to the given address; the reply's "url" (the
 * stored file's address) goes on to savePara2FX. Errors go to the screen's handler: 21 no
 * network, 26 server not reached, 24 a reply without the address.
 */
final class UploadTask extends AsyncTask<String, Void, String> {

	final CertificateUploadActivity activity;

	private int error;

	UploadTask(CertificateUploadActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... urls) {
		if (!Utils.isCanConnectionNetWork(activity)) {
			error = 21;
			return null;
		}
		error = 26;
		try {
			RandomAccessFile file = new RandomAccessFile(activity.picturePath, "r");
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			file.close();
			byte[] rev = FengXiangHttpEngine.post(urls[0], data);
			if (rev == null) {
				return null;
			}
			error = 24;
			return new JSONObject(new String(rev, "UTF-8")).getString("url");
		} catch (Exception e) {
			Logger.w("upload certificate failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String fileUrl) {
		if (fileUrl == null) {
			CertificateUploadActivity.clearUploading(activity, false);
			activity.handler.sendEmptyMessage(error);
			return;
		}
		activity.savePara2FX(fileUrl);
	}
}
