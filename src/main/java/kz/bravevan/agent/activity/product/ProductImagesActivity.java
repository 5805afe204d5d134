package kz.bravevan.agent.activity.product;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.adapters.ProductImageAdapter;
import kz.bravevan.agent.db.models.ProductModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Pages through the images of one product under its name. Taps on an image do nothing here, since
 * this is already the images screen.
 */
@EActivity(R.layout.product_images)
public class ProductImagesActivity extends BaseActivity {
    @Extra
    ProductModel mProduct;
    @ViewById(R.id.product_images_title)
    TextView mTitleView;
    @ViewById(R.id.product_images_pager)
    ViewPager mImagesView;

    @AfterViews
    public void afterViews() {
        mTitleView.setText(mProduct.getName());
        mImagesView.setAdapter(new ProductImageAdapter(mProduct, this, false));
    }
}
