/*
 * Static fields shared across the process: a status code, device and app identity, and the server
 * base address. The address is taken from the JVM system property zuimei.server when it is set,
 * and otherwise falls back to the fixed URL.
 */
package com.belredor.zuimei.storage;

/**
 * 进程内共享的状态
 */
public class AppState {
    /**
     * 证件照抠图状态: 0 还没有抠图, 否则为当前背景颜色
     */
    public static int status;
    //设备和应用信息,启动时设置,随每个请求发送
    public static String deviceId;
    public static String packageName;
    public static String channelName;
    public static String versionName;
    public static int versionCode;
    /**
     * 服务器地址,所有api请求都以它开头
     */
    public static String server = System.getProperty("zuimei.server", "https://api.sample-app.example");
}
