/*
 * Refund editing screen built on the shared document activity, which calls the hooks defined here.
 * prepareState takes the refund passed in, or creates a new one, and fills the list adapter with
 * that refund's saved product rows. Tapping a row opens a count dialog whose result returns
 * through countEditor. Removing a row drops it from the adapter and the database. Saves go through
 * DocumentsService, and the base class is handed RefundProductService for product rows.
 */
package kz.bravevan.agent.activity.documents.refund;

import android.content.Intent;
import android.location.Location;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.DocumentActivity;
import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.activity.documents.ProductArrayAdapter;
import kz.bravevan.agent.activity.product.ProductsActivity_;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.RefundProductsDAO;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.keepers.DocumentProduct;
import kz.bravevan.agent.dialogs.AddProductWOPriceSmallDialog_;
import kz.bravevan.agent.service.DocumentsService;
import kz.bravevan.agent.utils.CrashesUtils;

public class RefundActivity extends DocumentActivity<RefundModel, RefundProductModel, RefundEditView> {

    /**
     * Request code for the count dialog. RefundActivity_ sends result code 112 to countEditor, so
     * the two values must stay equal.
     */
    private final static int REFUND_COUNT_EDITOR = 112;

    /**
     * Set from the launch intent by RefundActivity_, or created in prepareState when no refund was
     * passed.
     */
    RefundModel mRefund;

    DocumentsService documentsService;

    RefundProductService refundProductService;

    RefundDAO mRefundDAO;

    /**
     * Assigned from the database helper before super.onCreate runs. Used to load and delete this
     * refund's rows.
     */
    RefundProductsDAO mRefundProductsDAO;

    ListView mProductsListView;


    /**
     * Builds a refund row tied to mRefund from a picked product, copying only its product, count
     * and the unit of its product unit.
     */
    @Override
    protected DocumentProductWrapper<RefundModel, RefundProductModel> documentProductWrapper(DocumentProduct dp) {
        RefundProductModel refundProduct = new RefundProductModel();
        refundProduct.setRefund(mRefund);
        refundProduct.setProduct(dp.getProduct());
        refundProduct.setCount(dp.getCount());
        refundProduct.setUnit(dp.getProductUnit().getUnit());
        return new RefundProductWrapper(refundProduct);
    }

    @Override
    protected RefundEditView documentEditView() {
        return RefundEditView_.build(this, mRefund, this, mCanEdit);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void updateProductsActivityIntent(ProductsActivity_.IntentBuilder_ intentBuilder) {
    }

    /**
     * The edited wrapper comes back through onActivityResult under REFUND_COUNT_EDITOR.
     */
    @Override
    public void changeProduct(DocumentProductWrapper<RefundModel, RefundProductModel> product) {
        AddProductWOPriceSmallDialog_
                .intent(this)
                .documentProductWrapper(product)
                .startForResult(REFUND_COUNT_EDITOR);
    }

    /**
     * Ignores a non-OK result or a null intent. Otherwise it reads the edited wrapper from the
     * dialog's result extra, passes it to updateIndex, refreshes the list and marks the document
     * changed.
     */
    public void countEditor(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            DocumentProductWrapper<RefundModel, RefundProductModel> documentProductWrapper =
                    getDataFromExtras(data, "ADD_PRODUCT_SMALL_DIALOG_RESULT", DocumentProductWrapper.class);
            updateIndex(documentProductWrapper);
            updateProductsList();
            changed();
        }
    }

    /**
     * The adapter entry is removed before the database delete, so if the delete throws, the
     * exception is only logged and the row stays off the screen.
     */
    @Override
    public void removeProduct(DocumentProductWrapper<RefundModel, RefundProductModel> activeProduct) {
        mProductsAdapter.remove(activeProduct);
        try {
            mRefundProductsDAO.delete((RefundProductModel) activeProduct.getDocumentProduct());
        } catch (SQLException ex) {
            CrashesUtils.logException(ex);
        }
    }

    @Override
    protected RefundProductService documentProductsService() {
        return refundProductService;
    }

    /**
     * mRefund must be set before getProducts runs, because the row query is keyed by it.
     */
    @Override
    protected InitStateOfDocument<RefundModel, RefundProductModel> prepareState() {
        InitStateOfDocument<RefundModel, RefundProductModel> initStateOfDocument = new InitStateOfDocument<>();
        if (mRefund == null) {
            mRefund = new RefundModel(true);
            mTitleView.setText(R.string.refund_title_new);
        }
        initStateOfDocument.mDocument = mRefund;
        initStateOfDocument.mProductsAdapter = (ProductArrayAdapter) new RefundProductsArrayAdapter(this, getProducts());
        return initStateOfDocument;
    }

    /**
     * Wraps each saved row of mRefund in DAO order; with no rows the list is empty.
     */
    private List<RefundProductWrapper> getProducts(){
        List<RefundProductWrapper> productWrappers = new ArrayList<>();
        for(RefundProductModel rpm : mRefundProductsDAO.getProductsByDocument(mRefund)){
            productWrappers.add(new RefundProductWrapper(rpm));
        }
        return productWrappers;
    }

    @Override
    protected void clientChanged() {

    }

    @Override
    protected void beforeSave() {

    }

    @Override
    protected int getSaveQuestion() {
        return R.string.refund_save_question;
    }

    /**
     * Logs a refund_save event, then saves; a SQLException reaches the base save flow.
     */
    @Override
    protected Dao.CreateOrUpdateStatus createOrUpdate(RefundModel document, Location location) throws SQLException {
        logEvent("refund_save");
        return documentsService.createOrUpdate(document, location);
    }

    @Override
    protected ListView listView() {
        return mProductsListView;
    }

    @Override
    protected InitStateOfDocument afterStateInit(InitStateOfDocument initStateOfDocument) {
        return initStateOfDocument;
    }

    @Override
    protected BigDecimal getSum() {
        return null;
    }

    /**
     * Same string as RefundEditView.getCantEditRes, so both show one not-editable message.
     */
    @Override
    protected int getDoNotEdit(){
        return R.string.valid_refund_edit;
    }

    @Override
    protected boolean checkAddedData() {
        return true;
    }
}
