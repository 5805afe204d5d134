/*
 * Order document stored in the "order" table through OrderDAO, adding order-specific columns to
 * the shared document columns. It holds a code and title, route, price type, agreement, delivery
 * time, invoice flag, stored total, upload and shipment dates. An eager foreign collection loads
 * the related SellingModel rows together with the order. The price type stored here is the one
 * OrderProductModel.setDocument uses to price each line.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import kz.bravevan.agent.db.dao.OrderDAO;

import org.springframework.util.CollectionUtils;

/**
 * daoClass tells ORMLite to build OrderDAO whenever a DAO for this class is requested.
 */
@DatabaseTable(daoClass = OrderDAO.class, tableName = "order")
public class OrderModel extends DocumentModel implements Serializable {
    public static final String FIELD_CODE = "code";
    public static final String FIELD_DOCUMENT_TITLE = "document_title";
    public static final String FIELD_ROUTE = "route";
    public static final String FIELD_PRICE_TYPE = "price_type";
    public static final String FIELD_INVOICE = "invoice";
    public static final String FIELD_DELIVERY_TIME = "delivery_time";
    public static final String FIELD_AGREEMENT = "agreement";
    public static final String FIELD_SUM = "sum";
    public static final String FIELD_UPLOAD_DATE = "upload_date";
    public static final String FIELD_SHIPMENT_DATE = "shipment_date";

    @DatabaseField(canBeNull = true, columnName = FIELD_CODE, dataType = DataType.STRING)
    private String code;
    @DatabaseField(canBeNull = true, columnName = FIELD_DOCUMENT_TITLE, dataType = DataType.STRING)
    private String documentTitle;
    @DatabaseField(canBeNull = true, columnName = FIELD_ROUTE, foreign = true, foreignAutoRefresh = true)
    private RouteModel route;
    @DatabaseField(canBeNull = true, columnName = FIELD_PRICE_TYPE, foreign = true, foreignAutoRefresh = true)
    private PriceTypeModel priceType;
    /**
     * Primitive, so it is false unless set, which satisfies the not-null rule.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_INVOICE, dataType = DataType.BOOLEAN)
    private boolean invoice;
    /**
     * Required foreign key: a delivery time must be assigned before the order is inserted.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_DELIVERY_TIME, foreign = true, foreignAutoRefresh = true)
    private DeliveryTimeModel deliveryTime;
    @DatabaseField(canBeNull = true, columnName = FIELD_AGREEMENT, foreign = true, foreignAutoRefresh = true)
    private AgreementModel agreement;
    /**
     * Stored as given; nothing in this class recomputes it from the order lines.
     */
    @DatabaseField(canBeNull = false, columnName = FIELD_SUM, dataType = DataType.DOUBLE)
    private double sum;
    /**
     * With eager loading ORMLite queries the SellingModel rows that point back to this order
     * whenever the order is read; on an order built in code and never loaded the collection stays
     * null until it is assigned.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<SellingModel> sellings;
    /**
     * Optional and stored as epoch milliseconds, like the shipment date below.
     */
    @DatabaseField(canBeNull = true, columnName = FIELD_UPLOAD_DATE, dataType = DataType.DATE_LONG)
    private Date uploadDate;
    @DatabaseField(canBeNull = true, columnName = FIELD_SHIPMENT_DATE, dataType = DataType.DATE_LONG)
    private Date shipmentDate;

    /**
     * No-arg constructor required by ORMLite; the implicit super() call still stamps the creation
     * date.
     */
    public OrderModel() {
    }

    /**
     * Passes the in-memory flag to the base class, which also stamps the creation date.
     */
    public OrderModel(boolean justCreated) {
        super(justCreated);
    }

    /**
     * Returns null when the collection is null or empty, which CollectionUtils.isEmpty checks for;
     * otherwise it returns the first element in the collection's iteration order.
     */
    public SellingModel getSelling() {
        if (CollectionUtils.isEmpty(sellings)) {
            return null;
        }
        return sellings.iterator().next();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }

    public RouteModel getRoute() {
        return route;
    }

    public void setRoute(RouteModel route) {
        this.route = route;
    }

    public DeliveryTimeModel getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(DeliveryTimeModel deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public boolean isInvoice() {
        return invoice;
    }

    public void setInvoice(boolean invoice) {
        this.invoice = invoice;
    }

    public PriceTypeModel getPriceType() {
        return priceType;
    }

    public void setPriceType(PriceTypeModel priceType) {
        this.priceType = priceType;
    }

    public AgreementModel getAgreement() {
        return agreement;
    }

    public void setAgreement(AgreementModel agreement) {
        this.agreement = agreement;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public ForeignCollection<SellingModel> getSellings() {
        return sellings;
    }

    public void setSellings(ForeignCollection<SellingModel> sellings) {
        this.sellings = sellings;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public Date getShipmentDate() {
        return shipmentDate;
    }

    public void setShipmentDate(Date shipmentDate) {
        this.shipmentDate = shipmentDate;
    }
}
