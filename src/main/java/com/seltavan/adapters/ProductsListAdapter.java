/*
 * Binds catalog products to list rows with name, icon, weight and unit, customer and member
 * prices, and either an add button or quantity controls. On every bind the row's quantity is
 * copied from the cart stored in SharedPreference, so the stored cart decides which control shows.
 * The add, plus and minus buttons change the product's quantity, save it through SharedPreference,
 * redraw, and call updateCartCounter on the host. The host must be a Products activity.
 */
package com.seltavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavan.Products;
import com.seltavan.R;
import com.seltavan.models.Product;
import com.seltavan.models.SharedPreference;
import com.seltavan.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsListAdapter extends BaseAdapter {

    private Activity context;
    private List<Product> productList;
    /**
     * Loaded in the constructor and again on every bind, and set to null by each quantity change.
     */
    private List<Product> cartProductList;

    private LayoutInflater inflater = null;
    public Resources res;

    private SharedPreference sharedPreference;

    public ProductsListAdapter(Activity activity, List<Product> productList) {
        sharedPreference = new SharedPreference();
        context = activity;
        this.productList = productList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cartProductList = sharedPreference.getCartProducts(context);
    }

    @Override
    public int getCount() {
        return productList.size();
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
        boolean isProdInCart = false;
        View vi = convertView;
        final ViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.product_list_item, null);
            holder = new ViewHolder();
            holder.productName = vi.findViewById(R.id.productName);
            holder.productIcon = vi.findViewById(R.id.productIcon);
            holder.weightUnit = vi.findViewById(R.id.weightUnit);
            holder.price = vi.findViewById(R.id.price);
            holder.member_price = vi.findViewById(R.id.member_price);
            holder.btnMinus = vi.findViewById(R.id.qty_minus);
            holder.quantity = vi.findViewById(R.id.quantity);
            holder.btnPlus = vi.findViewById(R.id.qty_plus);
            holder.addToCart = vi.findViewById(R.id.add_to_cart);
            holder.productInCart = vi.findViewById(R.id.product_in_cart);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.productName.setText(productList.get(position).getName());
        String icon_url = Utils.CLOUDINARY + "w_" + Utils.dpToPx(70) + "/" + productList.get(position).getIcon();
        Picasso.with(holder.productIcon.getContext()).load(icon_url).into(holder.productIcon);
        // Example: weight "500" and unit "g" show "500g".
        holder.weightUnit.setText(productList.get(position).getWeight()+productList.get(position).getUnit());
        holder.price.setText("Rs. " + productList.get(position).getPrice()+" (Cust)");
        holder.member_price.setText("Rs. " + productList.get(position).getMemberPrice()+" (Mem)");
        // Gives the quantity controls the add button's current height as a minimum, so swapping
        // one for the other keeps the row size. Before the add button has been laid out, this
        // height is 0.
        holder.productInCart.setMinimumHeight(holder.addToCart.getHeight());


        // Matches this product by id against every stored cart entry, and a match copies the
        // stored quantity onto the product. No match, or no stored cart, sets the quantity to 0.
        // With duplicate ids the last match wins.
        cartProductList = sharedPreference.getCartProducts(context);
        if (cartProductList!=null){
            for (int i =0;i<cartProductList.size();i++){
                if(cartProductList.get(i).getId()==productList.get(position).getId()){
                    isProdInCart = true;
                    productList.get(position).setQty(cartProductList.get(i).getQty());
                }
            }
            if(!isProdInCart){
                productList.get(position).setQty(0);
            }

        }else{
            productList.get(position).setQty(0);
        }

        // The add button and the plus button both call increaseQuantity, so a first tap on add
        // gives quantity 1.
        holder.addToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantity(position);
            }
        });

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

        // A non-zero quantity shows the controls with the count and hides the add button; zero
        // does the reverse, and both branches set both views for recycled rows.
        if (productList.get(position).getQty() != 0) {
            holder.productInCart.setVisibility(View.VISIBLE);
            holder.quantity.setText(String.valueOf(productList.get(position).getQty()));
            holder.addToCart.setVisibility(View.GONE);
        } else {
            holder.productInCart.setVisibility(View.GONE);
            holder.addToCart.setVisibility(View.VISIBLE);

        }

        return vi;
    }

    /**
     * Lowers the quantity by one, never below 0, and redraws only when it changed. The product is
     * still passed to removeProductFromCart, then the host's cart counter refreshes.
     */
    private void decreaseQuantity( int position) {

            int currentQty = productList.get(position).getQty();
            if (currentQty != 0) {
                productList.get(position).setQty(currentQty - 1);
                notifyDataSetChanged();
            }

        // Drops the cached cart list; getView reads it again from SharedPreference on the next
        // bind.
        cartProductList = null;
        sharedPreference.removeProductFromCart(context, productList.get(position));

        ((Products) context).updateCartCounter();
    }

    /**
     * Raises the quantity by one and redraws, then saves the product with addProductToCart and
     * refreshes the host's cart counter.
     */
    private void increaseQuantity(int position) {

        int currentQty = productList.get(position).getQty();

            productList.get(position).setQty(currentQty + 1);
            notifyDataSetChanged();


        cartProductList = null;
        sharedPreference.addProductToCart(context, productList.get(position));

        ((Products) context).updateCartCounter();
    }

    /**
     * Holds the row's views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView productName, weightUnit, price, quantity, member_price;
        ImageView productIcon;
        Button btnPlus, btnMinus;
        Button addToCart;
        LinearLayout productInCart;

    }


}
