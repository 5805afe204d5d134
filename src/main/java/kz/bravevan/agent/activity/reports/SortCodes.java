package kz.bravevan.agent.activity.reports;

import java.io.Serializable;

/**
 * How a report is sorted: by order or by selling sums, ascending or descending. Kept in
 * preferences as Gson JSON and passed between screens as an extra.
 */
public class SortCodes implements Serializable {

    public enum SortDestination {
        ORDER,
        SELLING
    }

    public enum SortType {
        ASC,
        DESC
    }

    /**
     * Unsaved sorting shows the largest order sums first.
     */
    private SortDestination sortDestination = SortDestination.ORDER;
    private SortType sortType = SortType.DESC;

    public SortDestination getSortDestination() {
        return sortDestination;
    }

    public void setSortDestination(SortDestination sortDestination) {
        this.sortDestination = sortDestination;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }
}
