/*
 * Runs an image editing screen that loads one asset picture, applies OpenCV operations to it on
 * request and shows each result in pictureView. Each operation takes its input from originalBitmap
 * when originalRadio is checked and from currentBitmap otherwise, so effects can be chained on the
 * latest output or restarted from the untouched picture. Most operations run on a new background
 * thread and send their output Bitmap to messageHandler, which displays it and stores it as
 * currentBitmap; the restore button uses the same path and the upload call is given the handler
 * too. OpenCV is initialised in onViewCreated before any click can build a Mat. Face and eye
 * detection first copy a raw cascade resource into the cache directory so a CascadeClassifier can
 * load it from a file path.
 */
package com.belredor.zuimei.activitys.imageprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.PhotoStyle;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Implements OnClickListener so a single onClick switch serves every button registered with this;
 * the colour swatches and the export-current button use their own anonymous listeners instead.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    String logTag="FRED_MainFragment";
    // The system recreates a restored fragment with this; PhotoChoseActivity then replaces it.
    public MainFragment() {
    }

    /**
     * Stores the PhotoStyle given by the caller; the no-argument constructor leaves photoStyle
     * unset.
     */
    public MainFragment(PhotoStyle photoStyle) {
        this.photoStyle = photoStyle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here as well would add it twice.
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        return root;
    }

    /**
     * View references are filled in onViewCreated; they are null until then, and every click
     * handler and worker thread below dereferences them.
     */
    ImageView pictureView;
    Button exportPaperButton;
    Button exportCurrentButton;
    /**
     * Read by every operation, including from worker threads: when checked, the untouched
     * originalBitmap is processed instead of the last result in currentBitmap.
     */
    RadioButton originalRadio;
    Button grayButton;
    Button binaryButton;
    Button erodeButton;
    Button dilateButton;
    Button faceCountButton;
    Button faceRectButton;
    Button eyeRectButton;
    Button contourButton;

    Button original2Button;
    Button netCutButton;
    Button exportPngButton;


    /**
     * Colour swatches that start applyFilter with codes 2, 1 and 3 respectively.
     */
    ImageView redImageView;
    ImageView blueImageView;
    ImageView whiteImageView;

    /**
     * Created when the fragment is constructed, so it binds to that thread's Looper and its
     * callback runs there. Worker threads therefore never touch pictureView directly; they post a
     * Message and the view update plus the currentBitmap assignment happen together on the
     * handler's thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A null obj or any non-Bitmap payload fails the instanceof check and is ignored.
            // Because currentBitmap changes here, the next operation run without originalRadio
            // checked reads whatever result arrived last; with several threads running, that is
            // arrival order, not click order.
            if(message.obj instanceof Bitmap){
                pictureView.setImageBitmap((Bitmap)message.obj);
                currentBitmap = (Bitmap) message.obj;
            }
            // Returning false tells Handler the message was not fully consumed, so
            // Handler.handleMessage also runs; nothing in this class overrides it.
            return false;
        }
    });



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        pictureView = view.findViewById(R.id.main_frag_picture_iv);
        exportPaperButton = view.findViewById(R.id.btn_export_paper);
        exportCurrentButton = view.findViewById(R.id.btn_export_current);
        originalRadio = view.findViewById(R.id.btn_img_original);
        grayButton = view.findViewById(R.id.btn_opencv_huidu);
        binaryButton = view.findViewById(R.id.btn_opencv_erzhi);
        erodeButton = view.findViewById(R.id.btn_opencv_fushi);
        dilateButton = view.findViewById(R.id.btn_opencv_pengzhang);
        faceCountButton = view.findViewById(R.id.btn_opencv_face_no);
        faceRectButton = view.findViewById(R.id.btn_opencv_face_ract);
        eyeRectButton = view.findViewById(R.id.btn_opencv_eye_ract);
        contourButton = view.findViewById(R.id.btn_opencv_lunkui);

        original2Button = view.findViewById(R.id.btn_2_original);
        netCutButton = view.findViewById(R.id.btn_net_cutimg);
        exportPngButton = view.findViewById(R.id.btn_export_current_png);
        // Only the buttons registered with this reach the onClick switch; exportCurrentButton,
        // exportPaperButton, pictureView and the swatches get their own listeners below.
        netCutButton.setOnClickListener(this);
        exportPngButton.setOnClickListener(this);

        grayButton.setOnClickListener(this);
        binaryButton.setOnClickListener(this);
        erodeButton.setOnClickListener(this);
        dilateButton.setOnClickListener(this);
        faceCountButton.setOnClickListener(this);
        faceRectButton.setOnClickListener(this);
        eyeRectButton.setOnClickListener(this);
        contourButton.setOnClickListener(this);
        original2Button.setOnClickListener(this);

        redImageView = view.findViewById(R.id.btn_2_red);
        blueImageView = view.findViewById(R.id.btn_2_blue);
        whiteImageView = view.findViewById(R.id.btn_2_white);

        // Both fields start from the same asset, so the picture shown first equals originalBitmap
        // and the restore button returns the view to this state.
        currentBitmap = PhotoImageUtils.loadAssetBitmap(getContext(), "he.jpg");
        originalBitmap = PhotoImageUtils.loadAssetBitmap(getContext(), "he.jpg");
        pictureView.setImageBitmap(currentBitmap);

        // Loads the OpenCV native code; it must run before any Mat is constructed, and all Mat use
        // in this class happens in click handlers that only fire after this line.
        OpenCVLoader.initDebug();

        // Each swatch passes a fixed code to applyFilter, where processFaceMask switches on it to
        // pick the replacement hue, saturation and value.
        redImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(2);
            }
        });
        blueImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(1);
            }
        });
        whiteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(3);
            }
        });

        // Saves only currentBitmap, never originalBitmap, and does nothing while currentBitmap is
        // null; the PNG button in onClick makes the same call with true as the last argument.
        exportCurrentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentBitmap != null) {
                    PhotoImageUtils.saveBitmapToGallery(getContext(), currentBitmap, false);
                }
            }
        });

        exportPaperButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setStartupCallback(new StartupCallback() {
            @Override
            public void onStartupComplete(Boolean success) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_net_cutimg:
                // Picks the same input as the OpenCV operations: originalBitmap when the radio is
                // checked, else the latest result.
                Bitmap bitmapx = currentBitmap;
                if(originalRadio.isChecked()){
                    bitmapx = originalBitmap;
                }
                // messageHandler is passed along, so any Message whose obj is a Bitmap that
                // reaches it is displayed and becomes currentBitmap, exactly like the local
                // results.
                ApiClient.uploadBitmap(messageHandler, bitmapx);
                break;
            case R.id.btn_export_current_png:
                if (currentBitmap != null) {
                    PhotoImageUtils.saveBitmapToGallery(getContext(), currentBitmap, true);
                }
                break;
            case R.id.btn_2_original:

                // Posting through the handler instead of calling setImageBitmap directly keeps the
                // update in one place and also resets currentBitmap to originalBitmap, so later
                // chained effects restart from the original.
                Bitmap bitmap = originalBitmap;
                Message message = Message.obtain();
                message.obj = bitmap;
                messageHandler.sendMessage(message);

                break;
            case R.id.btn_opencv_huidu:
                // Grey conversion runs off the main thread; the result only reaches the screen
                // through messageHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap outputBitmap;
                        Mat srcMat = new Mat();
                        if (originalRadio.isChecked()) {
                            Utils.bitmapToMat(originalBitmap, srcMat, false);
                        } else {
                            Utils.bitmapToMat(currentBitmap, srcMat, false);
                        }
                        Context context = getContext();
                        Mat outputMat = new Mat();
                        // The output Mat has a single 8-bit channel; Utils.matToBitmap expands it
                        // into the RGB_565 bitmap made by createOutputBitmap.
                        Imgproc.cvtColor(srcMat, outputMat, Imgproc.COLOR_BGRA2GRAY);
                        // The output bitmap always takes its width and height from currentBitmap,
                        // whichever input was chosen above.
                        outputBitmap = createOutputBitmap(MainFragment.this);
                        Utils.matToBitmap(outputMat, outputBitmap);
                        Message message = Message.obtain();
                        message.obj = outputBitmap;
                        messageHandler.sendMessage(message);
                    }
                }).start();
                break;
            case R.id.btn_opencv_fushi:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap outputBitmap;
                        Mat srcMat = new Mat();
                        Mat outputMat = new Mat();
                        if (originalRadio.isChecked()) {
                            Utils.bitmapToMat(originalBitmap, srcMat, false);
                        } else {
                            Utils.bitmapToMat(currentBitmap, srcMat, false);
                        }

                        Context context = getContext();
                        // With erosion_size 1 the kernel is 2*1+1 = 3 pixels square, so each
                        // output pixel is the per-channel minimum of its 3x3 neighbourhood; the
                        // anchor (-1, -1) means the kernel centre and the last argument is one
                        // iteration.
                        int erosion_type = Imgproc.MORPH_RECT;
                        int erosion_size = 1;
                        Mat element = Imgproc.getStructuringElement(erosion_type,
                                new Size(2 * erosion_size + 1,
                                        2 * erosion_size + 1));
                        Imgproc.erode(srcMat, outputMat, element, new Point(-1.0, -1.0), 1);
                        outputBitmap = createOutputBitmap(MainFragment.this);
                        Utils.matToBitmap(outputMat, outputBitmap);
                        Message message = Message.obtain();
                        message.obj = outputBitmap;
                        messageHandler.sendMessage(message);
                    }
                }).start();
                break;
            case R.id.btn_opencv_pengzhang:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap outputBitmap;
                        Mat srcMat = new Mat();
                        if (originalRadio.isChecked()) {
                            Utils.bitmapToMat(originalBitmap, srcMat, false);
                        } else {
                            Utils.bitmapToMat(currentBitmap, srcMat, false);
                        }
                        Context context = getContext();
                        Mat outputMat = new Mat();
                        int erosion_type = Imgproc.MORPH_RECT;
                        int erosion_size = 1;
                        Mat element = Imgproc.getStructuringElement(erosion_type,
                                new Size(2 * erosion_size + 1,
                                        2 * erosion_size + 1));
                        // Same 3x3 rectangle and single iteration as erosion, but each output
                        // pixel takes the per-channel maximum of its neighbourhood, which grows
                        // bright regions by one pixel on every side.
                        Imgproc.dilate(srcMat, outputMat, element, new Point(-1.0, -1.0), 1);
                        outputBitmap = createOutputBitmap(MainFragment.this);
                        Utils.matToBitmap(outputMat, outputBitmap);
                        Message message = Message.obtain();
                        message.obj = outputBitmap;
                        messageHandler.sendMessage(message);
                    }
                }).start();
                break;
            case R.id.btn_opencv_face_no:
                // This case runs on the calling thread and has no background Thread, unlike the
                // other OpenCV operations.
                Mat srcMat = new Mat();
                if (originalRadio.isChecked()) {
                    Utils.bitmapToMat(originalBitmap, srcMat, false);
                } else {
                    Utils.bitmapToMat(currentBitmap, srcMat, false);
                }
                // The chosen image is handed over as an RGBA Mat and the returned count is shown
                // in a long toast; nothing is posted to the handler, so the picture and
                // currentBitmap stay unchanged.
                int faceCount = Prefs.countFaces(getContext(), srcMat);
                Toast.makeText(getContext(), "识别到人脸个数：" + faceCount, Toast.LENGTH_LONG).show();
                break;
            case R.id.btn_opencv_eye_ract:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Mat srcMat = new Mat();
                        if (originalRadio.isChecked()) {
                            Utils.bitmapToMat(originalBitmap, srcMat, false);
                        } else {
                            Utils.bitmapToMat(currentBitmap, srcMat, false);
                        }
                        Context context = getContext();
                        try {
                            // CascadeClassifier loads from a file path, so the raw resource is
                            // streamed in 4096-byte chunks into the cache directory first; the
                            // file is rewritten on every click.
                            InputStream is = context.getResources().openRawResource(R.raw.haarcascade_eye);
                            File cascadeDir = new File(PhotoImageUtils.getSvideoCacheDir(context));
                            File cascadeFile = new File(cascadeDir, "haarcascade_eye.xml");
                            FileOutputStream os = new FileOutputStream(cascadeFile);
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            while ((bytesRead = is.read(buffer)) != -1) {
                                os.write(buffer, 0, bytesRead);
                            }
                            is.close();
                            os.close();

                            // --- 2. Create and Load the Cascade Classifier
                            CascadeClassifier cascadeClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
                            // detectMultiScale runs with its default scale factor, neighbour count
                            // and size limits on the full RGBA Mat.
                            MatOfRect eyeDetections = new MatOfRect();
                            cascadeClassifier.detectMultiScale(srcMat, eyeDetections);
                            System.out.println(String.format("Detected %s eyes", eyeDetections.toArray().length));
                            Rect eye_Rect_arr[] = eyeDetections.toArray();

                            // With no detection this indexing throws. The catch prints the trace
                            // and srcMat is still posted without boxes. One eye is boxed twice.
                            Rect eye_Rect_one = eye_Rect_arr[0];
                            Rect eye_Rect_two = eye_Rect_arr.length > 1 ? eye_Rect_arr[1] : eye_Rect_one;

                            System.out.println("a-中心坐标 " + eye_Rect_one.x + " and " + eye_Rect_one.y);
                            System.out.println("b-中心坐标 " + eye_Rect_two.x + " and " + eye_Rect_two.y);

                            // Each box is a fixed 50x50 pixels anchored at the detection's
                            // top-left corner, not sized to the detection: an eye found at (120,
                            // 80) gets a green box from (120, 80) to (170, 130).
                            Imgproc.rectangle(srcMat, new Point(eye_Rect_one.x, eye_Rect_one.y), new Point(eye_Rect_one.x + 50, eye_Rect_one.y + 50),
                                    new Scalar(0, 255, 0));

                            Imgproc.rectangle(srcMat, new Point(eye_Rect_two.x, eye_Rect_two.y), new Point(eye_Rect_two.x + 50, eye_Rect_two.y + 50),
                                    new Scalar(0, 255, 0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not detection succeeded, so the image is always posted;
                        // after an exception in the try block it carries whatever boxes were drawn
                        // before the throw.
                        Bitmap outputBitmap;
                        outputBitmap = createOutputBitmap(MainFragment.this);
                        Utils.matToBitmap(srcMat, outputBitmap);
                        Message message = Message.obtain();
                        message.obj = outputBitmap;
                        messageHandler.sendMessage(message);
                    }
                }).start();
                break;
            case R.id.btn_opencv_face_ract:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Mat srcMat = new Mat();
                        if (originalRadio.isChecked()) {
                            Utils.bitmapToMat(originalBitmap, srcMat, false);
                        } else {
                            Utils.bitmapToMat(currentBitmap, srcMat, false);
                        }
                        Context context = getContext();

                        try {
                            // Same copy-to-cache step as eye detection, using the frontal-face
                            // cascade and its own file name.
                            InputStream is = context.getResources().openRawResource(R.raw.lbpcascade_frontalface);
                            File cascadeDir = new File(PhotoImageUtils.getSvideoCacheDir(context));
                            File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
                            FileOutputStream os = new FileOutputStream(cascadeFile);
                            byte[] buffer = new byte[4096];
                            int bytesRead;
                            while ((bytesRead = is.read(buffer)) != -1) {
                                os.write(buffer, 0, bytesRead);
                            }
                            is.close();
                            os.close();

                            // --- 2. Create and Load the Cascade Classifier
                            CascadeClassifier cascadeClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
                            MatOfRect faceDetections = new MatOfRect();
                            cascadeClassifier.detectMultiScale(srcMat, faceDetections);
                            Rect faceRects[] = faceDetections.toArray();
                            // Unlike the eye boxes, each face box uses the detection's own width
                            // and height: a face at (40, 60) of size 100x120 gets a box from (40,
                            // 60) to (140, 180). An empty array simply draws nothing.
                            if (faceRects.length >= 1) {
                                for (int i = 0; i < faceRects.length; i++) {
                                    Imgproc.rectangle(srcMat,
                                            new Point(faceRects[i].x, faceRects[i].y),
                                            new Point(faceRects[i].x + faceRects[i].width, faceRects[i].y + faceRects[i].height),
                                            new Scalar(0, 255, 0)
                                    );
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Posted even when no face was found or the try block threw, in which case
                        // the picture is shown unmarked.
                        Bitmap outputBitmap;
                        outputBitmap = createOutputBitmap(MainFragment.this);
                        Utils.matToBitmap(srcMat, outputBitmap);
                        Message message = Message.obtain();
                        message.obj = outputBitmap;
                        messageHandler.sendMessage(message);
                    }
                }).start();

                break;
            case R.id.btn_opencv_lunkui:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This case reads the selected Bitmap directly and converts it itself,
                        // because its width and height are also needed for the grabCut rectangle
                        // and the output bitmaps.
                        Bitmap inBitmap = currentBitmap;
                        if(originalRadio.isChecked()){
                            inBitmap = originalBitmap;
                        }
                        Context context = getContext();
                        String str = "";
                        Bitmap bitmap = inBitmap;
                        str = "testCutImage| 开始变换 bitmap : " + bitmap;
                        str = "testCutImage| bitmap : " + bitmap;
                        Mat firstMat = new Mat();
                        Utils.bitmapToMat(bitmap, firstMat, false);
                        Mat originMat = firstMat;
                        Mat oneMat = new Mat();
                        // grabCut accepts only 8-bit three-channel images, so the alpha channel
                        // from bitmapToMat is dropped here.
                        Imgproc.cvtColor(originMat, oneMat, Imgproc.COLOR_RGBA2RGB);

                        Mat twoMat = new Mat();

                        // Example: a 640x480 picture gives cutWidth 590 and cutHeight 470, so the
                        // rectangle covers columns 10 to 599 and rows 10 to 479. Pixels outside it
                        // are labelled definite background by grabCut.
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int cutWidth = width - 50;
                        int cutHeight = height - 10;
                        Rect rectangle = new Rect(10, 10, cutWidth, cutHeight);
                        Mat mask;
                        // In GC_INIT_WITH_RECT mode grabCut initialises and then updates both
                        // model Mats itself, running 5 iterations, and writes one label from 0 to
                        // 3 per pixel into twoMat.
                        Mat bgdModel = new Mat();
                        Mat fgdModel = new Mat(0, 0, CvType.CV_8UC1, new Scalar(155, 15, 10));
                        // Keep only the pixels that grabCut marked with value 3
                        Mat oneChannelMat = new Mat(1, 1, CvType.CV_8UC1, new Scalar(Imgproc.GC_PR_FGD));
                        Imgproc.grabCut(oneMat, twoMat, rectangle, bgdModel, fgdModel, 5, Imgproc.GC_INIT_WITH_RECT);
                        // Pixels labelled probable foreground become 255 and all others become 0.
                        Core.compare(twoMat, oneChannelMat, twoMat, Core.CMP_EQ);
                        Imgproc.erode(twoMat, twoMat, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                                new Size(1, 1)), new Point(-1.0, -1.0), 1);
                        Imgproc.dilate(twoMat, twoMat, Imgproc.getStructuringElement(Imgproc.MORPH_RECT,
                                new Size(1, 1)));
                        Mat dist = twoMat;
                        mask = new Mat();
                        // A 3x3 Gaussian blur softens the 0/255 mask so pixels along the cut edge
                        // take values in between; those are the pixels the else branch of the
                        // blend loop below mixes.
                        Imgproc.GaussianBlur(dist, mask, new Size(3.0, 3.0), 0, 0);
                        dist = mask;
                        // The mask is also rendered to an ARGB_8888 bitmap, whose size then sets
                        // the size of the background and output bitmaps.
                        Bitmap maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(dist, maskBitmap);

//--------------------------以上已经获取了轮廓关键点mask----------
                        Mat tran = oneMat;
                        // The result Mat is three-channel like tran and starts white; the loop
                        // below writes every one of its pixels.
                        Mat result = new Mat(tran.size(), CvType.CV_8UC3, new Scalar(255, 255, 255));
                        Mat target = new Mat();

                        Bitmap bgBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        // After bitmapToMat and the RGBA-to-RGB conversion, every target pixel
                        // holds channel 0 = 255 and channels 1 and 2 = 0.
                        bgBitmap.eraseColor(Color.parseColor("#FF0000"));//创建一个新背景画布，为红色
                        Utils.bitmapToMat(bgBitmap, target, false);
                        Imgproc.cvtColor(target, target, Imgproc.COLOR_RGBA2RGB);

                        Bitmap resBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(result, resBitmap);
                        tran.copyTo(result, dist);
                        double resultShow[] = new double[3];
                        // The per-pixel composite uses the blurred mask: 255 copies the source
                        // pixel, 0 copies the red background, and any other value mixes the two.
                        for (int i = 0; i < tran.rows(); i++) {
                            for (int j = 0; j < tran.cols(); j++) {
                                double[] ddd = dist.get(i, j);
                                if (ddd[0] == 255) {
                                    result.put(i, j, tran.get(i, j));
                                } else if (ddd[0] == 0) {
                                    result.put(i, j, target.get(i, j));
                                } else {
                                    // The mask value becomes a weight from 0 to 1. Example: mask
                                    // 51 gives j1 = 0.2, so a source channel of 100 over a
                                    // background channel of 255 yields 255*0.8 + 100*0.2 = 224.
                                    double j1 = ddd[0] / 255.0;
                                    double tGet[] = tran.get(i, j);
                                    double bGet[] = target.get(i, j);

                                    // Despite the variable names, index 0 of the source is mixed
                                    // with index 0 of the background, and likewise for 1 and 2, so
                                    // channel order is preserved.
                                    double rBlue = tGet[0];
                                    double rGreen = tGet[1];
                                    double rRed = tGet[2];
                                    double bRed = bGet[0];
                                    double bGreen = bGet[1];
                                    double bBlue = bGet[2];
                                    resultShow[0] = bRed * (1.0 - j1) + rBlue * j1;
                                    resultShow[1] = bGreen * (1.0 - j1) + rGreen * j1;
                                    resultShow[2] = bBlue * (1.0 - j1) + rRed * j1;
                                    result.put(i, j, resultShow);
                                }
                            }
                        }
                        // finalBitmap, the composited image on the red background, is the only
                        // output of this case that reaches the screen.
                        Bitmap finalBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(result, finalBitmap);

//-------------------------------------------------------
                        Mat foreground = new Mat();
                        tran.copyTo(foreground);
                        foreground.setTo(new Scalar(0.0), dist);
                        Bitmap foreBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Utils.matToBitmap(foreground, foreBitmap);

                        // Posted to the handler, so finalBitmap becomes currentBitmap and later
                        // operations chain from the composite.
                        Message message = Message.obtain();
                        message.obj = finalBitmap;
                        messageHandler.sendMessage(message);

                    }
                }).start();

                break;
        }
    }

    /**
     * 滤镜算法
     *
     * @param color 1=blue 2=red, 3=white
     */
    public void applyFilter(final int color) {
        // Returns without starting a thread when there is no original picture; processFaceMask
        // itself is never called on the main thread.
        if (originalBitmap == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                processFaceMask(MainFragment.this, color);
            }
        }).start();
    }

    /**
     * Recolours every pixel whose hue and saturation lie near the average of the image's top-left
     * 20x20 block, using the colour chosen by handleColor, then posts the result through
     * messageHandler. It reads the view fields directly and gets its Context from frag.
     */
    private void processFaceMask(final MainFragment frag, int handleColor) {
        Mat rgba = new Mat();
        if (originalRadio.isChecked()) {
            Utils.bitmapToMat(originalBitmap, rgba, false);
        } else {
            Utils.bitmapToMat(currentBitmap, rgba, false);
        }
        Prefs.countFaces(frag.getContext(), rgba);
        Context context = frag.getContext();
        Mat hsvMat = new Mat();
        // The recolouring works on HSV values; with 8-bit data OpenCV stores hue in the range 0 to
        // 179 and saturation and value in 0 to 255.
        Imgproc.cvtColor(rgba, hsvMat, Imgproc.COLOR_BGR2HSV);
        ArrayList<Mat> channels = new ArrayList<>();
        Core.split(hsvMat, channels);

        // The reference colour is taken from the fixed 20x20 block in the top-left corner, so it
        // reflects whatever occupies that corner.
        Mat hueBlock = channels.get(0).submat(new Rect(0, 0, 20, 20));
        Mat saturationBlock = channels.get(1).submat(new Rect(0, 0, 20, 20));

        int sumHue = 0;
        int sumSaturation = 0;
        byte[] hueSample = new byte[1];
        byte[] saturationSample = new byte[1];
        // Bytes read from Mats are signed in Java, so each is masked with 0xff: a channel value of
        // 200 adds 200 to the sum. The range checks below compare the same unsigned values. The
        // image must be at least 20x20 or the submat calls above throw.
        for (int n = 0; n < 20; ++n) {
            for (int k = 0; k < 20; ++k) {
                hueBlock.get(k, n, hueSample);
                saturationBlock.get(k, n, saturationSample);
                sumHue += hueSample[0] & 0xff;
                sumSaturation = (saturationSample[0] & 0xff) + sumSaturation;
            }
        }
        // Integer division truncates toward zero over the 400 samples. For example, a sum of
        // 10,050 gives 25 and a sum of 130 gives 0.
        int avgHue = sumHue / 400;
        int avgSaturation = sumSaturation / 400;

        Mat skinArea = channels.get(0);
        skinArea.dims();

        hsvMat.dims();
        // Each array holds one full channel in row-major order; for a 640-column image, the pixel
        // at row 2, column 5 sits at index 2*640 + 5 = 1285.
        int rows = hsvMat.rows();
        int cols = hsvMat.cols();
        byte[] hue = new byte[hsvMat.rows() * hsvMat.cols()];
        byte[] saturation = new byte[hsvMat.rows() * hsvMat.cols()];
        byte[] value = new byte[hsvMat.rows() * hsvMat.cols()];
        // Core.split produces a fresh continuous Mat for each channel, which is why a single get
        // at (0, 0) fills the whole array.
        channels.get(0).get(0, 0, hue);
        channels.get(1).get(0, 0, saturation);
        channels.get(2).get(0, 0, value);

        try {
            InputStream is = context.getResources().openRawResource(R.raw.lbpcascade_frontalface);
            File cascadeDir = new File(PhotoImageUtils.getSvideoCacheDir(context));
            File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            // --- 2. Create and Load the Cascade Classifier
            CascadeClassifier cascadeClassifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
            MatOfRect faceDetections = new MatOfRect();
            cascadeClassifier.detectMultiScale(rgba, faceDetections);
            Rect faceRects[] = faceDetections.toArray();

            if (faceRects.length >= 1) {
                for (int i = 0; i < faceRects.length; i++) {
                    Imgproc.rectangle(rgba,
                            new Point(faceRects[i].x, faceRects[i].y),
                            new Point(faceRects[i].x + faceRects[i].width, faceRects[i].y + faceRects[i].height),
                            new Scalar(0, 255, 0)
                    );
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A pixel is recoloured only if its hue is within 25 and its saturation within 40 of the
        // averages. For avgHue 25 and avgSaturation 100 that accepts hue 0 to 50 and saturation 60
        // to 140; when an average is under the margin, the lower bound goes negative and excludes
        // nothing.
        for (int rowCount = 0; rowCount < rows; rowCount++) {
            for (int i = 0; i < cols; i++) {
                //只处理与左上角20x20区域平均值相近的像素
                if ((hue[rowCount * cols + i] & 0xff) > (avgHue + 25) || (hue[i + rowCount * cols] & 0xff) < (avgHue - 25)
                        || (saturation[i + rowCount * cols] & 0xff) > (avgSaturation + 40) || (saturation[i + rowCount * cols] & 0xff) < (avgSaturation - 40)) {
                    // Pixels outside the range keep all three original channel bytes.
                    continue;
                }
                //按handleColor设置该像素的HSV值
                switch (handleColor) {
                    // The casts are needed because Java bytes are signed: (180 - 256) is -76,
                    // which is stored as the byte 180 read unsigned, and (byte) 255 is stored as
                    // -1.
                    case 1:
                        hue[i + rowCount * cols] = 10;
                        saturation[i + rowCount * cols] = (byte) (180 - 256);
                        value[i + rowCount * cols] = (byte) 255;
                        break;
                    case 2:
                        hue[i + rowCount * cols] = (byte) 120;
                        saturation[i + rowCount * cols] = (byte) (180 - 256);
                        value[i + rowCount * cols] = (byte) 255;
                        break;
                    case 3:
                        // Saturation 0 with value 255 makes the pixel pure white whatever the hue.
                        hue[i + rowCount * cols] = (byte) 0;
                        saturation[i + rowCount * cols] = (byte) 0;
                        value[i + rowCount * cols] = (byte) 255;
                        break;
                    // Any other code leaves matching pixels unchanged, yet the image is still
                    // converted back and posted.
                    default:
                        break;
                }
            }
        }

        // All three channels are written back before the merge.
        channels.get(0).put(0, 0, hue);
        channels.get(1).put(0, 0, saturation);
        channels.get(2).put(0, 0, value);
        // Merging the edited channels rebuilds hsvMat in place before the conversion back to
        // colour.
        Core.merge(channels, hsvMat);

        Mat bgrMat = new Mat();
        Imgproc.cvtColor(hsvMat, bgrMat, Imgproc.COLOR_HSV2BGR);
        // The result is sized from currentBitmap and uses RGB_565, which stores no alpha, so the
        // posted image is opaque.
        Bitmap resultBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
                Bitmap.Config.RGB_565);
        Utils.matToBitmap(bgrMat, resultBitmap);
        // The handler displays resultBitmap and makes it currentBitmap, so applying another swatch
        // afterwards without originalRadio checked recolours this result.
        Message message = Message.obtain();
        message.obj = resultBitmap;
        messageHandler.sendMessage(message);
    }


    /**
     * Every output is sized from currentBitmap and uses RGB_565, which stores no alpha;
     * Utils.matToBitmap fills it from one-, three- or four-channel Mats.
     */
    static Bitmap createOutputBitmap(MainFragment mainFragment) {
        Bitmap outBitmap = Bitmap.createBitmap(mainFragment.currentBitmap.getWidth(), mainFragment.currentBitmap.getHeight(), Bitmap.Config.RGB_565);

        return outBitmap;
    }

}
