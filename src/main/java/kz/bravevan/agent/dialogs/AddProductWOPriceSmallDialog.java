/*
 * Bottom-sheet screen where the user picks a count and a unit for one product, with no price
 * shown. The product comes either from a DocumentProduct extra or from a refund-line wrapper.
 * afterViews fills the count field, the unit spinner and the images link, and the buttons and text
 * watcher keep the product's count in step with the field. okClick returns the product, or the
 * updated wrapper, under ADD_PRODUCT_SMALL_DIALOG_RESULT with RESULT_OK; cancelClick returns it
 * with count 0 and RESULT_CANCELED.
 */
package kz.bravevan.agent.dialogs;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.activity.product.ProductImagesActivity_;
import kz.bravevan.agent.adapters.UnitSpinnerArrayAdapter;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductImagesDAO;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.keepers.DocumentProduct;
import kz.bravevan.agent.filters.DecimalDigitsInputFilter;
import kz.bravevan.agent.service.FormatterService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EActivity
public class AddProductWOPriceSmallDialog extends AbstractBottomSheetDialog implements View.OnFocusChangeListener {

    /**
     * Extra key for both returned payloads: a DocumentProduct, or the refund wrapper when one was
     * passed in.
     */
    public static final String ADD_PRODUCT_SMALL_DIALOG_RESULT ="ADD_PRODUCT_SMALL_DIALOG_RESULT";

    @Bean
    FormatterService formatterService;
    @ViewById(R.id.dialog_title)
    TextView mTitleTextView;
    @ViewById(R.id.add_product_view)
    TextView mProductNameView;
    @ViewById(R.id.dialog_add)
    Button mOkButton;
    @ViewById(R.id.many_products_count)
    EditText mCountEditText;
    @ViewById(R.id.many_products_unit)
    Spinner mUnitSpinner;

    @OrmLiteDao(helper = DBHelper.class)
    ProductImagesDAO mProductImagesDAO;

    @ViewById(R.id.images_link)
    TextView mImageLink;

    /**
     * Set only when a wrapper was passed in; okClick writes the chosen product, unit and count
     * back into it.
     */
    private RefundProductModel mRefundProduct;

    @Extra
    DocumentProduct mDocumentProduct;

    /**
     * Follows the spinner selection, but okClick reads the spinner directly and does not use this
     * field.
     */
    ProductUnitModel mProductUnit;

    @Extra
    boolean mIsEdit;

    @Extra
    DocumentProductWrapper<RefundModel, RefundProductModel> documentProductWrapper;

    @AfterViews
    public void afterViews() {
        if (documentProductWrapper != null) {
            mRefundProduct = documentProductWrapper.getDocumentProduct();
        }
        // The filter is added before the prefill below, so the prefilled count also passes through
        // it.
        mCountEditText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(5,2)});
        if (mRefundProduct != null) {
            ProductModel product = mRefundProduct.getProduct();
            mProductNameView.setText(product.getName());
            mProductNameView.setVisibility(View.VISIBLE);
            // When a wrapper is passed in, a new DocumentProduct is built from the refund line,
            // replacing any mDocumentProduct extra, and the field is prefilled with its formatted
            // count.
            mDocumentProduct = new DocumentProduct(product);
            mCountEditText.append(formatterService.getBalanceFormat(mRefundProduct.getCount(),
                    mRefundProduct.getUnit()));
            mDocumentProduct.setProductUnit(product.getUnit(mRefundProduct.getUnit()));
        }
        setAttrOfDialogToBottom(getWindow());
        mTitleTextView.setText(R.string.dialog_choose_count);
        mOkButton.setText(mIsEdit?R.string.dialog_change:R.string.dialog_add);
        // From here on mDocumentProduct must be non-null, so the caller has to pass either the
        // wrapper or the DocumentProduct extra.
        ProductModel product = mDocumentProduct.getProduct();
        mProductUnit = mDocumentProduct.getProductUnit();
        // The focus listener is attached before requestFocus, so gaining focus here already forces
        // the soft keyboard open.
        mCountEditText.setOnFocusChangeListener(this);
        mCountEditText.requestFocus();
        UnitSpinnerArrayAdapter adapter = new UnitSpinnerArrayAdapter(this, product.getUnitsList());
        mUnitSpinner.setAdapter(adapter);
        mUnitSpinner.setSelection(mDocumentProduct.indexOfProductUnit());
        mUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                mProductUnit = (ProductUnitModel) adapter.getItem(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The images link stays hidden unless the DAO counts at least one image for this product.
        if (mProductImagesDAO.countImagesByProduct(product)>0){
            mImageLink.setVisibility(View.VISIBLE);
        }
    }


    @Click({R.id.images_link})
    public void showImages() {
        ProductImagesActivity_.intent(this)
                .mProduct(mDocumentProduct.getProduct())
                .start();
    }

    @Click({R.id.dialog_add})
    public void okClick() {
        // The unit and count are read fresh from the spinner and the text field at confirm time,
        // so the latest edits are returned.
        mDocumentProduct.setProductUnit((ProductUnitModel) mUnitSpinner.getSelectedItem());
        mDocumentProduct.setCount(getCount());

        // The launching intent is reused as the result, so its original extras go back to the
        // caller as well.
        Intent data = getIntent();
        if (documentProductWrapper == null) {
            data.putExtra(ADD_PRODUCT_SMALL_DIALOG_RESULT, mDocumentProduct);
        } else {
            mRefundProduct.setProduct(mDocumentProduct.getProduct());
            mRefundProduct.setUnit(mDocumentProduct.getProductUnit().getUnit());
            mRefundProduct.setCount(mDocumentProduct.getCount());
            documentProductWrapper.setDocumentProduct(mRefundProduct);
            data.putExtra(ADD_PRODUCT_SMALL_DIALOG_RESULT, documentProductWrapper);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Click({R.id.dialog_clear})
    public void cancelClick() {
        // Cancel still sends the product back, with count 0, so the caller can tell which product
        // was cleared.
        mDocumentProduct.setCount(0.0);
        Intent data = getIntent();
        data.putExtra(ADD_PRODUCT_SMALL_DIALOG_RESULT, mDocumentProduct);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Click({R.id.increase_count})
    public void increaseCount() {
        // Truncates, then adds one: 2.7 gives 3.7, cast to int gives "3"; an empty field reads as
        // 0 and gives "1".
        mCountEditText.setText(Integer.toString((int) (getCount()+1)));
    }

    @Click({R.id.decrease_count})
    public void minimizeCount() {
        double count = getCount();
        // Never goes below zero and steps down to the previous whole number: 2.7 gives "2" and 0.5 gives "0".
        if (count > 0) {
            mCountEditText.setText(Integer.toString((int) (Math.ceil(count)-1)));
        }
    }

    @TextChange({R.id.many_products_count})
    public void afterTextChanged() {
        // Runs on every keystroke and on setText from the buttons, so the product's count always
        // matches the field.
        if(mDocumentProduct.getProduct() != null) {
            mDocumentProduct.setCount(getCount());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Empty or unparsable text, for example "." or a comma decimal like "1,5", reads as 0 and does
     * not throw.
     */
    private double getCount() {
        try {
            return Double.parseDouble(mCountEditText.getText().toString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
