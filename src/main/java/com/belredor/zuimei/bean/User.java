/*
 * Mutable account record with a getter and setter for each of id, score, phone, WeChat union id
 * and nickname. The tests store it with Prefs.setUser and read it back with Prefs.getUser. Phone
 * may be null, as for an account signed in through WeChat that has not yet bound a phone.
 */
package com.belredor.zuimei.bean;

public class User {
    /**
     * The account screen shows it as plain decimal digits.
     */
    private long id;
    //积分
    private long score;
    private String phone;
    //绑定微信后才有
    private String unionid;
    private String nickName;

    public User() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
