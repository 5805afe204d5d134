/*
 * Criteria for paged visit lists: a date filter, a client filter, a last-published date and a
 * portion size. isFiltered is true only when the client or date filter is set, so a set
 * lastPublicDate alone does not count. There is no clear method, so criteria stay set until their
 * setters are called with new values.
 */
package kz.bravevan.agent.filters;

import java.util.Date;

import kz.bravevan.agent.db.models.ClientModel;

public class VisitFilter {

    /**
     * This constant gives the default portion of 15; since nothing resets portion, it only applies
     * to new instances.
     */
    public static final int ORDERS_PORTION = 15;

    private Date dateFilter;
    private Date lastPublicDate;
    private ClientModel clientFilter;

    private long portion = ORDERS_PORTION;

    public boolean isDateFilter() {
        return dateFilter != null;
    }

    public boolean isClientFilter() {
        return clientFilter != null;
    }

    public boolean isLastPublicDate() {
        return lastPublicDate != null;
    }

    public boolean isFiltered() {
        return isClientFilter() || isDateFilter();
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

    public Date getLastPublicDate() {
        return lastPublicDate;
    }

    public void setLastPublicDate(Date lastOrderDate) {
        this.lastPublicDate = lastOrderDate;
    }

    public long getPortion() {
        return portion;
    }

    public void setPortion(long portion) {
        this.portion = portion;
    }
}
