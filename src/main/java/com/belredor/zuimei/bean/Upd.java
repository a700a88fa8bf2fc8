/*
 * Declares no fields or behaviour; a public no-argument constructor is its only member.
 */
package com.belredor.zuimei.bean;

/**
 * 应用配置中的升级信息,应用内没有读取其中的字段
 */
public class Upd {

    public Upd() {
    }
}
