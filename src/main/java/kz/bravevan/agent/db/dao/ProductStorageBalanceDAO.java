/*
 * Stores per-storage product balances, reusing the existing row for a storage and product pair
 * when saving through createOrUpdate, and can zero every balance at once.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import kz.bravevan.agent.db.models.ProductStorageBalanceModel;

public class ProductStorageBalanceDAO extends AbstractDao<ProductStorageBalanceModel, Integer> {

    public ProductStorageBalanceDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ProductStorageBalanceModel.class);
    }

    /**
     * Sets balance to 0 on every row and keeps the rows themselves.
     */
    public void clearBalance() throws SQLException {
        UpdateBuilder<ProductStorageBalanceModel, Integer> builder = updateBuilder();
        builder.updateColumnValue("balance", 0.0);
        builder.update();
    }

    /**
     * Reuses the id of an existing row with the same storage and product, so saving updates that
     * row rather than adding a duplicate. The passed object's id is overwritten.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(ProductStorageBalanceModel data) throws SQLException {
        ProductStorageBalanceModel productStorageBalanceModel = queryBuilder().where().eq("storage", data.getStorage()).
                and().
                eq("product", data.getProduct()).queryForFirst();

        if (productStorageBalanceModel != null) {
            data.setId(productStorageBalanceModel.getId());
        }

        return super.createOrUpdate(data);
    }
}
