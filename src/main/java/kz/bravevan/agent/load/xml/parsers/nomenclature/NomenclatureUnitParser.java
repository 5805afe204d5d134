/*
 * Reads one product's unit element and links the unit to the parent ProductModel as a
 * ProductUnitModel. The coefficient comes from an attribute and the unit uid from the element
 * text. parse fills the shared mValue and passes it to doAfter, and save later writes that same
 * mValue, so parse must run first for each element. The unit must already exist in the unit table:
 * this class only creates the product-unit link.
 */
package kz.bravevan.agent.load.xml.parsers.nomenclature;

import android.content.Context;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductUnitDAO;
import kz.bravevan.agent.db.dao.UnitDAO;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.load.xml.parsers.ElementParser;
import kz.bravevan.agent.load.xml.tags.Tag;
import kz.bravevan.agent.load.xml.tags.XMLTag;

import org.xmlpull.v1.XmlPullParser;

public class NomenclatureUnitParser extends ElementParser<ProductUnitModel, ProductModel> {

	private UnitDAO mUnitDAO;
	private ProductUnitDAO mProductUnitDAO;

	public NomenclatureUnitParser(Context context, LogRegister logRegister, Tag tag) {
		super(context, logRegister, tag);
		mUnitDAO = DBHelper.getInstance(mContext).getCustomDao(UnitModel.class);
		mProductUnitDAO = DBHelper.getInstance(mContext).getCustomDao(ProductUnitModel.class);
	}

	@Override
	public void parse(XmlPullParser xml, ProductModel parentValue, ElementListener<ProductUnitModel> doAfter) {
		mValue = new ProductUnitModel(parentValue);

		String coeff = xml.getAttributeValue(null, XMLTag.Nomenclature.Units.Attributes.COEFFICIENT.getName());

		// Stays 1 when the attribute is absent or cannot be parsed.
		double coefficient = 1;
		if (coeff != null) {
			try {
				// Comma decimals are normalised first, so "0,25" becomes "0.25" and parses to
				// 0.25. If parsing still fails, the error is logged, the coefficient keeps 1 and
				// the element is still processed.
				coeff = coeff.replace(",", ".");
				coefficient = Double.valueOf(coeff);
			} catch (NumberFormatException e) {
				try {
					coeff = coeff.replace(".", ",");
					coefficient = Double.valueOf(coeff);
				} catch (NumberFormatException e1) {
					mLogRegister.error(String.format(Locale.getDefault(),
									mContext.getString(R.string.wrong_format_coef_unit_product),
									coeff, parentValue.getName()), e1);
				}
			}
		}

		String uid = getText(xml);
		if (uid != null) {
			UnitModel value = null;
			try {
				value = mUnitDAO.cacheForId(xml.getText());
			} catch (SQLException e) {
				mLogRegister.error(String.format(mContext.getString(R.string.can_not_find_unit),
						 xml.getText()), e);
				return;
			}
			// If the unit cannot be resolved, the element is dropped: nothing is set on mValue and
			// doAfter is not called.
			if (value == null) {
				mLogRegister.error(String.format(mContext.getString(R.string.can_not_find_unit),
						xml.getText()));
				return;
			}
			mValue.setUnit(value);
			mValue.setCoefficient(coefficient);

			// The first resolved unit of a product that has no main unit becomes its main unit, so
			// the order of elements in the file decides it.
			if (parentValue.getMainUnit() == null) {
				parentValue.setMainUnit(value);
			}

			if (doAfter != null) {
				doAfter.setData(mValue, mTag);
			}
		} else {
			mLogRegister.error(String.format(Locale.getDefault(),
							mContext.getString(R.string.uid_for_product_name), emptyTag(mTag), parentValue.getName()));
		}
	}

	@Override
	public void save() {
		try {
			// Inserts only when no row links this product and unit yet. An existing link is left
			// as stored, including its coefficient.
			ProductUnitModel afterValue = mProductUnitDAO.getByUnitAndProduct(mValue.getProduct(), mValue.getUnit());
			if (afterValue == null) {
				mProductUnitDAO.createOrUpdate(mValue);
			}
		} catch (SQLException e) {
			mLogRegister.error(mContext.getString(R.string.can_not_save_unit), e);
		}
		mLogRegister.debug(mContext.getString(R.string.unit_for_product) + " " + mValue);
	}
}
