/*
 * Edits the single delivery address kept in AppDatabase under id 1. onCreate opens the database,
 * then onStart fills the form from row 1 if it exists. The save button validates the form, writes
 * the address and closes the screen. Tapping the city field hides the soft keyboard when it
 * appears to be open, then shows a city picker whose choice fills the city text.
 */
package com.belredor.zuimei.activitys;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.Address;
import com.belredor.zuimei.storage.AppDatabase;

import citypicker.CityPickerDialog;

public class AddressActivity extends AppCompatActivity implements View.OnClickListener {

    private String tag = "DEV_UserProfileActivity";
    private AppCompatTextView cityText;
    private AppCompatEditText nameEdit;
    private AppCompatEditText phoneEdit;
    private AppCompatEditText addressEdit;
    private CardView saveCard;

    @Override
    public void onClick(View v) {
        // Arrow cases, so a save never falls through into the city picker branch.
        switch (v.getId()) {
            case R.id.btn_save -> {
                String cityStr = cityText.getText().toString();
                String nameStr = nameEdit.getText().toString();
                String phoneStr = phoneEdit.getText().toString();
                String addressStr = addressEdit.getText().toString();
                // Checks run in a fixed order: name, phone, city and detail must each be
                // non-empty, then the phone must pass PhotoImageUtils.isPhoneNumber. The first
                // failure shows a toast and returns without saving.
                if (TextUtils.isEmpty(nameStr)) {
                    Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phoneStr)) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(cityStr)) {
                    Toast.makeText(this, "所以在地区不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(addressStr)) {
                    Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PhotoImageUtils.isPhoneNumber(phoneStr)) {
                    Toast.makeText(this, "手机号码错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The address is first passed to insertAddress and then given id 1. If row 1
                // already existed, it is updated with these values; otherwise replaceAddress
                // writes the address under id 1, which is the row onStart reads back.
                Address address = new Address();
                address.setDetail(addressStr);
                address.setCity(cityStr);
                address.setPhone(phoneStr);
                address.setName(nameStr);
                AppDatabase.getInstance().insertAddress(address);
                Address oAddress = AppDatabase.getInstance().getAddress(1);
                address.setId(1);
                if (oAddress != null)
                    AppDatabase.getInstance().updateAddress(address);
                else
                    AppDatabase.getInstance().replaceAddress(address);

                finish();

            }

            case R.id.et_city -> {
                CityPickerDialog pvOptions = new CityPickerDialog(this);
                //城市选择器
                pvOptions.setOnCityPickListener(new CityPickerDialog.OnCityPickListener() {
                    @Override
                    public void onCityPicked(String options1, String option2, String options3, String sortingCode) {
                        // The three picked parts are joined with no separator, and sortingCode is
                        // not used.
                        cityText.setText(options1 + option2 + options3);
                    }
                });


                //hide the keyboard
                View v1 = getWindow().peekDecorView();
                // Treats the keyboard as open when the visible frame ends above two thirds of the
                // decor view's height. With a height of 1800 the limit is 1800 * 2 / 3 = 1200, so
                // a frame bottom of 1000 hides the keyboard while a bottom of 1800 does not.
                // Multiplying before dividing leaves integer truncation to the last step.
                int visibleHeight = getWindow().getDecorView().getHeight();
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int visibleBottom = rect.bottom;
                boolean isPanelShow = true;
                isPanelShow = (visibleHeight * 2 / 3 <= visibleBottom) ? false : true;
                if (v1 != null && v1.getWindowToken() != null && isPanelShow) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // The token comes from the clicked city view, while the null checks above are
                    // made on the decor view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                pvOptions.show();

            }
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("编辑收货地址");
        actionBar.setDisplayHomeAsUpEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_address);
        cityText = findViewById(R.id.et_city);
        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone);
        addressEdit = findViewById(R.id.et_address);
        saveCard = findViewById(R.id.btn_save);
        cityText.setOnClickListener(this);
        saveCard.setOnClickListener(this);

        // Opened here because onStart, which runs after onCreate, reads row 1 through the same
        // instance.
        AppDatabase.getInstance().open(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reloads the saved address over any
        // unsaved edits.
        Address address = AppDatabase.getInstance().getAddress(1);
        if (address != null) {
            cityText.setText(address.getCity());
            nameEdit.setText(address.getName());
            addressEdit.setText(address.getDetail());
            phoneEdit.setText(address.getPhone());
        }
    }
}
