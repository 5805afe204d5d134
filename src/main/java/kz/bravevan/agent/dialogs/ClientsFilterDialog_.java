/*
 * Extends ClientsFilterDialog to bind its view and route clicks on three filter buttons. While the
 * parent's onCreate runs, onCreate installs this fragment's own OnViewChangedNotifier and
 * registers the fragment as its listener. When the view exists, onViewCreated fires onViewChanged.
 * That attaches the click handlers to clientLtFilter, clientEqFilter and clientGtFilter and then
 * calls afterViews. A nested builder creates instances carrying an arguments bundle, and a
 * class-keyed map stores beans.
 */
package kz.bravevan.agent.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClientsFilterDialog_
    extends ClientsFilterDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Set in onCreateView and cleared in onDestroyView, so view lookups only succeed between those
     * two callbacks.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registerOnViewChangedListener call in init_ adds to whichever notifier is
        // current, so this notifier is swapped in first and the previous one is returned for
        // restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the earlier notifier keeps registrations made elsewhere from landing on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before the view is created or after it is destroyed, every lookup yields null, and
        // onViewChanged then skips wiring.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent takes precedence, and the filter layout is inflated only when the
        // parent returns null; attachToRoot is false because the fragment machinery adds the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.clients_filter_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference after destruction stops lookups from reaching views of a
        // discarded layout.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists so that the id lookups in onViewChanged can find their
        // targets; this repeats each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ClientsFilterDialog_.FragmentBuilder_ builder() {
        return new ClientsFilterDialog_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast of whatever putBean stored for this class; it returns null when nothing
        // was stored, and a second putBean with the same class replaces the first.
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout missing one of these ids yields null, and the matching null check below just
        // leaves that button without a handler.
        View view_clients_lt_filter = hasViews.internalFindViewById(R.id.clients_lt_filter);
        View view_clients_eq_filter = hasViews.internalFindViewById(R.id.clients_eq_filter);
        View view_clients_gt_filter = hasViews.internalFindViewById(R.id.clients_gt_filter);
        if (view_clients_lt_filter!= null) {
            view_clients_lt_filter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clientLtFilter();
                }

            }
            );
        }
        if (view_clients_eq_filter!= null) {
            view_clients_eq_filter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clientEqFilter();
                }

            }
            );
        }
        if (view_clients_gt_filter!= null) {
            view_clients_gt_filter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clientGtFilter();
                }

            }
            );
        }
        // Called after the handlers are attached, once per view creation.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ClientsFilterDialog_.FragmentBuilder_, ClientsFilterDialog>
    {


        @Override
        public ClientsFilterDialog build() {
            ClientsFilterDialog_ fragment_ = new ClientsFilterDialog_();
            // args is the bundle the builder accumulated; the instance is returned typed as the
            // parent class.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
