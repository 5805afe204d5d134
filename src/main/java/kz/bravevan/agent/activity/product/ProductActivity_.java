/*
 * Extends ProductActivity with the setup its annotations need. onCreate swaps in this activity's
 * view notifier and runs init_, which fills preferences, two resource strings, the application,
 * the permission and formatter services, and mProduct from the intent. It then restores the
 * notifier and inflates activity_product. Inflating fires onViewChanged, which binds the product
 * card views, attaches the back and the two show/hide click handlers, and calls afterBaseViews
 * then afterViews. Progress and dismiss calls are reposted to the main thread. IntentBuilder_
 * builds the launching intent and carries the product extra.
 */
package kz.bravevan.agent.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.AdvanceAgentApplication_;
import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.FormatterService_;
import kz.bravevan.agent.service.settings.PermissionsService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wires ProductActivity: reads the product extra, injects services, binds the product card views
 * and the two show/hide clicks. Open it through intent(...) so this class is the one started.
 */
public final class ProductActivity_
    extends ProductActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The extra key read by injectExtras_ and written by IntentBuilder_.
     */
    public static final String M_PRODUCT_EXTRA = "mProduct";
    /**
     * Holds the listener registered in init_; each setContentView variant notifies it, so every
     * content change binds the views again.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for this activity only, keyed by class; putBean with a class already present
     * replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered in init_ go to this activity's notifier; the previous one is put
        // back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so preferences, ps and application exist for the base
        // onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binds the views and runs afterViews, which reads the product extra.
        setContentView(R.layout.activity_product);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The unchecked cast lets the result be assigned to any View type; a mismatch throws
        // ClassCastException where the result is cast, as in onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        preferences = new Preferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        agentDefault = resources_.getString(R.string.pref_default);
        mSiteUrl = resources_.getString(R.string.site);
        // Android runs the application's onCreate, which sets this instance, before it creates any
        // activity, so the value here is not null.
        application = AdvanceAgentApplication_.getInstance();
        ps = PermissionsService_.getInstance_(this);
        // The formatter is the one service this activity adds over the base set that the images
        // screen also injects.
        formatterService = FormatterService_.getInstance_(this);
        // Reading the extra here sets mProduct before super.onCreate and before any view binding;
        // without the extra mProduct keeps its current value.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after super.setContentView means the new layout exists when onViewChanged
        // looks up its ids.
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

    public static ProductActivity_.IntentBuilder_ intent(Context context) {
        return new ProductActivity_.IntentBuilder_(context);
    }

    /**
     * The fragment's activity becomes the launch context, and the fragment itself receives any
     * result from startForResult.
     */
    public static ProductActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ProductActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class has been put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * A view missing from the layout leaves its field null and gets no listener. afterBaseViews
     * and afterViews run once all fields are bound.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's declared type, so an id that names a different widget
        // type throws ClassCastException here.
        mProductTitle = ((TextView) hasViews.internalFindViewById(R.id.mProductTitle));
        mMeasureValue = ((TextView) hasViews.internalFindViewById(R.id.mMeasureValue));
        mImagesView = ((ViewPager) hasViews.internalFindViewById(R.id.mImagesView));
        mBalancesList = ((ListView) hasViews.internalFindViewById(R.id.mBalancesList));
        mPricesList = ((ListView) hasViews.internalFindViewById(R.id.mPricesList));
        mRestTotalValue = ((TextView) hasViews.internalFindViewById(R.id.mRestTotalValue));
        arrowBalanceIcon = ((ImageView) hasViews.internalFindViewById(R.id.arrowBalanceIcon));
        arrowPriceIcon = ((ImageView) hasViews.internalFindViewById(R.id.arrowPriceIcon));
        // These three views are used only for their click handlers and are not kept in fields.
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_showHideBalances = hasViews.internalFindViewById(R.id.showHideBalances);
        View view_showHidePrices = hasViews.internalFindViewById(R.id.showHidePrices);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductActivity_.this.finishActivity(view);
                }

            }
            );
        }
        if (view_showHideBalances!= null) {
            view_showHideBalances.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductActivity_.this.showHideBalances();
                }

            }
            );
        }
        if (view_showHidePrices!= null) {
            view_showHidePrices.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ProductActivity_.this.showHidePrices();
                }

            }
            );
        }
        // Called on every content change, after all fields and click handlers above are in place.
        afterBaseViews();
        afterViews();
    }

    private void injectExtras_() {
        // getIntent gives the launching intent, or the one most recently passed to setIntent.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A missing key keeps the field's current value.
            if (extras_.containsKey(M_PRODUCT_EXTRA)) {
                // Throws ClassCastException if the extra holds a Serializable of another type.
                mProduct = ((ProductModel) extras_.getSerializable(M_PRODUCT_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only mProduct is refreshed; views already bound keep showing the earlier product until
        // afterViews runs again.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handles every request code before the 124 case is routed.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 124 is BaseActivity's request code for the new functionality question.
            case 124:
                resultNewFunctionality(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showProgress(final int title) {
        // Posted to the main thread, so any thread may call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress(final int resInfo) {
        // Posted the same way as showProgress, so a show and a hide issued in that order from one
        // thread reach the dialog in that order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductActivity_.super.hideProgress(resInfo);
            }

        }
        , 0L);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductActivity_.super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void dismiss() {
        // Like the progress calls, the dismissal takes effect after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProductActivity_.super.dismiss();
            }

        }
        , 0L);
    }

    /**
     * mProduct adds the product extra and returns the builder, so calls can be chained before the
     * launch.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductActivity_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when present, it receives the launch and its
         * result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ProductActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Example: intent(fragment).startForResult(5) calls
            // fragment.startActivityForResult(intent, 5); intent(activity).startForResult(5) goes
            // through ActivityCompat with lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A non-Activity context cannot receive a result, so requestCode is not used.
                    context.startActivity(intent);
                }
            }
            // Returned in every branch, built on the builder's context.
            return new PostActivityStarter(context);
        }

        public ProductActivity_.IntentBuilder_ mProduct(ProductModel mProduct) {
            // The product is stored under M_PRODUCT_EXTRA, the key that injectExtras_ in the
            // started activity reads back.
            return super.extra(M_PRODUCT_EXTRA, mProduct);
        }

    }

}
