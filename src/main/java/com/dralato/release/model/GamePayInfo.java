/*
 * Carries one purchase's price, product name, product id and an extra field as strings, all set by
 * the game before it calls pay.
 */
package com.dralato.release.model;

/**
 * What the game sells in one payment.
 */
public class GamePayInfo {
    /**
     * Kept as text, such as "6" in the tests; nothing here checks that it is a number.
     */
    private String money;
    private String productName;
    private String productId;
    private String extInfo;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
