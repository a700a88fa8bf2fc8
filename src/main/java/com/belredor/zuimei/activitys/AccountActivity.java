/*
 * Shows the signed-in user's account screen, built from the user stored in Prefs, and offers phone
 * binding, WeChat binding, logout and account deletion. refreshUserInfo fills the views once at
 * creation. It runs again whenever the string "refresh" arrives over EventBus, which is registered
 * in onCreate and unregistered in onDestroy. Logout clears the stored user, token, photos and
 * addresses at once. Deletion first posts a signed request, and clears the same data only when the
 * handler receives message 216 on the main thread.
 */
package com.belredor.zuimei.activitys;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.dialog.PhoneBindDialog;
import com.belredor.zuimei.dialog.TwoButtonDialog;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppDatabase;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;
import com.belredor.zuimei.wxapi.WXLoginUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built once in onCreate and reused. Each press of the delete button installs fresh button
     * listeners before showing it, so the handler can later dismiss this same instance.
     */
    TwoButtonDialog confirmDialog;
    PhoneBindDialog phoneBindDialog;
    private String tag = "DEV_AccountActivity";
    private AppCompatTextView deleteAccountButton;
    private AppCompatTextView uidText;
    private AppCompatTextView scoreText;
    private AppCompatTextView phoneText;
    private AppCompatTextView phoneStatusText;
    private AppCompatTextView wxNameText;
    private AppCompatTextView wxStatusText;
    private CardView pointsCard;
    private CardView phoneBindCard;
    private CardView wxBindCard;
    private CardView logoutCard;

    /**
     * Reads the user from Prefs and closes the screen when there is none, so every later line may
     * assume a non-null user. A bind card gets this activity as its click listener only while the
     * matching field is empty. Once bound, the status label is hidden, and onClick checks that
     * label's visibility, so a listener left from an earlier refresh does nothing.
     */
    private void refreshUserInfo() {
        User user = Prefs.getUser(this);
        if (user == null) {
            finish();
            return;
        }
        uidText.setText("" + user.getId());
        scoreText.setText(user.getScore() + "");
        if (TextUtils.isEmpty(user.getPhone())) {
            phoneStatusText.setText("未绑定");
            phoneBindCard.setOnClickListener(this);
        } else {
            // Keeps the first three and the last four characters, so a phone such as 12345678901
            // shows as 123****8901. The phone must be at least four characters long for both
            // substring calls.
            String phoneFirst = user.getPhone().substring(0, 3);
            String phoneLast = user.getPhone().substring(user.getPhone().length() - 4, user.getPhone().length());
            String maskedPhone = phoneFirst + "****" + phoneLast;
            phoneText.setText(maskedPhone);
            phoneStatusText.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(user.getUnionid())) {
            wxStatusText.setText("未绑定");
            wxBindCard.setOnClickListener(this);
        } else {
            wxNameText.setText(user.getNickName());
            wxStatusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_jifen:
                break;
            case R.id.btn_phone_bind:
                // The status label is visible only while no phone is bound, so a bound phone never
                // reopens the dialog.
                if (phoneStatusText.getVisibility() == View.VISIBLE) {
                    phoneBindDialog.show();
                }
                break;
            case R.id.btn_wx_bind:
                // Uses the same visibility gate as the phone card: WeChat login starts only while
                // no unionid was stored at the last refresh.
                if (wxStatusText.getVisibility() == View.VISIBLE) {
                    WXLoginUtil.login(this);
                }
                break;
            case R.id.btn_logout:
                // Logout needs no server call. A new dialog is built on each press, and confirming
                // wipes the stored user, token, photos and addresses before finishing, in the same
                // order as the deletion reply in handler.
                TwoButtonDialog logoutDialog = new TwoButtonDialog(this);
                logoutDialog.setCancelable(true);
                logoutDialog.setCanceledOnTouchOutside(true);
                logoutDialog.setTitle("退出账号后，导致部分服务不可用，是否确认退出！");
                logoutDialog.setNegativeButton("确认", new TwoButtonDialog.NegativeListener() {
                    @Override
                    public void onClick() {
                        Prefs.clearUser(AccountActivity.this);
                        Prefs.clearToken(AccountActivity.this);
                        AppDatabase.getInstance().clearPhotos();
                        AppDatabase.getInstance().clearAddresses();
                        logoutDialog.dismiss();
                        finish();
                    }
                });
                logoutDialog.setPositiveButton("取消", new TwoButtonDialog.PositiveListener() {
                    @Override
                    public void onClick() {
                        logoutDialog.dismiss();
                    }
                });
                logoutDialog.show();
                break;
            case R.id.btn_account_del:

                confirmDialog.setTitle("注销账号后，该账号将在系统彻底删除。您仍然可以再次注册新账号,请谨慎操作！");
                confirmDialog.setNegativeButton("注销", new TwoButtonDialog.NegativeListener() {
                    @Override
                    public void onClick() {
                        // Posts an empty parameter map. Of the two message codes passed, handler
                        // has a case only for 216, so the dialog stays open until that reply
                        // arrives or the user cancels.
                        ApiClient.postSigned(AccountActivity.this, handler, AppState.server + "/sdk/api/user/del", true, new HashMap<>(), 216, 516);
                    }
                });
                confirmDialog.setPositiveButton("取消", new TwoButtonDialog.PositiveListener() {
                    @Override
                    public void onClick() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("账号管理");
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_account);
        deleteAccountButton = findViewById(R.id.btn_account_del);
        uidText = findViewById(R.id.txt_uid_value);
        scoreText = findViewById(R.id.txt_user_score_value);
        phoneText = findViewById(R.id.txt_user_phone_value);
        phoneStatusText = findViewById(R.id.txt_user_phone_status);
        wxNameText = findViewById(R.id.txt_user_wx_value);
        wxStatusText = findViewById(R.id.txt_user_wx_status);
        pointsCard = findViewById(R.id.btn_jifen);
        phoneBindCard = findViewById(R.id.btn_phone_bind);
        wxBindCard = findViewById(R.id.btn_wx_bind);
        logoutCard = findViewById(R.id.btn_logout);
        pointsCard.setOnClickListener(this);
        logoutCard.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);
        confirmDialog = new TwoButtonDialog(this);
        phoneBindDialog = new PhoneBindDialog(this);
        refreshUserInfo();
        // Registration runs after refreshUserInfo. If that call found no user, finish has already
        // been requested, yet registration still happens and is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String val) {
        String mNotifyText = val;
        // Any other string posted on the default bus is ignored here.
        if (mNotifyText.equals("refresh")) {
            refreshUserInfo();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen, and the super call's result is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bound to the main looper, so each message is handled on the UI thread and may dismiss
     * dialogs and finish the activity directly.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // account deleted: clear local data and close
                case 216 -> {
                    confirmDialog.dismiss();
                    Prefs.clearUser(AccountActivity.this);
                    Prefs.clearToken(AccountActivity.this);
                    AppDatabase.getInstance().clearPhotos();
                    AppDatabase.getInstance().clearAddresses();
                    finish();

                }
            }
        }
    };
}
