package kz.bravevan.agent;

import static kz.bravevan.agent.UserActions.answer;
import static kz.bravevan.agent.UserActions.clickRow;
import static kz.bravevan.agent.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import kz.bravevan.agent.adapters.DialogListArrayAdapter;
import kz.bravevan.agent.adapters.ProductsArrayView;
import kz.bravevan.agent.dialogs.DataPickerDialog_;
import kz.bravevan.agent.utils.Formats;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test support for the clients, products, orders and refunds tests: the catalogue tree as the user
 * sees it (rows inside open folders only), the pickers of the document screens, and answering a
 * screen started from a screen that was itself started for a result.
 */
final class DocumentSteps {

    private DocumentSteps() {
    }

    /** Titles of the catalogue rows shown, top to bottom. */
    static List<String> titles(Activity products) {
        List<String> titles = new ArrayList<>();
        for (ProductsArrayView row : rows(products)) {
            titles.add(text(row, R.id.products_tree_title));
        }
        return titles;
    }

    /** Waits for the catalogue row to be loaded and taps it. */
    static void tap(Activity products, String title) {
        waitFor(() -> titles(products).contains(title));
        row(products, title).findViewById(R.id.products_tree).performClick();
    }

    static ProductsArrayView row(Activity products, String title) {
        for (ProductsArrayView row : rows(products)) {
            if (text(row, R.id.products_tree_title).equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps a product and fills in the count dialog the tap opened. */
    static <T extends Activity> void add(Activity products, String title, Class<T> dialog, Consumer<T> user) {
        tap(products, title);
        answerWithin(products, dialog, user);
    }

    /**
     * Like UserActions.answer, for a caller that is itself a screen answering its own caller, so
     * that no controller of it is at hand.
     */
    static <T extends Activity> void answerWithin(Activity caller, Class<T> screen, Consumer<T> user) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        T shown = Robolectric.buildActivity(screen, started.intent).setup().get();
        user.accept(shown);
        shadowOf(caller).receiveResult(started.intent, shadowOf(shown).getResultCode(),
                shadowOf(shown).getResultIntent());
    }

    /**
     * Waits until a list screen shows what the user waits for and no page of it is loading any
     * more (its progress bar is gone). A list also loads its next page when its last row comes
     * into view; the user acts again only after that.
     */
    static void waitForList(Activity screen, int progressBar, BooleanSupplier shows) {
        View progress = screen.findViewById(progressBar);
        waitFor(() -> shows.getAsBoolean() && progress.getVisibility() == View.GONE);
    }

    /** Picks the item with this title in a list dialog (contract, outlet, storage...). */
    static <T extends Activity> void pick(ActivityController<?> caller, Class<T> dialog, String title) {
        answer(caller, dialog, screen -> clickRow(screen.findViewById(R.id.dialog_order_time_list),
                row -> ((DialogListArrayAdapter.DialogListItem) row).generateTitle().equals(title)));
    }

    /** Taps a day in the calendar of the date dialog. */
    static void chooseDate(ActivityController<?> caller, Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        answer(caller, DataPickerDialog_.class, dialog -> dialog.onSelectedDayChange(
                dialog.findViewById(R.id.calendar_view),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
    }

    static Date inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    static String day(Date date) {
        return Formats.DATE_FORMAT.format(date);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<ProductsArrayView> rows(Activity products) {
        return rows(products.findViewById(R.id.products_scroll_content_view), new ArrayList<>());
    }

    private static List<ProductsArrayView> rows(ViewGroup group, List<ProductsArrayView> rows) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ProductsArrayView) {
                rows.add((ProductsArrayView) child);
            }
            if (child instanceof ViewGroup && child.getVisibility() == View.VISIBLE) {
                rows((ViewGroup) child, rows);
            }
        }
        return rows;
    }
}
