/*
 * Holds one catalogue category as values fixed by the constructor; totalProducts is stored but has
 * no getter.
 */
package com.seltavan.models;

/**
 * Plain holder for one category of the catalogue
 */
public class Category {
    private int id, totalProducts;
    private String categoryName, categoryIcon;

    /**
     * Argument order differs from the field declarations: name and icon come before the product
     * count.
     */
    public Category(int id, String categoryName, String categoryIcon, int totalProducts) {
        this.id = id;
        this.categoryName = categoryName;
        this.categoryIcon = categoryIcon;
        this.totalProducts = totalProducts;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }
}
