/*
 * Exchange screen that, once views are bound, starts an FTPUnLoaderAsyncTask with mLogStorage,
 * four date ranges and a formatter; its event name is "unload".
 */
package kz.bravevan.agent.activity.exchange;

import kz.bravevan.agent.load.async.FTPUnLoaderAsyncTask;
import kz.bravevan.agent.service.FormatterService;

/**
 * Активити для выгрузки данных на ftp
 */
public class UnLoadActivity
        extends AbstractLoadActivity {

    /**
     * Nothing in this class assigns the four date ranges or formatterService; they are passed to
     * the task as they stand when afterViews runs.
     */
    DatesCouple mOrdersDates;
    DatesCouple mRefundsDates;
    DatesCouple mVisitsDates;
    DatesCouple mPaymentsDates;

    FormatterService formatterService;

    public void afterViews() {
        new FTPUnLoaderAsyncTask(this, mLogStorage, mOrdersDates, mRefundsDates, mVisitsDates, mPaymentsDates, formatterService).execute();
    }

    @Override
    String getEventName() {
        return "unload";
    }
}
