/*
 * Drives the clients screens under Robolectric the way a user does, starting each test from the
 * main screen and the list of the three seeded clients. The tests cover searching, adding and
 * deleting a client, the balance filters, the client card with its contract and outlet menus, and
 * the refusal to delete a client that already has a document. The helpers read names from the
 * list's adapter rather than from its views. Because the list fills in the background, every check
 * after a load goes through waitForNames, which waits until the expected rows are in and the
 * progress bar is gone.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.DocumentSteps.waitForList;
import static kz.bravevan.agent.UserActions.answer;
import static kz.bravevan.agent.UserActions.clickMenu;
import static kz.bravevan.agent.UserActions.clickRow;
import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.startApp;
import static kz.bravevan.agent.UserActions.text;
import static kz.bravevan.agent.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.client.ClientActivity_;
import kz.bravevan.agent.activity.client.ClientsActivity_;
import kz.bravevan.agent.activity.documents.order.OrderActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.dialogs.AddClientDialog_;
import kz.bravevan.agent.dialogs.ChooseClientAgreementDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Clients: the list with its search and balance filter, adding and deleting a client, the
 * client card with its outlets, contracts and documents, and the popup menus there.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {
    /**
     * The three seeded clients. The list is expected to show them as CLIENT_2, CLIENT_3, CLIENT_1,
     * which is the alphabetical order of these names.
     */
    private static final String CLIENT_1 = "ТОО «Продукты у дома»";
    private static final String CLIENT_2 = "ИП Сергеева Н. В.";
    private static final String CLIENT_3 = "ТОО «Мини-маркет Восток»";

    /**
     * Kept for its string resources and its database context as well as for opening the clients
     * screen.
     */
    private MainActivity_ main;
    private ActivityController<ClientsActivity_> clients;
    /**
     * The clients list whose adapter names() reads; it is set once in setup and reused across
     * reloads.
     */
    private ListView list;

    @Before
    public void openTheClients() throws Exception {
        main = startApp();
        main.findViewById(R.id.main_clients).performClick();
        clients = follow(main, ClientsActivity_.class);
        list = clients.get().findViewById(R.id.clients_list);
        // Three rows mean the first load of the seeded clients has landed, so every test begins
        // from the full, unfiltered list.
        waitForNames(() -> names().size() == 3);
    }

    @Test
    public void searchAddAndDeleteAClient() {
        // The three seeded clients appear in this order before anything is searched or filtered.
        assertEquals(Arrays.asList(CLIENT_2, CLIENT_3, CLIENT_1), names());

        // live search by a part of the name, in any case
        clients.get().findViewById(R.id.clients_search).performClick();
        EditText search = clients.get().findViewById(R.id.search);
        // "мини" matches only CLIENT_3, even though that name spells it with a capital М.
        search.setText("мини");
        waitForNames(() -> names().equals(Arrays.asList(CLIENT_3)));
        // clearing the search, or closing it, lists every client once
        clients.get().findViewById(R.id.clients_search_clear).performClick();
        // The list must come back with each client exactly once, checked after any late load has
        // had time to add rows.
        assertEachClientOnce();
        // "тоо" matches CLIENT_1 and CLIENT_3, the two ТОО names.
        search.setText("тоо");
        waitForNames(() -> names().size() == 2);
        // A second tap on the search button closes the search, and that too must restore the full
        // list.
        clients.get().findViewById(R.id.clients_search).performClick();
        assertEachClientOnce();

        // a new client: the name is required
        clients.get().findViewById(R.id.clients_add_client).performClick();
        answer(clients, AddClientDialog_.class, dialog -> {
            EditText name = dialog.findViewById(R.id.client_name);
            // This first tap comes with the name still empty, so it must set the validation error
            // on the field and leave the dialog open.
            dialog.findViewById(R.id.add_client_button).performClick();
            assertEquals(main.getString(R.string.new_client_validation), String.valueOf(name.getError()));
            assertFalse(dialog.isFinishing());
            name.setText("ИП Новиков А. А.");
            dialog.findViewById(R.id.add_client_button).performClick();
        });
        // clients made on the device come first, until the exchange loads them
        waitForNames(() -> names().size() == 4);
        // The test expects a client made on the device at index 0.
        assertEquals("ИП Новиков А. А.", names().get(0));

        // deleted through its menu, after a question
        clickRow(list, row -> ((ClientModel) row).getName().equals("ИП Новиков А. А."));
        menuItem(R.id.client_menu_delete).performClick();
        answer(clients, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_yes).performClick());
        // After the yes answer the list is back to the three seeded clients.
        waitForNames(() -> names().size() == 3);
        assertFalse(names().contains("ИП Новиков А. А."));
    }

    @Test
    public void balanceFilterNarrowsTheList() {
        // The three arrays run in step: filter i, its title string and the one client it leaves.
        // So the gt filter leaves CLIENT_1, lt leaves CLIENT_3 and eq leaves CLIENT_2.
        int[] filters = {R.id.clients_gt_filter, R.id.clients_lt_filter, R.id.clients_eq_filter};
        int[] titles = {R.string.clients_gt_filter, R.string.clients_lt_filter, R.string.clients_eq_filter};
        String[] shown = {CLIENT_1, CLIENT_3, CLIENT_2};
        for (int i = 0; i < filters.length; i++) {
            // Each pass reopens the filter dialog. Because each choice is expected to leave
            // exactly one client, a new choice replaces the previous filter instead of narrowing
            // the list further.
            clients.get().findViewById(R.id.clients_filter_button).performClick();
            waitFor(() -> dialog() != null && dialog().getDialog() != null);
            dialog().getDialog().findViewById(filters[i]).performClick();
            // Copied into a local because the lambda below needs an effectively final value.
            String only = shown[i];
            waitForNames(() -> names().equals(Arrays.asList(only)));
            assertEquals(main.getString(titles[i]), text(clients, R.id.clients_filter_text));
            // The filter bar stays visible and shows the title of the active filter.
            assertEquals(View.VISIBLE, clients.get().findViewById(R.id.clients_filter).getVisibility());
        }
        // The bar's exit button drops the filter, so the list returns to all three clients and the
        // bar is hidden.
        clients.get().findViewById(R.id.clients_filter_exit).performClick();
        waitForNames(() -> names().size() == 3);
        assertEquals(View.GONE, clients.get().findViewById(R.id.clients_filter).getVisibility());
    }

    @Test
    public void clientCardWithOutletsContractsAndDocuments() {
        clickRow(list, row -> ((ClientModel) row).getName().equals(CLIENT_1));
        menuItem(R.id.client_menu_card).performClick();
        ActivityController<ClientActivity_> card = follow(clients.get(), ClientActivity_.class);
        // The title joins the client's name with its balance, which is 15 000 KZT for CLIENT_1.
        assertEquals(CLIENT_1 + " (15 000 KZT)", text(card, R.id.client_title));
        assertEquals("г. Алматы, ул. Абая, 10", text(card, R.id.client_address));
        assertEquals("+7 701 111 22 33", text(card, R.id.client_phone_number));
        ListView contracts = card.get().findViewById(R.id.client_contracts);
        ListView outlets = card.get().findViewById(R.id.client_outlets);
        // The seed gives CLIENT_1 one contract and two outlets.
        assertEquals(1, contracts.getAdapter().getCount());
        assertEquals(2, outlets.getAdapter().getCount());

        // the other documents open under the arrow; refunds and visits come with the licence
        View others = card.get().findViewById(R.id.another_document_block);
        assertEquals(View.GONE, others.getVisibility());
        // The arrow button shows the hidden block of other documents.
        card.get().findViewById(R.id.another_documents_show_btn).performClick();
        assertEquals(View.VISIBLE, others.getVisibility());
        assertEquals(View.VISIBLE, card.get().findViewById(R.id.client_new_refund).getVisibility());
        assertEquals(View.VISIBLE, card.get().findViewById(R.id.client_visits).getVisibility());

        // a contract's and an outlet's popup menu start a new order for them
        clickRow(contracts, row -> true);
        clickMenu(R.id.contract_menu_create_order);
        OrderActivity_ byContract = follow(card.get(), OrderActivity_.class).get();
        // The order screen receives the chosen contract as its "mContract" extra and shows the
        // contract's client.
        assertEquals("Договор поставки № 1", ((ContractModel) byContract.getIntent()
                .getSerializableExtra("mContract")).getName());
        assertEquals(CLIENT_1, DocumentSteps.text(byContract, R.id.document_client_view));

        // The outlet is picked by its code, so the check does not depend on the order of the rows.
        clickRow(outlets, row -> ((OutletModel) row).getCode().equals("OU-002"));
        clickMenu(R.id.outlet_menu_create_order);
        OrderActivity_ byOutlet = follow(card.get(), OrderActivity_.class).get();
        assertEquals("Магазин на Сатпаева, 25",
                DocumentSteps.text(byOutlet, R.id.document_outlet_view));
    }

    @Test
    public void aClientWithDocumentsIsNotDeleted() {
        // an order made from the client's card, with the agreement chosen there
        clickRow(list, row -> ((ClientModel) row).getName().equals(CLIENT_2));
        menuItem(R.id.client_menu_card).performClick();
        ActivityController<ClientActivity_> card = follow(clients.get(), ClientActivity_.class);
        card.get().findViewById(R.id.client_new_order).performClick();
        ActivityController<OrderActivity_> order = follow(card.get(), OrderActivity_.class);
        order.get().findViewById(R.id.order_agreement_view).performClick();
        // The first agreement in the dialog is taken; without one the save would be refused.
        answer(order, ChooseClientAgreementDialog_.class, dialog -> clickRow(
                dialog.findViewById(R.id.dialog_order_time_list), row -> true));
        order.get().findViewById(R.id.document_save).performClick();
        // A finishing order screen means the save was accepted.
        assertTrue(order.get().isFinishing());

        // Clears what the clients screen has started so far, the card among it, so the null check
        // below sees only what the delete starts.
        shadowOf(clients.get()).clearNextStartedActivities();
        clickRow(list, row -> ((ClientModel) row).getName().equals(CLIENT_2));
        menuItem(R.id.client_menu_delete).performClick();
        // For a client with a document, the delete shows this toast instead of asking the yes/no
        // question.
        assertEquals(main.getString(R.string.client_have_documents), ShadowToast.getTextOfLatestToast());
        // No question dialog was started for a result.
        assertNull(shadowOf(clients.get()).getNextStartedActivityForResult());
        ClientDAO dao = DBHelper.getInstance(main).getCustomDao(ClientModel.class);
        // The client is still stored under its code with its name unchanged.
        assertEquals(CLIENT_2, dao.getClientByCode("CL-002").getName());
    }

    // -----------------------------------------------------------------

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Before the first load the adapter may be unset, and the method then returns an empty
        // list instead of failing.
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                names.add(((ClientModel) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    /** Waits for the list, then half a second more for any other load to land, and checks it. */
    private void assertEachClientOnce() {
        // At least three, not exactly three, so the wait ends as soon as the list has loaded. A
        // doubled list then fails the exact equality below instead of keeping the wait going.
        waitForNames(() -> names().size() >= 3);
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(Arrays.asList(CLIENT_2, CLIENT_3, CLIENT_1), names());
    }

    private void waitForNames(BooleanSupplier shown) {
        // Every wait on this screen also waits for the clients progress bar to be gone.
        waitForList(clients.get(), R.id.clients_progress_bar, shown);
    }

    private DialogFragment dialog() {
        // The client menu and the balance filter choice both appear as a DialogFragment under the
        // tag "dialog"; the result is null while neither is shown.
        return (DialogFragment) clients.get().getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** The item of the client menu that a click on a row opened. */
    private View menuItem(int id) {
        // The fragment can be found before its Dialog exists, so the wait also requires
        // getDialog() to be non-null before views are looked up.
        waitFor(() -> dialog() != null && dialog().getDialog() != null);
        return dialog().getDialog().findViewById(id);
    }
}
