package kz.bravevan.agent;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.FreshDatabase;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.dialogs.YesNoDialog_;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts, the first start loads the demo data, the main menu shows the agent and greys
 * the items the licence does not permit; a second start loads nothing again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshDatabase() throws Exception {
        FreshDatabase.reset();
    }

    @Test
    public void firstStartLoadsDemoDataAndShowsMenu() throws Exception {
        ActivityController<MainActivity_> first = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = first.get();

        assertEquals("Иванов Сергей Петрович", text(main, R.id.main_agent_name).getText().toString());
        DBHelper db = DBHelper.getInstance(main);
        ClientDAO clients = db.getCustomDao(ClientModel.class);
        ProductDAO products = db.getCustomDao(ProductModel.class);
        assertEquals(3, clients.countOf());
        assertEquals(5, products.countOf());

        // No licence: the first start grants refunds, routes, visits and payments; the exchange
        // stays greyed and asks for the licence instead of opening.
        int permitted = main.getColor(R.color.title_text_color);
        int notPermitted = main.getColor(R.color.grey_color);
        assertEquals(permitted, text(main, R.id.main_refunds_text).getCurrentTextColor());
        assertEquals(permitted, text(main, R.id.main_routes_text).getCurrentTextColor());
        assertEquals(permitted, text(main, R.id.main_visits_text).getCurrentTextColor());
        assertEquals(permitted, text(main, R.id.main_payments_text).getCurrentTextColor());
        assertEquals(notPermitted, text(main, R.id.main_exchange_text).getCurrentTextColor());
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.main_exchange).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(YesNoDialog_.class.getName(), next.getComponent().getClassName());

        // The second start must not load the file again: a client removed in between stays away.
        clients.deleteClient(clients.getClientByCode("CL-003"));
        first.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity_.class).setup();
        assertEquals(2, clients.countOf());
    }

    private static TextView text(MainActivity_ main, int id) {
        return main.findViewById(id);
    }
}
