package kz.bravevan.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.load.xml.XMLLoader;
import kz.bravevan.agent.load.xml.logs.LogStorage;
import kz.bravevan.agent.service.AppStatics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Test support: starting the app afresh, what a user does on the screens (open what a click
 * started, pick in a list, answer a picker) and waiting for the screens' background loading.
 */
public final class UserActions {

    private UserActions() {
    }

    /**
     * Starts the app on a fresh database as Android starts it; the first start loads the demo data.
     * INTERNET and ACCESS_NETWORK_STATE are granted as Android grants them on install.
     */
    static MainActivity_ startApp() throws Exception {
        AppStatics.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        return Robolectric.buildActivity(MainActivity_.class).setup().get();
    }

    /** Loads the demo exchange file again through the app's loader, with the given texts replaced. */
    static void reloadDemo(MainActivity_ main, String... replacements) throws Exception {
        String xml;
        try (InputStream in = main.getResources().openRawResource(R.raw.to_mobile)) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each text is first marked, so a new value that equals a later old one is not replaced again.
        for (int i = 0; i < replacements.length; i += 2) {
            xml = xml.replace(replacements[i], "\u0000" + i + "\u0000");
        }
        for (int i = 0; i < replacements.length; i += 2) {
            xml = xml.replace("\u0000" + i + "\u0000", replacements[i + 1]);
        }
        new XMLLoader(main, new LogStorage(main))
                .parseFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Starts the screen an activity started last (through a click). */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Starts the screen the caller asked for a result from, lets the user act on it and hands its
     * result back; the caller is paused meanwhile and resumed afterwards, as Android does.
     */
    static <T extends Activity> void answer(ActivityController<?> caller, Class<T> screen, Consumer<T> user) {
        ShadowActivity.IntentForResult started = shadowOf(caller.get()).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        caller.pause();
        T shown = Robolectric.buildActivity(screen, started.intent).setup().get();
        user.accept(shown);
        shadowOf(caller.get()).receiveResult(started.intent, shadowOf(shown).getResultCode(),
                shadowOf(shown).getResultIntent());
        caller.resume();
    }

    static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /** Waits for the list to load, then clicks the first row the user looks for. */
    static void clickRow(ListView view, Predicate<Object> row) {
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (row.test(view.getAdapter().getItem(i))) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    static void longClickRow(ListView view, int position) {
        view.getOnItemLongClickListener().onItemLongClick(view,
                view.getAdapter().getView(position, null, view), position, position);
    }

    /** Clicks an item of the popup menu shown last. */
    static void clickMenu(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
