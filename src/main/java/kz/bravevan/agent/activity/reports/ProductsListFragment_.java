/*
 * Subclass of ProductsListFragment that supplies its DAO, formatter and filter, inflates the
 * fragment_products_list layout and binds its views. During onCreate, init_ registers this
 * fragment on its own notifier, reads the filter argument and opens the database helper.
 * onViewCreated then fires onViewChanged, which finds the list and the empty-state text and calls
 * afterViews to build or reattach the adapter. onDestroyView clears the view references, and
 * onDestroy releases the helper taken in init_.
 */
package kz.bravevan.agent.activity.reports;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.service.FormatterService_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductsListFragment_
    extends ProductsListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key under which FragmentBuilder_ stores the filter and injectFragmentArguments_
     * reads it back.
     */
    public static final String REPORT_FILTER_ARG = "sorting_codes";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view returned from onCreateView. It is null before creation and after onDestroyView,
     * and while it is null internalFindViewById returns null for every id.
     */
    private View contentView_;
    /**
     * Taken from OpenHelperManager in init_; this getHelper is paired with the releaseHelper call
     * in onDestroy.
     */
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ lands on it, then
        // restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it creates one; otherwise the layout is inflated without
        // attaching it, because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_products_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared together with the view, so the next onViewChanged binds the new list and the
        // parent's adapter() never touches a destroyed view.
        reportProductsView = null;
        emptyStatusText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before the DAO is created, so reportFilter is set by the time
        // afterViews queries products.
        injectFragmentArguments_();
        formatterService = FormatterService_.getInstance_(getActivity());
        dBHelper_ = OpenHelperManager.getHelper(getActivity(), DBHelper.class);
        try {
            // If DAO creation throws, the error is logged and mProductDAO stays null.
            mProductDAO = dBHelper_.getDao(ProductModel.class);
        } catch (SQLException e) {
            Log.e("ProductsListFragment_", "Could not create DAO mProductDAO", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only once the view exists, so onViewChanged can find the list by id.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ProductsListFragment_.FragmentBuilder_ builder() {
        return new ProductsListFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looked up again on every view creation; afterViews then puts the existing adapter on the
        // new list if it was already built.
        reportProductsView = ((RecyclerView) hasViews.internalFindViewById(R.id.reports_products_list));
        emptyStatusText = ((TextView) hasViews.internalFindViewById(R.id.empty_status_text));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(REPORT_FILTER_ARG)) {
                reportFilter = ((ReportFilter) args.getSerializable(REPORT_FILTER_ARG));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper before the parent's onDestroy runs.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ProductsListFragment_.FragmentBuilder_, ProductsListFragment>
    {


        @Override
        public ProductsListFragment build() {
            ProductsListFragment_ fragment_ = new ProductsListFragment_();
            // The builder's args bundle becomes the fragment arguments, which init_ reads back
            // during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ProductsListFragment_.FragmentBuilder_ reportFilter(ReportFilter reportFilter) {
            args.putSerializable(REPORT_FILTER_ARG, reportFilter);
            return this;
        }

    }

}
