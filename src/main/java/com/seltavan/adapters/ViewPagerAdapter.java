/*
 * Supplies the offers slider's pages: each page is a new centre-cropped ImageView that Picasso
 * fills asynchronously from the URL at the same index, so the page count is the array length.
 * instantiateItem adds the view to the pager and returns the view itself as the page key. That is
 * why isViewFromObject compares by identity and destroyItem casts the key back to a View to remove
 * it.
 */
package com.seltavan.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Offers slider on the Categories screen: one image a page, loaded from its URL with Picasso.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private String[] imageUrls;

    public ViewPagerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // An empty array gives a pager with no pages.
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Picasso sets the drawable later, so a page can appear before its image.
        Picasso.with(context).load(imageUrls[position]).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
