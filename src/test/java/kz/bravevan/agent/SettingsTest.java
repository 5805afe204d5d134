/*
 * Opens the settings screen from the main menu before each test, on an app started through
 * startApp, and checks preferences through the fragment in pref_container. Helpers find a
 * preference by key to read its summary, tap it, or type into the edit dialog it opens. Screens
 * started by a tap are built with follow. Dialogs started for a result are answered with answer,
 * which resumes the settings screen afterwards so summaries can refresh. The tests check the demo
 * agent's values, the printer encoding and FTP values written to the default SharedPreferences,
 * the service function that clears documents, and the about screen.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.UserActions.answer;
import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.startApp;
import static kz.bravevan.agent.UserActions.text;
import static kz.bravevan.agent.UserActions.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

import kz.bravevan.agent.activity.AboutActivity_;
import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.prefs.FTPPreferencesActivity_;
import kz.bravevan.agent.activity.prefs.PreferencesActivity_;
import kz.bravevan.agent.activity.prefs.ServiceFunctionsActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.CashBoxDAO;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.dialogs.PrinterEncodingDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings: the agent's settings as the loaded data left them, the printer encoding, the FTP
 * settings, clearing the documents in the service functions, and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started afresh before each test; screens opened from it and toast texts are read through it.
     */
    private MainActivity_ main;
    /**
     * Kept as a controller so answer can pause and resume it around each dialog.
     */
    private ActivityController<PreferencesActivity_> settings;
    /**
     * The app's default preferences, read to check what the screens stored, not just what they
     * show.
     */
    private SharedPreferences values;

    /**
     * Runs before every test, so each test begins on a newly built settings screen.
     */
    @Before
    public void openTheSettings() throws Exception {
        main = startApp();
        values = PreferenceManager.getDefaultSharedPreferences(main);
        main.findViewById(R.id.main_settings).performClick();
        settings = follow(main, PreferencesActivity_.class);
    }

    @Test
    public void agentSettingsShowTheLoadedValuesAndStoreThePrinterEncoding() {
        assertEquals("Настройки", text(settings, R.id.prefs_title));
        // These summaries show the values the first start loaded from the demo data; summary turns
        // a missing summary into the text "null".
        assertEquals("ТОО «Демо Дистрибуция»", summary(settings.get(), "organization_name"));
        assertEquals("Иванов Сергей Петрович", summary(settings.get(), "agent_name"));
        assertEquals("KZT", summary(settings.get(), "currency"));
        assertEquals("Основной склад", summary(settings.get(), "main_storage"));
        assertEquals("Нет", summary(settings.get(), "check_gps"));
        assertEquals("Да", summary(settings.get(), "key_can_create_partner"));
        assertEquals("17.12.2026 09:00:00", summary(settings.get(), "last_update"));
        assertEquals("Cp866", summary(settings.get(), "printer_encoding"));

        // the demo agent may switch creating partners off
        click(settings.get(), "key_can_create_partner");
        // Declining stores false. The default passed to getBoolean is true, so the next check
        // fails if nothing was written.
        answer(settings, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_no).performClick());
        assertFalse(values.getBoolean("key_can_create_partner", true));
        // The summary changes only because answer resumes the settings screen after the dialog
        // returns.
        assertEquals("Нет", summary(settings.get(), "key_can_create_partner"));

        click(settings.get(), "printer_encoding");
        // An encoding only takes effect once save is pressed after choosing the radio button.
        answer(settings, PrinterEncodingDialog_.class, dialog -> {
            dialog.findViewById(R.id.radio_cp1251).performClick();
            dialog.findViewById(R.id.save_encoding).performClick();
        });
        // The encoding is stored under ENCODING_KEY, not under the preference's own key.
        assertEquals("Cp1251", values.getString("ENCODING_KEY", null));
        assertEquals("Cp1251", summary(settings.get(), "printer_encoding"));
        // a cancelled choice keeps the stored one
        click(settings.get(), "printer_encoding");
        // KOI8-R is chosen and then cancelled, so the value still stored afterwards proves
        // cancelling writes nothing.
        answer(settings, PrinterEncodingDialog_.class, dialog -> {
            dialog.findViewById(R.id.radio_koi8_r).performClick();
            dialog.findViewById(R.id.cancel_button).performClick();
        });
        assertEquals("Cp1251", values.getString("ENCODING_KEY", null));
    }

    @Test
    public void ftpSettingsShowAndStoreWhatIsTyped() {
        click(settings.get(), "setting_for_ftp");
        // The FTP settings are a separate screen that a tap on the row starts.
        ActivityController<FTPPreferencesActivity_> ftp = follow(settings.get(), FTPPreferencesActivity_.class);
        assertEquals("Настройки FTP", text(ftp, R.id.prefs_title));
        // The port shows 21 before anything is typed.
        assertEquals("21", summary(ftp.get(), "ftp_port"));

        type(ftp.get(), "ftp_server", "127.0.0.1");
        type(ftp.get(), "ftp_port", "2121");
        type(ftp.get(), "ftp_user", "agent");
        assertEquals("127.0.0.1", values.getString("ftp_server", null));
        // getInt throws ClassCastException if the port was stored as text, so this also checks
        // that the typed text was stored as a number.
        assertEquals(2121, values.getInt("ftp_port", 0));
        assertEquals("agent", values.getString("ftp_user", null));
        assertEquals("127.0.0.1", summary(ftp.get(), "ftp_server"));
        assertEquals("2121", summary(ftp.get(), "ftp_port"));
        assertEquals("agent", summary(ftp.get(), "ftp_user"));

        // the update from the licence server restarts the screen only once it is done
        click(ftp.get(), "ftp_update");
        // Right after the tap the screen is still open, so the update runs without blocking the
        // click.
        assertFalse(ftp.get().isFinishing());
        // Idles the main looper until the latest toast reads the app's pref_ftp_updated string,
        // failing after ten seconds.
        waitFor(() -> main.getString(R.string.pref_ftp_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ftp.get().isFinishing());
    }

    @Test
    public void clearingDeletesTheDocuments() throws Exception {
        // Direct DAO access to seed one document of each kind that clearing must remove.
        DBHelper db = DBHelper.getInstance(main);
        StatusDAO statuses = db.getCustomDao(StatusModel.class);
        // CL-001 is a demo client; the order, payment and visit all point to it.
        ClientModel client = db.<ClientDAO, ClientModel>getCustomDao(ClientModel.class).queryForId("CL-001");
        OrderModel order = new OrderModel(true);
        order.setClient(client);
        order.setDeliveryTime(db.<DeliveryTimeDAO, DeliveryTimeModel>getCustomDao(DeliveryTimeModel.class).getDefault());
        order.setSum(100);
        // Documents need a status, so each gets the one getNew returns.
        order.setStatus(statuses.getNew());
        OrderDAO orders = db.getCustomDao(OrderModel.class);
        orders.createOrUpdate(order);
        PaymentModel payment = new PaymentModel();
        payment.setClient(client);
        payment.setCashBox(db.<CashBoxDAO, CashBoxModel>getCustomDao(CashBoxModel.class).queryForId("CB-001"));
        payment.setAmount(BigDecimal.TEN);
        payment.setStatus(statuses.getNew());
        PaymentDAO payments = db.getCustomDao(PaymentModel.class);
        // The PaymentOrderModel links the payment to the order and is stored together with the
        // payment, giving the link table a row that clearing must also empty.
        payments.createOrUpdate(payment, new PaymentOrderModel(payment, order));
        VisitModel visit = new VisitModel();
        // A random mobile code, so each run stores a new visit.
        visit.setMobileCode(UUID.randomUUID().toString());
        visit.setClient(client);
        visit.setStartDate(new Date());
        visit.setStatus(statuses.getNew());
        VisitsDAO visits = db.getCustomDao(VisitModel.class);
        visits.create(visit);

        click(settings.get(), "setting_service");
        ActivityController<ServiceFunctionsActivity_> service = follow(settings.get(), ServiceFunctionsActivity_.class);
        // The service functions screen shares the prefs_title layout with the other settings
        // screens.
        assertEquals("Сервисные функции", text(service, R.id.prefs_title));
        // "no" keeps everything
        click(service.get(), "clear_all");
        answer(service, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_no).performClick());
        // One order is still there after declining.
        assertEquals(1, orders.countOf());

        click(service.get(), "clear_all");
        answer(service, YesNoDialog_.class, dialog -> dialog.findViewById(R.id.dialog_yes).performClick());
        // Clearing finishes in the background, so the test waits for the completion toast before
        // counting rows.
        waitFor(() -> "Очистка завершена".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, orders.countOf());
        assertEquals(0, payments.countOf());
        assertEquals(0, visits.countOf());
        // The link table between payments and orders is emptied as well.
        assertEquals(0, db.getCustomDao(PaymentOrderModel.class).countOf());
        // the statuses documents need are back
        assertEquals(StatusModel.NEW, statuses.getNew().getId());
    }

    @Test
    public void aboutShowsTheVersion() {
        click(settings.get(), "about_application");
        ActivityController<AboutActivity_> about = follow(settings.get(), AboutActivity_.class);
        // The version text is built from BuildConfig.VERSION_NAME, so the check does not change
        // between builds.
        assertEquals("Версия " + BuildConfig.VERSION_NAME, text(about, R.id.about_version));
    }

    // -----------------------------------------------------------------

    private static PreferenceFragmentCompat fragment(FragmentActivity screen) {
        // Null if the screen holds no fragment in pref_container, which the helpers below would
        // then hit as a NullPointerException.
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.pref_container);
    }

    private static String summary(FragmentActivity screen, String key) {
        // String.valueOf turns a null summary into the text "null" instead of failing.
        return String.valueOf(fragment(screen).findPreference(key).getSummary());
    }

    /** Taps the preference's row. */
    private static void click(FragmentActivity screen, String key) {
        Preference preference = fragment(screen).findPreference(key);
        // An unknown key gives a null preference and a NullPointerException here.
        preference.performClick();
    }

    /** Taps the preference, types the value into its dialog and presses OK. */
    private static void type(FragmentActivity screen, String key, String value) {
        click(screen, key);
        // The preference dialog is added as a fragment under this tag after the tap, so the lookup
        // is retried while the looper idles.
        waitFor(() -> screen.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        // The fragment can exist before its dialog is created and shown, so the wait continues
        // until the dialog is on screen.
        waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(android.R.id.edit)).setText(value);
        // Pressing OK is what stores the typed text; setting the EditText alone stores nothing.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close so that the value is written before the caller reads the
        // preferences.
        waitFor(() -> !alert.isShowing());
    }
}
