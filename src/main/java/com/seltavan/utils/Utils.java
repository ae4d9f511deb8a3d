/*
 * Holds the server path segments and the image base, plus static helpers that turn a Product or
 * OrderItem into display text. productType "packing" shows a count and "loose" a weight, and gram
 * weights of 1000 or more are shown in kilograms with up to three decimals.
 * orderItemWeightRepresentation and orderItemUnitRepresentation return the number and the unit
 * separately and must get the same type argument so that both apply the same threshold.
 */
package com.seltavan.utils;

import android.content.res.Resources;

import com.seltavan.models.OrderItem;
import com.seltavan.models.Product;

import java.text.DecimalFormat;

public class Utils {
    public static String webURL = "https://shop-backend.example/api";
    public static String methodCategoryList = "categories";
    public static String methodDeviceToken = "devices";
    public static String methodProducts = "products";
    public static String methodUsers = "users";
    public static String methodLogin = "login";
    public static String methodOrders = "orders";
    public static String methodCartVerify = "cart";
    public static String CLOUDINARY = "https://res.cloudinary.com/YOUR_CLOUD_NAME/image/upload/";
    public static String SEPARATOR = "/";

    /**
     * Scales by the system display density and truncates; e.g. 10 dp at density 2.75 gives 27.5,
     * returned as 27.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String weight_quantity_representation(Product p) {
        String str = "";
        if (p.getProductType().equals("packing")) {
            str = "Quantity : " + p.getQty();
        } else if (p.getProductType().equals("loose")) {
            // Quantity times per-item weight; e.g. qty 3 of 500 gm gives 1500, shown as "Weight :
            // 1.5kg". parseInt throws if the weight is not a whole number.
            int totalWeight = p.getQty() * Integer.parseInt(p.getWeight());
            if (p.getUnit().equals("gm")) {
                if (totalWeight >= 1000) {
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(3);
                    str = "Weight : " + df.format(totalWeight * .001) + "kg";
                } else {
                    str = "Weight : " + totalWeight + "gm";
                }
            } else if (p.getUnit().equals("kg")) {
                // Kilogram weights are not converted and get a space before the unit.
                str = "Weight : " + totalWeight + " " + p.getUnit();
            }
        }
        return str;
    }

    public static String weightUnitOrderDetails(OrderItem orderItem){
        String str = "";

        if (orderItem.getProductType().equals("packing")){
            str = "Quantity: ";
        }else if (orderItem.getProductType().equals("loose")){
            str = "Weight: ";
        }

        return str;
    }

    public static String orderItemWeightRepresentation(OrderItem orderItem, String type){
        String str;
        int totalWeight;
        // "weight" selects the original total and any other value selects the changed one.
        if (type.equals("weight")){
            totalWeight = Integer.parseInt(orderItem.getTotalWeight());
        }else{
            totalWeight = Integer.parseInt(orderItem.getChangedTotalWeight());
        }

        if (orderItem.getUnit().equals("gm")){
            if (totalWeight>=1000){
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(3);
                // e.g. "2500" gm becomes "2.5", and the unit call returns "kg" for the same input.
                str = df.format(totalWeight * .001);
            }else{
                str = String.valueOf(totalWeight);
            }
        }else{
            str = String.valueOf(totalWeight);
        }

        return str;
    }

    public static String orderItemUnitRepresentation(OrderItem orderItem, String type){
        String str = "";
        int totalWeight;
        if (orderItem.getProductType().equals("packing")){
            str = " "+ orderItem.getUnit() + "(s)";
        }else if (orderItem.getProductType().equals("loose")){
            if (orderItem.getUnit().equals("gm")){
                if (type.equals("weight")){
                    totalWeight = Integer.parseInt(orderItem.getTotalWeight());
                }else{
                    totalWeight = Integer.parseInt(orderItem.getChangedTotalWeight());
                }
                if (totalWeight>=1000){
                    str = "kg";
                }else{
                    str = "gm";
                }
            }
            else if (orderItem.getUnit().equals("kg")){
                str = orderItem.getUnit();
            }
        }

        return str;
    }

    /**
     * Rounds to at most three decimals and drops trailing zeros, e.g. 2.34567 gives "2.346";
     * separators follow the default locale.
     */
    public static String getThreeDecimalNumber(double number) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(3);
        return df.format(number);
    }
}
