/*
 * Pages through a product's images in a ViewPager, with one full-size ImageView for each Drawable
 * that FSHelper loads in the constructor. Tapping a page opens ProductImagesActivity_ for the same
 * product, but only if the adapter was built with isClickEnabled true. Each page's ImageView is
 * also its key object, which is what isViewFromObject compares.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import kz.bravevan.agent.activity.product.ProductImagesActivity_;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.files.FSHelper;

public class ProductImageAdapter extends PagerAdapter implements View.OnClickListener {

    private Context mContext;
    private List<Drawable> mImages;
    private boolean isClickEnabled;
    private ProductModel mProduct;

    public ProductImageAdapter(ProductModel product, Context context, boolean isClickEnabled) {
        mContext = context;
        this.isClickEnabled = isClickEnabled;
        // The images are loaded once here, and getCount reads this list's size.
        mImages = FSHelper.getInstance(context).getImagesByProduct(product);
        mProduct = product;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        var imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageDrawable(mImages.get(position));
        // A disabled view does not fire its click listener, so when isClickEnabled is false the
        // listener set next never runs.
        imageView.setEnabled(isClickEnabled);
        imageView.setOnClickListener(this);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned, so it can be removed from the
        // container directly.
        container.removeView((ImageView) object);
    }

    @Override
    public void onClick(View v) {
        ProductImagesActivity_.intent(mContext).mProduct(mProduct).start();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
