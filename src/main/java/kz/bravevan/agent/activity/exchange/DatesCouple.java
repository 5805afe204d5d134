package kz.bravevan.agent.activity.exchange;

import java.io.Serializable;
import java.util.Date;

/**
 * A start and an end date of one unload range, carried as an intent extra.
 */
public class DatesCouple implements Serializable {

    private Date startDate;
    private Date endDate;

    public DatesCouple(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * True when both ends are the same day, which the date pickers give as equal cleared dates.
     */
    public boolean isIdentical() {
        return startDate.equals(endDate);
    }
}
