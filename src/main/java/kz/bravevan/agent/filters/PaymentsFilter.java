/*
 * Document filter for payments, adding no criteria to DocumentsFilter.
 */
package kz.bravevan.agent.filters;

public class PaymentsFilter extends DocumentsFilter {

    public PaymentsFilter() {
        super();
    }

}
