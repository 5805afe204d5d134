/*
 * Looks up the image rows attached to a product: one method returns the matching rows, the other
 * counts them without loading them. Both filter the product column by the given model. On a
 * SQLException they log it and return an empty list or a count of 0.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class ProductImagesDAO extends AbstractDao<ProductImagesModel, Integer> {

    public ProductImagesDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ProductImagesModel.class);
    }

    public List<ProductImagesModel> getImagesByProduct(ProductModel productModel) {
        try {
            return queryForEq("product", productModel);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return new ArrayList<>();
    }

    public long countImagesByProduct(ProductModel productModel) {
        long count = 0;
        try {
            count = queryBuilder().where().eq("product", productModel).countOf();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return count;
    }


}
