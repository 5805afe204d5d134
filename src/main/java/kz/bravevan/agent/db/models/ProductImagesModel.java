package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import kz.bravevan.agent.db.dao.ProductImagesDAO;
import lombok.Getter;
import lombok.Setter;

/**
 * Photo of a product. The code names the local image file and the path is the file's place on
 * the FTP server. The delete_product_image trigger removes the rows of a deleted product.
 */
@DatabaseTable(tableName = "product_image", daoClass = ProductImagesDAO.class)
public class ProductImagesModel {
    public static final String FIELD_ID = "id";
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_PATH = "path";

    /**
     * Assigned by the database on insert, and 0 until then.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    @Getter
    @DatabaseField(columnName = FIELD_PRODUCT, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private ProductModel product;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_CODE, canBeNull = false, dataType = DataType.STRING)
    private String code;

    @Getter
    @Setter
    @DatabaseField(columnName = FIELD_PATH, canBeNull = false, dataType = DataType.STRING)
    private String path;

    /**
     * ORMLite needs a no-argument constructor to build rows it reads.
     */
    public ProductImagesModel() {
    }

    public ProductImagesModel(ProductModel product) {
        this.product = product;
    }

    @Override
    public String toString() {
        return "{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
