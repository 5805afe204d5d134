/*
 * Lists the routes for the current day under a title of the routes label plus today's date, and
 * opens an order screen for a tapped route. afterViews builds the adapter and does the first load,
 * and onResume reloads from RouteDao.routeByDay for the current date. A tapped route passes its
 * first order (if any), outlet and client to OrderActivity_.
 */
package kz.bravevan.agent.activity.routes;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.adapters.RouteArrayAdapter;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.RouteDao;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.service.FormatterService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EActivity(R.layout.routes)
public class RouteActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Day-only date in the device's default locale, used as the title suffix.
     */
    private final static SimpleDateFormat DATE_FORMAT_WITHOUT_TIME = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    @StringRes(R.string.routes_title)
    String mTitle;
    @ViewById(R.id.routes_title)
    TextView mTitleView;
    @ViewById(R.id.routes_list)
    ListView mItems;
    @Bean
    FormatterService formatterService;
    @OrmLiteDao(helper = DBHelper.class)
    RouteDao mRouteDAO;
    private RouteArrayAdapter mAdapter;

    @AfterViews
    public void afterViews() {
        // The adapter must exist before loadRoutes clears and refills it; onResume relies on it
        // too, and in the activity lifecycle it runs after onCreate has triggered afterViews.
        mAdapter = new RouteArrayAdapter(this, formatterService);
        loadRoutes();
        mItems.setAdapter(mAdapter);
        mItems.setOnItemClickListener(this);
        mTitleView.setText(String.format("%s %s", mTitle, DATE_FORMAT_WITHOUT_TIME.format(new Date())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadRoutes();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RouteModel routeModel = mAdapter.getItem(position);
        OrderModel firstOrderModel = null;
        // A route with no orders passes null as the order; otherwise only the first element from
        // the collection's iterator is used.
        if (!routeModel.getOrders().isEmpty()) {
            firstOrderModel = routeModel.getOrders().iterator().next();
        }
        // Tapping a route that lacks a client or an outlet does nothing.
        if (routeModel.getClient() == null || routeModel.getOutlet() == null) return;
        OrderActivity_.intent(this)
                .mRoute(routeModel)
                .mOrder(firstOrderModel)
                .mOutlet(routeModel.getOutlet())
                .mClient(routeModel.getClient())
                .start();
    }

    private void loadRoutes() {
        // Clearing first makes each reload from onResume replace the list instead of appending
        // duplicates.
        mAdapter.clear();
        mAdapter.addAll(mRouteDAO.routeByDay(new Date()));
    }
}
