/*
 * A base screen for editing a document: a header of field pickers sits above a list of product
 * rows. afterViews builds the starting state from the subclass hooks, giving a new document
 * defaults from the preset client, outlet or contract, then fills the header with every value
 * already set. Picker results come back through the result methods, which write to mDocument,
 * redraw the matching header row and set mChanged. The document can be edited only while it is not
 * unloaded. Saving checks the fields, stamps the latest location and writes the document and its
 * rows through the subclass hooks.
 */
package kz.bravevan.agent.activity.documents;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.activity.product.ProductsActivity_;
import kz.bravevan.agent.callbacks.OrderProductPopupCallback;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.StorageDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.DocumentModel;
import kz.bravevan.agent.db.models.DocumentProductModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.db.models.keepers.DocumentProduct;
import kz.bravevan.agent.db.models.keepers.ProductsKeeper;
import kz.bravevan.agent.dialogs.OrderCommentDialog_;
import kz.bravevan.agent.dialogs.YesNoDialog_;
import kz.bravevan.agent.location.listeners.DocumentLocationListener;
import kz.bravevan.agent.menus.ProductPopupMenu;
import kz.bravevan.agent.service.DefaultDeliveryDayService;
import kz.bravevan.agent.service.settings.GPSSettingsService;
import kz.bravevan.agent.utils.CrashesUtils;
import kz.bravevan.agent.utils.Formats;
import kz.bravevan.common.enums.LicenseAccess;

public abstract class DocumentActivity<T extends DocumentModel, K extends DocumentProductModel<T>,
        Z extends DocumentEditView> extends BaseActivity implements AdapterView.OnItemClickListener,
        OrderProductPopupCallback<DocumentProductWrapper<T, K>> {
    /**
     * Request codes used with startForResult by this activity and by DocumentEditView, so each
     * value must stay distinct.
     */
    public static final int CLIENT_PICKER = 102,
            PRODUCTS_PICKER = 103,
            ADD_PRODUCT_PICKER = 104,
            COMMENT_PICKER = 105,
            STORAGE_PICKER = 106,
            PUBLISH_DATE_PICKER = 107,
            CONTRACT_PICKER = 108,
            OUTLET_PICKER = 109,
            SAVE_QUESTION = 110,
            AGREEMENT_PICKER = 111;

    protected StorageDAO mStorageDAO;

    protected StatusDAO mStatusDAO;

    protected GPSSettingsService gpsSettingsService;

    protected DefaultDeliveryDayService defaultDeliveryDayService;

    protected DocumentLocationListener documentLocationListener;

    protected TextView mTitleView;

    /**
     * Set once in afterViews to the opposite of isUnload(). The list click, add-products and save
     * actions check it and show getDoNotEdit() when it is false.
     */
    protected boolean mCanEdit;

    /**
     * Only changed() sets this and nothing here clears it. Together with mCanEdit it decides
     * whether a back press asks to save.
     */
    protected boolean mChanged;

    /**
     * Null until afterViews takes it from initState(). The setters below change this object in
     * place, and saveDocument writes it.
     */
    protected T mDocument;
    protected Z mDocumentEditView;

    /**
     * Adapter positions are the ListView positions minus one, because the edit view is added as a
     * header row.
     */
    protected ProductArrayAdapter<DocumentProductWrapper<T, K>> mProductsAdapter;

    /**
     * Optional presets that initState() reads only for a just-created document, so they must be
     * set before afterViews runs.
     */
    protected ClientModel mClient;
    protected OutletModel mOutlet;
    protected ContractModel mContract;

    public void afterViews() {
        // The state comes first because documentEditView() and the edit flag both depend on
        // mDocument.
        InitStateOfDocument<T, K> initState = initState();

        mDocument = initState.mDocument;
        mProductsAdapter = initState.mProductsAdapter;
        mCanEdit = !mDocument.isUnload();

        mDocumentEditView = documentEditView();

        // Passing false makes the header unselectable, but it still takes list position 0, which
        // onItemClick subtracts. On older Android versions a header must be added before
        // setAdapter.
        listView().addHeaderView(mDocumentEditView, null, false);
        listView().setAdapter(mProductsAdapter);
        listView().setOnItemClickListener(this);

        // Only values that are present get drawn. An absent field keeps whatever the layout shows
        // by default.
        if (mDocument.getClient() != null) setClientView(mDocument.getClient());
        if (mDocument.getContract() != null) setClientContractView(mDocument.getContract());
        if (mDocument.getOutlet() != null) setClientOutletView(mDocument.getOutlet());
        if (mDocument.getDeliveryDate() != null) setDeliveryDateView(mDocument.getDeliveryDate());

        if (mDocument.getStorage() != null) setStorageView(mDocument.getStorage());
        else {
            // With no storage on the document, the id saved under the main_storage preference is
            // looked up. A query failure is logged and the storage stays unset. A missing row
            // gives null, which setStorageView shows as storage_not_found.
            try {
                StorageModel storage = mStorageDAO.queryForId(sPref.getString("main_storage", ""));
                mDocument.setStorage(storage);
                setStorageView(storage);
            } catch (SQLException e) {
                CrashesUtils.logException(e);
            }
        }

        // The subclass set-up runs last, so it sees a filled header and a bound adapter.
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCanEdit) {
            // the list starts with the edit view header
            position -= 1;
            DocumentProductWrapper<T, K> documentProduct = mProductsAdapter.getItem(position);
            // The row's adapter slot is saved on the wrapper, so that updateIndex can later put an
            // edited copy back in the same place.
            documentProduct.setPosition(position);

            ProductPopupMenu productPopupMenu = new ProductPopupMenu(this, view, this, documentProduct);
            productPopupMenu.show();
        } else showInfo(getDoNotEdit());
    }

    @Override
    public void onBackPressed() {
        // The question is asked only when there is something to lose. The yes/no answer is handled
        // by resultSaveOrderQuestion.
        if (mCanEdit && mChanged) {
            YesNoDialog_.intent(this).mTitle(getSaveQuestion()).startForResult(SAVE_QUESTION);
        } else super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows each time the screen comes back, for example after a picker closes.
        updateProductsList();
    }

    @Override
    public void finishActivity(View view) {
        // The close button goes through onBackPressed, so it gets the same unsaved-changes prompt.
        onBackPressed();
    }

    public void addComment() {
        // Opens the comment dialog pre-filled with the current comment. Unlike the other editing
        // actions, this one does not check mCanEdit.
        OrderCommentDialog_.intent(this).mComment(mDocument.getComment()).startForResult(COMMENT_PICKER);
    }

    public void addProducts() {
        if (mCanEdit) {
            // The catalog gets the document's storage, the current total from getSum() and the
            // in-stock flag. The subclass may add more extras before it starts. The picked
            // products come back under PRODUCTS_PICKER.
            ProductsActivity_.IntentBuilder_ builder = ProductsActivity_.intent(this)
                    .mStartType(mDocument instanceof RefundModel ? 105 : ADD_PRODUCT_PICKER)
                    .mStorage(mDocument.getStorage()).mSum(getSum()).mInStock(true);
            updateProductsActivityIntent(builder);
            builder.startForResult(PRODUCTS_PICKER);
        } else showInfo(getDoNotEdit());
    }

    /**
     * The document is saved first so its rows can point at it. All stored rows are then deleted
     * and re-created from the adapter, so rows removed from the list disappear. The document is
     * saved a second time to keep what beforeSave() changes. The screen stays open if a step
     * throws, so the save can be tried again.
     */
    public void saveDocument() {
        if (mCanEdit) {
            if (checkData()) {
                try {
                    // The location is read once and passed to both document writes, so both carry
                    // the same coordinates.
                    Location latestLocation = setLocations();

                    createOrUpdate(mDocument, latestLocation);
                    documentProductsService().removeAllFromDocument(mDocument);

                    for (int i = 0; i < mProductsAdapter.getCount(); i++) {
                        DocumentProductModel<T> product = mProductsAdapter.getItem(i).getDocumentProduct();

                        if (product != null) {
                            product.setDocument(mDocument);
                        }

                        ((DocumentProductsService) documentProductsService()).createOrUpdate(product);
                    }

                    beforeSave();
                    createOrUpdate(mDocument, latestLocation);
                    finish();
                } catch (SQLException e) {
                    CrashesUtils.logException(e);
                }
            }
        } else showInfo(getDoNotEdit());
    }

    public void resultSaveOrderQuestion(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // Yes saves, and the screen closes only if checkData passes and every write succeeds.
            // No closes without writing. A cancelled dialog, or one with no data, leaves the
            // screen open.
            boolean yes = getBooleanFromExtras(data, "YES_NO_DIALOG_RESULT", false);

            if (yes) saveDocument();
            else finish();
        }
    }

    public void resultCommentPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // Like the other result methods, this ignores a cancelled or empty result and marks
            // the document changed only after the value is applied.
            logEvent("documents_comment_added");
            mDocument.setComment(getDataFromExtras(data, "ADD_COMMENT_DIALOG_RESULT", String.class));
            changed();
        }
    }

    public void resultAddProductsPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("documents_products_picker");
            ProductsKeeper productsKeeper = getDataFromExtras(data, "PRODUCTS_CODES", ProductsKeeper.class);
            // A null keeper only redraws and marks the document changed. Each product is wrapped
            // by the subclass and placed by updateIndex, so a product equal to an existing row
            // replaces it instead of being added twice.
            if (productsKeeper != null)
                for (DocumentProduct documentProduct : productsKeeper.getDocumentProducts())
                    updateIndex(documentProductWrapper(documentProduct));

            updateProductsList();
            changed();
        }
    }

    public void resultClientPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("documents_client_picker");
            // setClient already runs the clientChanged(client) hook, and then the no-argument
            // clientChanged() hook runs as well.
            setClient(getDataFromExtras(data, "CLIENT", ClientModel.class));
            clientChanged();
            changed();
        }
    }

    public void resultOutletPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("documents_outlet_picker");
            // A null outlet leaves the current outlet in place, but the document is still marked
            // changed.
            setClientOutlet(getDataFromExtras(data, "CHOOSE_OUTLET_DIALOG_RESULT", OutletModel.class));
            changed();
        }
    }

    public void resultContractPicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("documents_contract_picker");
            setClientContract(getDataFromExtras(data, "CHOOSE_CONTRACT_DIALOG_RESULT", ContractModel.class));
            changed();
        }
    }

    public void resultDeliveryDatePicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("documents_publish_date_picker");
            setDeliveryDate(getDataFromExtras(data, "SELECT_DATE_DIALOG_RESULT", Date.class));
            changed();
        }
    }

    public void resultStoragePicker(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            logEvent("documents_storage_picker");
            // A null storage is replaced by the DAO default inside setStorage.
            setStorage(getDataFromExtras(data, "CHOOSE_STORAGE_DIALOG_RESULT", StorageModel.class));
            changed();
        }
    }

    /**
     * Needs a non-null client. Contract and outlet are reset to the client's defaults. A null
     * default contract is stored as null, and a null default outlet clears the previous outlet and
     * shows a message.
     */
    public void setClient(ClientModel client) {
        mDocument.setClient(client);
        setClientView(client);
        setClientContract(client.getDefaultContract());
        if (client.getDefaultOutlet() == null) {
            mDocument.setOutlet(null);
            setClientOutletView(null);
        }
        setClientOutlet(client.getDefaultOutlet());
        clientChanged(client);
    }

    public void setClientView(ClientModel client) {
        // The client row is always drawn as set, so client must not be null here.
        setDocumentEditViews(mDocumentEditView.mClientPickerView, mDocumentEditView.mClientView,
                mDocumentEditView.mClientCheckerView, true, client.getName(), R.drawable.ico_user_min_black);
    }

    public void setClientOutlet(OutletModel outlet) {
        // A null outlet never reaches the document. The user only sees a message and the current
        // outlet stays.
        if (outlet == null) {
            showInfo(R.string.valid_outlet);
            return;
        }
        mDocument.setOutlet(outlet);
        setClientOutletView(outlet);
        // The product rows are redrawn after every outlet change.
        updateProductsList();
    }

    public void setClientOutletView(OutletModel outlet) {
        // With no outlet, the row shows outlet_not_found in red with the gray pin, its picker is
        // disabled and the check mark is hidden.
        boolean checked = outlet != null;

        setDocumentEditViews(mDocumentEditView.mOutletPickerView, mDocumentEditView.mOutletView,
                mDocumentEditView.mOutletCheckerView, checked, checked ? outlet.getName() :
                        getResources().getString(R.string.outlet_not_found),
                checked ? R.drawable.ico_pin_min_black : R.drawable.ico_pin_min_gray);
    }

    public void setDeliveryDate(Date deliveryDate) {
        mDocument.setDeliveryDate(deliveryDate);
        setDeliveryDateView(deliveryDate);
    }

    public void setDeliveryDateView(Date deliveryDate) {
        // The date is formatted directly, so deliveryDate must not be null.
        setDocumentEditViews(mDocumentEditView.mDeliveryDatePickerView, mDocumentEditView.mDeliveryDateView,
                mDocumentEditView.mDeliveryDateCheckerView, true, Formats.DATE_FORMAT.format(deliveryDate),
                R.drawable.ico_calendar_min_black);
    }

    public void setClientContract(ContractModel contract) {
        // Null is stored as is, and the view then shows contract_not_found.
        mDocument.setContract(contract);
        setClientContractView(contract);
    }

    public void setClientContractView(ContractModel contract) {
        boolean checked = contract != null;

        setDocumentEditViews(mDocumentEditView.mContractPickerView, mDocumentEditView.mContractView,
                mDocumentEditView.mContractCheckerView, checked, checked ? contract.getName() :
                        getResources().getString(R.string.contract_not_found),
                checked ? R.drawable.ico_list_min_black : R.drawable.ico_list_min_gray);
    }

    public void setStorage(StorageModel storage) {
        // Null falls back to the DAO default. If that is null too, the view shows
        // storage_not_found.
        if (storage == null) storage = mStorageDAO.getDefaultStorage();

        mDocument.setStorage(storage);
        setStorageView(storage);
    }

    public void setStorageView(StorageModel storage) {
        boolean checked = storage != null;

        setDocumentEditViews(mDocumentEditView.mStoragePickerView, mDocumentEditView.mStorageView,
                mDocumentEditView.mStorageCheckerView, checked, checked ? storage.getName() :
                        getResources().getString(R.string.storage_not_found),
                checked ? R.drawable.ico_factory_min_black : R.drawable.ico_factory_min_gray);
    }

    /**
     * Draws one header row. For example, checked=false with a gray icon gives a disabled picker,
     * red disabled text and a hidden check mark, while checked=true gives the normal text color
     * and a visible check mark.
     */
    protected void setDocumentEditViews(ImageView pickerView, TextView view, ImageView checkerView, boolean checked,
                                        String text, int imageResource) {
        pickerView.setImageDrawable(getImgIcon(imageResource));
        pickerView.setEnabled(checked);
        view.setText(text);
        view.setTextColor(getResources().getColor(checked ? R.color.first_text_color : R.color.red_color));
        view.setEnabled(checked);
        checkerView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty hook that setClient calls after the client, contract and outlet are applied.
     */
    protected void clientChanged(ClientModel client) {
    }

    public boolean isCanEdit() {
        return mCanEdit;
    }

    public void updateProductsList() {
        // This only redraws the rows. Callers change the adapter contents before calling it.
        mProductsAdapter.notifyDataSetChanged();
    }

    // puts the wrapper back in its list slot, replacing the row it was picked from
    public void updateIndex(DocumentProductWrapper<T, K> object) {
        // The adapter finds the row by wrapper equality, which compares only the wrapped product.
        // Example: the row picked at slot 2 is edited into a product equal to row 0. Then index is
        // 0, row 0 is replaced in place, and the old row at slot 2 is removed. A product that is
        // not in the list replaces the row at its saved position when that position is within
        // range, and otherwise goes to the end.
        int index = mProductsAdapter.getPosition(object);
        Integer position = object.getPosition();

        if (index < 0) {
            if (position != null && position < mProductsAdapter.getCount()) {
                mProductsAdapter.remove(mProductsAdapter.getItem(position));
                mProductsAdapter.insert(object, position);
            } else mProductsAdapter.add(object);
        } else {
            mProductsAdapter.remove(object);
            mProductsAdapter.insert(object, index);

            if (position != null && index != position) {
                mProductsAdapter.remove(mProductsAdapter.getItem(position));
            }
        }
    }

    public void changed() {
        // This flag is only set here. Nothing in this screen clears it.
        mChanged = true;
    }

    /**
     * saveDocument uses this service to delete all stored rows of the document and write the
     * current ones again.
     */
    protected abstract DocumentProductsService<K, T> documentProductsService();

    protected abstract void updateProductsActivityIntent(ProductsActivity_.IntentBuilder_ intentBuilder);

    protected abstract void clientChanged();

    /**
     * Called in afterViews after mDocument and mCanEdit are set, so the view can read both.
     */
    protected abstract Z documentEditView();

    protected abstract ListView listView();

    /**
     * The string resource shown when an editing action is refused.
     */
    protected abstract int getDoNotEdit();

    /**
     * The string resource used as the title of the save question on back press.
     */
    protected abstract int getSaveQuestion();

    /**
     * Runs after the rows are written and before the second document write.
     */
    protected abstract void beforeSave();

    protected abstract DocumentProductWrapper<T, K> documentProductWrapper(DocumentProduct documentProduct);

    /**
     * Called twice on each save. latestLocation may be null.
     */
    protected abstract Dao.CreateOrUpdateStatus createOrUpdate(T document, Location latestLocation) throws SQLException;

    /**
     * This total is passed to the product catalog in addProducts.
     */
    protected abstract BigDecimal getSum();

    /**
     * Must supply a non-null document and adapter, because afterViews reads both directly.
     */
    protected abstract InitStateOfDocument<T, K> prepareState();

    /**
     * Receives the state after new-document defaults are applied. The returned state is what
     * afterViews uses.
     */
    protected abstract InitStateOfDocument<T, K> afterStateInit(InitStateOfDocument<T, K> state);

    protected abstract void initViews();

    /**
     * The last check in checkData, reached only after all the shared checks pass.
     */
    protected abstract boolean checkAddedData();

    private Location setLocations() {
        // Coordinates are copied only when a fix exists. Otherwise the document keeps its earlier
        // latitude and longitude.
        Location latestLocation = documentLocationListener.getLatestLocation();

        if (latestLocation != null) {
            mDocument.setLatitude(latestLocation.getLatitude());
            mDocument.setLongitude(latestLocation.getLongitude());
        }

        return latestLocation;
    }

    private InitStateOfDocument<T, K> initState() {
        InitStateOfDocument<T, K> initState = prepareState();
        T document = initState.mDocument;

        // Only a new document gets defaults. The presets are tried in order: outlet with client,
        // outlet alone, contract alone, then client alone. Example: with only mContract set, the
        // client comes from the contract, the contract is kept, and the outlet is that client's
        // default. When both outlet and client are given, the outlet is not checked against the
        // client.
        if (document.isJustCreated()) {
            document.setDeliveryDate(defaultDeliveryDayService.getDeliveryDay(this));
            document.setStatus(mStatusDAO.getNew());
            document.setStorage(mStorageDAO.getDefaultStorage());

            if (mOutlet != null && mClient != null) {
                document.setClient(mClient);
                document.setContract(mClient.getDefaultContract());
                document.setOutlet(mOutlet);
            } else if (mOutlet != null) {
                document.setClient(mOutlet.getClient());
                document.setContract(mOutlet.getClient().getDefaultContract());
                document.setOutlet(mOutlet);
            } else if (mContract != null) {
                document.setClient(mContract.getClient());
                document.setContract(mContract);
                document.setOutlet(mContract.getClient().getDefaultOutlet());
            } else if (mClient != null) {
                document.setClient(mClient);
                document.setContract(mClient.getDefaultContract());
                document.setOutlet(mClient.getDefaultOutlet());
            }
        }

        return afterStateInit(initState);
    }

    private boolean checkData() {
        // The checks run in order and only the first failure is shown. The GPS check applies only
        // when GPS is required. An empty product list passes only when ps.has(LicenseAccess.VISIT)
        // is true.
        if (gpsSettingsService.isGPSRequired() && (documentLocationListener.getLatestLocation() == null ||
                !isGPSEnabled())) showInfo(R.string.check_gps);
        else if (mDocument.getClient() == null) showInfo(R.string.valid_client_have);
        else if (mDocument.getContract() == null) showInfo(R.string.valid_contract_have);
        else if (mDocument.getDeliveryDate() == null) showInfo(R.string.valid_refund_date_have);
        else if (mProductsAdapter.getCount() == 0 && !ps.has(LicenseAccess.VISIT))
            showInfo(R.string.valid_visit_permission_required);
        else return checkAddedData();

        return false;
    }

    /**
     * Carries the document and adapter from prepareState, through the new-document defaults and
     * afterStateInit, to afterViews.
     */
    public static class InitStateOfDocument<T extends DocumentModel, K extends DocumentProductModel<T>> {
        public T mDocument;
        public ProductArrayAdapter<DocumentProductWrapper<T, K>> mProductsAdapter;
    }
}
