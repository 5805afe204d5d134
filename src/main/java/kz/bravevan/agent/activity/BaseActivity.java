/*
 * Shared base screen that handles runtime permission checks, crash-report keys and analytics at
 * creation. It also provides helpers that later screens call: receipt printing over Bluetooth,
 * progress dialogs, toasts, a prompt that links to the site, and small view and date utilities.
 * Printing goes through two gates, the Bluetooth permission and Bluetooth being on. When either
 * gate fails, a system request is started, and its callback only asks the user to try again. The
 * default shared preferences are loaded in onCreate, so the preference helpers need onCreate to
 * have run.
 */
package kz.bravevan.agent.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kz.bravevan.agent.AdvanceAgentApplication;
import kz.bravevan.agent.R;
import kz.bravevan.agent.dialogs.PrinterProgressDialog_;
import kz.bravevan.agent.dialogs.ProgressBarDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.prefs.Preferences_;
import kz.bravevan.agent.service.bluetooth.BluetoothPrinterService;
import kz.bravevan.agent.service.settings.PermissionsService;
import kz.bravevan.common.enums.LicenseAccess;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public abstract class BaseActivity extends FragmentActivity {
    @Pref
    public Preferences_ preferences;
    @App
    public AdvanceAgentApplication application;

    @StringRes(R.string.pref_default)
    public String agentDefault;
    @StringRes(R.string.site)
    public String mSiteUrl;

    protected SharedPreferences sPref;
    protected SharedPreferences.Editor sPrefEdit;

    /**
     * Request code passed with the runtime permission requests made in checkPermissions.
     */
    public final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Request code for the new-functionality prompt. Subclasses check it in onActivityResult.
     */
    private static final int NEW_FUNCTIONALITY = 124;
    private static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };
    private static final String[] GPS_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Bean
    public PermissionsService ps;

    protected FirebaseAnalytics analytics;

    /**
     * Each of these keys is copied from the default shared preferences into Crashlytics at
     * creation. A missing key is reported as "NO_DATA".
     */
    private List<String> crashlyticsKeys = Arrays.asList(
            "organization_name",
            "organization_code",
            "agent_name",
            "agent_code",
            "last_update"
    );

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        // Runtime permission requests exist only from API 23. Location permissions are asked for
        // only when the license grants online or offline control.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions(PERMISSIONS);

            if (ps.has(LicenseAccess.ONLINE_CONTROL) || ps.has(LicenseAccess.OFFLINE_CONTROL)) {
                checkPermissions(GPS_PERMISSIONS);
            }
        }

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("license", preferences.license().get());
        // getUUID may create and save a device code as a side effect the first time it is called.
        crashlytics.setCustomKey("device_code", application.getUUID());

        // sPref is first set here, so isUsingAgreements and getMainStorage depend on onCreate
        // having run.
        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        sPrefEdit = sPref.edit();

        for (String key : crashlyticsKeys) {
            crashlytics.setCustomKey(key, sPref.getString(key, "NO_DATA"));
        }
    }

    public void afterBaseViews() {
        disableETSelectingKitkat();
    }

    /**
     * Both launchers are registered as field initializers, during construction, because the
     * activity-result API needs registration before the activity starts. On RESULT_OK the user is
     * only asked to try again, and printing is not resumed by itself.
     */
    private final ActivityResultLauncher<Intent> enableBluetoothLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    showInfo(R.string.try_again);
                }
            }
    );

    private final ActivityResultLauncher<String[]> requestMultiplePermissions = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                // The toast appears whatever the outcome of the request, even when it is denied,
                // so the user has to start printing again.
                showInfo(R.string.try_again);
            }
    );

    protected void printCheck(String textForPrint) {
        // From Android 12 (API 31), BLUETOOTH_CONNECT is a runtime permission. Older versions go
        // straight to printing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                printReceiptCheck(textForPrint);
            } else {
                // BLUETOOTH, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are requested together whenever
                // BLUETOOTH_CONNECT has not been granted.
                String[] permissions = new String[3];
                permissions[0] = Manifest.permission.BLUETOOTH;
                permissions[1] = Manifest.permission.BLUETOOTH_SCAN;
                permissions[2] = Manifest.permission.BLUETOOTH_CONNECT;

                requestMultiplePermissions.launch(permissions);
            }
        } else {
            printReceiptCheck(textForPrint);
        }
    }

    private void printReceiptCheck(String textForPrint) {
        BluetoothPrinterService bluetoothPrinterService = new BluetoothPrinterService(this);

        // With Bluetooth on, the printer dialog is opened with the text. Otherwise the system
        // prompt to turn Bluetooth on is launched.
        if (bluetoothPrinterService.bluetoothIsEnabled()) {
            Intent intent = PrinterProgressDialog_.intent(BaseActivity.this)
                    .textForPrint(textForPrint)
                    .get();

            startActivity(intent);
            logEvent("printer_dialog_open");
        } else {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBluetoothLauncher.launch(enableBTIntent);
        }
    }

    private void checkPermissions(String[] permissions) {
        // Check for permissions
        List<String> permissionsToRequest = new ArrayList<>();

        // Only missing permissions are collected, and nothing is requested when all are already
        // granted. For example, if INTERNET is granted but ACCESS_NETWORK_STATE is not, the
        // request holds just the second.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        // Request permission.
        if (!permissionsToRequest.isEmpty()) {
            requestPermissions(permissionsToRequest.toArray(new String[0]), REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    public void finishActivity(View v) {
        finish();
    }

    public void logEvent(String event, Bundle params) {
        analytics.logEvent(event, params);
    }

    public void logEvent(String event) {
        Bundle params = new Bundle();
        analytics.logEvent(event, params);
    }

    public void showInfo(int resInfo) {
        Toast.makeText(this, resInfo, Toast.LENGTH_SHORT).show();
    }

    public void showInfo(String resInfo) {
        Toast.makeText(this, resInfo, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void showProgress(int titleId) {
        Intent intent = ProgressBarDialog_.intent(this)
                .mTitle(titleId)
                .get();

        startActivity(intent);
    }

    @UiThread
    public void hideProgress(int resInfo) {
        // Sends the close request first and then shows the message, so the toast appears as the
        // dialog goes away.
        hideProgress();
        Toast.makeText(this, resInfo, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    public void hideProgress() {
        // CLEAR_TOP with SINGLE_TOP brings the existing ProgressBarDialog_ to the front and hands
        // it this intent, instead of stacking a new dialog on top.
        Intent intent = new Intent(this, ProgressBarDialog_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("BOOLEAN_TO_CLOSE", true);
        startActivity(intent);
    }

    @UiThread
    public void dismiss() {
        finish();
    }

    /**
     * DatePicker months are zero-based, as in Calendar, so they pass through unchanged. For
     * example, the 15th of March arrives as month 2. The time of day stays at the current time.
     */
    protected Calendar getCalendar(DatePicker datePicker) {
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year = datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar;
    }

    /**
     * Unchecked cast: the object stored under key must be of the caller's type, or the mismatch
     * shows up later as a ClassCastException.
     */
    protected <T> T getDataFromExtras(Intent data, String key, Class<T> tClass) {
        Bundle b = data.getExtras();
        return (T) b.getSerializable(key);
    }

    protected Boolean getBooleanFromExtras(Intent data, String key, boolean def) {
        Bundle b = data.getExtras();
        return b.getBoolean(key, def);
    }

    protected void rotateImage(View view, int degree) {
        view.animate().rotation(degree).setDuration(100).start();
    }

    /**
     * viewVisibility describes the current state. A visible view is hidden and the arrow returns
     * to 0 degrees, while a hidden view is shown and the arrow turns to 180.
     */
    protected void showHideViewWithArrowIcon(boolean viewVisibility, View view, View arrow) {
        int degree = 0;

        if (viewVisibility) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            degree = 180;
        }

        arrow.animate().rotation(degree).setDuration(200).start();
    }

    protected boolean isUsingAgreements() {
        return sPref.getBoolean("use_agreements", false);
    }

    protected String getMainStorage() {
        return sPref.getString("main_storage", "");
    }

    public Drawable getImgIcon(int icon) {
        return ContextCompat.getDrawable(this, icon);
    }

    public int getResColor(int color) {
        return ContextCompat.getColor(this, color);
    }

    protected void requestNewFunctionality() {
        logEvent("request_new_functionality");

        Intent intent = YesNoDialog_.intent(this)
                .mTitle(R.string.main_more_info_title)
                .mText(R.string.main_more_info)
                .get();

        startActivityForResult(intent, NEW_FUNCTIONALITY);
    }

    /**
     * The site opens only when the dialog returns RESULT_OK with data whose YES_NO_DIALOG_RESULT
     * is true. Any other outcome does nothing.
     */
    protected void resultNewFunctionality(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                boolean transmitted = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false);

                if (transmitted) {
                    Uri uri = Uri.parse(mSiteUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
                }
            }
        }
    }

    protected void disableETSelectingKitkat() {
        // Applies only on API 19 exactly. Called from afterBaseViews, after views are bound.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();
            disableETSelecting(viewGroup);
        }
    }

    /**
     * Walks the view tree depth first and clears the movement method on each EditText it finds.
     * Other view groups are searched through recursion.
     */
    private void disableETSelecting(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setMovementMethod(null);
            } else if (view instanceof ViewGroup) {
                disableETSelecting((ViewGroup) view);
            }
        }
    }

    protected int getIntDensity() {
        // Truncates the density scale toward zero: 1.5 gives 1 and 2.75 gives 2.
        return (int) getResources().getDisplayMetrics().density;
    }

    protected boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isTablet() {
        // The value 4 equals SCREENLAYOUT_SIZE_XLARGE, so both large and extra-large size classes
        // count as tablet.
        boolean xlarge = ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
}
