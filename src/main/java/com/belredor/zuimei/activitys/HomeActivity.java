/*
 * Launch screen that records device and version details in AppState and opens the database, then
 * fetches the app config. On a first launch the config request waits until the user agrees in
 * FirstLaunchDialog, and declining closes the activity. The reply reaches the main-thread handler,
 * which stores a parsed AppCfg through Prefs. Three buttons lead to the size list, a custom-size
 * dialog and settings.
 */
package com.belredor.zuimei.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.AppCfg;
import com.belredor.zuimei.dialog.FirstLaunchDialog;
import com.belredor.zuimei.dialog.PhotoSizeDialog;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppDatabase;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;

import java.util.HashMap;

/**
 * 启动页: 首次启动先同意协议, 然后打开数据库、记录设备与版本信息、拉取应用配置, 显示三个入口
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound to the main looper, so the Prefs write happens on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 200 is the first code passed with the appcfg request; any other what, such as 500,
            // is dropped.
            if (msg.what == 200) {
                Prefs.setAppCfg(HomeActivity.this, JSON.parseObject((String) msg.obj, AppCfg.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_size_list).setOnClickListener(this);
        findViewById(R.id.btn_custom_size).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);

        // These AppState fields are set before either postSigned call below runs.
        AppDatabase.getInstance().open(this);
        AppState.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppState.packageName = getPackageName();
        AppState.channelName = "official";
        AppState.versionName = PhotoImageUtils.getVersionName(this);
        try {
            // If the lookup throws, versionCode keeps its previous value.
            AppState.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Prefs.isFirstLaunch(this)) {
            FirstLaunchDialog dialog = new FirstLaunchDialog(this);
            dialog.setNegativeAction("不同意", new FirstLaunchDialog.NegativeCallback() {
                @Override
                public void onClick() {
                    // Declining finishes without writing either Prefs flag or requesting the
                    // config.
                    finish();
                }
            });
            dialog.setPositiveAction("同意", new FirstLaunchDialog.PositiveCallback() {
                @Override
                public void onClick() {
                    Prefs.setAgreed(HomeActivity.this, true);
                    Prefs.setFirstLaunch(HomeActivity.this, false);
                    dialog.dismiss();
                    // On a first launch this is the only path to the config request.
                    ApiClient.postSigned(HomeActivity.this, handler, AppState.server + "/sdk/api/appcfg", true, new HashMap<>(), 200, 500);
                }
            });
            dialog.show();
        } else {
            ApiClient.postSigned(this, handler, AppState.server + "/sdk/api/appcfg", true, new HashMap<>(), 200, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.btn_size_list:
                startActivity(new Intent(this, SupportListActivity.class));
                break;
            case R.id.btn_custom_size:
                new PhotoSizeDialog(this).show();
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }
}
