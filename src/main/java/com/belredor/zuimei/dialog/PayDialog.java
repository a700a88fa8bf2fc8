/*
 * Offers three ways to pay for an export: Alipay, WeChat Pay or account points. A tap on a payment
 * card posts a signed order request through ApiClient with this dialog's handler, and the handler
 * acts on the reply. It launches the WeChat or Alipay SDK, or for points saves the returned user
 * and confirms. Outcomes are broadcast as PayResult events on the default EventBus. The dialog
 * dismisses itself after a WeChat payment starts or an Alipay or points payment finishes, and
 * onStart reads the stored user's points to decide whether the points option can be used.
 */
package com.belredor.zuimei.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belredor.zuimei.R;
import com.belredor.zuimei.bean.User;
import com.belredor.zuimei.storage.ApiClient;
import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;
import com.belredor.zuimei.wxapi.PayResult;
import com.belredor.zuimei.wxapi.WeChatPayBean;
import com.belredor.zuimei.wxapi.WeChatPayUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class PayDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private CardView alipayCard;
    private CardView wxpayCard;
    private CardView scoreCard;
    private Switch scoreSwitch;
    private TextView scoreValue;
    private String tag = "APP_TwoButtonDialog";
    /**
     * The point balance, copied from the stored user in onStart; the switch listener compares it
     * with 200.
     */
    private long score = 0;

    public PayDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {

        // Each case sends its own productId and endpoint. The last two arguments are message
        // codes: the handler below switches on 219, 218 and 222 for the replies and shows the text
        // of 522 for points errors.
        HashMap<String, Object> params = new HashMap<>();

        switch (v.getId()) {
            case R.id.btn_pay_alipay:
                params.put("productId", "idphoto_export_currency");
                ApiClient.postSigned(context,handler, AppState.server + "/zuimei/api/alipay/createExportOrder", true, params,219,519);
                break;
            case R.id.btn_pay_wxpay:
                params.put("productId", "idphoto_export_currency");
                ApiClient.postSigned(context,handler, AppState.server + "/zuimei/api/wxpay/createExportOrder", true, params,218,518);
                break;
            case R.id.btn_pay_score:
                params.put("productId", "idphoto_export_score");
                ApiClient.postSigned(context,handler, AppState.server + "/idphoto/api/scorepay/createExportOrder", true, params,222,522);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_export_pay);
        alipayCard = findViewById(R.id.btn_pay_alipay);
        wxpayCard = findViewById(R.id.btn_pay_wxpay);
        scoreCard = findViewById(R.id.btn_pay_score);
        scoreSwitch = findViewById(R.id.btn_use_score);
        scoreValue = findViewById(R.id.txt_score_value);

        alipayCard.setOnClickListener(this);
        wxpayCard.setOnClickListener(this);
        scoreCard.setOnClickListener(this);


        // Turning the switch on shows the points card, except when the switch is activated and the
        // balance is under 200; then it warns and sets itself back off. That setChecked(false)
        // call re-enters this listener with false, which hides the card.
        scoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (scoreSwitch.isActivated()){
                        if (score<200){
                            Toast.makeText(context,"积分余额不足",Toast.LENGTH_SHORT).show();
                            scoreSwitch.setChecked(false);
                            scoreCard.setVisibility(View.GONE);
                        }else {
                            scoreCard.setVisibility(View.VISIBLE);
                        }
                    }else {
                        scoreCard.setVisibility(View.VISIBLE);
                    }
                }else {
                    scoreCard.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read each time the dialog starts, so the balance reflects the latest saved user,
        // including one saved by an earlier points payment.
        User user = Prefs.getUser(context);

        scoreValue.setText(""+user.getScore());
        score = user.getScore();
        // Below 200 points the switch is forced off and made unclickable, and the points card is
        // hidden. At 200 or more this leaves the switch state unchanged.
        if (score<200){
            scoreSwitch.setChecked(false);
            scoreSwitch.setClickable(false);
            scoreCard.setVisibility(View.GONE);
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 218:
                    // The reply text is parsed into WeChatPayBean fields. If WeChatPayUtil.pay
                    // returns false, the dialog stays open with a hint to check that WeChat is
                    // installed.
                    JSONObject res = JSON.parseObject((String) msg.obj);
                    WeChatPayBean payBean = res.toJavaObject(WeChatPayBean.class);
                    JSON.toJSONString(payBean);
                    if(!WeChatPayUtil.pay(context, payBean)){
                        Toast.makeText(context, "请检查本机微信是否已安装" ,Toast.LENGTH_LONG).show();
                    }else {
                        dismiss();
                    }

                    break;
                case 219:
                    // The reply body is used as the Alipay order string as is. payV2 waits for the
                    // payment UI to return, so it runs on a new thread, and the context must be an
                    // Activity for the cast to PayTask.
                    String orderInfo = (String) msg.obj;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask((Activity) context);
                            String result= JSON.toJSONString(alipay.payV2(orderInfo, true));

                            JSONObject json = JSON.parseObject(result);

                            if (json!=null){

                                json.getString("resultStatus");
                                // A resultStatus of 9000 posts success, 6001 posts a cancel
                                // message and any other value posts failure, each with the type
                                // "alipay". A result that parses to null posts nothing and keeps
                                // the dialog open.
                                if (json.getString("resultStatus").equals("9000")) {

                                    EventBus.getDefault().post(new PayResult("alipay",1,"支付成功"));

                                }else if (json.getString("resultStatus").equals("6001")) {

                                    EventBus.getDefault().post(new PayResult("alipay",-1,"您已取消支付"));
                                }else {

                                    EventBus.getDefault().post(new PayResult("alipay",-1,"支付失败"));
                                }
                                dismiss();
                            }

                        }
                    };

                    new Thread(payRunnable).start();
                    break;
                case 505:
                    Toast.makeText(context, "网络不可用，请检查网络" ,Toast.LENGTH_LONG).show();
                    break;
                case 522:
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
                    break;
                case 222:
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                    // The points reply carries the updated user under "user". Saving it before the
                    // scorepay success event goes out keeps later onStart balance reads in step.
                    JSONObject resp = JSON.parseObject((String) msg.obj);
                    User user = JSON.parseObject(resp.getJSONObject("user").toJSONString(), User.class);
                    Prefs.setUser(context, user);

                    EventBus.getDefault().post(new PayResult("scorepay",1,"支付成功"));
                    dismiss();

                    break;
            }

        }
    };
}
