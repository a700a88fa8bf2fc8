/*
 * One photo in the cart or an order: the two-argument constructor fills a new item from a local
 * file path, and the other fields are set later through setters.
 */
package com.belredor.zuimei.bean;

import java.util.Locale;
import java.util.UUID;

/**
 * 购物车/订单中的一张冲印照片
 */
public class PhotoData {
    private String id;
    //本地路径
    private String path;
    //上传后的cdn地址
    private String url;
    private int num;
    private long userId;
    private String format;
    private int height;
    private int width;
    //文件扩展名
    private String ext;

    /**
     * Unlike the path constructor, this leaves id null and num 0.
     */
    public PhotoData() {
    }

    /**
     * 新加入购物车的照片: 新的id, 数量1, 扩展名和格式取自文件名
     */
    public PhotoData(String path, long userId) {
        // A random UUID with its dashes removed, giving 32 hex characters.
        this.id = UUID.randomUUID().toString().replace("-", "");
        this.path = path;
        this.userId = userId;
        // A new item starts at quantity 1; width and height stay 0 and url null until set.
        this.num = 1;
        // A null path throws NullPointerException here.
        int dot = path.lastIndexOf('.');
        // E.g. "/sd/IMG_01.JPG" gives ext "jpg" and format "JPG"; a path with no dot gives "" for
        // both.
        this.ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
        this.format = ext.toUpperCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
