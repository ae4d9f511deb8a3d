/*
 * Holds one line of an order: a quantity plus the product's name, type, unit, weights and amounts,
 * with an original and a changed value for the weight and for both the plain and member totals.
 * Values are stored as given. Utils reads productType, unit and both weight strings to build
 * display text, and it parses the weights with Integer.parseInt, so they must hold whole numbers
 * when passed there. Each getter and setter only reads or replaces one field.
 */
package com.seltavan.models;

public class OrderItem {
    private int quantity;
    /**
     * Utils compares productType with "packing" and "loose" and unit with "gm" and "kg"; other
     * values produce empty or unconverted text there.
     */
    private String productName, productType, totalWeight, changedTotalWeight, unit, totalAmount, memberTotalAmount, changedTotalAmount, changedMemberTotalAmount;

    /**
     * unit is the last parameter even though it is declared before the amount fields, and the four
     * amount strings follow the two weights; all are strings, so a positional mix-up still
     * compiles.
     */
    public OrderItem(int quantity, String productName, String productType, String totalWeight, String changedTotalWeight, String totalAmount, String memberTotalAmount, String changedTotalAmount, String changedMemberTotalAmount, String unit) {
        this.quantity = quantity;
        this.productName = productName;
        this.productType = productType;
        this.totalWeight = totalWeight;
        this.changedTotalWeight = changedTotalWeight;
        this.unit = unit;
        this.totalAmount = totalAmount;
        this.memberTotalAmount = memberTotalAmount;
        this.changedTotalAmount = changedTotalAmount;
        this.changedMemberTotalAmount = changedMemberTotalAmount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(String totalWeight) {
        this.totalWeight = totalWeight;
    }

    public String getChangedTotalWeight() {
        return changedTotalWeight;
    }

    public void setChangedTotalWeight(String changedTotalWeight) {
        this.changedTotalWeight = changedTotalWeight;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getMemberTotalAmount() {
        return memberTotalAmount;
    }

    public void setMemberTotalAmount(String memberTotalAmount) {
        this.memberTotalAmount = memberTotalAmount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getChangedTotalAmount() {
        return changedTotalAmount;
    }

    public void setChangedTotalAmount(String changedTotalAmount) {
        this.changedTotalAmount = changedTotalAmount;
    }

    public String getChangedMemberTotalAmount() {
        return changedMemberTotalAmount;
    }

    public void setChangedMemberTotalAmount(String changedMemberTotalAmount) {
        this.changedMemberTotalAmount = changedMemberTotalAmount;
    }
}
