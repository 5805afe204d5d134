/*
 * Renders one node of a product tree as a row. A folder row expands to list its children; a
 * product row shows its price, its stock balance and any quantity already in the document. Opening
 * a folder loads its children off the UI thread through the activity's product DAO. fillList then
 * builds a child row of the same class for each child on the UI thread, at depth plus one. Each
 * row keeps its own filter built from its parent's filter plus its own product, and that filter
 * drives the query for its children. Quantity updates enter at a row through setCount and walk
 * down the child rows until they reach the row of the matching product.
 */
package kz.bravevan.agent.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.product.ProductActivity_;
import kz.bravevan.agent.activity.product.ProductViewColor;
import kz.bravevan.agent.activity.product.ProductsActivity;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductStorageBalanceModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.db.models.keepers.DocumentProduct;
import kz.bravevan.agent.dialogs.AddProductSmallDialog_;
import kz.bravevan.agent.dialogs.AddProductWOPriceSmallDialog_;
import kz.bravevan.agent.filters.ProductsFilter;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.views.ImageLoaderView;

/**
 * Bound to the row_product layout; rows are created through ProductsArrayView_.build so the layout
 * is inflated and the fields below are bound before initialise runs.
 */
@EViewGroup(R.layout.row_product)
public class ProductsArrayView extends LinearLayout {
    @ViewById(R.id.products_details)
    LinearLayout mDetailsView;

    @ViewById(R.id.products_tree_img)
    ImageView mImageView;

    @ViewById(R.id.products_tree_document_count)
    TextView mDocumentCount;

    @ViewById(R.id.products_tree_title)
    TextView mTitleView;

    @ViewById(R.id.products_tree_count)
    TextView mCountView;

    @ViewById(R.id.products_tree_price)
    TextView mPriceView;

    @ViewById(R.id.products_sub_list)
    LinearLayout mSubList;

    /**
     * The context must be a ProductsActivity; the row reads its price type, storage, start type
     * and DAO, and opens dialogs and screens on it.
     */
    private final ProductsActivity mProductsActivity;
    private final int mDepth;
    private final ProductModel mProduct;
    private ProductViewColor productColor;
    /**
     * Every product passed to fillList, in arrival order across pages; its last element is stored
     * in the filter when a full page arrives.
     */
    private List<ProductModel> mProducts = new ArrayList<>();
    /**
     * One child row per product, used to skip products that already have a row and to forward
     * setCount calls down the tree.
     */
    private Map<ProductModel, ProductsArrayView> mProductsViews = new HashMap<>();
    /**
     * Loader row appended after a full page; it is removed at the start of the next fillList call.
     */
    private ImageLoaderView mImageLoaderView;
    @Bean
    FormatterService formatterService;
    private final ProductsFilter mProductsFilter;

    public ProductsArrayView(Context context, ProductModel product, int depth, ProductsFilter filter, ProductViewColor color) {
        super(context);
        mProductsActivity = (ProductsActivity) context;
        productColor = color;
        // Keeps the caller's inner filter and client but swaps in this row's product, so every
        // level of the tree carries a filter for its own node.
        mProductsFilter = new ProductsFilter(filter.getInnerFilter(), product, filter.getClient());
        mDepth = depth;
        mProduct = product;
    }

    @AfterViews
    public void initialise() {
        // Folders get the closed-folder image at first; the open image is set only on click.
        mImageView.setImageResource(mProduct.isDirectory() ? R.drawable.folder_disable_image : R.drawable.ico_node_card);
        mTitleView.setText(mProduct.getName());
        // Rows at depth 0 drop the sub-list margins, so the first level of children is not
        // indented.
        if (mDepth == 0 ){
            //level 1 child with zero margin
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSubList.getLayoutParams();
            layoutParams.setMargins(0,0,0,0);
        }
        // Only products show the details block; if the product is already in the document, its
        // stored unit and count are drawn at once through setCount.
        if (!mProduct.isDirectory()) {
            mDetailsView.setVisibility(View.VISIBLE);
            mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            updatePrice();
            updateBalance();
            DocumentProduct documentProduct = mProductsActivity.getProduct(mProduct);
            if (documentProduct != null) {
                setCount(mProduct, documentProduct.getProductUnit(), documentProduct.getCount());
            }
        } else {
            // Folders have no balance, so the count field is hidden but still takes up its space.
            mCountView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the price for the activity's price type, scaled to the default unit. With a price of
     * 100 per base unit and a coefficient of 12, the row shows 1200. With no default unit, or a
     * zero coefficient, the base price is shown unchanged.
     */
    private void updatePrice() {
        BigDecimal defaultCoeff = null;
        if (mProduct.getDefaultUnit() != null) {
            defaultCoeff = BigDecimal.valueOf(mProduct.getDefaultUnit().getCoefficient());
        }
        BigDecimal price = BigDecimal.valueOf(mProduct.getPriceByType(mProductsActivity.mPriceType));
        if ((defaultCoeff != null) && !defaultCoeff.equals(BigDecimal.ZERO)) {
            price = price.multiply(defaultCoeff);
        }
        String displayPrice = formatterService.getPriceFormatWithCurrency(price);
        mPriceView.setText(displayPrice);
    }

    /**
     * Shows stock for the activity's storage, or the product's own balance when that storage has
     * no record. The amount is converted to the default unit by dividing by the unit's
     * coefficient, and a zero coefficient is skipped to avoid division by zero.
     */
    private void updateBalance() {
        ProductStorageBalanceModel balance = mProduct.getBalanceByStorage(mProductsActivity.mStorage);
        ProductUnitModel productUnit = mProduct.getDefaultUnit();
        BigDecimal defaultCoeff = null;
        if (productUnit != null) {
            defaultCoeff = BigDecimal.valueOf(productUnit.getCoefficient());
        }
        BigDecimal countBalance = BigDecimal.valueOf(balance == null ? mProduct.getBalance() : balance.getBalance());
        if ((defaultCoeff != null) && !defaultCoeff.equals(BigDecimal.ZERO)) {
            // The quotient keeps the dividend's scale and rounds half up: BigDecimal.valueOf(30.0)
            // has scale 1, so 30.0 / 12 gives 2.5 and 10.0 / 3 gives 3.3.
            countBalance = countBalance.divide(defaultCoeff, RoundingMode.HALF_UP);
        }
        String sBalance = formatterService.getBalanceFormat(countBalance,productUnit != null ? productUnit.getUnit() : null);
        mCountView.setText(sBalance);
        // Balance text is set to red_color on every product row.
        setColor(R.color.red_color);
    }

    /**
     * Folder rows switch between open and closed; product rows act according to how the activity
     * was started.
     */
    @Click(R.id.products_tree)
    public void onClick(View v) {
        if (mProduct.isDirectory()) {
            if (mProduct.isOpen()) {
                mImageView.setImageResource(R.drawable.folder_disable_image);
                mSubList.setVisibility(View.GONE);
                mProductsActivity.logEvent("close_product_directory");
            } else {
                mImageView.setImageResource(R.drawable.folder_enable_image);
                // Children are loaded only on the first opening; later openings show the existing
                // sub-list again and keep any pages already fetched.
                if (mSubList.getChildCount() == 0) {
                    addChildData();
                } else {
                    mSubList.setVisibility(View.GONE);
                    mSubList.setVisibility(View.VISIBLE);
                }
                mProductsActivity.logEvent("open_product_directory");
            }
        } else {
            DocumentProduct documentProduct;
            switch (mProductsActivity.mStartType) {
                case ProductsActivity.START_FROM_MAIN:
                    // From the main screen, the product's own page opens.
                    ProductActivity_.intent(mProductsActivity).mProduct(mProduct).start();
                    mProductsActivity.logEvent("open_product_page");
                    break;

                case ProductsActivity.START_FROM_DOCUMENT:
                    // When picking a single product for a document, the product goes on the
                    // activity's own intent under PRODUCT_CODE and comes back as RESULT_OK, which
                    // closes the list.
                    Intent intent = mProductsActivity.getIntent();
                    intent.putExtra("PRODUCT_CODE", mProduct);
                    mProductsActivity.setResult(Activity.RESULT_OK, intent);
                    mProductsActivity.finish();
                    break;

                case ProductsActivity.START_FROM_DOCUMENT_MANY:
                    // Adding to a document needs a default unit; without one the user sees a
                    // message and no dialog opens.
                    if (!productHasUnit()) {
                        break;
                    }
                    // A product already in the document opens the editor on its existing entry in
                    // edit mode, recoloured with this row's group colour; otherwise a new entry is
                    // created. Either result returns to the activity under COUNT_EDITOR.
                    if (mProductsActivity.contains(mProduct)) {
                        documentProduct = mProductsActivity.getProduct(mProduct);
                        if (documentProduct != null) {
                            documentProduct.setProductColor(productColor);
                        }
                        AddProductSmallDialog_.intent(mProductsActivity).mDocumentProduct(documentProduct)
                                .mPriceType(mProductsActivity.mPriceType)
                                .mIsEdit(true).startForResult(ProductsActivity.COUNT_EDITOR);
                        mProductsActivity.logEvent("change_product_in_list_for_document");
                    } else {
                        documentProduct = new DocumentProduct(mProduct);
                        documentProduct.setProductColor(productColor);
                        AddProductSmallDialog_.intent(mProductsActivity).mDocumentProduct(documentProduct)
                                .mPriceType(mProductsActivity.mPriceType)
                                .startForResult(ProductsActivity.COUNT_EDITOR);
                        mProductsActivity.logEvent("add_product_to_list_for_document");
                    }
                    break;

                case ProductsActivity.START_FROM_DOCUMENT_REFUND:
                    if (!productHasUnit()) {
                        break;
                    }
                    // Refunds start from a fresh entry each time, in the dialog without price;
                    // edit mode is set when the document already holds the product.
                    documentProduct = new DocumentProduct(mProduct);
                    AddProductWOPriceSmallDialog_.intent(mProductsActivity).mDocumentProduct(documentProduct)
                            .mIsEdit(mProductsActivity.contains(mProduct)).startForResult(ProductsActivity.COUNT_EDITOR);
                    mProductsActivity.logEvent("add_product_to_list_for_refund");
                    break;
            }
        }
        // Flips the open flag only after the branch above has read it, so the next click takes the
        // other folder branch.
        mProduct.setOpen(!mProduct.isOpen());
    }

    /**
     * Returns whether a default unit exists, and shows product_has_no_units to the user when it
     * does not.
     */
    private boolean productHasUnit() {
        if (mProduct.getDefaultUnit() == null) {
            mProductsActivity.showInfo(R.string.product_has_no_units);
            return false;
        }
        return true;
    }

    /**
     * Chooses the query from the filter. For a client it gets groups of products and fills each
     * group with the colour for its index. A name filter gets one list in the default colour.
     * Otherwise the DAO is asked for products by parent. Each result goes to fillList.
     */
    @Background
    public void addChildData() {
        if (mProductsFilter.isForClient()) {
            List<List<ProductModel>> products = mProductsActivity.mProductDAO.byClient(mProductsFilter);
            for (int i = 0; i < products.size(); i++) {
                fillList(products.get(i), ProductViewColor.getColor(i));
            }
        } else if(mProductsFilter.isName()){
            List<ProductModel> products = mProductsActivity.mProductDAO.byProductsFilter(mProductsFilter);
            fillList(products, ProductViewColor.DEFAULT);
        } else {
            List<ProductModel> products = mProductsActivity.mProductDAO.getProductsByParent(mProductsFilter);
            fillList(products, ProductViewColor.DEFAULT);
        }
    }

    /**
     * Appends one child row per new product, and a loader row when the page is full; it runs on
     * the UI thread because it adds views.
     */
    @UiThread
    public void fillList(List<ProductModel> products, ProductViewColor productViewColor) {
        mProducts.addAll(products);
        // The loader from the previous page is removed before new rows go in, so only the newest
        // loader sits at the end of the list.
        if (mImageLoaderView != null) {
            mImageLoaderView.removeFromView();
        }
        for (ProductModel product : products) {
            // A product that already has a row is skipped, so a repeated result adds no duplicate
            // rows.
            if (mProductsViews.containsKey(product)) {
                continue;
            }
            ProductsArrayView row = ProductsArrayView_.build(mProductsActivity, product, mDepth + 1, mProductsFilter, productViewColor);
            row.setBackground(ContextCompat.getDrawable(mProductsActivity, productViewColor.getDrawable()));
            mProductsViews.put(product, row);
            mSubList.addView(row);
        }
        // A page exactly as long as the filter's portion may be followed by more rows. With a
        // portion of 50 and 50 products returned, a loader is added, registered with the activity,
        // and the last loaded product is stored in the filter. With 49 products, no loader is
        // added.
        if (!products.isEmpty() && (products.size() == mProductsFilter.getPortion())) {
            mImageLoaderView = new ImageLoaderView(mProductsActivity, this);
            mSubList.addView(mImageLoaderView);
            mProductsActivity.addLoaderView(mImageLoaderView);
            mProductsFilter.setLastProduct(mProducts.get(mProducts.size() - 1));
        }
    }

    /**
     * Detaches the sub-list from this row and returns it so the caller can place it in another
     * container.
     */
    public ViewGroup getSubList() {
        ViewGroup sub = (ViewGroup) mSubList.getParent();
        sub.removeView(mSubList);
        return mSubList;
    }

    /**
     * Shows or clears the document quantity when this row holds the given product, and otherwise
     * forwards the call to each loaded child row. The count is rounded up to three decimals and
     * trailing zeros are dropped: 1.2345 shows as 1.235, 2.0 as 2 and 0.0001 as 0.001, so only a
     * count of zero clears the mark.
     */
    public void setCount(ProductModel product, ProductUnitModel unitModel, double count) {
        BigDecimal decimal = BigDecimal.valueOf(count).setScale(3, RoundingMode.UP).stripTrailingZeros();
        if (mProduct.equals(product)) {
            if (decimal.compareTo(BigDecimal.ZERO) == 0) {
                mImageView.setImageResource(R.drawable.ico_node_card);
                mDocumentCount.setVisibility(GONE);
            } else {
                mImageView.setImageResource(R.drawable.checkbox_checked_image);
                mDocumentCount.setVisibility(VISIBLE);
                String changes = decimal.toPlainString() +
                        " " + unitModel.getUnit().getName()
                        + " x " +
                        formatterService.getPriceFormatWithCurrency(product.getPriceByType(mProductsActivity.mPriceType));
                mDocumentCount.setText(changes);
            }
        } else {
            // Rows for products that were never loaded are not reached by this walk.
            for (ProductModel productModel : mProducts) {
                mProductsViews.get(productModel).setCount(product, unitModel, count);
            }
        }
    }

    /**
     * Works like the other setCount, but takes the unit and count from the document entry. It
     * shows the entry's new price when one is set, and otherwise the price for the activity's
     * price type.
     */
    public void setCount(DocumentProduct documentProduct) {
        ProductModel product = documentProduct.getProduct();
        Double newPrice = documentProduct.getNewPrice();
        Double count = documentProduct.getCount();
        ProductUnitModel productUnitModel = documentProduct.getProductUnit();

        BigDecimal decimal = BigDecimal.valueOf(count).setScale(3, RoundingMode.UP).stripTrailingZeros();
        if (mProduct.equals(product)) {
            if (decimal.compareTo(BigDecimal.ZERO) == 0) {
                mImageView.setImageResource(R.drawable.ico_node_card);
                mDocumentCount.setVisibility(GONE);
            } else {
                mImageView.setImageResource(R.drawable.checkbox_checked_image);
                mDocumentCount.setVisibility(VISIBLE);
                String changes = decimal.toPlainString() +
                        " " + productUnitModel.getUnit().getName()
                        + " x " +
                        formatterService.getPriceFormatWithCurrency(newPrice != null ? newPrice : product.getPriceByType(mProductsActivity.mPriceType));
                mDocumentCount.setText(changes);
            }
        } else {
            for (ProductModel productModel : mProducts) {
                mProductsViews.get(productModel).setCount(documentProduct);
            }
        }
    }

    /**
     * Resolves a colour resource and applies it to the count text.
     */
    private void setColor(int color) {
        mCountView.setTextColor(getResources().getColor(color));
    }

}
