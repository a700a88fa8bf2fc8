package com.belredor.zuimei.bean;

/**
 * 照片纸尺寸
 */
public class PhotoPaperStyle {
    private int id;
    private int mmWidth;
    private int mmHeight;
    private int pxWidth;
    private int pxHeight;
    private String name;

    public PhotoPaperStyle(int id, int mmWidth, int mmHeight, int pxWidth, int pxHeight, String name) {
        this.id = id;
        this.mmWidth = mmWidth;
        this.mmHeight = mmHeight;
        this.pxWidth = pxWidth;
        this.pxHeight = pxHeight;
        this.name = name;
    }

    public int getId() {
        return id;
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

    public String getName() {
        return name;
    }
}
