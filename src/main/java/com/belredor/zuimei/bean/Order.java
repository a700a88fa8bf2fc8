/*
 * Order bean holding totals, address, photo list, delivery and payment details, with getters and
 * setters and no logic of its own.
 */
package com.belredor.zuimei.bean;

import java.util.List;

/**
 * 冲印订单,金额单位为分
 * status: 0 待付款, 1 待制作, 2 已冲印, 3 已发货, 4 已完成, -2 退款中, -1 已退款
 */
public class Order {
    /**
     * The id is a String and is appended as-is to the continueOrder URL paths.
     */
    private String id;
    private String createTime;
    private int num;
    /**
     * amount, postPrice and cutPrice share one unit and default to 0.
     */
    private int amount;
    private Address address;
    /**
     * photoList and address stay null until set.
     */
    private List<PhotoData> photoList;
    private long userId;
    private int postPrice;
    private int cutPrice;
    /**
     * A new Order has status 0, which the listed codes read as awaiting payment; refund states are
     * the negative values.
     */
    private int status;
    //快递单号
    private String postId;
    //快递公司
    private String postName;
    //alipay 或 wxpay
    private String payType;

    /**
     * Leaves every field at its default; nothing is derived.
     */
    public Order() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<PhotoData> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<PhotoData> photoList) {
        this.photoList = photoList;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
