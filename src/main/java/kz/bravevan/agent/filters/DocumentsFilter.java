/*
 * Base criteria for paged document lists, extended by the order, payment and refund filters. It
 * holds date, client and delivery-date filters, a last-published date and a portion size. Each is*
 * check is true when its field is not null. isFiltered counts only the date, client and
 * delivery-date filters, so a list with only lastPublicDate set does not count as filtered.
 */
package kz.bravevan.agent.filters;

import java.util.Date;

import kz.bravevan.agent.db.models.ClientModel;

public abstract class DocumentsFilter {

    public static final int DOCUMENTS_PORTION = 15;

    private Date dateFilter;

    private Date lastPublicDate;
    private ClientModel clientFilter;
    private Date deliveryDate;

    /**
     * Starts at 15; there is no reset method, so a changed portion stays until setPortion is
     * called again.
     */
    private long portion = DOCUMENTS_PORTION;

    public boolean isDateFilter() {
        return dateFilter != null;
    }

    public boolean isClientFilter() {
        return clientFilter != null;
    }

    public boolean isLastPublicDate() {
        return lastPublicDate != null;
    }

    public boolean isDeliveryDateFilter() {
        return deliveryDate != null;
    }

    public Date getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(Date dateFilter) {
        this.dateFilter = dateFilter;
    }

    public ClientModel getClientFilter() {
        return clientFilter;
    }

    public void setClientFilter(ClientModel clientFilter) {
        this.clientFilter = clientFilter;
    }

    /**
     * Subclasses such as OrdersFilter override this and add their own flags on top of this result.
     */
    public boolean isFiltered() {
        return isClientFilter() || isDateFilter() || isDeliveryDateFilter();
    }

    public Date getLastPublicDate() {
        return lastPublicDate;
    }

    public void setLastPublicDate(Date lastOrderDate) {
        this.lastPublicDate = lastOrderDate;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public long getPortion() {
        return portion;
    }

    public void setPortion(long portion) {
        this.portion = portion;
    }
}
