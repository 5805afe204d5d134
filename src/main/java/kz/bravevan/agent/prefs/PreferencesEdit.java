/*
 * Main settings screen: it inflates the preferences XML, fills summaries from the default shared
 * preferences and routes clicks. The service, FTP, license and about entries open their screens.
 * The create-partner, change-price and printer-encoding entries open dialogs for a result, with
 * request codes 11, 12 and 13. Those results come back through the subclass's onActivityResult,
 * which calls the matching set method to store the choice with the shared editor and refresh the
 * summary. The storage DAO is set by the subclass before onCreate runs.
 */
package kz.bravevan.agent.prefs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.AboutActivity_;
import kz.bravevan.agent.activity.prefs.FTPPreferencesActivity_;
import kz.bravevan.agent.activity.prefs.LicenseDescriptionsActivity_;
import kz.bravevan.agent.activity.prefs.ServiceFunctionsActivity_;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.dialogs.PrinterEncodingDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;

/**
 * preferences.xml UI control
 *
 */
public class PreferencesEdit extends AbstractPreferenceFragment implements Preference.OnPreferenceClickListener {


    /**
     * Код контрагента демо-версии
     */
    public static final String DEMO_AGENT_CODE = "628e6368-f5b2-11e4-b7e2-f2fede4d0845";

    /**
     * Each key is looked up with findPreference, so it must match a key in the preferences XML.
     * Many keys also name the stored value read for the summary.
     */
    public static final String KEY_ORGANIZATION_NAME = "organization_name";    // Наименование организации
    public static final String KEY_ORGANIZATION_CODE = "organization_code";    // Код организации
    public static final String KEY_AGENT_NAME = "agent_name";                  // Агент
    public static final String KEY_AGENT_CODE = "agent_code";                  // Код агента
    public static final String KEY_CURRENCY = "currency";                      // Установка правила по валюте;
    public static final String KEY_MAIN_STORAGE = "main_storage";              // Склад по умолчанию
    public static final String KEY_MAIN_CASH_BOX = "main_cash_box";            // Касса
    public static final String KEY_DAY_EXCHANGE = "one_day_exchange";          // Курс валют для всех документов за день
    public static final String KEY_CHECK_GPS = "check_gps";                    // Проверять координаты
    public static final String KEY_PRICE_TYPE = "price_type";                  // Тип цены для скидок
    public static final String KEY_LIVE_SEARCH = "live_search";                // Живой поиск
    public static final String KEY_FTP_SETTINGS = "setting_for_ftp";           // Параметры подключения к FTP-серверу
    public static final String KEY_SERVICE_FUNCTIONS = "setting_service";      // Функции сервиса
    public static final String KEY_FIRST_START = "key_first_start";            // Date of first start
    public static final String KEY_LAST_UPDATE = "last_update";                // Дата последнего обновления
    public static final String KEY_USE_AGREEMENTS = "use_agreements";          // Использовать строки рекламации
    public static final String KEY_CAN_CREATE_PARTNER = "key_can_create_partner"; // Создание контрагентов
    public static final String KEY_DEFAULT_DELIVERY_DATE = "default_delivery_date"; // Дата поставки
    public static final String KEY_PRINTER_ENCODING = "printer_encoding";    // Кодировка для печати
    public static final String KEY_LICENSES = "licenses";
    public static final String KEY_ABOUT = "about_application";
    public static final String KEY_CHANGE_PRICE = "change_price";

    /**
     * Request codes for the dialogs opened from onPreferenceClick. The subclass's onActivityResult
     * switches on them, so they must stay distinct.
     */
    public static final int CREATE_PARTNER_RESULT_CODE = 11;
    public static final int CHANGE_PRICE_RESULT_CODE = 12;
    public static final int PRINTER_ENCODING_RESULT_CODE = 13;

    /**
     * Both are set once in onCreate. The single editor is reused by each set method, and each of
     * them calls apply itself.
     */
    private SharedPreferences pr;
    private SharedPreferences.Editor editor;

    StorageDAO mStorageDAO;

    private Preference createPartnerPref;
    private Preference changePricePref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        pr = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = pr.edit();

        /*
         * сервис
         */
        getPreferenceScreen().findPreference(KEY_SERVICE_FUNCTIONS).setOnPreferenceClickListener(this);

        /*
         * FTP сервис
         */
        getPreferenceScreen().findPreference(KEY_FTP_SETTINGS).setOnPreferenceClickListener(this);

        /*
         * Лицензии
         */
        getPreferenceScreen().findPreference(KEY_LICENSES).setOnPreferenceClickListener(this);

        /*
         * Create Partner
         */
        createPartnerPref = getPreferenceScreen().findPreference(KEY_CAN_CREATE_PARTNER);
        // The create-partner and change-price entries get a click listener only when the stored
        // agent code equals DEMO_AGENT_CODE. For any other or missing code, clicking them opens no
        // dialog, though their summaries are still set further down.
        changePricePref = getPreferenceScreen().findPreference(KEY_CHANGE_PRICE);
        String code = pr.getString(KEY_AGENT_CODE, null);
        if (code != null && code.equals(DEMO_AGENT_CODE)) {
            createPartnerPref.setOnPreferenceClickListener(this);
            changePricePref.setOnPreferenceClickListener(this);
        }
        /*
         * Наименование организации
         */
        getPreferenceScreen().findPreference(KEY_ORGANIZATION_NAME).setSummary(pr.getString(KEY_ORGANIZATION_NAME, null));
        /*
         * Агент
         */
        getPreferenceScreen().findPreference(KEY_AGENT_NAME).setSummary(pr.getString(KEY_AGENT_NAME, null));
        /*
         * Валюта
         */
        getPreferenceScreen().findPreference(KEY_CURRENCY).setSummary(pr.getString(KEY_CURRENCY, null));

        /*
         * Склад
         */
        getPreferenceScreen().findPreference(KEY_MAIN_STORAGE).setSummary(getDefaultStorage(pr.getString(KEY_MAIN_STORAGE, null)));
        /*
         * Проверять координаты
         */
        getPreferenceScreen().findPreference(KEY_CHECK_GPS).setSummary(getStrForBoolean(pr.getBoolean(KEY_CHECK_GPS, false)));
        /*
         * Время крайнего обновления
         */
        getPreferenceScreen().findPreference(KEY_LAST_UPDATE).setSummary(pr.getString(KEY_LAST_UPDATE, null));

        /*
         * О приложении
         */
        getPreferenceScreen().findPreference(KEY_ABOUT).setOnPreferenceClickListener(this);

        // The summary shows the encoding stored under ENCODING_KEY, or Cp866 when none is stored.
        // setPrinterEncoding reads the same key after the dialog closes.
        getPreferenceScreen().findPreference(KEY_PRINTER_ENCODING).setSummary(pr.getString("ENCODING_KEY", "Cp866"));
        getPreferenceScreen().findPreference(KEY_PRINTER_ENCODING).setOnPreferenceClickListener(this);

        // getStrForBoolean yields a string resource id, so these calls use the resource overload
        // of setSummary. Both flags show no when unset.
        createPartnerPref.setSummary(getStrForBoolean(pr.getBoolean(KEY_CAN_CREATE_PARTNER, false)));
        changePricePref.setSummary(getStrForBoolean(pr.getBoolean(KEY_CHANGE_PRICE, false)));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each key is compared with the constant on the left, so a preference without a key
        // matches nothing instead of throwing.
        if (KEY_SERVICE_FUNCTIONS.equals(preference.getKey())) {
            ServiceFunctionsActivity_.intent(this).start();
        } else if (KEY_FTP_SETTINGS.equals(preference.getKey())) {
            FTPPreferencesActivity_.intent(this).start();
        } else if (KEY_LICENSES.equals(preference.getKey())) {
            LicenseDescriptionsActivity_.intent(this).start();
        } else if (KEY_ABOUT.equals(preference.getKey())) {
            AboutActivity_.intent(this).start();
        } else if (KEY_CAN_CREATE_PARTNER.equals(preference.getKey())) {
            YesNoDialog_.intent(this).mTitle(R.string.pref_create_contragents).startForResult(CREATE_PARTNER_RESULT_CODE);
        } else if (KEY_CHANGE_PRICE.equals(preference.getKey())) {
            YesNoDialog_.intent(this).mTitle(R.string.pref_change_price).startForResult(CHANGE_PRICE_RESULT_CODE);
        } else if (KEY_PRINTER_ENCODING.equals(preference.getKey())) {
            PrinterEncodingDialog_.intent(this).startForResult(PRINTER_ENCODING_RESULT_CODE);
        }
        // Returning false leaves the click unmarked as handled, so the preference's own default
        // click handling still runs.
        return false;
    }

    void setCreatePartnerOptions(int resultCode, Intent data) {
        // A cancelled dialog or missing data leaves the stored flag and summary unchanged. A
        // missing extra reads as false.
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean checkPartner = data.getBooleanExtra("YES_NO_DIALOG_RESULT", false);
            // apply writes in the background, while the summary is updated at once from the same
            // value.
            editor.putBoolean(KEY_CAN_CREATE_PARTNER, checkPartner);
            editor.apply();
            createPartnerPref.setSummary(getStrForBoolean(checkPartner));
        }
    }

    void setChangePriceOption(int resultCode, Intent data) {
        // Same flow as setCreatePartnerOptions, applied to the change-price flag.
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean changePrice = data.getBooleanExtra("YES_NO_DIALOG_RESULT", false);
            editor.putBoolean(KEY_CHANGE_PRICE, changePrice);
            editor.apply();
            changePricePref.setSummary(getStrForBoolean(changePrice));
        }
    }


    void setPrinterEncoding(int resultCode, Intent data) {
        // Only RESULT_OK is acted on, and data is not read. The summary is re-read from
        // ENCODING_KEY in the shared preferences.
        if (resultCode == Activity.RESULT_OK) {
            getPreferenceScreen().findPreference(KEY_PRINTER_ENCODING).setSummary(pr.getString("ENCODING_KEY", "Cp866"));
        }
    }


    /**
     * Looks up the storage by code through the DAO and returns its name. Any exception gives the
     * pref_default text instead. That includes a null DAO, or a lookup that finds nothing, since
     * getName on a null result throws.
     */
    private String getDefaultStorage(String storageCode) {
        String storageName;
        try {
            StorageModel storage = mStorageDAO.queryForId(storageCode);
            storageName = storage.getName();
        } catch (Exception e) {
            storageName = getResources().getString(R.string.pref_default);
        }
        return storageName;
    }

    private int getStrForBoolean(boolean check) {
        // Returns a resource id, not text: true maps to yes and false maps to no.
        return check ? R.string.yes : R.string.no;
    }

}
