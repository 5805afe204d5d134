/*
 * Extends ClientsMenuDialog to inject its argument, bind its views and route clicks. In onCreate
 * it swaps in its own notifier, registers as listener, reads the client argument and only then
 * runs the parent's onCreate. onViewCreated triggers onViewChanged. That binds the three TextView
 * fields, attaches click handlers for eight rows and calls afterViews, which relies on the bound
 * fields. onDestroyView clears the content view and those fields. The nested builder stores the
 * client in the arguments bundle that build attaches to a new instance.
 */
package kz.bravevan.agent.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.ClientModel;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClientsMenuDialog_
    extends ClientsMenuDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The same key is used for writing in the builder and reading in injectFragmentArguments_, so
     * the two stay in step.
     */
    public final static String CLIENT_ARG = "client";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the static registration in init_ targets it; the previous
        // notifier is handed back for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent onCreate, so client is already set when parent code executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins, and the menu layout is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.clients_menu_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The bound fields are nulled together with the view so the destroyed layout is not kept
        // alive; the next onViewChanged binds them again.
        mRefundsButton = null;
        newVisitButton = null;
        mVisitsButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read only at creation, so a bundle changed later does not update client.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ClientsMenuDialog_.FragmentBuilder_ builder() {
        return new ClientsMenuDialog_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        T result = ((T) beans_.get(beanClass));
        return result;
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These fields must be set before afterViews runs, because afterViews calls setVisibility
        // on each; the layout therefore has to contain all three ids.
        mRefundsButton = hasViews.internalFindViewById(R.id.client_menu_refunds);
        newVisitButton = hasViews.internalFindViewById(R.id.client_menu_create_visit);
        mVisitsButton = hasViews.internalFindViewById(R.id.client_menu_visits);
        View view_client_menu_create_order = hasViews.internalFindViewById(R.id.client_menu_create_order);
        View view_client_menu_orders = hasViews.internalFindViewById(R.id.client_menu_orders);
        View view_client_menu_card = hasViews.internalFindViewById(R.id.client_menu_card);
        View view_client_menu_reports = hasViews.internalFindViewById(R.id.client_menu_reports);
        View view_client_menu_delete = hasViews.internalFindViewById(R.id.client_menu_delete);
        if (view_client_menu_create_order!= null) {
            view_client_menu_create_order.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    createOrder();
                }

            }
            );
        }
        // The same bound view both receives the license-based visibility from afterViews and gets
        // this click handler.
        if (newVisitButton!= null) {
            newVisitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    createVisit();
                }

            }
            );
        }
        if (view_client_menu_orders!= null) {
            view_client_menu_orders.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clientOrders();
                }

            }
            );
        }
        if (mRefundsButton!= null) {
            mRefundsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clientRefunds();
                }

            }
            );
        }
        if (mVisitsButton!= null) {
            mVisitsButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clientVisits();
                }

            }
            );
        }
        if (view_client_menu_card!= null) {
            view_client_menu_card.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clientCard();
                }

            }
            );
        }
        if (view_client_menu_reports!= null) {
            view_client_menu_reports.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clientReport();
                }

            }
            );
        }
        if (view_client_menu_delete!= null) {
            view_client_menu_delete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    deleteClient();
                }

            }
            );
        }
        // Runs last, after all eight handlers are in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle or no client key, client keeps its current value, which is null on a
        // fresh instance.
        if (args_ != null) {
            if (args_.containsKey(CLIENT_ARG)) {
                // The cast would throw if an object of another type were stored under this key.
                client = ((ClientModel) args_.getSerializable(CLIENT_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ClientsMenuDialog_.FragmentBuilder_, ClientsMenuDialog>
    {


        @Override
        public ClientsMenuDialog build() {
            ClientsMenuDialog_ fragment_ = new ClientsMenuDialog_();
            // Each call to client() writes into this bundle, so calling it twice keeps the last
            // value.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ClientsMenuDialog_.FragmentBuilder_ client(ClientModel client) {
            // Returns the builder so calls can chain, as in builder().client(c).build().
            args.putSerializable(CLIENT_ARG, client);
            return this;
        }

    }

}
