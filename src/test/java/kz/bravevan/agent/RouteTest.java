/*
 * Checks the route list against the demo exchange data moved to the current dates. The test starts
 * the app, deletes the routes the first start stored, and reloads the demo file with the route
 * dates set to today and tomorrow and the first route's outlet swapped. It then opens the list
 * from the main menu and taps a row to check the order screen's client and outlet. Last, it stores
 * an order for the second route, pauses and resumes the list, and checks that row's sum and
 * delivery date and the intent extras a tap sends. Database access goes through the dao helper.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.reloadDemo;
import static kz.bravevan.agent.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.activity.routes.RouteActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.RouteDao;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.db.models.StatusModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Routes: today's route list with its partners and outlets, opening a route's order screen for
 * its client and outlet, and a route that already has an order.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    /**
     * Same pattern as the <Date> texts in the demo file and the date in the list title, so
     * formatted values can replace those texts directly.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    @Test
    public void todaysRoutesOpenTheOrderScreenForTheirClient() throws Exception {
        MainActivity_ main = UserActions.startApp();
        // The demo routes are for 17.12.2026 and 18.12.2026: load them again as today's and tomorrow's.
        String today = DAY.format(new Date());
        // Tomorrow is now plus one calendar day; Calendar rolls over months and years, so 31.12
        // becomes 01.01 of the next year.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = DAY.format(day.getTime());
        // The first start loaded the demo routes for their own dates, one of which may be today.
        dao(RouteModel.class, RouteDao.class).deleteBuilder().delete();
        // Arguments go in old/new pairs. All old texts are marked before any new text goes in, so
        // if today is 18.12.2026 the first new date is not turned into tomorrow by the second
        // pair.
        reloadDemo(main, "<Date>17.12.2026</Date>", "<Date>" + today + "</Date>",
                "<Date>18.12.2026</Date>", "<Date>" + tomorrow + "</Date>",
                // The first route goes to the client's other outlet, not its default one.
                "<PartnerUID>CL-001</PartnerUID>\n            <OutletUID>OU-001</OutletUID>",
                "<PartnerUID>CL-001</PartnerUID>\n            <OutletUID>OU-002</OutletUID>");

        main.findViewById(R.id.main_routes).performClick();
        // follow asserts the click started RouteActivity_ and builds it from that intent, keeping
        // the controller so the screen can be paused and resumed later.
        ActivityController<RouteActivity_> screen = follow(main, RouteActivity_.class);
        RouteActivity_ routes = screen.get();
        assertEquals("Маршрут " + today, text(screen, R.id.routes_title));
        ListView list = routes.findViewById(R.id.routes_list);
        // The first row shows the address that the clients' screens show for OU-002, not the
        // client's default outlet, so the row takes its outlet from the route.
        assertEquals(List.of(
                "1 ТОО «Продукты у дома» Магазин на Сатпаева, 25",
                "2 ИП Сергеева Н. В. Киоск на Жандосова, 7"), rows(list));

        // The row view and item id come from the list's own adapter, as for a real tap on position
        // 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        ActivityController<OrderActivity_> order = follow(routes, OrderActivity_.class);
        assertEquals("ТОО «Продукты у дома»", text(order, R.id.document_client_view));
        assertEquals("Магазин на Сатпаева, 25", text(order, R.id.document_outlet_view));

        // A route with an order shows the order's delivery date and sum, and opens that order.
        RouteModel route = (RouteModel) list.getAdapter().getItem(1);
        OrderModel saved = new OrderModel(true);
        saved.setRoute(route);
        saved.setClient(route.getClient());
        saved.setOutlet(route.getOutlet());
        saved.setContract(route.getClient().getDefaultContract());
        saved.setStatus(dao(StatusModel.class, StatusDAO.class).getNew());
        saved.setDeliveryTime(dao(DeliveryTimeModel.class, DeliveryTimeDAO.class).getDefault());
        saved.setDeliveryDate(new Date());
        // With this sum the row must show "1 500 KZT": digits grouped by a space, followed by the
        // currency code.
        saved.setSum(1500);
        dao(OrderModel.class, OrderDAO.class).createOrUpdate(saved);

        // Back on the route list, which reloads the day's routes.
        screen.pause().resume();
        // Built again after the resume, so the row reflects the routes reloaded with the new
        // order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.routes_row_sum).getVisibility());
        assertEquals("1 500 KZT", ((TextView) row.findViewById(R.id.routes_row_sum)).getText().toString());
        // The delivery date is shown in the DAY format; it is today because the order was given
        // the current time.
        assertEquals("Доставка: " + today,
                ((TextView) row.findViewById(R.id.routes_row_delivery_date)).getText().toString());
        // The first route has no order, so its sum view is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.routes_row_sum).getVisibility());

        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        // Read straight from the shadow instead of through follow, because this check is about the
        // extras the tap put on the intent.
        Intent started = shadowOf(routes).getNextStartedActivity();
        // Compared by mobile code rather than by object identity, since the extra is read back
        // from the intent.
        assertEquals(saved.getMobileCode(), ((OrderModel) started.getSerializableExtra("mOrder")).getMobileCode());
        // CL-002 and OU-003 are the second route's client and outlet in the demo data.
        assertEquals("CL-002", ((ClientModel) started.getSerializableExtra("mClient")).getCode());
        assertEquals("OU-003", ((OutletModel) started.getSerializableExtra("mOutlet")).getCode());
    }

    // -----------------------------------------------------------------

    /** Each route row as "number client outlet". */
    private static List<String> rows(ListView list) {
        // One entry per adapter row, each built without a convertView so no earlier row view is
        // reused.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.routes_row_num)).getText() + " "
                    + ((TextView) row.findViewById(R.id.routes_row_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.routes_row_outlet)).getText());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static <D> D dao(Class<?> model, Class<D> type) throws Exception {
        // Both classes come from the caller and the cast is unchecked, so a DAO type that does not
        // fit the model fails only where the caller uses the result.
        return (D) OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class).getDao(model);
    }
}
