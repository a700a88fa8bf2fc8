/*
 * Lets the user switch four export options for the photo paper layout (frame, line, center,
 * horizontal), stores each in default SharedPreferences under an is_export_* key, and shows a live
 * preview. onCreate restores the flags into fields and check boxes, loads a sample photo from
 * assets and a fixed paper style, then draws the first preview. Each click updates a field and its
 * stored value, and onClick ends by calling renderPreview, which composes a new bitmap from the
 * current fields.
 */
package com.belredor.zuimei.activitys;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;

import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.PhotoPaperStyle;

public class SettingExportActivity extends AppCompatActivity implements View.OnClickListener {

	private String logTag = "FRED_SettingExportActivity";
	private SharedPreferences prefs;

	private AppCompatCheckBox frameCheck;
	private AppCompatCheckBox lineCheck;
	private AppCompatCheckBox centerCheck;
	private AppCompatCheckBox horizontalCheck;

	private ImageView previewImage;
	private CardView resetCard;

	/**
	 * Defaults used when a key is missing and restored by reset: frame and line on, center and
	 * horizontal off.
	 */
	boolean frameEnabled = true;
	boolean lineEnabled = true;
	boolean centerEnabled = false;
	boolean horizontalEnabled = false;

	private Bitmap sourceBitmap;
	private PhotoPaperStyle paperStyle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android 6.0 及以上使用浅色状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Window window = this.getWindow();
			View decorView = window.getDecorView();
			int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			decorView.setSystemUiVisibility(option);
		}

		ActionBar toolbar = getSupportActionBar();
		toolbar.setTitle("照片导出设置");
		toolbar.setDisplayHomeAsUpEnabled(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.activity_setting_photo_export);

		// 初始化控件

		this.frameCheck = findViewById(R.id.btn_export_frame);
		this.lineCheck = findViewById(R.id.btn_export_line);
		this.centerCheck = findViewById(R.id.btn_export_center);
		this.horizontalCheck = findViewById(R.id.btn_export_horizontal);

		this.resetCard = findViewById(R.id.btn_export_reset);

		this.previewImage = findViewById(R.id.img_main);

		this.frameCheck.setOnClickListener(this);
		this.lineCheck.setOnClickListener(this);
		this.centerCheck.setOnClickListener(this);
		this.horizontalCheck.setOnClickListener(this);

		this.resetCard.setOnClickListener(this);

		this.frameEnabled = prefs.getBoolean("is_export_frame", this.frameEnabled);
		this.lineEnabled = prefs.getBoolean("is_export_line", this.lineEnabled);
		this.centerEnabled = prefs.getBoolean("is_export_center", this.centerEnabled);
		this.horizontalEnabled = prefs.getBoolean("is_export_horizontal", this.horizontalEnabled);

		this.frameCheck.setChecked(this.frameEnabled);
		this.lineCheck.setChecked(this.lineEnabled);
		this.centerCheck.setChecked(this.centerEnabled);
		this.horizontalCheck.setChecked(this.horizontalEnabled);

		//Load source image
		this.sourceBitmap = PhotoImageUtils.loadAssetBitmap(this,"mm35x49_blue.png");

		//paper style
		paperStyle = new PhotoPaperStyle(1,152,102,1800,1200,"6寸照片纸");

		// sourceBitmap and paperStyle must be set before this first call, since renderPreview
		// passes both to composePhotoPaper.
		renderPreview();
	}

	/**
	 * Builds the whole preview again on each call from the four fields, so callers must update the
	 * fields first; nothing is cached between calls.
	 */
	private void renderPreview(){
		boolean frameEnabled,lineEnabled,centerEnabled,horizontalEnabled;
		frameEnabled = this.frameEnabled;
		lineEnabled = this.lineEnabled;
		centerEnabled = this.centerEnabled;
		horizontalEnabled = this.horizontalEnabled;
		Bitmap previewPhotoPaper = PhotoImageUtils.composePhotoPaper(sourceBitmap,
				paperStyle,frameEnabled,lineEnabled,centerEnabled,horizontalEnabled);
		this.previewImage.setImageBitmap(previewPhotoPaper);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			//Is export frame
			case R.id.btn_export_frame:

				// A check box toggles its own state before its OnClickListener runs, so isChecked
				// already holds the new value here.
				this.frameEnabled = this.frameCheck.isChecked();

				prefs.edit().putBoolean("is_export_frame", this.frameEnabled).commit();

				break;

			//Is export line
			case R.id.btn_export_line:

				this.lineEnabled = this.lineCheck.isChecked();

				prefs.edit().putBoolean("is_export_line", this.lineEnabled).commit();

				break;

			//Is export center
			case R.id.btn_export_center:

				this.centerEnabled = this.centerCheck.isChecked();
				prefs.edit().putBoolean("is_export_center", this.centerEnabled).commit();
				break;

			//Is export horizontal;
			case R.id.btn_export_horizontal:

				this.horizontalEnabled = this.horizontalCheck.isChecked();
				prefs.edit().putBoolean("is_export_horizontal", this.horizontalEnabled).commit();
				break;
			case R.id.btn_export_reset:

				//重置参数
				this.frameEnabled = true;
				this.lineEnabled = true;
				this.centerEnabled = false;
				this.horizontalEnabled = false;

				prefs.edit().putBoolean("is_export_frame", this.frameEnabled).commit();
				prefs.edit().putBoolean("is_export_line",this.lineEnabled).commit();
				prefs.edit().putBoolean("is_export_center", this.centerEnabled).commit();
				prefs.edit().putBoolean("is_export_horizontal", this.horizontalEnabled).commit();

				//更新界面
				this.frameCheck.setChecked(this.frameEnabled);
				this.lineCheck.setChecked(this.lineEnabled);
				this.centerCheck.setChecked(this.centerEnabled);
				this.horizontalCheck.setChecked(this.horizontalEnabled);


				break;
			default:
				break;
		}

		// Runs after every branch, default included, so the preview matches the fields just
		// written.
		renderPreview();



	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		switch (item.getItemId()){
			case android.R.id.home:
				// Only the up arrow is handled; other items go to super.
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

}
