/*
 * Document filter for refunds, adding no criteria to DocumentsFilter.
 */
package kz.bravevan.agent.filters;

public class RefundsFilter extends DocumentsFilter {
    public RefundsFilter() {
        super();
    }
}
