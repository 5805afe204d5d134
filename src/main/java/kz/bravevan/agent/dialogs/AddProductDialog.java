/*
 * Lets the user edit one order line: the quantity, the unit and, where allowed, the price of the
 * OrderProductModel held in documentProductWrapper. afterViews fills the views from that line.
 * After that, each edit to the count or price text, or each unit pick in the spinner, writes into
 * the line and calls calculateSum, which redraws the total and the coefficient from the model. The
 * view fields, documentProductWrapper and formatterService must be set before afterViews runs.
 * submitButton checks the line, then sends the wrapper back under "ADD_PRODUCT_DIALOG_RESULT" with
 * RESULT_OK.
 */
package kz.bravevan.agent.dialogs;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.adapters.UnitSpinnerArrayAdapter;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.filters.DecimalDigitsInputFilter;
import kz.bravevan.agent.service.FormatterService;

public class AddProductDialog extends AbstractBottomSheetDialog {

    private static final int PRODUCT_PICKER = 101;

    OrderModel mOrder;
    DocumentProductWrapper<OrderModel, OrderProductModel> documentProductWrapper;
    TextView mTitle;
    Button mAddProductButton;
    TextView mProductTextView;
    TextView mPriceTextView;
    TextView mCoefficientTextView;
    TextView mBalanceTextView;
    EditText mCountEditText;
    Spinner mUnitSpinner;
    TextView mSumTextView;

    LinearLayout changePriceBlock;
    EditText mPriceEditText;

    FormatterService formatterService;

    private OrderProductModel mOrderProduct;
    /**
     * Price the line had when the dialog opened. afterPriceTextChanged compares each edited price
     * against it.
     */
    double currentPrice;

    /**
     * Runs once the views are bound. The count and price text watchers are already attached at
     * this point, so the setText and append calls below also run afterPriceTextChanged and
     * afterTextChanged.
     */
    public void afterViews() {
        setAttrOfDialogToBottom(getWindow());
        mOrderProduct = documentProductWrapper.getDocumentProduct();

        mPriceEditText.setFilters(new InputFilter[] {
                new DecimalDigitsInputFilter(15, 2)});
        mCountEditText.setFilters(new InputFilter[] {
                new DecimalDigitsInputFilter(5, 2)});

        // The "change_price" preference decides whether the price editor is shown; it defaults to
        // hidden.
        boolean isCanChangePrice = sPref.getBoolean("change_price", false);
        mAddProductButton.setText(R.string.add_product_edit_button);

        calculateSum();

        ProductModel orderProduct = mOrderProduct.getProduct();
        mProductTextView.setText(orderProduct.getName());
        // This must be assigned before the price field is filled on the next lines. Otherwise the
        // watcher would compare the formatted price with 0 and record it as a new price.
        currentPrice = mOrderProduct.getCurrentPrice();
        mPriceTextView.setText(formatterService.getPriceFormatWithCurrency(mOrderProduct.getItemPrice()));
        mPriceEditText.setText(formatterService.getPriceFormatWOSpaces(currentPrice));
        // A line that already carries a changed price shows the price editor even when the
        // preference is off.
        if (mOrderProduct.isPriceChanged()) {
            changePriceBlock.setVisibility(View.VISIBLE);
        }
        mBalanceTextView.setText(orderProduct.getFormatBalance());
        // Appending to the field starts afterTextChanged, so the model count is parsed back from
        // this formatted text.
        mCountEditText.append(formatterService.getBalanceFormat(mOrderProduct.getCount(), mOrderProduct.getUnit()));
        if (mOrderProduct.getProduct() != null) {
            fillUnitSpinner(orderProduct.getUnitsList(), orderProduct.getUnit(mOrderProduct.getUnit()));
        }

        mTitle.setText(R.string.add_product_title);
        if (isCanChangePrice) {
            changePriceBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resource ids are never 0, so 0 here means no error was found. The count is the value parsed
     * from the field, so an empty field counts as 0 and is rejected.
     */
    public void submitButton() {
        int error = 0;

        if (mOrderProduct.getProduct() == null) {
            error = R.string.valid_product_choose;
        } else if (mOrderProduct.getCount() == 0) {
            error = R.string.valid_check_count;
        }

        if (error != 0) {
            showInfo(error);
            return;
        }

        // The unit is copied from the spinner again here, and not only trusted from the selection
        // listener.
        ProductUnitModel unit = (ProductUnitModel)mUnitSpinner.getSelectedItem();
        mOrderProduct.setUnit(unit.getUnit());

        // When the model reports no price change, any stored new item price is cleared before
        // returning.
        if (!mOrderProduct.isPriceChanged()) {
            mOrderProduct.setNewItemPrice(null);
        }

        documentProductWrapper.setDocumentProduct(mOrderProduct);
        Intent intent = getIntent();
        intent.putExtra("ADD_PRODUCT_DIALOG_RESULT", documentProductWrapper);
        setResult(RESULT_OK, intent);
        finish();

    }

    public void cancel() {
        finish();
    }

    /**
     * The result is truncated to a whole number: 2.5 gives (int)3.5, which is 3.
     */
    public void increaseCount() {
        mCountEditText.setText(Integer.toString((int)(getCount() + 1)));
    }

    /**
     * Going down steps to the previous whole number: 2.5 becomes 2 and 0.5 becomes 0. Nothing
     * happens at zero or below.
     */
    public void minimizeCount() {
        if (getCount() > 0) {
            mCountEditText.setText(Integer.toString((int)(Math.ceil(getCount()) - 1)));
        }
    }

    public void afterTextChanged() {
        mOrderProduct.setCount(getCount());
        calculateSum();
    }

    /**
     * A new price is stored only when it differs from currentPrice. The total is recalculated
     * either way.
     */
    public void afterPriceTextChanged() {
        double price = getChangedPrice();
        if (currentPrice != price) {
            mOrderProduct.setNewItemPrice(price);
        }
        calculateSum();
    }

    /**
     * Changing the selection updates the line's unit and redraws the sum. The initial selection is
     * found with indexOf, so it relies on ProductUnitModel equality.
     */
    private void fillUnitSpinner(List<ProductUnitModel> units, final ProductUnitModel productUnit) {
        final UnitSpinnerArrayAdapter adapter = new UnitSpinnerArrayAdapter(this, units);
        mUnitSpinner.setAdapter(adapter);
        mUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ProductUnitModel productUnit = (ProductUnitModel) adapter.getItem(i);
                mOrderProduct.setUnit(productUnit.getUnit());
                calculateSum();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        int selectedPosition = units.indexOf(productUnit);
        mUnitSpinner.setSelection(selectedPosition);
    }

    /**
     * Shows only what the model computes; the dialog does no arithmetic itself.
     */
    private void calculateSum() {
        mSumTextView.setText(formatterService.getPriceFormatWithCurrency(mOrderProduct.getSum()));
        mCoefficientTextView.setText(formatterService.getCoefficientFormat(mOrderProduct.getCoefficient()));
    }

    /**
     * Empty or unparsable text, such as "" or ".", counts as 0.0.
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
     * Parses the price field the same way, so a cleared price field reads as 0.0.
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
