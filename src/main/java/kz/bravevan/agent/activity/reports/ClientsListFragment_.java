/*
 * Adds dependency setup and view binding to ClientsListFragment. onCreate reads the ReportFilter
 * argument and obtains the formatter and the ClientDAO. onCreateView inflates the layout when the
 * base class supplies none. onViewCreated then fires onViewChanged, which binds the list and the
 * empty text and calls afterViews. The builder stores the filter in the fragment arguments, so the
 * filter is back in place on recreation, and view references are cleared in onDestroyView.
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
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.service.FormatterService_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClientsListFragment_ extends ClientsListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by FragmentBuilder_.reportFilter and injectFragmentArguments_.
     */
    public static final String REPORT_FILTER_ARG = "sorting_codes";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;
    private DBHelper dBHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this fragment's notifier installed while init_ registers the listener, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, because no view tree exists
        // then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_clients_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view tree; they are bound again the next time
        // onViewChanged runs.
        contentView_ = null;
        reportClientsView = null;
        emptyStatusText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        formatterService = FormatterService_.getInstance_(getActivity());
        // getActivity() must be non-null here; the helper is released in onDestroy.
        dBHelper_ = OpenHelperManager.getHelper(getActivity(), DBHelper.class);
        try {
            mClientDAO = ((ClientDAO) dBHelper_.getDao(ClientModel.class));
        } catch (SQLException e) {
            Log.e("ClientsListFragment_", "Could not create DAO mClientDAO", e);
        }
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds the list and the empty text before afterViews, so adapter() can attach the adapter and
     * toggle the empty message.
     */
    public void onViewChanged(HasViews hasViews) {
        reportClientsView = ((RecyclerView) hasViews.internalFindViewById(R.id.reports_clients_list));
        emptyStatusText = ((TextView) hasViews.internalFindViewById(R.id.empty_status_text));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(REPORT_FILTER_ARG)) {
                reportFilter = ((ReportFilter) args_.getSerializable(REPORT_FILTER_ARG));
            }
        }
    }

    /**
     * Releases the helper taken in init_ before the base class's onDestroy runs.
     */
    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ClientsListFragment>
    {


        @Override
        public ClientsListFragment build() {
            ClientsListFragment_ fragment_ = new ClientsListFragment_();
            // The builder's arguments bundle, including the filter, becomes the fragment's
            // arguments, which onCreate reads through injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ reportFilter(ReportFilter reportFilter) {
            args.putSerializable(REPORT_FILTER_ARG, reportFilter);
            return this;
        }

    }

}
