/*
 * Holds the cfg and upd parts of the server config; HomeActivity builds it with fastjson's
 * JSON.parseObject and stores it through Prefs.
 */
package com.belredor.zuimei.bean;

/**
 * 服务器下发的应用配置
 */
public class AppCfg {
    private Cfg cfg;
    private Upd upd;

    public AppCfg() {
    }

    public Cfg getCfg() {
        return cfg;
    }

    public void setCfg(Cfg cfg) {
        this.cfg = cfg;
    }

    public Upd getUpd() {
        return upd;
    }

    public void setUpd(Upd upd) {
        this.upd = upd;
    }
}
