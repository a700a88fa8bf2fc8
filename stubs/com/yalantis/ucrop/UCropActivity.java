package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Stand-in for uCrop's crop screen (com.yalantis:ucrop; see UCrop for why). It shows no UI:
 * onCreate reads the source Uri, centre-crops it to the aspect ratio, scales it down to the max
 * size, writes the destination Uri and finishes with RESULT_OK and UCrop.EXTRA_OUTPUT_URI, or with
 * UCrop.RESULT_ERROR and UCrop.EXTRA_ERROR (the Throwable) when any step fails.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent data = new Intent();
        try {
            Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            Bitmap result = crop(intent);
            Bitmap.CompressFormat format = (Bitmap.CompressFormat) intent.getSerializableExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
            if (format == null) {
                format = Bitmap.CompressFormat.JPEG;
            }
            int quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
            try (OutputStream out = getContentResolver().openOutputStream(output, "wt")) {
                if (out == null || !result.compress(format, quality, out)) {
                    throw new IOException("Cannot write " + output);
                }
            }
            data.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
            setResult(RESULT_OK, data);
        } catch (Exception | OutOfMemoryError e) {
            data.putExtra(UCrop.EXTRA_ERROR, e);
            setResult(UCrop.RESULT_ERROR, data);
        }
        finish();
    }

    private Bitmap crop(Intent intent) throws IOException {
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Bitmap source;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            source = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            throw new IOException("Cannot decode " + input);
        }
        int width = source.getWidth();
        int height = source.getHeight();

        // Largest centred rectangle of the requested ratio, e.g. 1000x1000 at 3:4 gives 750x1000.
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int cropWidth = width;
        int cropHeight = height;
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                cropWidth = Math.max(1, Math.min(width, Math.round(height * ratioX / ratioY)));
            } else {
                cropHeight = Math.max(1, Math.min(height, Math.round(width * ratioY / ratioX)));
            }
        }
        Bitmap result = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);

        // Scaled down to fit the max size, never up.
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (maxWidth > 0 && maxHeight > 0 && (cropWidth > maxWidth || cropHeight > maxHeight)) {
            float scale = Math.min((float) maxWidth / cropWidth, (float) maxHeight / cropHeight);
            int scaledWidth = Math.max(1, Math.min(maxWidth, Math.round(cropWidth * scale)));
            int scaledHeight = Math.max(1, Math.min(maxHeight, Math.round(cropHeight * scale)));
            result = Bitmap.createScaledBitmap(result, scaledWidth, scaledHeight, true);
        }
        return result;
    }
}
