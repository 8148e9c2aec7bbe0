/*
 * Displays a signature image passed as "signData" bytes in the launching intent and hands the back
 * and submit buttons to listener classes. The decoded bitmap is held through a SoftReference and
 * recycled in onDestroy if it is still there.
 */
package com.cyrabex.qpossdk.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyrabex.qpossdk.ResourceUtils;

import java.lang.ref.SoftReference;

public class ConfirmSignActivity extends BaseActivity {
    boolean signConfirmed;
    byte[] signData;

    private SoftReference<Bitmap> signBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayout(this, "cyrabex_v2_confirm_sign"));

        // The launching intent must carry "signData"; PaintActivity.showConfirmSign puts the pad's
        // bitmap bytes there.
        signData = getIntent().getByteArrayExtra("signData");
        signBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(signData,
                0, signData.length));

        ((ImageView) findViewById(ResourceUtils.getId(this, "iv_sign"))).setImageBitmap(signBitmap.get());

        View backButton = findViewById(ResourceUtils.getId(this, "btn_back"));
        backButton.setOnClickListener(new ConfirmSignClickListener(this));

        View submitButton = findViewById(ResourceUtils.getId(this, "btn_submit"));
        submitButton.setOnClickListener(new SubmitClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bitmap bitmap;
        // get() can return null once the bitmap has been collected, and the isRecycled check
        // prevents recycling it a second time.
        if (signBitmap != null && (bitmap = signBitmap.get()) != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
