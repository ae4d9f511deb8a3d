/*
 * Binds categories to list rows, showing each category's name and an icon that Picasso loads. Rows
 * are recycled through a ViewHolder kept as the view's tag, and the adapter reads only the list it
 * was given.
 */
package com.seltavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavan.R;
import com.seltavan.models.Category;
import com.seltavan.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoriesListAdapter extends BaseAdapter {

    private List<Category> categoryList;

    private LayoutInflater inflater = null;
    public Resources res;

    public CategoriesListAdapter(Activity activity, List<Category> categoryList) {
        this.categoryList = categoryList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not the Category.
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

        // A new row is inflated and its child views cached in a ViewHolder; a recycled row reuses
        // those cached views.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.category_list_item, null);
            holder = new ViewHolder();
            holder.categoryName = vi.findViewById(R.id.categoryName);
            holder.categoryIcon = vi.findViewById(R.id.categoryIcon);
            holder.totalProducts = vi.findViewById(R.id.totalProducts);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.categoryName.setText(categoryList.get(position).getCategoryName());

        // The icon address joins Utils.CLOUDINARY, a "w_" width segment built from
        // Utils.dpToPx(100), and the category's icon path.
        String icon_url = Utils.CLOUDINARY + "w_" + Utils.dpToPx(100) + "/" + categoryList.get(position).getCategoryIcon();
        Picasso.with(holder.categoryIcon.getContext()).load(icon_url).into(holder.categoryIcon);

        return vi;
    }

    private static class ViewHolder {
        TextView categoryName;
        TextView totalProducts;
        ImageView categoryIcon;
    }
}
