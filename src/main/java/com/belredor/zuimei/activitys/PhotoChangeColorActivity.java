/*
 * Runs OpenCV edits on a bitmap loaded from assets and shows the result beside the source. gray
 * works on the calling thread. changePhoto and inpaint each start a thread that runs a static
 * synchronized method, which posts its result bitmap through handler to showResult. The compare
 * button hides the preview pair and shows the original again. sourceBitmap is shared state: every
 * edit and createResultBitmap read it, and inpaintImage replaces it.
 */
package com.belredor.zuimei.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;

import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class PhotoChangeColorActivity extends AppCompatActivity {

    private Bitmap sourceBitmap;

    private View previewContainer;
    private ImageView originalView;
    private ImageView previewView;
    private ImageView resultView;

    private Button compareButton;


    private static final String TAG = PhotoChangeColorActivity.class.getSimpleName();

    /**
     * The handler is created while the activity is constructed, so it uses that thread's looper,
     * the main one. Messages whose obj is not a Bitmap are ignored. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof Bitmap) {
                showResult((Bitmap) msg.obj);
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_change);

        previewContainer = findViewById(R.id.showPreview);


        originalView = findViewById(R.id.img);


        previewView = findViewById(R.id.imgPreview);
        resultView = findViewById(R.id.imgResult);

        //读取原始照片
        sourceBitmap = PhotoImageUtils.loadAssetBitmap(this, "he.jpg");
        originalView.setImageBitmap(sourceBitmap);

        compareButton = findViewById(R.id.compare);
        compareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compareButton.setVisibility(View.GONE);
                previewContainer.setVisibility(View.GONE);
                originalView.setVisibility(View.VISIBLE);
            }
        });

        // Loads the OpenCV native library that every edit calls into. It runs once, during
        // onCreate.
        OpenCVLoader.initDebug();
    }

    private Bitmap createResultBitmap() {
        // Sized from whatever sourceBitmap is at call time, because matToBitmap needs a bitmap the
        // same size as the Mat. After inpaintImage swaps the source, this follows the new image.
        return Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.RGB_565);
    }

    /**
     * Touches views, so it must run on the main thread. The worker methods reach it only through
     * the handler.
     */
    private void showResult(Bitmap result) {
        previewContainer.setVisibility(View.VISIBLE);
        previewView.setImageBitmap(sourceBitmap);
        resultView.setImageBitmap(result);
        originalView.setVisibility(View.GONE);
        compareButton.setVisibility(View.VISIBLE);
    }


    /**
     * The work runs on a new thread. The result comes back through the handler.
     */
    public void changePhoto(View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                changeColor(PhotoChangeColorActivity.this);
            }
        }).start();

    }

    /**
     * Unlike the other two edits, this one runs synchronously on the thread that delivered the
     * click.
     */
    public void gray(View view) {

        Mat imageMat = new Mat();
        Mat resultMat = new Mat();

        // bitmapToMat yields a four-channel Mat, hence the four-channel-to-gray conversion.
        // matToBitmap then expands the single channel into the bitmap.
        Utils.bitmapToMat(sourceBitmap, imageMat, false);
        Imgproc.cvtColor(imageMat, resultMat, Imgproc.COLOR_BGRA2GRAY);

        Bitmap resultBitmap = createResultBitmap();
        Utils.matToBitmap(resultMat, resultBitmap);
        // Mats hold native memory that Java garbage collection does not free promptly, so they are
        // released here.
        imageMat.release();
        resultMat.release();

        showResult(resultBitmap);
    }

    public void inpaint(View view) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                inpaintImage(PhotoChangeColorActivity.this);
            }
        }).start();

    }

    // Masks the near-white areas of the test image and inpaints them; runs off the main thread,
    // one worker at a time, so no other worker sees sourceBitmap change under it.
    static synchronized void inpaintImage(PhotoChangeColorActivity activity) {

        // Replacing the shared source means later gray or changeColor calls, and the preview in
        // showResult, all use this image.
        activity.sourceBitmap = PhotoImageUtils.loadAssetBitmap(activity, "test.png");

        // bitmapToMat fills a four-channel RGBA Mat. The next conversion drops it to three
        // channels, a form Photo.inpaint accepts.
        Mat src = new Mat(activity.sourceBitmap.getHeight(), activity.sourceBitmap.getWidth(), CvType.CV_8UC3);
        Utils.bitmapToMat(activity.sourceBitmap, src, true);
        Mat rgbImage = new Mat();
        Imgproc.cvtColor(src, rgbImage, Imgproc.COLOR_RGBA2RGB);
        Mat blurImage = new Mat();
        Imgproc.cvtColor(rgbImage, blurImage, Imgproc.COLOR_RGB2GRAY);
        // A 3x3 median filter removes isolated specks so the mask does not pick them up.
        Imgproc.medianBlur(blurImage, blurImage, 3);
        Mat mask = new Mat();
        // Gray levels above 242 become 255 (to be repainted) and the rest become 0. For example,
        // 250 is masked and 240 is kept.
        Imgproc.threshold(blurImage, mask, 242, 255, Imgproc.THRESH_BINARY);
        mask.channels();
        CvType.typeToString(mask.type() & 7);
        rgbImage.channels();
        CvType.typeToString(7 & rgbImage.type());
        Mat dst = new Mat();
        // Each masked pixel is filled from a neighbourhood of radius 3 using the Telea method.
        Photo.inpaint(rgbImage, mask, dst,
                3, Photo.INPAINT_TELEA);
        Bitmap bitmap = activity.createResultBitmap();
        Utils.matToBitmap(dst, bitmap);
        src.release();
        rgbImage.release();
        blurImage.release();
        mask.release();
        dst.release();
        // The message code is left at 0. The handler dispatches on the obj type only.
        Message message = Message.obtain();
        message.obj = bitmap;
        activity.handler.sendMessage(message);
    }

    // Clears the pixels whose first two channels match the average of the top-left 20x20 corner; runs off the main thread.
    static synchronized void changeColor(PhotoChangeColorActivity activity) {
        Mat colorImg = new Mat();
        Utils.bitmapToMat(activity.sourceBitmap, colorImg, false);
        Mat hsvImg = new Mat();
        Imgproc.cvtColor(colorImg, hsvImg, Imgproc.COLOR_BGR2HSV);

        // split fills the list with three channels. The capacity of 2 only sizes the list's
        // initial storage.
        ArrayList<Mat> channels = new ArrayList<>(2);
        Core.split(hsvImg, channels);
        // Samples the top-left 20x20 block of the first two channels. The image must be at least
        // 20 pixels in each direction or submat fails.
        Mat hue = channels.get(0).submat(new Rect(0, 0, 20, 20));
        Mat saturationBlock = channels.get(1).submat(new Rect(0, 0, 20, 20));
        byte[] hueSample = new byte[1];
        byte[] saturationSample = new byte[1];
        int sumHue = 0;
        int sumSaturation = 0;
        // Java bytes are signed, so each is masked with 0xff: a stored 200 counts as 200. The
        // averages and bounds below are in the range 0..255.
        for (int i = 0; i < 20; i++) {
            for (int j = 0; j < 20; j++) {
                // j is used as the row and i as the column. The same 400 pixels are visited either
                // way.
                hue.get(j, i, hueSample);
                saturationBlock.get(j, i, saturationSample);
                sumHue += hueSample[0] & 0xff;
                sumSaturation += saturationSample[0] & 0xff;
            }
        }
        // Integer division truncates toward zero. For example, a sum of 1000 over 400 pixels
        // gives 2.
        int avgHue = sumHue / 20 / 20;
        int avgSaturation = sumSaturation / 20 / 20;
        hue = channels.get(0);
        Mat saturation = channels.get(1);
        hue.dims();
        hsvImg.dims();
        // Each split channel is single-channel 8-bit, one byte per pixel, so get(0, 0, array)
        // copies the whole channel row by row.
        int length = hsvImg.rows() * hsvImg.cols();
        byte[] hueBytes = new byte[length];
        byte[] saturationBytes = new byte[length];
        byte[] valueBytes = new byte[length];
        hue.get(0, 0, hueBytes);
        saturation.get(0, 0, saturationBytes);

        for (int i = 0, h = hsvImg.rows(); i < h; i++) {
            // Pixel (i, j) sits at i * cols + j in the flat arrays.
            int index = i * hsvImg.cols();
            for (int j = 0, w = hsvImg.cols(); j < w; j++) {
                // The tolerance is ±25 on the first channel and ±40 on the second, compared as
                // unsigned bytes. With avgHue = 110 the band is 85..135.
                if ((hueBytes[index + j] & 0xff) <= avgHue + 25 && (hueBytes[index + j] & 0xff) >= avgHue - 25
                        && (saturationBytes[index + j] & 0xff) <= avgSaturation + 40 && (saturationBytes[index + j] & 0xff) >= avgSaturation - 40) {
                    // With the third channel untouched, a matched pixel keeps its brightness and
                    // becomes a gray of that level once converted back.
                    hueBytes[index + j] = 0;
                    saturationBytes[index + j] = 0;
                }
            }
        }
        // The edited arrays must be copied back into the channel Mats before merge, or merge would
        // rebuild the old values.
        hue.put(0, 0, hueBytes);
        saturation.put(0, 0, saturationBytes);
        Core.merge(channels, hsvImg);
        // Converts back to three channels so matToBitmap can write into the RGB_565 bitmap.
        Imgproc.cvtColor(hsvImg, colorImg, Imgproc.COLOR_HSV2BGR);
        Bitmap bitmap = activity.createResultBitmap();
        Utils.matToBitmap(colorImg, bitmap);
        colorImg.release();
        hsvImg.release();
        for (Mat channel : channels) {
            channel.release();
        }
        Message message = Message.obtain();
        message.obj = bitmap;
        activity.handler.sendMessage(message);

    }
}
