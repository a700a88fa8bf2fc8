/*
 * Lets the user choose the three photo background colors (the ones labelled red, blue and white)
 * and keeps each in default SharedPreferences under its own rgb_img_2_* key. onCreate reads the
 * stored colors, falling back to the field defaults, and paints each swatch and its hex label.
 * Each card opens a color picker seeded with the current color; its callback updates the field,
 * the swatch, the label and the stored value together, so the four stay in step. The reset card
 * writes the defaults back and repaints all three.
 */
package com.belredor.zuimei.activitys;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;

import wang.relish.colorpicker.ColorPickerDialog;

public class SettingBGColorActivity extends AppCompatActivity implements View.OnClickListener {

	private String logTag = "FRED_SettingBGColorActivity";
	private SharedPreferences prefs;

	private CardView redCard;
	private CardView blueCard;
	private CardView whiteCard;

	private CardView resetCard;

	private AppCompatImageView redImage;
	private AppCompatImageView blueImage;
	private AppCompatImageView whiteImage;

	private AppCompatTextView redValueText;
	private AppCompatTextView blueValueText;
	private AppCompatTextView whiteValueText;

	/**
	 * Defaults used when no value is stored and restored by reset. Color.rgb sets alpha to 255, so
	 * for example rgb(66, 133, 244) packs to 0xFF4285F4.
	 */
	int redColor = Color.rgb(0xff, 0x0, 0x0);
	int blueColor = Color.rgb(66, 133, 244);
	int whiteColor = Color.rgb(0xff, 0xff, 0xff);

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
		toolbar.setTitle("照片背景颜色设置");
		toolbar.setDisplayHomeAsUpEnabled(true);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.activity_setting_photo_bgcolor);

		// 初始化控件
		this.redValueText = findViewById(R.id.txt_img_2_red_value);
		this.blueValueText = findViewById(R.id.txt_img_2_blue_value);
		this.whiteValueText = findViewById(R.id.txt_img_2_white_value);

		this.redImage = findViewById(R.id.img_2_red);
		this.blueImage = findViewById(R.id.img_2_blue);
		this.whiteImage = findViewById(R.id.img_2_white);

		this.redCard = findViewById(R.id.btn_img_2_red);
		this.blueCard = findViewById(R.id.btn_img_2_blue);
		this.whiteCard = findViewById(R.id.btn_img_2_white);

		this.resetCard = findViewById(R.id.btn_bgcolor_reset);

		this.redCard.setOnClickListener(this);
		this.blueCard.setOnClickListener(this);
		this.whiteCard.setOnClickListener(this);

		this.resetCard.setOnClickListener(this);

		// getInt returns the field default only when the key is absent; once a pick or reset has
		// written a key, the stored value wins.
		this.redColor = prefs.getInt("rgb_img_2_red", this.redColor);
		this.blueColor = prefs.getInt("rgb_img_2_blue", this.blueColor);
		this.whiteColor = prefs.getInt("rgb_img_2_white", this.whiteColor);

		this.redImage.setBackgroundColor(this.redColor);
		this.blueImage.setBackgroundColor(this.blueColor);
		this.whiteImage.setBackgroundColor(this.whiteColor);

		this.redValueText.setText(PhotoImageUtils.colorToHex(redColor));
		this.blueValueText.setText(PhotoImageUtils.colorToHex(blueColor));
		this.whiteValueText.setText(PhotoImageUtils.colorToHex(whiteColor));

		// One Drawable instance is set on all three image views; it is drawn over each view's
		// background color, which holds the chosen color.
		Drawable drawable = getResources().getDrawable(R.drawable.color_frame);
		this.redImage.setImageDrawable(drawable);
		this.blueImage.setImageDrawable(drawable);
		this.whiteImage.setImageDrawable(drawable);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_img_2_red:
			// Seeding the picker with the current field makes the dialog open on the last chosen
			// color rather than the default.
			ColorPickerDialog.Builder picker = new ColorPickerDialog.Builder(this, this.redColor);
			picker.setHexValueEnabled(true);
			picker.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {

				@Override
				public void onColorPicked(int color) {
					// color is selected!

					redColor = color;
					redImage.setBackgroundColor(redColor);

					redValueText.setText(PhotoImageUtils.colorToHex(redColor));

					// commit writes the preference before returning, so the next onCreate reads
					// this color even if the screen is closed right away.
					prefs.edit().putInt("rgb_img_2_red", redColor).commit();

				}
			});

			picker.build().show();
			break;

		case R.id.btn_img_2_blue:
			ColorPickerDialog.Builder picker2 = new ColorPickerDialog.Builder(this, this.blueColor);
			picker2.setHexValueEnabled(true);
			picker2.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {

				@Override
				public void onColorPicked(int color) {
					// color is selected!

					blueColor = color;
					blueImage.setBackgroundColor(blueColor);
					blueValueText.setText(PhotoImageUtils.colorToHex(blueColor));

					prefs.edit().putInt("rgb_img_2_blue", blueColor).commit();
				}
			});

			picker2.build().show();
			break;

		case R.id.btn_img_2_white:
			ColorPickerDialog.Builder picker3 = new ColorPickerDialog.Builder(this, this.whiteColor);
			picker3.setHexValueEnabled(true);
			picker3.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {

				@Override
				public void onColorPicked(int color) {
					// color is selected!

					whiteColor = color;

					whiteImage.setBackgroundColor(whiteColor);
					whiteValueText.setText(PhotoImageUtils.colorToHex(whiteColor));

					prefs.edit().putInt("rgb_img_2_white", whiteColor).commit();
				}
			});

			picker3.build().show();
			break;
		case R.id.btn_bgcolor_reset:

			//重置参数
			this.redColor = Color.rgb(0xff, 0x0, 0x0);
			this.blueColor = Color.rgb(66, 133, 244);
			this.whiteColor = Color.rgb(0xff, 0xff, 0xff);

			prefs.edit().putInt("rgb_img_2_red", redColor).commit();
			prefs.edit().putInt("rgb_img_2_blue", blueColor).commit();
			prefs.edit().putInt("rgb_img_2_white", whiteColor).commit();

			//更新界面
			redImage.setBackgroundColor(redColor);
			redValueText.setText(PhotoImageUtils.colorToHex(redColor));

			blueImage.setBackgroundColor(blueColor);
			blueValueText.setText(PhotoImageUtils.colorToHex(blueColor));

			whiteImage.setBackgroundColor(whiteColor);
			whiteValueText.setText(PhotoImageUtils.colorToHex(whiteColor));


			break;
		default:
			break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		switch (item.getItemId()){
			// Only the up arrow is handled; other items go to super.
			case android.R.id.home:
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

}
