/*
 * Binds orders to list rows showing the number, a status, the date, and the amount with any
 * changed amount. Each order's own isMember value chooses member or customer amounts. When a
 * changed amount differs from the original, the original is struck through. The Activity is kept
 * only to resolve the status colours.
 */
package com.seltavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavan.R;
import com.seltavan.models.Order;

import java.util.List;

public class OrdersListAdapter extends BaseAdapter {

    /**
     * Used by ContextCompat.getColor to colour the status text.
     */
    private Activity context;
    private List<Order> orderList;

    private LayoutInflater inflater = null;
    public Resources res;

    public OrdersListAdapter(Activity activity, List<Order> orderList) {
        context = activity;
        this.orderList = orderList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A new row is inflated and its views cached in a ViewHolder; a recycled row reads them
        // back from its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.order_list_item, null);
            holder = new ViewHolder();
            holder.orderNumber = vi.findViewById(R.id.order_number);
            holder.orderStatus = vi.findViewById(R.id.order_status);
            holder.orderDate = vi.findViewById(R.id.order_date);
            holder.orderAmount = vi.findViewById(R.id.order_amount);
            holder.cOrderAmount = vi.findViewById(R.id.c_order_amount);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        Order order = orderList.get(position);

        // Example: id 42 shows "Order #42".
        holder.orderNumber.setText("Order #"+ order.getId());

        String s;
        // Only the exact string "1" counts as completed and is shown in greenColor; any other
        // value shows "Pending" in colorPrimaryDark. Both branches set the colour because a
        // recycled row keeps its last one, and a null flag makes equals throw.
        if(order.getIsCompleted().equals("1")){
            s = "Completed";
            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.greenColor));
        }else{
            s = "Pending";
            holder.orderStatus.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
        holder.orderStatus.setText(s);

        holder.orderDate.setText("Date: " + order.getOrderDate());

        // Membership is read per order, so one list can mix member and customer amounts.
        if(order.getIsMember() == 1){
            holder.orderAmount.setText(order.getAmountMember());
            holder.cOrderAmount.setText(order.getChangedAmountMember());
            // Equal amounts hide the changed view. Different amounts strike through the original
            // so both show. Both branches set the view's state, as a recycled row keeps the last one.
            if(order.getChangedAmountMember().equals(order.getAmountMember())){
                holder.cOrderAmount.setVisibility(View.GONE);
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.cOrderAmount.setVisibility(View.VISIBLE);
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }else{
            // The customer branch mirrors the member branch using getAmount and getChangedAmount.
            holder.orderAmount.setText(order.getAmount());
            holder.cOrderAmount.setText(order.getChangedAmount());
            if(order.getChangedAmount().equals(order.getAmount())){
                holder.cOrderAmount.setVisibility(View.GONE);
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.cOrderAmount.setVisibility(View.VISIBLE);
                holder.orderAmount.setPaintFlags(holder.orderAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        return vi;
    }

    /**
     * Holds the five row views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView orderNumber;
        TextView orderStatus;
        TextView orderDate;
        TextView orderAmount;
        TextView cOrderAmount;
    }
}
