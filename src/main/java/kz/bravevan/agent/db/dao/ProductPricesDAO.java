/*
 * Stores product prices keyed by product and price type, and reuses the existing row for a pair
 * when saving through createOrUpdate.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductPriceModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class ProductPricesDAO extends AbstractDao<ProductPriceModel, Integer> {
    public ProductPricesDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ProductPriceModel.class);
    }

    /**
     * Deletes every price row for this product and price type; failures are logged, not thrown.
     */
    public void removeByTypeAndProduct(ProductModel product, PriceTypeModel priceType) {
        try {
            DeleteBuilder<ProductPriceModel, Integer> builder = deleteBuilder();
            builder.where().eq("product", product).and()
                    .eq("price_type", priceType);
            builder.delete();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    /**
     * Looks up the existing row for the same product and price type and copies its id onto data,
     * so the base createOrUpdate updates that row instead of inserting a second one. This changes
     * the argument's id; when nothing matches, the id stays as passed in.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(ProductPriceModel data) throws SQLException {
        ProductPriceModel productPriceModel = queryBuilder().where().
                eq("product", data.getProduct()).and().
                eq("price_type", data.getPriceType()).queryForFirst();

        if (productPriceModel != null) {
            data.setId(productPriceModel.getId());
        }

        return super.createOrUpdate(data);
    }
}
