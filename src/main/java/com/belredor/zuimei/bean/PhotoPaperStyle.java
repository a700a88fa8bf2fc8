/*
 * Paper sizes reuse PhotoStyle's six-argument constructor, so category stays 0 and desc null.
 */
package com.belredor.zuimei.bean;

/**
 * 照片纸尺寸
 */
public class PhotoPaperStyle extends PhotoStyle {

    public PhotoPaperStyle(int id, int mmWidth, int mmHeight, int pxWidth, int pxHeight, String name) {
        super(id, mmWidth, mmHeight, pxWidth, pxHeight, name);
    }
}
