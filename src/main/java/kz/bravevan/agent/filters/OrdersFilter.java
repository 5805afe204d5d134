/*
 * Adds payment and deletion flags to the document filter. isFiltered is also true when withPayment
 * or forPayment is set.
 */
package kz.bravevan.agent.filters;

public class OrdersFilter extends DocumentsFilter {
    private boolean withPayment;
    private boolean forPayment;
    private boolean notDeleted;

    public boolean withPayment() {
        return withPayment;
    }

    public void setWithPayment(boolean withPayment) {
        this.withPayment = withPayment;
    }

    public boolean forPayment() {
        return forPayment;
    }

    public void setForPayment(boolean forPayment) {
        this.forPayment = forPayment;
    }

    public boolean isNotDeleted() {
        return notDeleted;
    }

    /**
     * notDeleted is left out of isFiltered, so setting it alone does not mark the list as
     * filtered.
     */
    public void setNotDeleted(boolean withoutDeleted) {
        this.notDeleted = withoutDeleted;
    }

    @Override
    public boolean isFiltered() {
        return withPayment || forPayment || super.isFiltered();
    }
}
