/*
 * Binds an order's items to list rows, showing the product name, a unit label, the ordered weight
 * and amount, and the changed weight and amount beside them. The isMember flag given at
 * construction decides, for every row, whether member or customer amounts appear. Where a changed
 * value differs from the original, the original is struck through and the changed view shown;
 * where they are equal, the changed view is hidden.
 */
package com.seltavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltavan.R;
import com.seltavan.models.OrderItem;
import com.seltavan.utils.Utils;

import java.util.List;

public class OrderItemsAdapter extends BaseAdapter {

    private List<OrderItem> orderItemList;

    /**
     * The value 1 selects member amounts; any other value selects customer amounts.
     */
    private int isMember;
    private LayoutInflater inflater = null;
    public Resources res;

    public OrderItemsAdapter(Activity activity, List<OrderItem> orderItemList, int isMember) {

        this.orderItemList = orderItemList;
        this.isMember = isMember;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return orderItemList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        // A new row is inflated and its six views cached in a ViewHolder; a recycled row reads
        // them from its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.order_item_list_item, null);
            holder = new ViewHolder();
            holder.productName = vi.findViewById(R.id.product_name);
            holder.unit = vi.findViewById(R.id.label_item_unit);
            holder.itemWeight = vi.findViewById(R.id.item_weight);
            holder.changedItemWeight = vi.findViewById(R.id.c_item_weight);
            holder.itemAmount = vi.findViewById(R.id.item_amount);
            holder.changedItemAmount = vi.findViewById(R.id.c_item_amount);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Fetched once, so every field below reads the same item.
        OrderItem orderItem = orderItemList.get(position);

        holder.productName.setText(orderItem.getProductName());

        holder.unit.setText(Utils.weightUnitOrderDetails(orderItem));

        // Each weight text joins two Utils results for the same key: "weight" for the original and
        // "changed_weight" for the changed value.
        String s = Utils.orderItemWeightRepresentation(orderItem,"weight");
        s+=Utils.orderItemUnitRepresentation(orderItem,"weight");
        holder.itemWeight.setText(s);

        s = Utils.orderItemWeightRepresentation(orderItem,"changed_weight");
        s+=Utils.orderItemUnitRepresentation(orderItem,"changed_weight");
        holder.changedItemWeight.setText(s);
        // If the changed weight equals the original, the changed view is hidden. Otherwise the
        // original is struck through so both values show. Both branches set the view's state, as
        // a recycled row keeps the last one. The comparison uses equals, so a null total weight
        // throws.
        if(orderItem.getTotalWeight().equals(orderItem.getChangedTotalWeight())){
            holder.changedItemWeight.setVisibility(View.GONE);
            holder.itemWeight.setPaintFlags(holder.itemWeight.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.changedItemWeight.setVisibility(View.VISIBLE);
            holder.itemWeight.setPaintFlags(holder.itemWeight.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }


        // Member branch: both member totals are shown and compared. Here equals is called on the
        // changed amount, so that value must be non-null.
        if(isMember==1){
            holder.itemAmount.setText(orderItem.getMemberTotalAmount());
            holder.changedItemAmount.setText(orderItem.getChangedMemberTotalAmount());
            if(orderItem.getChangedMemberTotalAmount().equals(orderItem.getMemberTotalAmount())){
                holder.changedItemAmount.setVisibility(View.GONE);
                holder.itemAmount.setPaintFlags(holder.itemAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.changedItemAmount.setVisibility(View.VISIBLE);
                holder.itemAmount.setPaintFlags(holder.itemAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }else{
            // Customer branch repeats the same pattern with the non-member totals, again calling
            // equals on the changed amount.
            holder.itemAmount.setText(orderItem.getTotalAmount());
            holder.changedItemAmount.setText(orderItem.getChangedTotalAmount());
            if(orderItem.getChangedTotalAmount().equals(orderItem.getTotalAmount())){
                holder.changedItemAmount.setVisibility(View.GONE);
                holder.itemAmount.setPaintFlags(holder.itemAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                holder.changedItemAmount.setVisibility(View.VISIBLE);
                holder.itemAmount.setPaintFlags(holder.itemAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        return vi;
    }

    /**
     * Holds the six row views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView productName;
        TextView unit;
        TextView itemWeight;
        TextView changedItemWeight;
        TextView itemAmount;
        TextView changedItemAmount;
    }
}
