/*
 * Runs an ID-photo editor screen: it reads a PhotoStyle from the JSON "ps" extra, sizes the
 * preview to that style, and lets the user pick a gallery image that UCrop crops to the style's
 * pixel ratio. Colour buttons call applyColorFilter. The first call after a new crop uploads the
 * image through ApiClient and waits for a reply on the main-thread handler; later calls only
 * repaint the stored cutout in the new colour. The static AppState.status is shared by all of
 * these steps: 0 means no cutout is held yet, and any other value is the chosen background colour.
 * Export menu items record what to export and show PayDialog. The save to the gallery happens only
 * when the EventBus pay event reports success, so registration in onCreate must stay paired with
 * unregistration in onDestroy.
 */
package com.belredor.zuimei.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belredor.lib.seekbar.BidirectionalSeekBar;
import com.belredor.lib.seekbar.NormalSeekBar;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.PhotoPaperStyle;
import com.belredor.zuimei.bean.PhotoStyle;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.dialog.LoadingDialog;
import com.belredor.zuimei.dialog.PayDialog;
import com.belredor.zuimei.dialog.PhoneLoginDialog;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;
import com.belredor.zuimei.wxapi.PayResult;
import com.yalantis.ucrop.UCrop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;

public class PhotoOptionActivity extends AppCompatActivity implements View.OnClickListener {

    /* *****************   图像相关      **************************** */
    String logTag = "jamie_" + PhotoOptionActivity.class.getSimpleName();
    //抠图后的人像图像,用于更换背景色
    public Bitmap baseBitmap;
    //当前显示的图像
    public Bitmap currentBitmap;
    //裁剪后的原始图像
    public Bitmap originalBitmap;
    //图像的属性
    public PhotoStyle photoStyle;
    /* 证件照红色背景颜色 */
    int redColor = Color.rgb(0xff, 0x00, 0x00);
    /* 证件照蓝色色背景颜色 */
    int blueColor = Color.rgb(0x42, 0x85, 0xF4);
    /* 证件照白色背景颜色 */
    int whiteColor = Color.rgb(0xff, 0xff, 0xff);
    /**
     * Temp file path under PhotoImageUtils' cache dir. Request code 1 crops from it and
     * deleteTempPhoto removes it.
     */
    private String photoPath;//手机拍摄一张图片，保存到本地的地址
    /**
     * Fixed file in getCacheDir(), so each crop overwrites the previous result.
     */
    private Uri cropUri;//裁剪后图片的保存地址

    /* **********************界面***************************/
    private TextView tipsText;
    private TextView widthText;
    private TextView heightText;
    ImageView mainImage;
    private ImageView originalButton;
    private ImageView redButton;
    private ImageView blueButton;
    private ImageView whiteButton;
    /* 底部操作栏 */
    LinearLayout bottomMenuBar;
    private LinearLayout btnLuminance;
    private LinearLayout btnSharpen;

    /* ************底部面板********************* */

    /* 亮度 面板  */
    LinearLayout luminanceBar;
    /* 亮度 seekBar */
    BidirectionalSeekBar luminanceSeekBar;
    private ImageView luminanceCancel;
    private ImageView luminanceOk;
    /* 锐度面板  */
    LinearLayout sharpenBar;
    /* 锐度 seekBar */
    NormalSeekBar sharpenSeekBar;
    private ImageView sharpenCancel;
    private ImageView sharpenOk;

    /* 强度面板 */
    LinearLayout contrastBar;
    /* 强度 seekBar */
    BidirectionalSeekBar contrastSeekBar;
    private ImageView contrastCancel;
    private ImageView contrastOk;
    /* 饱和面板 */
    LinearLayout saturationBar;
    /* 饱和 seekBar */
    BidirectionalSeekBar saturationSeekBar;
    private ImageView saturationCancel;
    private ImageView saturationOk;
    /* 特效面板图 */
    LinearLayout visionaryBar;
    //菜单按钮
    private LinearLayout btnContrast;
    private LinearLayout btnSaturation;
    private LinearLayout btnVisionary;
    /* 特效 seekBar */
    NormalSeekBar visionarySeekBar;
    private ImageView visionaryCancel;
    private ImageView visionaryOk;

    /* ******************************************配置********************************************* */
    int luminanceValue;//亮度
    int sharpenValue;//锐度
    int contrastValue;//强度
    int saturationValue;//饱和
    int visionaryValue;//特效

    //导出照片纸的设置
    boolean exportFrame = true;
    boolean exportLine = true;
    boolean exportCenter = false;
    boolean exportHorizontal = false;

    /* ********************************其他*************************************************** */
    private SharedPreferences prefs;
    private PhoneLoginDialog loginDialog;
    private LoadingDialog loadingDialog;
    /*是否导出当前图像,否则导出照片纸*/
    private static boolean exportCurrent = true;
    private static PhotoPaperStyle pendingPaperStyle = null;
    //http请求使用
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 关闭进度条
            loadingDialog.dismiss();
            switch (msg.what) {
                // Both failure codes reset AppState.status to 0, so the next colour tap tries the
                // upload again instead of repainting a cutout that does not exist.
                case 505://网络请求失败
                    Prefs.showToast(PhotoOptionActivity.this, R.drawable.ic_tips,
                            "网络异常,请检查网络是否可用", Toast.LENGTH_LONG);
                    AppState.status = 0;
                    break;
                case 15051: //智能服务抠图异常
                    AppState.status = 0;
                    Prefs.showToast(PhotoOptionActivity.this, R.drawable.ic_tips,
                            "智能AI异常,请检查图片是否规范", Toast.LENGTH_LONG);
                    break;
                case 1505: //服务器操作成功
                    // msg.obj must be a Bitmap here. AppState.status already holds the colour that
                    // applyColorFilter stored before the upload, so the first cutout appears in
                    // the colour the user tapped.
                    baseBitmap = (Bitmap) msg.obj;//这个是为了调整颜色操作
                    currentBitmap = PhotoImageUtils.withBackgroundColor(baseBitmap, AppState.status);
                    mainImage.setImageBitmap(currentBitmap);
                    break;
                case 10004: //已经抠过图,直接改变背景
                    // Reads the field baseBitmap and ignores msg.obj. The colour comes from
                    // AppState.status, which applyColorFilter has just updated.
                    int bgColor = AppState.status;
                    currentBitmap = PhotoImageUtils.withBackgroundColor(baseBitmap, bgColor);
                    mainImage.setImageBitmap(currentBitmap);
                    break;
            }
        }
    };

    /**
     * Called after both crop success and crop failure, including after gallery picks where no
     * camera file exists. The exists/isFile check makes that case a no-op.
     */
    private void deleteTempPhoto() {
        File file = new File(photoPath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Only the stored values and slider positions go back to zero. currentBitmap and the preview
     * are left as they are.
     */
    final void resetAdjustments() {
        luminanceValue = 0;
        sharpenValue = 0;
        contrastValue = 0;
        saturationValue = 0;
        visionaryValue = 0;
        luminanceSeekBar.setProgress(0);
        sharpenSeekBar.setProgress(sharpenValue);
        contrastSeekBar.setProgress(contrastValue);
        saturationSeekBar.setProgress(saturationValue);
        visionarySeekBar.setProgress(visionaryValue);
    }

    /**
     * Decides between uploading and a local repaint. For example, with status 0 a blue tap sets
     * status to blueColor and uploads currentBitmap, and code 1505 later paints the cutout blue. A
     * following red tap sees a nonzero status and posts 10004, which repaints baseBitmap red
     * without any network call.
     */
    private void applyColorFilter(int bgColorInt) {
        // No crop has produced an image yet, or the crop bitmap failed to load.
        if (currentBitmap == null) {
            Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            return;
        }
        //上次没有抠图
        if (AppState.status == 0) {
            loadingDialog.show();
            // Must be set before the upload, because handler case 1505 reads the colour from
            // AppState.status.
            AppState.status = bgColorInt;
            ApiClient.uploadBitmap(handler, currentBitmap);
        } else {
            //上次已经有颜色,直接去setBackground
            AppState.status = bgColorInt;
            Message msg = Message.obtain();
            msg.obj = baseBitmap;
            msg.what = 10004;
            handler.sendMessage(msg);
        }
    }

    /**
     * Crops outputUri into cropUri and starts UCrop for this activity, so the result comes back
     * through onActivityResult with UCrop.REQUEST_CROP. Both the ratio and the maximum size are
     * the style's pixel dimensions. For a 295×413 style, the frame is locked to 295:413 and the
     * output is at most 295×413 px, saved as JPEG at quality 100.
     */
    public void startCrop(Uri outputUri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.gnt_gray_bg));
        options.setStatusBarColor(getResources().getColor(R.color.gnt_gray_item_group));
        options.setHideBottomControls(true);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setAllowedGestures(3, 3, 0);
        UCrop uCrop = UCrop.of(outputUri, cropUri);
        uCrop.withAspectRatio(photoStyle.getPxWidth(), photoStyle.getPxHeight());
        uCrop.withMaxResultSize(photoStyle.getPxWidth(), photoStyle.getPxHeight());
        uCrop.withOptions(options);
        uCrop.start(PhotoOptionActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 裁剪失败时返回的是结果码96
        if (resultCode == RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
            // An error result is switched on its result code whatever the request was, so every
            // crop failure reaches the RESULT_ERROR case. Successful results are switched on the
            // request code.
            switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {
                //从图库选择图片后进行裁剪
                case 0:
                    Uri uri = data.getData();
                    startCrop(uri);
                    break;
                //相机拍摄照片后进行裁剪
                case 1:
                    File cropFile = new File(photoPath);
                    Uri localUri = Uri.fromFile(cropFile);
                    startCrop(localUri);
                    break;
                //裁剪完成,删除临时照片并显示裁剪结果
                case UCrop.REQUEST_CROP:
                    deleteTempPhoto();
                    Uri resultUri = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                    if (resultUri != null) {
                        // If loading fails, cropBitmap stays null. currentBitmap then becomes null
                        // too, and later colour taps and exports ask the user to pick an image.
                        Bitmap cropBitmap = null;
                        try {
                            cropBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        currentBitmap = originalBitmap = cropBitmap;
                        // The new image has no cutout yet. Clearing baseBitmap and status 0 make
                        // the next colour tap upload this image instead of recolouring the
                        // previous one.
                        baseBitmap = null;
                        //重置抠图状态
                        AppState.status = 0;
                        mainImage.setImageBitmap(cropBitmap);
                        // The original button shows a thumbnail of the crop.
                        originalButton.setImageBitmap(cropBitmap);
                    } else {
                        Prefs.showToast(PhotoOptionActivity.this, R.drawable.ic_tips, "无法剪切选择图片", Toast.LENGTH_SHORT);
                    }
                    break;
                //裁剪失败
                case UCrop.RESULT_ERROR:
                    deleteTempPhoto();
                    // UCrop puts its Throwable in EXTRA_ERROR. When it is missing, the generic
                    // crop failure message is shown instead.
                    final Throwable cropError = (Throwable) data.getSerializableExtra(UCrop.EXTRA_ERROR);
                    if (cropError != null) {
                        Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Prefs.showToast(PhotoOptionActivity.this, R.drawable.ic_tips, "无法剪切选择图片", Toast.LENGTH_SHORT);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_main:
                // The permission request uses code 200. The gallery intent is started in the same
                // call, without waiting for the permission result.
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 200);
                //打开图库选择图片
                Intent picIntent = new Intent(Intent.ACTION_PICK, null);
                picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(picIntent, 0);
                break;
            //证件图片设置背景色为红色
            case R.id.img_2_red:
                applyColorFilter(redColor);
                break;
            //证件图片设置背景色为蓝色
            case R.id.img_2_blue:
                applyColorFilter(blueColor);
                break;
            //证件图片设置背景色为白色
            case R.id.img_2_white:
                applyColorFilter(whiteColor);
                break;
            //显示原图
            case R.id.img_2_original:
                // Only the preview changes. currentBitmap keeps the recoloured image, so export
                // and further colour taps still use it.
                if (originalBitmap != null) {
                    mainImage.setImageBitmap(originalBitmap);
                } else {
                    Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 23 the status bar is switched to dark icons for a light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // 拿到图片属性
        String result = getIntent().getStringExtra("ps");
        // The extra must be a JSON object string. It is converted to PhotoStyle through fastjson's
        // global ParserConfig.
        photoStyle = TypeUtils.castToJavaBean((JSONObject) JSON.parse(result), PhotoStyle.class, ParserConfig.global);
        JSON.toJSONString(photoStyle);
        // 设置ActionBar标题
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(photoStyle.getName());
        actionBar.setDisplayHomeAsUpEnabled(true);
        //初始化状态标识符
        AppState.status = 0;
        // 裁剪后图片文件
        cropUri = Uri.fromFile(new File(getCacheDir(), "cropImage.jpeg"));
        // 拍照后缓存地址 手机拍摄一张图片，保存到本地的地址
        photoPath = PhotoImageUtils.getSvideoCacheDir(this) +
                File.separator + "photo.jpeg";
        // Layout is inflated only after photoStyle is parsed. The findViewById calls below depend
        // on it.
        setContentView(R.layout.activity_photo_option);
        // 顶部界面初始化
        mainImage = findViewById(R.id.img_main);
        redButton = findViewById(R.id.img_2_red);
        blueButton = findViewById(R.id.img_2_blue);
        whiteButton = findViewById(R.id.img_2_white);
        originalButton = findViewById(R.id.img_2_original);
        tipsText = findViewById(R.id.txt_tips);
        tipsText.setText(photoStyle.getName() + "照片规范");
        widthText = findViewById(R.id.txt_width_value);
        heightText = findViewById(R.id.txt_height_value);
        widthText.setText(photoStyle.getMmWidth() + "mm (" + photoStyle.getPxWidth() + "px)");
        heightText.setText(photoStyle.getMmHeight() + "mm (" + photoStyle.getPxHeight() + "px)");
        //初始化OpenCV库
        OpenCVLoader.initDebug();
        //底部所有面板初始化
        //底部操作栏
        bottomMenuBar = findViewById(R.id.ll_bottom_menu_bar);
        //底部菜单项
        // 1.亮度
        // 2.锐度
        // 3 强度
        // 4.饱和
        // 5特效
        btnLuminance = findViewById(R.id.btn_luminance);
        // Each bottom-menu button gets its own listener object built with this activity, which can
        // reach the package-visible panel and seek bar fields.
        btnLuminance.setOnClickListener(new ShowLuminancePanelClickListener(this));
        btnSharpen = findViewById(R.id.btn_sharpen);
        btnSharpen.setOnClickListener(new ShowSharpenPanelClickListener(this));
        btnContrast = findViewById(R.id.btn_contrast);
        btnContrast.setOnClickListener(new ShowContrastPanelClickListener(this));
        btnSaturation = findViewById(R.id.btn_saturation);
        btnSaturation.setOnClickListener(new ShowSaturationPanelClickListener(this));
        btnVisionary = findViewById(R.id.btn_visionary);
        btnVisionary.setOnClickListener(new ShowVisionaryPanelClickListener(this));
        // 面板1.亮度
        luminanceBar = findViewById(R.id.ll_luminance_bar);
        // Every panel follows the same pattern: a seek bar with a preview listener, a cancel
        // button with a reset listener and an ok button with an apply listener, each given this
        // activity.
        luminanceSeekBar = findViewById(R.id.sb_luminance);
        luminanceCancel = findViewById(R.id.btn_luminance_cancel);
        luminanceOk = findViewById(R.id.btn_luminance_ok);
        luminanceSeekBar.setOnProgressChangedListener(new ContrastPreviewListener(this));
        luminanceCancel.setOnClickListener(new ResetLuminancePanelClickListener(this));
        luminanceOk.setOnClickListener(new ApplyLuminancePanelClickListener(this));
        // 面板2.锐度
        sharpenBar = findViewById(R.id.ll_sharpen_bar);
        sharpenSeekBar = findViewById(R.id.sb_sharpen);
        sharpenCancel = findViewById(R.id.btn_sharpen_cancel);
        sharpenOk = findViewById(R.id.btn_sharpen_ok);
        sharpenSeekBar.setOnProgressChangedListener(new SharpenPreviewListener(this));
        sharpenCancel.setOnClickListener(new ResetSharpenPanelClickListener(this));
        sharpenOk.setOnClickListener(new ApplySharpenPanelClickListener(this));
        // 面板3.强度
        contrastBar = findViewById(R.id.ll_contrast_bar);
        contrastSeekBar = findViewById(R.id.sb_contrast);
        contrastCancel = findViewById(R.id.btn_contrast_cancel);
        contrastOk = findViewById(R.id.btn_contrast_ok);
        contrastSeekBar.setOnProgressChangedListener(new BrightnessPreviewListener(this));
        contrastCancel.setOnClickListener(new ResetContrastPanelClickListener(this));
        contrastOk.setOnClickListener(new ApplyContrastPanelClickListener(this));
        // 面板4.饱和
        saturationBar = findViewById(R.id.ll_saturation_bar);
        saturationSeekBar = findViewById(R.id.sb_saturation);
        saturationCancel = findViewById(R.id.btn_saturation_cancel);
        saturationOk = findViewById(R.id.btn_saturationt_ok);
        saturationSeekBar.setOnProgressChangedListener(new SaturationPreviewListener(this));
        saturationCancel.setOnClickListener(new ResetSaturationPanelClickListener(this));
        saturationOk.setOnClickListener(new ApplySaturationPanelClickListener(this));
        // 面板5.特效
        visionaryBar = findViewById(R.id.ll_visionary_bar);
        visionarySeekBar = findViewById(R.id.sb_visionary);
        visionaryCancel = findViewById(R.id.btn_visionary_cancel);
        visionaryOk = findViewById(R.id.btn_visionary_ok);
        visionarySeekBar.setOnProgressChangedListener(new VisionaryPreviewListener(this));
        visionaryCancel.setOnClickListener(new ResetVisionaryPanelClickListener(this));
        visionaryOk.setOnClickListener(new ApplyVisionaryPanelClickListener(this));

        /* ********************************全部点击绑定*************************************************** */
        mainImage.setOnClickListener(PhotoOptionActivity.this);
        //底部点击事件
        redButton.setOnClickListener(PhotoOptionActivity.this);
        blueButton.setOnClickListener(PhotoOptionActivity.this);
        whiteButton.setOnClickListener(PhotoOptionActivity.this);
        originalButton.setOnClickListener(PhotoOptionActivity.this);
        tipsText.setOnClickListener(PhotoOptionActivity.this);
        /* ********************************其他*************************************************** */
        //加载彩色参数设置
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //初始登录对话框
        loginDialog = new PhoneLoginDialog(this);
        //初始加载对话框
        loadingDialog = new LoadingDialog(this);

        ViewGroup.LayoutParams params = mainImage.getLayoutParams();
        //自定义尺寸的证件照,按比例缩放到长边不超过600
        if (photoStyle.getId() == 1001) {
            int cropWidth = photoStyle.getPxWidth();
            int cropHeight = photoStyle.getPxHeight();
            if (cropWidth >= cropHeight && cropWidth > 600) {
                params.width = 600;
                params.height = (int) (cropHeight * ((float) 600 / cropWidth) + 0.5f);
            } else if (cropHeight >= cropWidth && cropHeight > 600) {
                params.width = (int) (cropWidth * ((float) 600 / cropHeight) + 0.5f);
                params.height = 600;
            } else {
                params.width = cropWidth;
                params.height = cropHeight;
            }
        } else {
            // Other styles size the preview directly in their pixel dimensions.
            params.width = photoStyle.getPxWidth();
            params.height = photoStyle.getPxHeight();
        }
        mainImage.setLayoutParams(params);
        //设置证件照示例图
        switch (photoStyle.getId()) {
            case 1:
                mainImage.setImageResource(R.mipmap.mm25x35);
                break;
            case 2:
                mainImage.setImageResource(R.mipmap.mm35x49);
                break;
            case 100:
                mainImage.setImageResource(R.mipmap.mm35x45);
                break;
            case 101:
                mainImage.setImageResource(R.mipmap.mm51x51);
                break;
            case 102:
                mainImage.setImageResource(R.mipmap.mm45x45);
                break;
            // Unlisted ids reuse one sample and stretch it with FIT_XY to fill whatever frame was
            // computed above.
            default:
                mainImage.setImageResource(R.mipmap.mm35x49);
                mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }
        // Paired with the unregister in onDestroy. While registered, onPayResultEvent receives
        // PayResult posts.
        EventBus.getDefault().register(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.export_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_export_current:
                // Requires a picked image and a stored user, otherwise the login dialog is shown.
                // exportCurrent is set before PayDialog opens so that the later pay event saves
                // the current bitmap.
                if (currentBitmap != null) {
                    if (Prefs.hasUser(this)) {
                        exportCurrent = true;
                        User user = Prefs.getUser(PhotoOptionActivity.this);
                        if (Prefs.hasUser(this)) {
                            if (user != null) {
                                new PayDialog(this).show();
                            }
                        }
                    } else {
                        loginDialog.show();
                    }
                } else {
                    Prefs.showToast(this, R.drawable.ic_tips, "请选择图片", Toast.LENGTH_SHORT);
                }
                break;
            //导出6寸照片纸
            case R.id.action_export_6_inch:
                if (currentBitmap != null) {
                    if (Prefs.hasUser(this)) {
                        // Switches the pending export to photo paper. The paper style is stored in
                        // a static field for onPayResultEvent to use.
                        exportCurrent = false;
                        pendingPaperStyle = new PhotoPaperStyle(1, 102, 152, 1800, 1200, "6寸照片纸");
                        new PayDialog(this).show();
                    } else {
                        loginDialog.show();
                    }
                } else {
                    Prefs.showToast(this, R.drawable.ic_tips, "请选择图片", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.action_export_setting:
                Intent intent = new Intent(this, SettingExportActivity.class);
                startActivity(intent);
                break;
        }
        // Every item also falls through to the superclass, and its return value is the result.
        return super.onOptionsItemSelected(item);
    }

    //支付结果回调,支付成功后导出图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResultEvent(PayResult payResult) {
        JSON.toJSONString(payResult);
        boolean isSuccess = false;
        if (payResult.getPayType().equals("alipay")) {
            Toast.makeText(this, payResult.getMsg(), Toast.LENGTH_SHORT).show();
        }
        //如果支付成功
        if (payResult.getStatus() == 1) {
            if (exportCurrent) {//导出当前
                isSuccess = PhotoImageUtils.saveBitmapToGallery(this, currentBitmap, false);
            } else if (pendingPaperStyle != null) {//导出证件照6寸
                // The paper is built from a mutable ARGB_8888 copy of currentBitmap. It uses the
                // frame, line, center and horizontal flags last loaded in onStart.
                isSuccess = PhotoImageUtils.saveBitmapToGallery(this,
                        PhotoImageUtils.composePhotoPaper(Bitmap.createBitmap(currentBitmap)
                                .copy(Bitmap.Config.ARGB_8888, true), pendingPaperStyle, exportFrame, exportLine,
                                exportCenter, exportHorizontal), false);
                pendingPaperStyle.getName();
            }
            // A toast appears only when saveBitmapToGallery reports success. A failed save stays
            // silent.
            if (isSuccess) {
                Toast.makeText(this, "已导出到手机相册", Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // 加载背景颜色
        redColor = prefs.getInt("rgb_img_2_red", redColor);
        blueColor = prefs.getInt("rgb_img_2_blue", blueColor);
        whiteColor = prefs.getInt("rgb_img_2_white", whiteColor);
        redButton.setBackgroundColor(redColor);
        blueButton.setBackgroundColor(blueColor);
        whiteButton.setBackgroundColor(whiteColor);
        // One drawable instance is set as the frame overlay on all three colour buttons, on top of
        // their background colours.
        Drawable drawable = getResources().getDrawable(R.drawable.color_frame);
        redButton.setImageDrawable(drawable);
        blueButton.setImageDrawable(drawable);
        whiteButton.setImageDrawable(drawable);
        //加载导出相关
        //加载是否有外框
        exportFrame = prefs.getBoolean("is_export_frame", true);
        //加载是否有线
        exportLine = prefs.getBoolean("is_export_line", true);
        //加载是否居中
        exportCenter = prefs.getBoolean("is_export_center", false);
        //加载是否横向
        exportHorizontal = prefs.getBoolean("is_export_horizontal", false);
        // 重置调整
        resetAdjustments();
    }
}
