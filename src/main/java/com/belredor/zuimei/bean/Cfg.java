/*
 * Plain bean for the config's prices, refund flag and customer-service WeChat id, filled through
 * its no-arg constructor and setters when AppCfg is parsed.
 */
package com.belredor.zuimei.bean;

/**
 * 冲印价格(单位:分)、是否允许退款、客服微信号
 */
public class Cfg {
    //首张价格
    private int initPrice;
    //之后每张价格
    private int stepPrice;
    //寄送费用
    private int postPrice;
    //裁切服务费用
    private int cutPrice;
    /**
     * A key missing from the reply leaves refund false and each price at 0.
     */
    private boolean refund;
    /**
     * wx is the only reference field, so it is the one that can be null.
     */
    private String wx;

    public Cfg() {
    }

    public int getInitPrice() {
        return initPrice;
    }

    public void setInitPrice(int initPrice) {
        this.initPrice = initPrice;
    }

    public int getStepPrice() {
        return stepPrice;
    }

    public void setStepPrice(int stepPrice) {
        this.stepPrice = stepPrice;
    }

    public int getPostPrice() {
        return postPrice;
    }

    public void setPostPrice(int postPrice) {
        this.postPrice = postPrice;
    }

    public int getCutPrice() {
        return cutPrice;
    }

    public void setCutPrice(int cutPrice) {
        this.cutPrice = cutPrice;
    }

    public boolean isRefund() {
        return refund;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }
}
