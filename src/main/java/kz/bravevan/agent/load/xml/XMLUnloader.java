/*
 * Builds the XML document the device sends to the server from local database rows. writeToFile
 * binds the single serializer made in the constructor to the stream. It then writes, under a
 * FromMobile root, the agent code, new partners and the orders, refunds, visits and payments in
 * their date ranges, each section read through its own DAO. Orders, Refunds and Visits are always
 * written, even when empty, while Partners and Payments are left out when they have no rows.
 * setUnloaded uses the same ranges together with mPaymentsWritten, so it is meant to run after
 * writeToFile.
 */
package kz.bravevan.agent.load.xml;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import androidx.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.exchange.DatesCouple;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.OrderDAO;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.PaymentDAO;
import kz.bravevan.agent.db.dao.PaymentOrderDAO;
import kz.bravevan.agent.db.dao.RefundDAO;
import kz.bravevan.agent.db.dao.RefundProductsDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.DocumentProductModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.Formats;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class for unloading data to server.
 */
public class XMLUnloader {

    private Context mContext;
    private LogRegister mLogRegister;
    private FormatterService formatterService;

    /**
     * Each range is passed both to its DAO query here and to updateIsUnload in setUnloaded.
     */
    private DatesCouple mOrdersDates;

    private DatesCouple mVisitsDates;

    private DatesCouple mRefundsDates;
    private DatesCouple mPaymentsDates;

    private OrderDAO mOrderDAO;
    private OrderProductsDAO mOrderProductsDAO;
    private RefundDAO mRefundDAO;
    private RefundProductsDAO mRefundProductsDAO;
    private VisitsDAO mVisitsDAO;
    private ClientDAO mClientDAO;
    private PaymentDAO mPaymentDAO;
    private PaymentOrderDAO mPaymentOrderDAO;

    /**
     * Every private writer appends to this serializer in call order, so each startTag must be
     * matched by an endTag in the same method for the nesting to stay valid.
     */
    private XmlSerializer mSerializer;

    /**
     * Whether writePayments wrote a Payments section, so that setUnloaded marks payments only then.
     */
    private boolean mPaymentsWritten;

    /**
     * Constructor for unloader
     * @param ordersDates dates for orders to unload
     * @param refundsDates dates for refunds
     * @param visitsDates dates for visits
     * @param paymentsDates dates for payments
     * @param context context
     * @param logRegister logger
     * @param formatterService service for formatting dates to XML format
     */
    public XMLUnloader(DatesCouple ordersDates,DatesCouple refundsDates,DatesCouple visitsDates,DatesCouple paymentsDates,
                       Context context, LogRegister logRegister, FormatterService formatterService){
        mContext = context;
        mLogRegister = logRegister;
        this.formatterService = formatterService;

        mOrdersDates = ordersDates;
        mVisitsDates = visitsDates;
        mRefundsDates = refundsDates;
        mPaymentsDates = paymentsDates;

        DBHelper db = DBHelper.getInstance(mContext);
        mOrderDAO = (OrderDAO)db.getCustomDao(OrderModel.class);
        mOrderProductsDAO = (OrderProductsDAO) db.getCustomDao(OrderProductModel.class);
        mRefundDAO = (RefundDAO)db.getCustomDao(RefundModel.class);
        mRefundProductsDAO = (RefundProductsDAO) db.getCustomDao(RefundProductModel.class);
        mVisitsDAO = (VisitsDAO)db.getCustomDao(VisitModel.class);
        mClientDAO = (ClientDAO)db.getCustomDao(ClientModel.class);
        mPaymentDAO = (PaymentDAO)db.getCustomDao(PaymentModel.class);
        mPaymentOrderDAO = (PaymentOrderDAO)db.getCustomDao(PaymentOrderModel.class);

        mSerializer = Xml.newSerializer();
    }

    /**
     * Writes data to stream
     * @param stream stream for writing
     * @throws AAException if writing to stream failed
     */
    public void writeToFile(FileOutputStream stream) throws AAException{
        // Sections are written in a fixed order inside FromMobile. Nothing is marked unloaded
        // here: the caller calls setUnloaded once the file has reached the server.
        try {
            // Any IOException from any section stops writing at that point, leaving a partial
            // document in the stream, and is rethrown as AAException.
            mSerializer.setOutput(stream, "UTF-8");

            startDocument();

            setAgentInfo();

            writePartners();

            writeOrders();

            writeRefunds();

            writeVisits();

            writePayments();

            endDocument();
        } catch (IOException e) {
            throw new AAException(mContext.getString(R.string.impossible_open_file_for_writing_xml), e);
        }
    }

    private void startDocument() throws IOException {
        // A true standalone flag adds standalone="yes" to the XML declaration.
        mSerializer.startDocument(null, true);
        mSerializer.startTag(null, "FromMobile");
    }

    private void setAgentInfo() throws IOException {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Empty when agent_code was never saved; it is passed to text as it is.
        final String agentCode = preferences.getString("agent_code", "");

        // The info entry comes before the tag and success after it, so a failure in between leaves
        // the info entry without a success.
        mLogRegister.info(mContext.getString(R.string.data_agent));
        mSerializer.startTag(null, "AgentUID");
        mSerializer.text(agentCode);
        mSerializer.endTag(null, "AgentUID");

        mLogRegister.success();
    }

    private void writePartners() throws IOException {
        List<ClientModel> clients = mClientDAO.getUnloadedClients();

        // With no unloaded clients the method returns before any tag or log entry, so the document
        // has no Partners element at all.
        if (clients.size() == 0) return;

        mSerializer.startTag(null, "Partners");

        for(ClientModel client : clients){
            mSerializer.startTag(null, "Partner");

            mSerializer.startTag(null, "UID");
            mSerializer.text(client.getCode());
            mSerializer.endTag(null, "UID");

            mSerializer.startTag(null, "Name");
            mSerializer.text(client.getName());
            mSerializer.endTag(null, "Name");

            mSerializer.startTag(null, "Phone");
            mSerializer.text(client.getPhoneNumber());
            mSerializer.endTag(null, "Phone");

            mSerializer.startTag(null, "Address");
            mSerializer.text(client.getAddress());
            mSerializer.endTag(null, "Address");

            mSerializer.startTag(null, "ContactPerson");
            mSerializer.text(client.getContactPerson());
            mSerializer.endTag(null, "ContactPerson");

            mSerializer.startTag(null, "PriceUID");
            // Each client must have a price type, a default contract and a default outlet. A null
            // one throws NullPointerException, which writeToFile does not turn into AAException.
            mSerializer.text(client.getPriceType().getCode());
            mSerializer.endTag(null, "PriceUID");

            ContractModel contract = client.getDefaultContract();
            mSerializer.startTag(null, "Contract");
            // Attributes have to be written right after startTag and before any text, so the UID
            // attribute comes ahead of the contract name.
            mSerializer.attribute(null, "UID", contract.getCode());
            mSerializer.text(contract.getName());
            mSerializer.endTag(null, "Contract");

            OutletModel outlet = client.getDefaultOutlet();
            mSerializer.startTag(null, "Outlet");
            mSerializer.attribute(null, "UID", outlet.getCode());
            mSerializer.text(outlet.getName());
            mSerializer.endTag(null, "Outlet");

            mSerializer.endTag(null, "Partner");
        }

        mSerializer.endTag(null, "Partners");

        mLogRegister.success();
    }

    private void writeOrders() throws IOException{

        // The container tag is opened before the query, so an empty date range still yields an
        // empty Orders element.
        mSerializer.startTag(null, "Orders");

        List<OrderModel> orders = mOrderDAO.getDocumentsByDate(mOrdersDates);

        mLogRegister.info(mContext.getString(R.string.data_orders));

        for(OrderModel order : orders){
            mSerializer.startTag(null, "Order");

                mSerializer.startTag(null, "OrderID");
                mSerializer.text(order.getMobileCode());
                mSerializer.endTag(null, "OrderID");

                mSerializer.startTag(null, "Invoice");
                // A boolean becomes "true" or "false".
                mSerializer.text(String.valueOf(order.isInvoice()));
                mSerializer.endTag(null, "Invoice");

                mSerializer.startTag(null, "StartDate");
                // StartDate and EndData carry date and time, from the public and save dates, while
                // DeliveryDate uses the date-only format.
                mSerializer.text(Formats.DATE_FORMAT_WITH_TIME.format(order.getPublicDate()));
                mSerializer.endTag(null, "StartDate");

                mSerializer.startTag(null, "EndData");
                mSerializer.text(Formats.DATE_FORMAT_WITH_TIME.format(order.getSaveDate()));
                mSerializer.endTag(null, "EndData");

                mSerializer.startTag(null, "DeliveryDate");
                mSerializer.text(Formats.DATE_FORMAT.format(order.getDeliveryDate()));
                mSerializer.endTag(null, "DeliveryDate");

                mSerializer.startTag(null, "TimeOfDelivery");
                // The delivery time is sent as its numeric id, so an id of 2 is written as "2".
                mSerializer.text(Integer.toString(order.getDeliveryTime().getId()));
                mSerializer.endTag(null, "TimeOfDelivery");

                mSerializer.startTag(null, "Latitude");
                // Double.toString writes 43.25 as "43.25" but switches to exponent form below
                // 0.001, so 0.0001 is written as "1.0E-4".
                mSerializer.text(Double.toString(order.getLatitude()));
                mSerializer.endTag(null, "Latitude");

                mSerializer.startTag(null, "Longitude");
                mSerializer.text(Double.toString(order.getLongitude()));
                mSerializer.endTag(null, "Longitude");

                mSerializer.startTag(null, "PartnerUID");
                mSerializer.text(order.getClient().getCode());
                mSerializer.endTag(null, "PartnerUID");

                // Contract, agreement, outlet, route and comment are optional and left out when
                // null, while the client, storage and price type are read without a check.
                if (order.getContract() != null) {
                    mSerializer.startTag(null, "Contracts");
                    mSerializer.text(order.getContract().getCode());
                    mSerializer.endTag(null, "Contracts");
                }

                if (order.getAgreement() != null) {
                    mSerializer.startTag(null, "AgreementUID");
                    mSerializer.text(order.getAgreement().getCode());
                    mSerializer.endTag(null, "AgreementUID");
                }

                if (order.getOutlet() != null) {
                    mSerializer.startTag(null, "OutletUID");
                    mSerializer.text(order.getOutlet().getCode());
                    mSerializer.endTag(null, "OutletUID");
                }

                mSerializer.startTag(null, "StorageUID");
                mSerializer.text(order.getStorage().getCode());
                mSerializer.endTag(null, "StorageUID");

                mSerializer.startTag(null, "PriceTypeUID");
                mSerializer.text(order.getPriceType().getCode());
                mSerializer.endTag(null, "PriceTypeUID");

                if (order.getRoute() != null) {
                    mSerializer.startTag(null, "Route");
                    mSerializer.text(Formats.DATE_FORMAT.format(order.getRoute().getDate()));
                    mSerializer.endTag(null, "Route");
                }

                if (order.getComment() != null) {
                    mSerializer.startTag(null, "Comment");
                    // The comment goes into a CDATA section, so characters such as < and & are
                    // kept as typed.
                    mSerializer.cdsect(order.getComment());
                    mSerializer.endTag(null, "Comment");
                }

                // Products are nested inside the Order, before its end tag.
                writeOrderProducts(order);

            mSerializer.endTag(null, "Order");
        }

        mSerializer.endTag(null, "Orders");

        mLogRegister.success();
    }

    private void writeOrderProducts(OrderModel order) throws IOException{
        mSerializer.startTag(null, "Nomenclatures");

            // The Nomenclatures element is written even when the order has no products.
            List<OrderProductModel> products =  mOrderProductsDAO.getProductsByDocument(order);

            for (OrderProductModel product : products){
                addProduct(product);
            }

        mSerializer.endTag(null, "Nomenclatures");
    }

    private void writeRefunds() throws IOException{

        mSerializer.startTag(null, "Refunds");

        // Like Orders, the Refunds element is opened before the query and written even when the
        // range is empty.
        List<RefundModel> refunds = mRefundDAO.getDocumentsByDate(mRefundsDates);

        mLogRegister.info(mContext.getString(R.string.data_refunds));

        for(RefundModel refund : refunds){

            mSerializer.startTag(null, "Refund");

                mSerializer.startTag(null, "RefundID");
                mSerializer.text(refund.getMobileCode());
                mSerializer.endTag(null, "RefundID");

                mSerializer.startTag(null, "ReceiptDate");
                mSerializer.text(Formats.DATE_FORMAT_WITH_TIME.format(refund.getPublicDate()));
                mSerializer.endTag(null, "ReceiptDate");

                mSerializer.startTag(null, "EndData");
                mSerializer.text(Formats.DATE_FORMAT_WITH_TIME.format(refund.getSaveDate()));
                mSerializer.endTag(null, "EndData");

                mSerializer.startTag(null, "RefundDate");
                // The refund date comes from the document's delivery date, and it is written
                // without time.
                mSerializer.text(Formats.DATE_FORMAT.format(refund.getDeliveryDate()));
                mSerializer.endTag(null, "RefundDate");

                mSerializer.startTag(null, "Latitude");
                mSerializer.text(Double.toString(refund.getLatitude()));
                mSerializer.endTag(null, "Latitude");

                mSerializer.startTag(null, "Longitude");
                mSerializer.text(Double.toString(refund.getLongitude()));
                mSerializer.endTag(null, "Longitude");

                mSerializer.startTag(null, "PartnerUID");
                mSerializer.text(refund.getClient().getCode());
                mSerializer.endTag(null, "PartnerUID");

                if (refund.getContract() != null) {
                    mSerializer.startTag(null, "Contracts");
                    mSerializer.text(refund.getContract().getCode());
                    mSerializer.endTag(null, "Contracts");
                }

                if (refund.getOutlet() != null) {
                    mSerializer.startTag(null, "OutletUID");
                    mSerializer.text(refund.getOutlet().getCode());
                    mSerializer.endTag(null, "OutletUID");
                }

                mSerializer.startTag(null, "StorageUID");
                mSerializer.text(refund.getStorage().getCode());
                mSerializer.endTag(null, "StorageUID");

                if(refund.getComment() != null){
                    mSerializer.startTag(null, "Comment");
                    mSerializer.cdsect(refund.getComment());
                    mSerializer.endTag(null, "Comment");
                }

                // Refunds carry no invoice flag, delivery time, agreement, price type or route,
                // unlike orders.
                writeRefundProducts(refund);

            mSerializer.endTag(null, "Refund");
        }

        mSerializer.endTag(null, "Refunds");

        mLogRegister.success();
    }

    private void writeRefundProducts(RefundModel refund) throws IOException{
        mSerializer.startTag(null, "Nomenclatures");

        List<RefundProductModel> products =  mRefundProductsDAO.getProductsByDocument(refund);

        for (RefundProductModel product : products){
            addProduct(product);
        }

        mSerializer.endTag(null, "Nomenclatures");
    }

    /**
     * Shared by order and refund lines through DocumentProductModel, and only order lines whose
     * price was changed add a Price element; refund lines never do.
     */
    private void addProduct(DocumentProductModel product) throws IOException{
        mSerializer.startTag(null, "Nomenclature");

            mSerializer.startTag(null, "UID");
            mSerializer.text(product.getProduct().getCode());
            mSerializer.endTag(null, "UID");

            mSerializer.startTag(null, "UnitUID");
            mSerializer.text(product.getUnit().getCode());
            mSerializer.endTag(null, "UnitUID");

            mSerializer.startTag(null, "Count");
            mSerializer.text(String.valueOf(product.getCount()));
            mSerializer.endTag(null, "Count");

            if (product instanceof OrderProductModel){
                OrderProductModel orderProduct = (OrderProductModel)product;

                if (orderProduct.isPriceChanged()) {
                    mSerializer.startTag(null, "Price");
                    mSerializer.text(orderProduct.getNewItemPrice().toString());
                    mSerializer.endTag(null, "Price");
                }
            }

        mSerializer.endTag(null, "Nomenclature");
    }

    private void writeVisits() throws IOException{

        mSerializer.startTag(null, "Visits");

        // Visits are selected by date like orders and refunds, and the Visits element is written
        // even when the list is empty.
        List<VisitModel> visits = mVisitsDAO.getVisitsByDate(mVisitsDates);

        for(VisitModel visit : visits){

            mSerializer.startTag(null, "Visit");

                mSerializer.startTag(null, "VisitID");
                mSerializer.text(visit.getMobileCode());
                mSerializer.endTag(null, "VisitID");

                mSerializer.startTag(null, "PartnerUID");
                mSerializer.text(visit.getClient().getCode());
                mSerializer.endTag(null, "PartnerUID");

                // Only the outlet and comment are optional here; the client, start and end dates
                // are read without a check.
                if(visit.getOutlet() != null) {
                    mSerializer.startTag(null, "OutletUID");
                    mSerializer.text(visit.getOutlet().getCode());
                    mSerializer.endTag(null, "OutletUID");
                }

                mSerializer.startTag(null, "StartDate");
                mSerializer.text(Formats.DATE_FORMAT_WITH_TIME.format(visit.getStartDate()));
                mSerializer.endTag(null, "StartDate");

                mSerializer.startTag(null, "EndData");
                mSerializer.text(Formats.DATE_FORMAT_WITH_TIME.format(visit.getEndDate()));
                mSerializer.endTag(null, "EndData");

                mSerializer.startTag(null, "Latitude");
                mSerializer.text(Double.toString(visit.getLatitude()));
                mSerializer.endTag(null, "Latitude");

                mSerializer.startTag(null, "Longitude");
                mSerializer.text(Double.toString(visit.getLongitude()));
                mSerializer.endTag(null, "Longitude");

                if(visit.getComment() != null) {
                    mSerializer.startTag(null, "Comment");
                    mSerializer.cdsect(visit.getComment());
                    mSerializer.endTag(null, "Comment");
                }

            mSerializer.endTag(null, "Visit");
        }

        mSerializer.endTag(null, "Visits");
    }

    private void writePayments() throws IOException {
        // The query runs before any tag is written, so an empty result leaves out the Payments
        // element and keeps mPaymentsWritten false.
        List<PaymentModel> payments = mPaymentDAO.getPaymentsByDate(mPaymentsDates);
        if (payments.isEmpty()){
            return;
        }

        mSerializer.startTag(null, "Payments");
        for (PaymentModel payment: payments){
            mSerializer.startTag(null, "Payment");

                mSerializer.startTag(null, "PaymentID");
                mSerializer.text(payment.getCode());
                mSerializer.endTag(null, "PaymentID");

                // A nested Orders element lists the mobile codes of the orders linked to this
                // payment, the same value written as OrderID in the order section.
                mSerializer.startTag(null, "Orders");
                List<PaymentOrderModel> paymentOrders = mPaymentOrderDAO.getOrdersOfPayment(payment);
                for (PaymentOrderModel paymentOrder: paymentOrders){
                    mSerializer.startTag(null, "OrderUID");
                    mSerializer.text(paymentOrder.getOrder().getMobileCode());
                    mSerializer.endTag(null, "OrderUID");
                }
                mSerializer.endTag(null, "Orders");

                mSerializer.startTag(null, "CashBoxUID");
                mSerializer.text(payment.getCashBox().getCode());
                mSerializer.endTag(null, "CashBoxUID");

                mSerializer.startTag(null, "PartnerUID");
                mSerializer.text(payment.getClient().getCode());
                mSerializer.endTag(null, "PartnerUID");

                // The contract is read without a null check here, unlike the optional Contracts
                // element in orders and refunds.
                mSerializer.startTag(null, "Contracts");
                mSerializer.text(payment.getContract().getCode());
                mSerializer.endTag(null, "Contracts");

                mSerializer.startTag(null, "PaymentDate");
                // Payment dates are formatted through formatterService, while the other sections
                // use the Formats patterns.
                mSerializer.text(formatterService.getDateFormatForXml(payment.getCreatedDate()));
                mSerializer.endTag(null, "PaymentDate");

                mSerializer.startTag(null, "Amount");
                mSerializer.text(payment.getAmount().toString());
                mSerializer.endTag(null, "Amount");

                // The Comment element is always written, empty when there is no comment, and it
                // uses plain escaped text rather than CDATA.
                mSerializer.startTag(null, "Comment");
                if (payment.getComment() != null) {
                    mSerializer.text(payment.getComment());
                }
                mSerializer.endTag(null, "Comment");

            mSerializer.endTag(null, "Payment");
        }

        mSerializer.endTag(null, "Payments");
        // Set only after the section is closed, so an IOException inside the loop leaves it false.
        mPaymentsWritten = true;
    }

    /**
     * Marks the documents of the four ranges unloaded, with the same ranges used to select them.
     * Payments are marked only when their section was written, as it is left out when empty.
     */
    public void setUnloaded() {
        // Orders, refunds and visits are marked for their ranges in every case, whether or not
        // their sections held any rows.
        mOrderDAO.updateIsUnload(mOrdersDates);
        mRefundDAO.updateIsUnload(mRefundsDates);
        mVisitsDAO.updateIsUnload(mVisitsDates);
        if (mPaymentsWritten) {
            mPaymentDAO.updateIsUnload(mPaymentsDates);
        }
    }

    private void endDocument() throws IOException {
        // endDocument closes any tags still open and flushes the output, so the root must be
        // closed here by name first.
        mSerializer.endTag(null, "FromMobile");
        mSerializer.endDocument();
    }
}
