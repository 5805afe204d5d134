/*
 * Lets the user choose the quantity, unit and optionally the price of a DocumentProduct under a
 * given price type. afterViews fills the views and keeps the total current through updatePrices,
 * which computes count × price × unit coefficient with BigDecimal. okClick writes the unit, count
 * and any price that differs from the base price into the product, and returns it with RESULT_OK.
 * cancelClick returns the same product with count 0 and RESULT_CANCELED. A link to the product
 * images appears only when the DAO counts at least one image.
 */
package kz.bravevan.agent.dialogs;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.product.ProductImagesActivity_;
import kz.bravevan.agent.adapters.UnitSpinnerArrayAdapter;
import kz.bravevan.agent.db.dao.ProductImagesDAO;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.db.models.keepers.DocumentProduct;
import kz.bravevan.agent.filters.DecimalDigitsInputFilter;
import kz.bravevan.agent.service.FormatterService;

public class AddProductSmallDialog extends AbstractBottomSheetDialog implements View.OnFocusChangeListener {
    /**
     * Key under which both okClick and cancelClick put the product into the result intent.
     */
    public static final String ADD_PRODUCT_SMALL_DIALOG_RESULT = "ADD_PRODUCT_SMALL_DIALOG_RESULT";

    DocumentProduct mDocumentProduct;
    PriceTypeModel mPriceType;
    boolean mIsEdit;
    ProductImagesDAO mProductImagesDAO;

    TextView mTitleTextView;
    TextView mPriceTextView;
    EditText mPriceEditText;
    TextView mCoefficientTextView;
    TextView mImageLink;
    EditText mCountEditText;
    Spinner mUnitSpinner;
    TextView mTotalPriceTextView;
    Button mOkButton;
    LinearLayout changePriceBlock;

    FormatterService formatterService;
    ProductUnitModel mProductUnit;
    /**
     * Read once in afterViews. It decides whether updatePrices uses the edited price or the base
     * price for the price type.
     */
    boolean isCanChangePrice;

    public void afterViews() {
        setAttrOfDialogToBottom(getWindow());

        mTitleTextView.setText(R.string.dialog_choose_count);

        mPriceEditText.setFilters(new InputFilter[]{
                new DecimalDigitsInputFilter(15, 2)});
        mCountEditText.setFilters(new InputFilter[]{
                new DecimalDigitsInputFilter(5, 2)});

        isCanChangePrice = sPref.getBoolean("change_price", false);
        if (isCanChangePrice) {
            changePriceBlock.setVisibility(View.VISIBLE);
        }

        mOkButton.setText(mIsEdit ? R.string.dialog_change : R.string.dialog_add);

        ProductModel product = mDocumentProduct.getProduct();
        mProductUnit = mDocumentProduct.getProductUnit();
        // The count field is filled from the product's own count text. requestFocus comes after
        // the focus listener is set, so the keyboard is shown at once.
        mCountEditText.append(mDocumentProduct.getCountView());
        mCountEditText.setOnFocusChangeListener(this);
        mCountEditText.requestFocus();
        mPriceTextView.setText(formatterService.getPriceFormat(
                BigDecimal.valueOf(mDocumentProduct.getProduct().getPriceByType(mPriceType))));
        mPriceEditText.setText(formatterService.getPriceFormatWOSpaces(
                mDocumentProduct.getPrice(mPriceType).doubleValue()));

        final UnitSpinnerArrayAdapter adapter = new UnitSpinnerArrayAdapter(this, product.getUnitsList());
        mUnitSpinner.setAdapter(adapter);
        mUnitSpinner.setSelection(mDocumentProduct.indexOfProductUnit());
        mUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mProductUnit = (ProductUnitModel) adapter.getItem(i);
                updatePrices(mProductUnit);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Called explicitly so the total is filled before the user changes anything.
        updatePrices(mProductUnit);

        long countImages = mProductImagesDAO.countImagesByProduct(product);
        if (countImages > 0) {
            mImageLink.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Example: count 3, price 100 and unit coefficient 12 give 100 × 12 = 1200, then × 3 = 3600.
     * The price is the edited one only when the "change_price" preference is on.
     */
    private void updatePrices(ProductUnitModel unit) {
        BigDecimal count = BigDecimal.valueOf(getCount());
        BigDecimal price = (isCanChangePrice) ?
                BigDecimal.valueOf(getChangedPrice()) : BigDecimal.valueOf(mDocumentProduct.getProduct().getPriceByType(mPriceType));
        BigDecimal coefficient = BigDecimal.valueOf(unit.getCoefficient());
        price = price.multiply(coefficient);
        mCoefficientTextView.setText(formatterService.getCoefficientFormat(coefficient));
        price = count.multiply(price);
        mTotalPriceTextView.setText(formatterService.getPriceFormat(price));
    }

    public void showImages() {
        ProductImagesActivity_.intent(this).mProduct(mDocumentProduct.getProduct()).start();
    }

    /**
     * The new price is kept only when the typed price differs from the base price by exact double
     * comparison. For example, a base of 150.0 and the text "150" parse equal, so the new price is
     * set to null.
     */
    public void okClick() {
        mDocumentProduct.setProductUnit((ProductUnitModel) mUnitSpinner.getSelectedItem());
        mDocumentProduct.setCount(getCount());
        Intent intent = getIntent();
        intent.putExtra(ADD_PRODUCT_SMALL_DIALOG_RESULT, mDocumentProduct);
        if (mDocumentProduct.getProduct().getPriceByType(mPriceType) != getChangedPrice()) {
            // если отличается от базовой
            mDocumentProduct.setNewPrice(getChangedPrice());
        } else {
            mDocumentProduct.setNewPrice(null);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The count is reset to 0.0 before returning, so the caller gets the product with no quantity.
     */
    public void cancelClick() {
        mDocumentProduct.setCount(0.0);
        Intent intent = getIntent();
        intent.putExtra(ADD_PRODUCT_SMALL_DIALOG_RESULT, mDocumentProduct);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * The fraction is dropped: 2.5 becomes 3.
     */
    public void increaseCount() {
        mCountEditText.setText(Integer.toString((int)(getCount() + 1)));
    }

    /**
     * The count is rounded up and then reduced by one: 2.5 becomes 2, 0.5 becomes 0. Nothing
     * happens at zero or below.
     */
    public void minimizeCount() {
        if (getCount() > 0) {
            mCountEditText.setText(Integer.toString((int)(Math.ceil(getCount()) - 1)));
        }
    }

    /**
     * Skipped when there is no product, because updatePrices reads its base price.
     */
    public void afterTextChanged() {
        if (mDocumentProduct.getProduct() != null) {
            mDocumentProduct.setCount(getCount());
            updatePrices(mProductUnit);
        }
    }

    /**
     * Also copies the count but does not store the new price; okClick decides that when the dialog
     * is confirmed.
     */
    public void afterPriceTextChanged() {
        if (mDocumentProduct.getProduct() != null) {
            mDocumentProduct.setCount(getCount());
            updatePrices(mProductUnit);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Empty or unparsable text counts as 0.0, so clearing the field shows a total of 0.
     */
    private double getCount() {
        double value;
        try {
            value = Double.parseDouble(mCountEditText.getText().toString());
        } catch (NumberFormatException e) {
            value = 0.00;
        }

        return value;
    }

    /**
     * Parses the price editor the same way; an empty price field reads as 0.0.
     */
    private double getChangedPrice() {
        double value;
        try {
            value = Double.parseDouble(mPriceEditText.getText().toString());
        } catch (NumberFormatException e) {
            value = 0.00;
        }

        return value;
    }
}
