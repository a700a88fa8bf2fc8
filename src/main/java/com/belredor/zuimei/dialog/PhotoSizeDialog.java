/*
 * Lets the user enter a custom photo size in millimetres or pixels and, if it falls inside the
 * supported range, opens PhotoOptionActivity with a PhotoStyle built from it. The unit radio
 * buttons set the unit field that the OK handler reads. The entered numbers are converted to the
 * other unit at 300 dpi through PhotoImageUtils. The range check runs on the millimetre values
 * against PhotoStyle's mini and max styles, and onCreate writes those two limits into text lines
 * in both orientations.
 */
package com.belredor.zuimei.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.belredor.lib.seekbar.PhotoImageUtils;
import com.belredor.zuimei.R;
import com.belredor.zuimei.activitys.PhotoOptionActivity;
import com.belredor.zuimei.bean.PhotoStyle;
import com.belredor.zuimei.storage.Prefs;

public class PhotoSizeDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private RadioButton mmRadio, pxRadio;
    private EditText widthInput, heightInput;
    private TextView widthLabel, heightLabel;
    private TextView cancelButton, okButton;
    private String tag = "APP_CustomPhotoDialog";
    private AppCompatTextView miniSupportText, maxSupportText;

    /**
     * Starts as mm and changes only in updateUnitLabels; the OK handler uses it to decide which
     * pair of values was typed.
     */
    private String unit = "mm";

    public PhotoSizeDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Reads the px radio's state rather than which button was tapped. Both radio clicks therefore
     * call this same method, and any state other than px checked counts as mm.
     */
    private void updateUnitLabels() {
        if (pxRadio.isChecked()) {
            widthLabel.setText("px");
            heightLabel.setText("px");
            unit = "px";
        } else {
            widthLabel.setText("mm");
            heightLabel.setText("mm");
            unit = "mm";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_type_mm:
                updateUnitLabels();
                break;
            case R.id.btn_type_px:
                updateUnitLabels();
                break;
            case R.id.btn_txt_cancel:
                this.dismiss();
                break;
            case R.id.btn_txt_ok:

                int width;
                int height;
                try {
                    // Integer.valueOf throws NumberFormatException for empty text, decimals or
                    // values beyond the int range. The catch shows a hint toast and breaks out of
                    // the switch, leaving the dialog open.
                    width = Integer.valueOf(widthInput.getText().toString());
                    height = Integer.valueOf(heightInput.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    Prefs.showToast(context, R.drawable.ic_tips,"请输入正确的尺寸数值",Toast.LENGTH_SHORT);
                    break;
                }

                // A fixed 300 dpi is used for both directions of conversion. The typed unit is
                // copied as is and the other pair is computed, so all four size fields are filled
                // before the check.
                int dpi = 300;
                int mmWidth = 0;
                int mmHeight = 0;
                int pxWidth = 0;
                int pxHeight = 0;
                if (unit.equals("mm")) {
                    mmWidth = width;
                    mmHeight = height;
                    pxHeight = PhotoImageUtils.mmToPx(height, dpi);
                    pxWidth = PhotoImageUtils.mmToPx(width, dpi);
                } else {
                    pxWidth = width;
                    pxHeight = height;
                    mmWidth = PhotoImageUtils.pxToMm(width, dpi);
                    mmHeight = PhotoImageUtils.pxToMm(height, dpi);
                }

                PhotoStyle miniPhotoStyle = PhotoStyle.miniPhotoStyle();
                PhotoStyle maxPhotoStyle = PhotoStyle.maxPhotoStyle();

                boolean flag = false;

                // The check ignores orientation: the longer side is compared with the min and max
                // heights, and the shorter side with the min and max widths. For example, 30 wide
                // by 40 high takes the else branch and checks 40 against the heights and 30
                // against the widths; 40 by 30 takes this branch and checks the same numbers. A
                // square size goes through this branch.
                if (mmHeight <= mmWidth) {
                    if (mmWidth >= miniPhotoStyle.getMmHeight()
                            && mmWidth <= maxPhotoStyle.getMmHeight()
                            && mmHeight >= miniPhotoStyle.getMmWidth()
                            && mmHeight <= maxPhotoStyle.getMmWidth()) {
                        flag = true;
                    }
                } else {
                    if (mmHeight >= miniPhotoStyle.getMmHeight()
                            && mmHeight <= maxPhotoStyle.getMmHeight()
                            && mmWidth >= miniPhotoStyle.getMmWidth()
                            && mmWidth <= maxPhotoStyle.getMmWidth()) {
                        flag = true;
                    }
                }

                if (flag) {
                    // The id 1001 and the name are fixed for every custom size. The "ps" extra
                    // carries the result of JSON.toJSONString(photoStyle).
                    PhotoStyle photoStyle = new PhotoStyle(1001, mmWidth, mmHeight, pxWidth, pxHeight, "自定义尺寸");
                    // The dialog dismisses itself right after starting the activity. An
                    // out-of-range size instead shows the same hint toast as unparseable input and
                    // keeps the dialog open.
                    Intent intent = new Intent(context,PhotoOptionActivity.class);
                    intent.putExtra("ps", JSON.toJSONString(photoStyle));
                    context.startActivity(intent);
                    this.dismiss();
                } else {
                    Prefs.showToast(context, R.drawable.ic_tips,"请输入正确的尺寸数值",Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_photo);
        mmRadio = findViewById(R.id.btn_type_mm);
        pxRadio = findViewById(R.id.btn_type_px);
        widthInput = findViewById(R.id.et_width_value);
        heightInput = findViewById(R.id.et_height_value);
        widthLabel = findViewById(R.id.txt_width_value);
        heightLabel = findViewById(R.id.txt_height_value);
        cancelButton = findViewById(R.id.btn_txt_cancel);
        okButton = findViewById(R.id.btn_txt_ok);
        miniSupportText = findViewById(R.id.tv_mini_value);
        maxSupportText = findViewById(R.id.tv_max_value);

        mmRadio.setOnClickListener(this);
        pxRadio.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);


        // Each limit line lists the style's pixel and millimetre sizes twice, once as width*height
        // and once swapped, to match the orientation-free check in the OK handler.
        PhotoStyle miniPhotoStyle = PhotoStyle.miniPhotoStyle();
        StringBuilder buffer = new StringBuilder();
        buffer.append("最小支持").append(miniPhotoStyle.getName()).append("照片, ").append(miniPhotoStyle.getPxWidth()).append("*").append(miniPhotoStyle.getPxHeight()).append(" px, ")
                .append(miniPhotoStyle.getPxHeight()).append("*").append(miniPhotoStyle.getPxWidth()).append(" px, ").
                append(miniPhotoStyle.getMmWidth()).append("*").append(miniPhotoStyle.getMmHeight()).append(" mm, ").append(miniPhotoStyle.getMmHeight()).append("*").append(miniPhotoStyle.getMmWidth()).append(" mm");
        miniSupportText.setText(buffer.toString());

        PhotoStyle maxPhotoStyle = PhotoStyle.maxPhotoStyle();
        buffer = new StringBuilder();
        buffer.append("最大支持").append(maxPhotoStyle.getName()).append("照片, ").append(maxPhotoStyle.getPxWidth()).append("*").append(maxPhotoStyle.getPxHeight()).append(" px, ")
                .append(maxPhotoStyle.getPxHeight()).append("*").append(maxPhotoStyle.getPxWidth()).append(" px, ").
                append(maxPhotoStyle.getMmWidth()).append("*").append(maxPhotoStyle.getMmHeight()).append(" mm, ").append(maxPhotoStyle.getMmHeight()).append("*").append(maxPhotoStyle.getMmWidth()).append(" mm");
        maxSupportText.setText(buffer.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
