/*
 * Binds the cart's products to list rows, each showing name with weight and unit, an icon,
 * customer and member line totals, and quantity controls. Each line total multiplies the quantity
 * by the parsed price string and rounds up with Math.ceil: quantity 3 at "12.50" gives 37.5, shown
 * from 38. The minus, plus and delete controls change a product's quantity, write it through
 * SharedPreference, replace the adapter's list with the stored cart, and redraw. The host must be
 * a Cart activity: after a decrease the adapter calls its getCartList, and after an increase its
 * calculateCartTotal with the fresh list.
 */
package com.seltavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavan.Cart;
import com.seltavan.R;
import com.seltavan.models.Product;
import com.seltavan.models.SharedPreference;
import com.seltavan.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartListAdapter extends BaseAdapter {

    /**
     * Kept as the Activity because it serves as the dialog context, the SharedPreference context
     * and the target of the Cart cast.
     */
    private Activity context;
    /**
     * Replaced after every quantity change by the list SharedPreference returns, so positions
     * follow the stored cart's order.
     */
    private List<Product> productList;

    private LayoutInflater inflater = null;
    public Resources res;

    private SharedPreference sharedPreference;

    public CartListAdapter(Activity activity, List<Product> productList) {
        sharedPreference = new SharedPreference();
        context = activity;
        this.productList = productList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not the Product.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;


        // A new row is inflated and its child views cached in a ViewHolder kept as the row's tag;
        // a recycled row reads them back from the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.cart_list_item, null);
            holder = new ViewHolder();
            holder.productName = vi.findViewById(R.id.productName);
            holder.productIcon = vi.findViewById(R.id.productIcon);
            holder.btnPlus = vi.findViewById(R.id.qty_plus);
            holder.btnMinus = vi.findViewById(R.id.qty_minus);
            holder.quantity = vi.findViewById(R.id.quantity);
            holder.totalProductPrice = vi.findViewById(R.id.totalProductPrice);
            holder.totalProductPriceMember = vi.findViewById(R.id.total_product_price_member);
            holder.totalWeightQty = vi.findViewById(R.id.total_weight_qty);
            holder.addToCart = vi.findViewById(R.id.add_to_cart);
            holder.productInCart = vi.findViewById(R.id.product_in_cart);
            holder.deleteItem = vi.findViewById(R.id.delete_item);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }


        // Example: name "Rice", weight "5" and unit "kg" show "Rice (5kg)".
        holder.productName.setText(productList.get(position).getName() + " (" + productList.get(position).getWeight() + productList.get(position).getUnit() + ")");
        // The image address joins Utils.CLOUDINARY, a "w_" width segment built from
        // Utils.dpToPx(70), and the product's icon path.
        String icon_url = Utils.CLOUDINARY + "w_" + Utils.dpToPx(70) + "/" + productList.get(position).getIcon();
        Picasso.with(holder.productIcon.getContext()).load(icon_url).into(holder.productIcon);


        // total price of product
        holder.totalProductPrice.setText("Rs. " + Utils.getThreeDecimalNumber(Math.ceil(productList.get(position).getQty() * Float.parseFloat(productList.get(position).getPrice()))) + " (Customer)");

        // total member price of product
        holder.totalProductPriceMember.setText("Rs. " + Utils.getThreeDecimalNumber(Math.ceil(productList.get(position).getQty() * Float.parseFloat(productList.get(position).getMemberPrice()))) + " (Member)");

        holder.totalWeightQty.setText(Utils.weight_quantity_representation(productList.get(position)));

        // Listeners are set again on every bind because the row may be recycled; each one captures
        // this call's final position.
        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseQuantity(position);
            }
        });

        holder.btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantity(position);
            }
        });

        holder.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem(position);
            }
        });

        // A quantity of 0 hides the quantity controls; any other value shows them with the current
        // count.
        if (productList.get(position).getQty() != 0) {
            holder.productInCart.setVisibility(View.VISIBLE);
            holder.quantity.setText(String.valueOf(productList.get(position).getQty()));

        } else {
            holder.productInCart.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Asks for confirmation. On "yes" the quantity is set to 0 before decreaseQuantity runs, so
     * its decrement is skipped and the product reaches removeProductFromCart with quantity 0. "No"
     * closes the dialog with nothing changed.
     */
    private void deleteItem(final int position) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Are you sure you want to delete this item from your cart?");
        alertDialogBuilder.setPositiveButton("yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        productList.get(position).setQty(0);
                        decreaseQuantity(position);
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Lowers the quantity by one but never below 0, then passes the product to
     * removeProductFromCart even when it was already 0. The stored cart then replaces productList,
     * and the Cart activity reloads its list through getCartList.
     */
    private void decreaseQuantity(int position) {

        int currentQty = productList.get(position).getQty();
        if (currentQty != 0) {
            productList.get(position).setQty(currentQty - 1);
        }


        sharedPreference.removeProductFromCart(context, productList.get(position));
        productList = sharedPreference.getCartProducts(context);

        if(productList != null){
            notifyDataSetChanged();
        }

        ((Cart) context).getCartList();
    }

    /**
     * Raises the quantity by one and saves the product with addProductToCart. It then reloads
     * productList from the stored cart, redraws, and has the Cart activity recompute totals from
     * the new list.
     */
    private void increaseQuantity(int position) {

        int currentQty = productList.get(position).getQty();

        productList.get(position).setQty(currentQty + 1);

        sharedPreference.addProductToCart(context, productList.get(position));
        productList = sharedPreference.getCartProducts(context);

        notifyDataSetChanged();

        ((Cart) context).calculateCartTotal(productList);
    }

    /**
     * Holds each row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView productName;
        ImageView productIcon;
        Button btnPlus, btnMinus;
        TextView quantity;
        TextView totalProductPrice;
        TextView totalProductPriceMember;
        TextView totalWeightQty;
        Button addToCart;
        LinearLayout productInCart;
        ImageView deleteItem;
    }
}
