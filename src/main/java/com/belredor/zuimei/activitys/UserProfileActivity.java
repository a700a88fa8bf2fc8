/*
 * Shows the user center: four cards open the shopping cart, the order list, account management or
 * a customer service dialog, and a label shows the app version. One click listener serves all four
 * cards, telling them apart by view id. onStart checks on every start that a user and a token are
 * stored, and closes the screen if either is missing.
 */
package com.belredor.zuimei.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.Token;
import com.belredor.zuimei.dialog.ServiceInfoDialog;
import com.belredor.zuimei.storage.Prefs;

/**
 * 用户中心
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private String logTag = "ALEX_UserProfileActivity";
    private CardView shoppingCartCard;
    private CardView orderListCard;
    private CardView accountCard;
    private CardView serviceCard;
    private AppCompatTextView versionText;

    /**
     * Cart, orders and account each open their own activity; customer service opens a dialog over
     * this screen.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_shopping_cart: {
                intent = new Intent(UserProfileActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_order_list: {
                intent = new Intent(UserProfileActivity.this, OrderListActivity_.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_account_mgmt: {
                intent = new Intent(UserProfileActivity.this, AccountActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_customer_service: {
                ServiceInfoDialog serviceInfoDialog = new ServiceInfoDialog(UserProfileActivity.this);
                serviceInfoDialog.show();
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 此方法是让状态栏上的字体颜色变成黑色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("个人中心");
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_user_profile);
        // Each card is bound by the same id that onClick switches on, so the ids here and there
        // must stay matched.
        shoppingCartCard = findViewById(R.id.btn_shopping_cart);
        orderListCard = findViewById(R.id.btn_order_list);
        accountCard = findViewById(R.id.btn_account_mgmt);
        serviceCard = findViewById(R.id.btn_customer_service);
        versionText = findViewById(R.id.txt_version);

        shoppingCartCard.setOnClickListener(this);
        orderListCard.setOnClickListener(this);
        accountCard.setOnClickListener(this);
        serviceCard.setOnClickListener(this);
        // Shows "version:" followed by the name from PhotoImageUtils.getVersionName.
        versionText.setText(new StringBuilder().append("version:")
                .append(PhotoImageUtils.getVersionName(UserProfileActivity.this)).toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The Up arrow simply closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // The check repeats on every start, so returning here after signing out closes the screen.
        super.onStart();

        // With no stored user the screen finishes and the token is never read.
        if (!Prefs.hasUser(UserProfileActivity.this)){
            finish();
            return;
        }
        Token token = Prefs.getToken(UserProfileActivity.this);
        // A null token also finishes the screen.
        if (token == null){
            finish();
        }

        JSON.toJSONString(token);

    }
}
