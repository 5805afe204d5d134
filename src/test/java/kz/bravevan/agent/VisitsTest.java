/*
 * Checks the visits screens on an app started with the demo data, using the visit, client and
 * status DAOs from the app's DBHelper. One test makes a visit through the menu, the list, the
 * client picker and the outlet dialog, then checks the stored row and deletes it from the list.
 * The other tests store visits directly with the visit helper and open screens through their
 * generated intent builders. Because the list fills in the background, each check on it goes
 * through waitForVisits with the row count it expects. Deleting shows up as a change to the
 * deleted status, not as a removed row.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.DocumentSteps.waitForList;
import static kz.bravevan.agent.UserActions.answer;
import static kz.bravevan.agent.UserActions.clickRow;
import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.longClickRow;
import static kz.bravevan.agent.UserActions.open;
import static kz.bravevan.agent.UserActions.startApp;
import static kz.bravevan.agent.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.activity.visits.VisitActivity_;
import kz.bravevan.agent.activity.visits.VisitsActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.PriceTypeDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.dialogs.ChooseClientOutletDialog_;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Visits: a visit made through the app's screens from the main menu, the list with its
 * filters and count, the checks on save and edit, and deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    /**
     * The name the clients screen rows are matched by; the client it picks is stored as CL-001.
     */
    private static final String CLIENT_1 = "ТОО «Продукты у дома»";

    /**
     * Set anew by startApp before each test.
     */
    private MainActivity_ main;
    /**
     * The visit table, queried directly to check what the screens stored.
     */
    private VisitsDAO visits;
    private ClientDAO clients;
    /**
     * Gives the new, created and deleted statuses the checks compare against.
     */
    private StatusDAO statuses;

    /**
     * Runs before every test, so each test starts from the app's first start.
     */
    @Before
    public void openTheApp() throws Exception {
        main = startApp();
        DBHelper db = DBHelper.getInstance(main);
        visits = db.getCustomDao(VisitModel.class);
        clients = db.getCustomDao(ClientModel.class);
        statuses = db.getCustomDao(StatusModel.class);
    }

    @Test
    public void newVisitFromTheMainMenu() throws Exception {
        main.findViewById(R.id.main_visits).performClick();
        ActivityController<VisitsActivity_> list = follow(main, VisitsActivity_.class);
        list.get().findViewById(R.id.visits_add_visit).performClick();
        ActivityController<VisitActivity_> visit = follow(list.get(), VisitActivity_.class);
        // The screen opened from the add button is titled as a new visit.
        assertEquals("Новый визит", text(visit, R.id.visit_title));

        visit.get().findViewById(R.id.visit_client_icon_view).performClick();
        // Opens the clients screen for a result and taps the first row whose client name matches,
        // once the list has loaded.
        answer(visit, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getName().equals(CLIENT_1)));
        assertEquals(CLIENT_1, text(visit, R.id.visit_client_view));
        // the client's main outlet comes with it; another one is chosen
        assertEquals("Магазин на Абая, 10", text(visit, R.id.visit_outlet_view));
        visit.get().findViewById(R.id.visit_outlet_icon_view).performClick();
        // The outlet dialog lists OutletModel rows and its list uses the dialog_order_time_list
        // id.
        answer(visit, ChooseClientOutletDialog_.class, dialog -> clickRow(
                dialog.findViewById(R.id.dialog_order_time_list),
                row -> ((OutletModel) row).getCode().equals("OU-002")));
        assertEquals("Магазин на Сатпаева, 25", text(visit, R.id.visit_outlet_view));
        ((EditText) visit.get().findViewById(R.id.visit_comment)).setText("Заказ через неделю");
        visit.get().findViewById(R.id.visit_save).performClick();
        // A successful save closes the screen.
        assertTrue(visit.get().isFinishing());

        // The only visit in the table in this test, so the first row is the one just saved.
        VisitModel saved = visits.queryForAll().get(0);
        assertEquals("CL-001", saved.getClient().getCode());
        assertEquals("OU-002", saved.getOutlet().getCode());
        assertEquals("Заказ через неделю", saved.getComment());
        assertEquals(statuses.getNew(), saved.getStatus());
        // Saving sets the end date and leaves the visit not unloaded.
        assertNotNull(saved.getEndDate());
        assertFalse(saved.isUnload());

        // back in the list it shows among today's visits; a long click deletes it
        list.pause().resume();
        ListView rows = list.get().findViewById(R.id.visits_list);
        // The new visit is dated today, which is the list's default filter, so it is the only row.
        waitForVisits(list, () -> rows.getAdapter().getCount() == 1);
        // One visit uses the singular word; two and three further below take another form.
        assertEquals("Всего: 1 визит", text(list, R.id.visits_total));
        longClickRow(rows, 0);
        answer(list, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_yes).performClick());
        // After deletion the row is still there, with the deleted status.
        assertEquals(statuses.getDeleted(), visits.queryForId(saved.getMobileCode()).getStatus());
    }

    @Test
    public void listShowsTodayAndFiltersByDateAndClient() throws Exception {
        // Two visits today and one yesterday, two of them for CL-001, so each filter gives a
        // different count.
        Date yesterday = daysAgo(1);
        visit("CL-001", new Date(), false);
        visit("CL-002", new Date(), false);
        visit("CL-001", yesterday, false);

        ActivityController<VisitsActivity_> list = open(VisitsActivity_.class, VisitsActivity_.intent(main).get());
        ListView rows = list.get().findViewById(R.id.visits_list);
        // Only today's two visits show by default.
        waitForVisits(list, () -> rows.getAdapter().getCount() == 2);
        assertEquals("Всего: 2 визита", text(list, R.id.visits_total));

        list.get().findViewById(R.id.visits_filter).performClick();
        list.get().findViewById(R.id.visits_filter_date).performClick();
        Calendar day = Calendar.getInstance();
        day.setTime(yesterday);
        // The picker is answered by calling its day-change handler with yesterday's year, 0-based
        // month and day, as a tap on the calendar would.
        answer(list, DataPickerDialog_.class, dialog -> dialog.onSelectedDayChange(
                dialog.findViewById(R.id.calendar_view), day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH)));
        // Only yesterday's visit is left.
        waitForVisits(list, () -> rows.getAdapter().getCount() == 1);
        assertEquals("Всего: 1 визит", text(list, R.id.visits_total));

        list.get().findViewById(R.id.visits_date_filter_exit).performClick();
        // Leaving the date filter drops it entirely, so all three visits show, not just today's.
        waitForVisits(list, () -> rows.getAdapter().getCount() == 3);
        assertEquals("Всего: 3 визита", text(list, R.id.visits_total));

        list.get().findViewById(R.id.visits_filter).performClick();
        list.get().findViewById(R.id.visits_filter_client).performClick();
        answer(list, ClientsActivity_.class, screen -> clickRow(screen.findViewById(R.id.clients_list),
                row -> ((ClientModel) row).getName().equals(CLIENT_1)));
        // With no date filter, CL-001's visits from today and yesterday give two rows.
        waitForVisits(list, () -> rows.getAdapter().getCount() == 2);
        assertEquals(CLIENT_1, text(list, R.id.visits_client_filter_title));
        assertEquals("Всего: 2 визита", text(list, R.id.visits_total));
    }

    @Test
    public void saveAndEditAreRefusedWithAMessage() throws Exception {
        // no client: neither saving nor choosing an outlet
        ActivityController<VisitActivity_> visit = open(VisitActivity_.class, VisitActivity_.intent(main).get());
        // With no client chosen, saving is refused with a toast.
        visit.get().findViewById(R.id.visit_save).performClick();
        assertEquals("Выберите клиента", ShadowToast.getTextOfLatestToast());
        // The outlet picker is refused too, and no screen is closed.
        visit.get().findViewById(R.id.visit_outlet_icon_view).performClick();
        assertEquals("Выберите клиента", ShadowToast.getTextOfLatestToast());
        assertFalse(visit.get().isFinishing());

        // a client without outlets (as the exchange may load one)
        ClientModel noOutlets = new ClientModel();
        noOutlets.setCode("CL-900");
        noOutlets.setName("Клиент без точек");
        noOutlets.setNameUppercase("КЛИЕНТ БЕЗ ТОЧЕК");
        noOutlets.setBalance(0d);
        noOutlets.setPriceType(DBHelper.getInstance(main).<PriceTypeDAO, PriceTypeModel>getCustomDao(PriceTypeModel.class).queryForId("PT-001"));
        clients.create(noOutlets);
        // The client is passed in the intent, so the outlet is all that is missing.
        visit = open(VisitActivity_.class, VisitActivity_.intent(main).mClient(clients.queryForId("CL-900")).get());
        visit.get().findViewById(R.id.visit_save).performClick();
        // Without an outlet the save is refused with its own message.
        assertEquals("Выберите торговую точку", ShadowToast.getTextOfLatestToast());

        // leaving with changes asks first; "no" closes without saving
        visit = open(VisitActivity_.class, VisitActivity_.intent(main).mClient(clients.queryForId("CL-002")).get());
        ((EditText) visit.get().findViewById(R.id.visit_comment)).setText("черновик");
        visit.get().findViewById(R.id.back).performClick();
        // Declining closes the screen and nothing is stored.
        answer(visit, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_no).performClick());
        assertTrue(visit.get().isFinishing());
        // No visit had been stored earlier in this test, so zero means the draft was dropped.
        assertEquals(0, visits.countOf());

        // an unloaded visit is read-only and the list offers no delete for it
        VisitModel unloaded = visit("CL-001", new Date(), true);
        visit = open(VisitActivity_.class, VisitActivity_.intent(main).mVisit(unloaded).get());
        // The comment field cannot take focus, so it cannot be edited.
        assertFalse(visit.get().findViewById(R.id.visit_comment).isFocusable());
        // Clears any pending intents, so the later null check covers only what this tap would
        // start.
        shadowOf(visit.get()).clearNextStartedActivities();
        visit.get().findViewById(R.id.visit_client_icon_view).performClick();
        // The tap shows a refusal toast and starts no client picker.
        assertEquals("Визит нельзя изменить", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(visit.get()).getNextStartedActivity());
        ActivityController<VisitsActivity_> list = open(VisitsActivity_.class, VisitsActivity_.intent(main).get());
        ListView rows = list.get().findViewById(R.id.visits_list);
        waitForVisits(list, () -> rows.getAdapter().getCount() == 1);
        shadowOf(list.get()).clearNextStartedActivities();
        longClickRow(rows, 0);
        // The long click starts no YesNo dialog, so nothing is offered for deletion.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }

    // -----------------------------------------------------------------

    private VisitModel visit(String client, Date start, boolean unloaded) throws Exception {
        // Stores a visit that starts and ends at the same moment, at the client's default outlet.
        VisitModel visit = new VisitModel();
        // A random mobile code, the value saved visits are looked up by with queryForId.
        visit.setMobileCode(UUID.randomUUID().toString());
        ClientModel clientModel = clients.queryForId(client);
        visit.setClient(clientModel);
        visit.setOutlet(clientModel.getDefaultOutlet());
        visit.setStartDate(start);
        visit.setEndDate(start);
        visit.setUnload(unloaded);
        // Unloaded visits get the created status and the rest get the new status.
        visit.setStatus(unloaded ? statuses.getCreated() : statuses.getNew());
        visits.create(visit);
        return visit;
    }

    private static void waitForVisits(ActivityController<VisitsActivity_> list, BooleanSupplier shown) {
        // Waits with waitForList on the list's progress bar id until the given row condition
        // holds.
        waitForList(list.get(), R.id.visits_progress_bar, shown);
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Going back keeps the time of day; one day back from the first of a month lands on the
        // last day of the previous month.
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }
}
