/*
 * Finds the row that links a given product to a given unit.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class ProductUnitDAO extends AbstractDao<ProductUnitModel, Integer> {

    public ProductUnitDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ProductUnitModel.class);
    }

    /**
     * Returns the first row matching both product and unit. It returns null both when nothing
     * matches and when the query fails, since the SQLException is only logged, so callers cannot
     * tell the two cases apart.
     */
    public ProductUnitModel getByUnitAndProduct(ProductModel productModel, UnitModel unitModel) {
        ProductUnitModel productUnitModel = null;
        try {
            QueryBuilder<ProductUnitModel, Integer> builder = queryBuilder();
            builder.where().eq("product", productModel).and()
                    .eq("unit", unitModel);
            productUnitModel = queryForFirst(builder.prepare());
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return productUnitModel;
    }

}
