package kz.bravevan.agent.activity.reports;

import java.io.Serializable;
import java.util.Date;

/**
 * The period and the sorting of a sales report, passed to the report screens and lists as an
 * extra or argument. A null date leaves that end of the period open.
 */
public class ReportFilter implements Serializable {

    private Date dateStart;
    private Date dateEnd;
    private SortCodes sortCodes = new SortCodes();

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public SortCodes getSortCodes() {
        return sortCodes;
    }

    public void setSortCodes(SortCodes sortCodes) {
        this.sortCodes = sortCodes;
    }
}
