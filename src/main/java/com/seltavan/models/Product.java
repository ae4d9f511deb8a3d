package com.seltavan.models;

/**
 * One catalogue product, and one cart line once qty is above 0. Gson stores the cart as a JSON
 * array of these, and the same text is sent as order_items, so the field names are the wire format.
 */
public class Product {
    private int id;
    private String name, icon, productType, unit, weight, price, memberPrice;
    private int qty;

    public Product(int id, String name, String icon, String productType, String unit, String weight, String price, String memberPrice) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.productType = productType;
        this.unit = unit;
        this.weight = weight;
        this.price = price;
        this.memberPrice = memberPrice;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getProductType() {
        return productType;
    }

    public String getUnit() {
        return unit;
    }

    public String getWeight() {
        return weight;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(String memberPrice) {
        this.memberPrice = memberPrice;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }
}
