/*
 * Shows the settings screen: a set of cards that each open another screen, a web page or a dialog,
 * plus an options menu that opens the user center or a login dialog. onCreate sets up the toolbar,
 * inflates the layout and registers this activity as the single click listener for every card, so
 * onClick tells the cards apart by view id. The login dialog is built once in onCreate and reused
 * by onOptionsItemSelected whenever no user is stored.
 */
package com.belredor.zuimei.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import androidx.cardview.widget.CardView;

import com.belredor.zuimei.R;
import com.belredor.zuimei.dialog.PhoneLoginDialog;
import com.belredor.zuimei.dialog.ServiceInfoDialog;
import com.belredor.zuimei.storage.Prefs;

/**
 * 系统设置页面.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

	private String logTag = "FRED_SettingActivity";

	private PhoneLoginDialog loginDialog;

	private CardView exportCard;
	private CardView bgColorCard;
	private CardView privacyCard;
	private CardView cartCard;
	private CardView agreementCard;
	private CardView serviceCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android 6.0 及以上使用浅色状态栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			Window window = this.getWindow();
			View decorView = window.getDecorView();
			int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, hence the version check.
			// Setting it this way replaces any other system UI flags on the decor view.
			decorView.setSystemUiVisibility(option);
		}

		// 初始化 toolbar
		ActionBar toolbar = getSupportActionBar();
		toolbar.setTitle("设置");
		toolbar.setDisplayHomeAsUpEnabled(true);

		PreferenceManager.getDefaultSharedPreferences(this);

		// The card lookups below depend on this layout; findViewById before it would return null
		// and the setOnClickListener calls would throw.
		setContentView(R.layout.activity_setting);

		// 初始化控件
		this.exportCard = findViewById(R.id.btn_setting_export);
		this.bgColorCard = findViewById(R.id.btn_setting_bgcolor);
		this.privacyCard = findViewById(R.id.btn_privacy_policy);
		this.cartCard = findViewById(R.id.btn_faq);
		this.agreementCard = findViewById(R.id.btn_service_agreement);
		this.serviceCard = findViewById(R.id.btn_customer_service);

		this.exportCard.setOnClickListener(this);
		this.bgColorCard.setOnClickListener(this);
		this.privacyCard.setOnClickListener(this);
		this.cartCard.setOnClickListener(this);
		this.serviceCard.setOnClickListener(this);
		this.agreementCard.setOnClickListener(this);

		// Built once here so the menu handler shows the same dialog on each tap.
		loginDialog = new PhoneLoginDialog(this);

	}

	@Override
	public void onClick(View v) {

		// Only the two web-page branches fill this shared intent; the other branches build their
		// own intent or open a dialog.
		Intent intent = new Intent();
		switch (v.getId()) {

		//证件照导出设置
		case R.id.btn_setting_export:
			startActivity(new Intent(this, SettingExportActivity.class));
			break;

		//照片背景颜色设置
		case R.id.btn_setting_bgcolor:
			startActivity(new Intent(this, SettingBGColorActivity.class));
			break;
		//购物车
		case R.id.btn_faq:
			startActivity(new Intent(this, ShoppingCartActivity.class));
			break;

		//隐私政策
		case R.id.btn_privacy_policy:
			intent.putExtra("title", "隐私政策");
			intent.putExtra("url", "http://app.example/yszc.html");
			intent.setClass(this, WebViewActivity.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if a WebViewActivity is already in the task, the
			// activities above it are closed and that instance receives the intent instead of a
			// second one being stacked.
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

		//服务协议
		case R.id.btn_service_agreement:
			intent.putExtra("title", "服务协议");
			intent.putExtra("url", "http://app.example/yhxy.html");
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			break;

			//客服
		case R.id.btn_customer_service:
			// A new dialog is created on each tap, unlike loginDialog.
			new ServiceInfoDialog(this).show();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.user_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		int id = item.getItemId();

		switch (id){
			case android.R.id.home:
				// The up arrow enabled in onCreate closes this screen; the item still reaches
				// super below.
				finish();
				break;
			case R.id.action_usercenter:
				// With a stored user the profile screen opens; otherwise the login dialog built in
				// onCreate is shown.
				if(Prefs.hasUser(this)){
					//打开个人中心
					startActivity(new Intent(this, UserProfileActivity.class));
				}else {
					//打开登录框
					loginDialog.show();
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume(){
		super.onResume();

	}

}
