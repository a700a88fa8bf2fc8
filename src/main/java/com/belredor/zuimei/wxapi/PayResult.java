/*
 * Immutable event with pay type, status and message, all set only in the constructor.
 * WXPayEntryActivity posts it with the type "wxpay" and a status of 1 or -1.
 */
package com.belredor.zuimei.wxapi;

/**
 * 支付结果事件, 通过EventBus发送
 * status: 1 成功, -1 失败或取消
 */
public class PayResult {
    //alipay, wxpay, scorepay
    private String payType;
    private int status;
    private String msg;

    public PayResult(String payType, int status, String msg) {
        this.payType = payType;
        this.status = status;
        this.msg = msg;
    }

    public String getPayType() {
        return payType;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
