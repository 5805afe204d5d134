/*
 * Concrete fragment built on PreferencesEdit that supplies the storage DAO, the view plumbing and
 * result routing. It takes a database helper from OpenHelperManager before the parent's onCreate,
 * so getDefaultStorage can query storages, and releases the helper in onDestroy. Dialog results
 * are dispatched by request code to the parent's set methods. Progress calls are posted to the UI
 * thread, and instances come from builder().
 */
package kz.bravevan.agent.prefs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.StorageModel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * preferences.xml UI control
 *
 */
public final class PreferencesEdit_ extends PreferencesEdit
        implements HasViews, BeanHolder {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Held from init_ until onDestroy, where the matching releaseHelper call is made.
     */
    private DBHelper dBHelper_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ comes first because the parent's onCreate already uses mStorageDAO to fill the
        // storage summary.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>
    T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, since contentView_ is set only between
        // them.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ =
                super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This getHelper call is paired with the releaseHelper call in onDestroy.
        dBHelper_ = OpenHelperManager.getHelper(getActivity(), DBHelper.class);
        try {
            mStorageDAO = (StorageDAO) dBHelper_.getDao(StorageModel.class);
        } catch (SQLException e) {
            Log.e("PreferencesEdit_", "Could not create DAO mStorageDAO", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes match the constants the parent passes to startForResult. Unknown codes
        // are ignored.
        switch (requestCode) {
            case CREATE_PARTNER_RESULT_CODE:
                setCreatePartnerOptions(resultCode, data);
                break;
            case CHANGE_PRICE_RESULT_CODE:
                setChangePriceOption(resultCode, data);
                break;
            case PRINTER_ENCODING_RESULT_CODE:
                setPrinterEncoding(resultCode, data);
                break;
            default:
                break;
        }
    }

    public void showProgress(final int title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PreferencesEdit_.super.showProgress(title);
            }
        }, 0L);
    }

    public void hideProgress(final int errorText) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PreferencesEdit_.super.hideProgress(errorText);
            }
        }, 0L);
    }

    @Override
    public void onDestroy() {
        // The helper is released before the parent's onDestroy, and the field is then cleared.
        OpenHelperManager.releaseHelper();
        dBHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PreferencesEdit> {

        @Override
        public PreferencesEdit build() {
            // The new fragment receives the builder's argument bundle through setArguments.
            PreferencesEdit_ fragment_ = new PreferencesEdit_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
