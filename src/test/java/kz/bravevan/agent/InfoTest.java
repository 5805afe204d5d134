/*
 * Checks how the main screen reacts to stored licence-check settings, and when the exchange screen
 * offers a review, under Robolectric. The first test writes VersionInfo and InfoSettings through
 * the settings services. It then pauses and resumes the main screen so that it reads them again,
 * and follows the info dialog and the update banner through their clicks. The second test sets the
 * stored install date and plays loads that end with a given result, checking after which loads the
 * review dialog is started.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.UserActions.answer;
import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.exchange.ExchangeActivity_;
import kz.bravevan.agent.activity.exchange.LoadActivity_;
import kz.bravevan.agent.dialogs.MainQuestionDialog_;
import kz.bravevan.agent.dialogs.ReviewDialog_;
import kz.bravevan.agent.service.settings.InfoSettingsService_;
import kz.bravevan.agent.service.settings.VersionSettingsService_;
import kz.bravevan.common.response.settings.InfoSettings;
import kz.bravevan.common.response.settings.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The main screen's info dialog and version banner from the settings the licence check
 * stores, and the review prompt after a load.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void infoDialogAndVersionBannerFromStoredSettings() throws Exception {
        // This first screen starts before any info or version settings are stored.
        MainActivity_ first = UserActions.startApp();
        // Nothing stored yet: no question button and no banner.
        assertEquals(View.GONE, first.findViewById(R.id.main_question).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.main_check_version).getVisibility());

        // Stored as the licence check stores them: the installed version itself raises no banner.
        VersionSettingsService_.getInstance_(first).writeSettings(version(BuildConfig.VERSION_CODE, "Версия 4024"));
        // The views taken from this instance stay valid through the pause and resume calls below,
        // because the same activity is resumed.
        ActivityController<MainActivity_> screen = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = screen.get();
        View question = main.findViewById(R.id.main_question);
        View banner = main.findViewById(R.id.main_check_version);
        assertEquals(View.GONE, banner.getVisibility());

        InfoSettings info = new InfoSettings();
        info.setVersion(1);
        // InfoSettings is disabled by default, so the question button appears only because of this
        // call.
        info.setDisabled(false);
        info.setTitle("Новости");
        info.setMessage("<b>Отчёты</b> по плану");
        info.getButton().setTitle("Подробнее");
        info.getButton().setHref("https://example.com/news");
        InfoSettingsService_.getInstance_(main).writeSettings(info);
        VersionSettingsService_.getInstance_(main).writeSettings(
                version(BuildConfig.VERSION_CODE + 1, "Доступна новая версия"));
        // Back on the main screen, which reads the settings again.
        screen.pause().resume();
        assertEquals(View.VISIBLE, question.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Доступна новая версия", text(screen, R.id.application_update_text));

        question.performClick();
        ActivityController<MainQuestionDialog_> dialog = follow(main, MainQuestionDialog_.class);
        assertEquals("Новости", text(dialog, R.id.dialog_title));
        // The HTML message is shown as text without its tags.
        assertEquals("Отчёты по плану", text(dialog, R.id.dialog_text));
        assertEquals("Подробнее", text(dialog, R.id.dialog_ok));
        dialog.get().findViewById(R.id.dialog_ok).performClick();
        // The OK button opens the button's href with ACTION_VIEW and closes the dialog.
        Intent link = shadowOf(dialog.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/news", link.getDataString());
        assertTrue(dialog.get().isFinishing());
        // A visited message is not offered again.
        screen.pause().resume();
        // Once its link was opened, the same message version no longer shows the question button.
        assertEquals(View.GONE, question.getVisibility());

        banner.performClick();
        // The banner opens a chooser whose wrapped intent carries the stored link, and the banner
        // hides at once.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/app",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        assertEquals(View.GONE, banner.getVisibility());
        // While the newer version is not installed the banner comes back; its cross hides it.
        screen.pause().resume();
        // On resume the banner shows again, because the stored version is still above the
        // installed code.
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.close_check_version).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void reviewIsOfferedAfterALoadOnceInstalledLongEnough() throws Exception {
        MainActivity_ main = UserActions.startApp();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Stored 31 days back under KEY_INSTALL_DATE. commit writes before the exchange screen
        // reads the preferences.
        prefs.edit().putString("KEY_INSTALL_DATE", daysAgo(31)).commit();
        // The exchange screen is behind the licence: started directly.
        ActivityController<ExchangeActivity_> exchange = Robolectric.buildActivity(ExchangeActivity_.class).setup();

        // A failed load offers nothing.
        load(exchange, Activity.RESULT_CANCELED);
        // A cancelled load starts no review dialog.
        assertFalse(reviewOffered(exchange));

        load(exchange, Activity.RESULT_OK);
        // The first successful load makes the first offer, and "remind later" records that it was
        // shown.
        answer(exchange, ReviewDialog_.class, review -> review.findViewById(R.id.remind_later_btn).performClick());
        assertTrue(prefs.getBoolean("KEY_REVIEW_WAS_SHOWN_ONE", false));
        // Put off once: the next offer waits for the 32nd day.
        load(exchange, Activity.RESULT_OK);
        // Still 31 days after the first offer was put off, so no second offer yet.
        assertFalse(reviewOffered(exchange));

        // Moving the install date to 32 days back makes the second offer due.
        prefs.edit().putString("KEY_INSTALL_DATE", daysAgo(32)).commit();
        load(exchange, Activity.RESULT_OK);
        answer(exchange, ReviewDialog_.class, review -> review.findViewById(R.id.make_review_btn).performClick());
        // Choosing to review records the second offer. The next successful load offers nothing
        // more.
        assertTrue(prefs.getBoolean("KEY_REVIEW_WAS_SHOWN_TWO", false));
        load(exchange, Activity.RESULT_OK);
        assertFalse(reviewOffered(exchange));
    }

    // -----------------------------------------------------------------

    private static VersionInfo version(int code, String title) {
        VersionInfo info = new VersionInfo();
        info.setVersion(code);
        info.setTitle(title);
        // Both stored versions share this link, which the banner's chooser is checked against.
        info.setLink("https://example.com/app");
        return info;
    }

    private static String daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        // Written in the same dd.MM.yyyy pattern the test stores under KEY_INSTALL_DATE.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(day.getTime());
    }

    /** The user loads from the exchange screen and the load screen ends with the given result. */
    private static void load(ActivityController<ExchangeActivity_> exchange, int resultCode) {
        exchange.get().findViewById(R.id.exchange_load).performClick();
        // Taking the load screen's entry off the list lets reviewOffered see only what the result
        // handling starts.
        ShadowActivity.IntentForResult started = shadowOf(exchange.get()).getNextStartedActivityForResult();
        assertEquals(LoadActivity_.class.getName(), started.intent.getComponent().getClassName());
        // The exchange screen is paused while the load screen runs and receives the result before
        // resuming, so any review prompt is started in between.
        exchange.pause();
        shadowOf(exchange.get()).receiveResult(started.intent, resultCode, new Intent());
        exchange.resume();
    }

    /** Whether the screen the exchange screen started last is the review prompt. */
    private static boolean reviewOffered(ActivityController<ExchangeActivity_> exchange) {
        // Peeking leaves the entry in place, unlike load and answer, which take theirs. The result
        // is null when nothing was started after the load.
        ShadowActivity.IntentForResult last = shadowOf(exchange.get()).peekNextStartedActivityForResult();
        return last != null && ReviewDialog_.class.getName().equals(last.intent.getComponent().getClassName());
    }
}
