/*
 * Size presets: the seven-argument constructor also sets category and a readable desc, while the
 * six-argument one leaves category 0 and desc null. photoStyleList builds a new list of fixed
 * presets on each call, and miniPhotoStyle and maxPhotoStyle give the bounds for custom sizes.
 * Pixel sizes are passed in explicitly, not computed from millimetres.
 */
package com.belredor.zuimei.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 证件照尺寸, 像素按300ppi换算
 * category: 1 常用标准, 2 身份证件, 3 考试报名, 4 各国签证
 */
public class PhotoStyle {
    private int id;
    private int category;
    private String name;
    private String desc;
    private int mmWidth;
    private int mmHeight;
    private int pxWidth;
    private int pxHeight;

    public PhotoStyle() {
    }

    /**
     * Used by the bound factories and PhotoPaperStyle; category and desc keep their defaults.
     */
    public PhotoStyle(int id, int mmWidth, int mmHeight, int pxWidth, int pxHeight, String name) {
        this.id = id;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        this.pxWidth = pxWidth;
        this.pxHeight = pxHeight;
        this.name = name;
    }

    public PhotoStyle(int id, int category, int mmWidth, int mmHeight, int pxWidth, int pxHeight, String name) {
        this(id, mmWidth, mmHeight, pxWidth, pxHeight, name);
        this.category = category;
        // E.g. 25, 35, 295, 413 gives "25x35mm  295x413px", with two spaces before the pixel part.
        this.desc = mmWidth + "x" + mmHeight + "mm  " + pxWidth + "x" + pxHeight + "px";
    }

    /**
     * Returns a new mutable list each call, so callers may change it without affecting later
     * calls. Ids are grouped by category as 1-5, 10-14, 20-22 and 100-103, and presets sharing
     * dimensions keep distinct ids.
     */
    public static List<PhotoStyle> photoStyleList() {
        List<PhotoStyle> list = new ArrayList<>();
        //常用标准
        list.add(new PhotoStyle(1, 1, 25, 35, 295, 413, "一寸"));
        // At 300 ppi, 35 mm is 35 / 25.4 × 300 ≈ 413.4, stored as 413.
        list.add(new PhotoStyle(2, 1, 35, 49, 413, 579, "二寸"));
        list.add(new PhotoStyle(3, 1, 22, 32, 260, 378, "小一寸"));
        list.add(new PhotoStyle(4, 1, 33, 48, 390, 567, "大一寸"));
        list.add(new PhotoStyle(5, 1, 35, 45, 413, 531, "小二寸"));
        //身份证件
        list.add(new PhotoStyle(10, 2, 26, 32, 307, 378, "身份证"));
        list.add(new PhotoStyle(11, 2, 26, 32, 307, 378, "社保卡"));
        list.add(new PhotoStyle(12, 2, 22, 32, 260, 378, "驾驶证"));
        list.add(new PhotoStyle(13, 2, 33, 48, 390, 567, "护照"));
        list.add(new PhotoStyle(14, 2, 33, 48, 390, 567, "港澳通行证"));
        //考试报名
        list.add(new PhotoStyle(20, 3, 25, 35, 295, 413, "公务员考试"));
        list.add(new PhotoStyle(21, 3, 25, 35, 295, 413, "教师资格证"));
        list.add(new PhotoStyle(22, 3, 35, 49, 413, 579, "专升本考试"));
        //各国签证
        list.add(new PhotoStyle(100, 4, 35, 45, 413, 531, "申根签证"));
        // 51 mm gives 51 / 25.4 × 300 ≈ 602.4, stored as 602 for both sides.
        list.add(new PhotoStyle(101, 4, 51, 51, 602, 602, "美国签证"));
        list.add(new PhotoStyle(102, 4, 45, 45, 531, 531, "日本签证"));
        list.add(new PhotoStyle(103, 4, 33, 48, 390, 567, "中国签证"));
        return list;
    }

    /**
     * 自定义尺寸的下限
     */
    public static PhotoStyle miniPhotoStyle() {
        // 22 mm and 32 mm convert to about 259.8 and 377.95, stored as 260 and 378.
        return new PhotoStyle(1001, 22, 32, 260, 378, "小一寸");
    }

    /**
     * 自定义尺寸的上限
     */
    public static PhotoStyle maxPhotoStyle() {
        // Shares id 1001 with the minimum, so the id alone does not tell the two bounds apart;
        // both leave category 0 and desc null.
        return new PhotoStyle(1001, 102, 152, 1200, 1800, "6寸");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMmWidth() {
        return mmWidth;
    }

    public void setMmWidth(int mmWidth) {
        this.mmWidth = mmWidth;
    }

    public int getMmHeight() {
        return mmHeight;
    }

    public void setMmHeight(int mmHeight) {
        this.mmHeight = mmHeight;
    }

    public int getPxWidth() {
        return pxWidth;
    }

    public void setPxWidth(int pxWidth) {
        this.pxWidth = pxWidth;
    }

    public int getPxHeight() {
        return pxHeight;
    }

    public void setPxHeight(int pxHeight) {
        this.pxHeight = pxHeight;
    }
}
