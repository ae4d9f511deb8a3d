/*
 * Holds one order's identifiers, flags, amounts, item count, date and item data as given, mostly
 * as strings, with no parsing or validation. The constructor fills every field and each getter and
 * setter reads or replaces a single field, so any arithmetic or formatting on these values happens
 * in the code that reads them.
 */
package com.seltavan.models;

public class Order {
    private int id, isMember;
    /**
     * Amounts come in plain and member variants, and each has a changed counterpart stored beside
     * the original.
     */
    private String amountMember, amount, totalItems, isCompleted, orderDate, changedAmount, changedAmountMember;
    /**
     * The order's items are kept as one string, not as OrderItem objects; nothing here splits or
     * parses it.
     */
    private String orderItems;

    /**
     * changedAmountMember is taken before changedAmount, the reverse of the field declaration
     * order, so callers passing arguments by position must follow this list; swapping the two
     * still compiles because both are strings.
     */
    public Order(int id, int isMember, String amountMember, String amount, String totalItems, String isCompleted, String orderDate, String changedAmountMember, String changedAmount, String orderItems) {
        this.id = id;
        this.isMember = isMember;
        this.amountMember = amountMember;
        this.amount = amount;
        this.totalItems = totalItems;
        this.isCompleted = isCompleted;
        this.orderDate = orderDate;
        this.changedAmount = changedAmount;
        this.changedAmountMember = changedAmountMember;
        this.orderItems = orderItems;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsMember() {
        return isMember;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    public String getAmountMember() {
        return amountMember;
    }

    public void setAmountMember(String amountMember) {
        this.amountMember = amountMember;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(String totalItems) {
        this.totalItems = totalItems;
    }

    public String getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(String isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getChangedAmount() {
        return changedAmount;
    }

    public void setChangedAmount(String changedAmount) {
        this.changedAmount = changedAmount;
    }

    public String getChangedAmountMember() {
        return changedAmountMember;
    }

    public void setChangedAmountMember(String changedAmountMember) {
        this.changedAmountMember = changedAmountMember;
    }

    public String getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(String orderItems) {
        this.orderItems = orderItems;
    }
}
