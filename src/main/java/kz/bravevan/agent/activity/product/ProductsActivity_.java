/*
 * Binds ProductsActivity to its layout, services, database access and launch extras, and offers a
 * fluent builder for starting it. onCreate prepares fields through init_ and only then calls
 * setContentView, which fires onViewChanged. That binds the widgets, wires click handlers and
 * calls afterBaseViews and initialize. Launch values travel as Intent extras: IntentBuilder_
 * writes them under the M_*_EXTRA keys and injectExtras_ reads them back into the base-class
 * fields. The ORMLite helper is taken in init_ and released in onDestroy, and the progress and
 * dismiss calls are moved onto the main thread.
 */
package kz.bravevan.agent.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.PermissionsService_;
import kz.bravevan.agent.views.ProductsScrollView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductsActivity_ extends ProductsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_; the builder methods repeat the same
     * literal strings, so a renamed key must change in both places.
     */
    public static final String M_CLIENT_EXTRA = "mClient";
    public static final String M_IN_STOCK_EXTRA = "mInStock";
    public static final String M_PRICE_TYPE_EXTRA = "mPriceType";
    public static final String M_START_TYPE_EXTRA = "mStartType";
    public static final String M_STORAGE_EXTRA = "mStorage";
    public static final String M_SUM_EXTRA = "mSum";
    /**
     * Held only so onDestroy can release it; OpenHelperManager counts each getHelper call against
     * a later releaseHelper.
     */
    private DBHelper dBHelper_;
    /**
     * Private notifier for this activity; only listeners registered while it is installed in
     * onCreate hear this activity's view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class, filled only through putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so the registerOnViewChangedListener call inside init_
        // attaches to it and not to whatever was active before; the previous notifier is put back
        // straight after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so preferences, services, extras and the DAO are already set
        // when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored; the override below notifies
        // onViewChangedNotifier_ directly, so onViewChanged still fires.
        setContentView(R.layout.products);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Fills fields in a fixed order: preferences, string resources, singletons, then extras, then
     * the DAO. If getDao throws, the error is only logged and mProductDAO stays unset.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        inOrder = resources_.getString(R.string.products_in_order);
        selected = resources_.getString(R.string.products_selected);
        yesNoQuestion = resources_.getString(R.string.add_product_question_title);
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        formatterService = FormatterService_.getInstance_(this);
        // Extras are read before the DAO is created, so a missing extra simply leaves that field
        // at its default.
        injectExtras_();
        dBHelper_ = OpenHelperManager.getHelper(this, DBHelper.class);
        try {
            mProductDAO = ((ProductDAO) dBHelper_.getDao(ProductModel.class));
        } catch (SQLException e) {
            Log.e("ProductsActivity_", "Could not create DAO mProductDAO", e);
        }
    }

    /**
     * All three setContentView overloads notify after the content is set, so view binding runs
     * whichever overload is used.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for callers: chain the extra setters, then start, for example
     * intent(ctx).mClient(client).startForResult(code).
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs once the layout is in place. It looks up every widget, attaches click handlers only to
     * views the layout actually contains, and then calls afterBaseViews followed by initialize, so
     * both can rely on the bound fields.
     */
    public void onViewChanged(HasViews hasViews) {
        mTitleView = ((TextView) hasViews.internalFindViewById(R.id.product_title));
        mTitleOfPickedView = ((TextView) hasViews.internalFindViewById(R.id.sum_title_of_picked));
        mScrollContentView = ((LinearLayout) hasViews.internalFindViewById(R.id.products_scroll_content_view));
        mScrollView = ((ProductsScrollView) hasViews.internalFindViewById(R.id.products_scroll_view));
        mSearchView = ((EditText) hasViews.internalFindViewById(R.id.products_search));
        mSearchClearView = ((Button) hasViews.internalFindViewById(R.id.products_search_clear));
        addButton = ((Button) hasViews.internalFindViewById(R.id.products_add_to_order));
        mSearchWrapperView = ((FrameLayout) hasViews.internalFindViewById(R.id.products_search_wrapper));
        mSumOfProductsView = ((LinearLayout) hasViews.internalFindViewById(R.id.sum_of_picked_products));
        mInStockView = ((ImageButton) hasViews.internalFindViewById(R.id.products_in_stock));
        aboutClientProducts = ((ImageView) hasViews.internalFindViewById(R.id.about_clients_products));
        // These two views are used only for their click handlers, so they are kept as locals and
        // not as fields.
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_search = hasViews.internalFindViewById(R.id.products_search_picker);
        {
            View view = view_back;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ProductsActivity_.this.finishActivity(view);
                    }

                }
                );
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ProductsActivity_.this.onBackPressed();
                    }

                }
                );
            }
        }
        {
            View view = addButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ProductsActivity_.this.addProducts();
                    }

                }
                );
            }
        }
        {
            View view = mSearchClearView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ProductsActivity_.this.clearSearch();
                    }

                }
                );
            }
        }
        {
            View view = view_search;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ProductsActivity_.this.search();
                    }

                }
                );
            }
        }
        {
            View view = mInStockView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ProductsActivity_.this.inStock();
                    }

                }
                );
            }
        }
        {
            View view = aboutClientProducts;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ProductsActivity_.this.aboutClientProduct();
                    }

                }
                );
            }
        }
        afterBaseViews();
        initialize();
    }

    /**
     * Reads only the keys that are present, so an extra that was not passed leaves its field as it
     * was. With no extras at all, nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_START_TYPE_EXTRA)) {
                mStartType = extras_.getInt(M_START_TYPE_EXTRA);
            }
            if (extras_.containsKey(M_SUM_EXTRA)) {
                mSum = ((BigDecimal) extras_.getSerializable(M_SUM_EXTRA));
            }
            if (extras_.containsKey(M_IN_STOCK_EXTRA)) {
                mInStock = extras_.getBoolean(M_IN_STOCK_EXTRA);
            }
            if (extras_.containsKey(M_STORAGE_EXTRA)) {
                mStorage = ((StorageModel) extras_.getSerializable(M_STORAGE_EXTRA));
            }
            if (extras_.containsKey(M_PRICE_TYPE_EXTRA)) {
                mPriceType = ((PriceTypeModel) extras_.getSerializable(M_PRICE_TYPE_EXTRA));
            }
            if (extras_.containsKey(M_CLIENT_EXTRA)) {
                mClient = ((ClientModel) extras_.getSerializable(M_CLIENT_EXTRA));
            }
        }
    }

    /**
     * Reads the extras again so that a replacement intent updates the same fields.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  106 :
                countEditor(resultCode, data);
                break;
            case  110 :
                resultAddProductsQuestion(resultCode, data);
                break;
            case  124 :
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Each of these four overrides queues the base implementation on the main thread through
     * UiThreadExecutor with no delay, so worker threads can call them.
     */
    @Override
    public void showProgress(final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ProductsActivity_.super.showProgress(title);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ProductsActivity_.super.hideProgress(resInfo);
            }
        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ProductsActivity_.super.hideProgress();
            }
        }
        , 0L);
    }

    @Override
    public void dismiss() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ProductsActivity_.super.dismiss();
            }
        }
        , 0L);
    }

    /**
     * Pairs with the getHelper call in init_; the field is cleared so the released helper is no
     * longer referenced.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
    }

    /**
     * Builds the launch Intent for ProductsActivity_ and chooses how to start it based on where it
     * was created.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only when the builder comes from a fragment, so the result is delivered to that
         * fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProductsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Uses the fragment first, then an Activity context with lastOptions. With a non-Activity
         * context it falls back to startActivity, which ignores requestCode and sends no result
         * back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ mStartType(int mStartType) {
            return super.extra("mStartType", mStartType);
        }

        public IntentBuilder_ mSum(BigDecimal mSum) {
            return super.extra("mSum", mSum);
        }

        public IntentBuilder_ mInStock(boolean mInStock) {
            return super.extra("mInStock", mInStock);
        }

        public IntentBuilder_ mStorage(StorageModel mStorage) {
            return super.extra("mStorage", mStorage);
        }

        public IntentBuilder_ mPriceType(PriceTypeModel mPriceType) {
            return super.extra("mPriceType", mPriceType);
        }

        public IntentBuilder_ mClient(ClientModel mClient) {
            return super.extra("mClient", mClient);
        }

    }

}
