/*
 * Shipping address bean with plain getters and setters; toString joins its parts into one display
 * line.
 */
package com.belredor.zuimei.bean;

/**
 * 收货地址
 */
public class Address {
    private int id;
    private String name;
    private String phone;
    private String city;
    private String detail;

    public Address() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // city and detail are joined with no separator, then name and phone with spaces: city "A",
        // detail "B", name "N", phone "P" gives "AB N P"; a null field prints as "null".
        return city + detail + " " + name + " " + phone;
    }
}
