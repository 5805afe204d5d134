/*
 * Subclass through which rows are made: it inflates row_product, binds the views and the click
 * listener, supplies the formatter, runs addChildData on a background executor and posts fillList
 * to the UI thread. The order matters. The constructor installs the formatter first. build then
 * calls onFinishInflate, which inflates the layout once and notifies onViewChanged. Only after
 * that does initialise run, so the formatter and every view are ready before price and balance are
 * drawn.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.product.ProductViewColor;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.filters.ProductsFilter;
import kz.bravevan.agent.service.FormatterService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductsArrayView_
    extends ProductsArrayView
    implements HasViews, OnViewChangedListener
{

    /**
     * Prevents a second inflation if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ProductsArrayView_(Context context, ProductModel product, int depth, ProductsFilter filter, ProductViewColor productViewColor) {
        super(context, product, depth, filter, productViewColor);
        init_();
    }

    /**
     * Creates and inflates a row in one step; a row made with the constructor alone is not
     * inflated until onFinishInflate is called.
     */
    public static ProductsArrayView build(Context context, ProductModel product, int depth, ProductsFilter filter, ProductViewColor productViewColor) {
        ProductsArrayView_ instance = new ProductsArrayView_(context, product, depth, filter, productViewColor);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.row_product, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this row's notifier the current one while registering, so onViewChanged is tied to
        // this instance. It then restores whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        formatterService = FormatterService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in the freshly inflated layout; an id that is not found leaves its
        // field null.
        mDetailsView = (LinearLayout) hasViews.internalFindViewById(R.id.products_details);
        mImageView = (ImageView) hasViews.internalFindViewById(R.id.products_tree_img);
        mDocumentCount = (TextView) hasViews.internalFindViewById(R.id.products_tree_document_count);
        mTitleView = (TextView) hasViews.internalFindViewById(R.id.products_tree_title);
        mCountView = (TextView) hasViews.internalFindViewById(R.id.products_tree_count);
        mPriceView = (TextView) hasViews.internalFindViewById(R.id.products_tree_price);
        mSubList = (LinearLayout) hasViews.internalFindViewById(R.id.products_sub_list);
        View view_onClick = hasViews.internalFindViewById(R.id.products_tree);
        // The click listener is attached only when the products_tree view exists.
        if (view_onClick!= null) {
            view_onClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ProductsArrayView_.this.onClick(view);
                }

            }
            );
        }
        // initialise runs last, after every field is bound.
        initialise();
    }

    @Override
    public void fillList(final List<ProductModel> products, final ProductViewColor productViewColor) {
        // Posts the work to the UI thread with no delay, so the background query can hand its
        // results over safely.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ProductsArrayView_.super.fillList(products, productViewColor);
            }

        }
        , 0L);
    }

    @Override
    public void addChildData() {
        // Runs the query on the background executor; any throwable goes to the default uncaught
        // exception handler on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ProductsArrayView_.super.addChildData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
