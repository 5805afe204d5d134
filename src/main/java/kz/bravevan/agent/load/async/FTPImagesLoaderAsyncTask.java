/*
 * Refreshes product images over FTP. The background step reads every ProductImagesModel row
 * through its DAO and passes the list to FTPLoader.loadImages. The returned report is kept in a
 * field and then written to the log in onPostExecute on the UI thread. A database error is logged
 * and turned into an AAException, so the base class shows it.
 */
package kz.bravevan.agent.load.async;

import java.sql.SQLException;
import java.util.Locale;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductImagesDAO;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.loaders.FTPLoader;
import kz.bravevan.agent.load.xml.logs.LogRegister;

public class FTPImagesLoaderAsyncTask extends AbstractAsyncTask {
    private static final String TAG = FTPImagesLoaderAsyncTask.class.getSimpleName();

    private FTPLoader mFtpLoader;
    private ProductImagesDAO mProductImagesDAO;
    /**
     * Written on the background thread and read in onPostExecute. It stays null if loadImages did
     * not return.
     */
    private FTPLoader.ImagesReport report;

    public FTPImagesLoaderAsyncTask(BaseActivity activity, LogRegister logRegister) {
        super(activity, logRegister);
        mFtpLoader = new FTPLoader(mActivity, this, mLogRegister);
        // The cast assumes the DAO that DBHelper registered for this model is a ProductImagesDAO.
        mProductImagesDAO = (ProductImagesDAO) DBHelper.getInstance(activity).getCustomDao(ProductImagesModel.class);
    }

    /**
     * Actual loading Images FTP
     *
     * @throws AAException
     */
    @Override
    public void task() throws AAException {
        mLogRegister.startLogging();
        mLogRegister.info(mActivity.getString(R.string.updating_products_images));
        try {
            // All rows are loaded into memory at once before any image is processed.
            report = mFtpLoader.loadImages(mProductImagesDAO.queryForAll());
            mLogRegister.success();
        } catch (SQLException e) {
            mLogRegister.error(e.getMessage(), e);
            // Only the message is carried into the AAException, not the SQLException cause.
            throw new AAException(e.getMessage());
        }
        mLogRegister.endLogging();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The summary is logged only when loadImages returned. Its three counts fill the format
        // string in order: count, loaded, updated.
        if (report != null)
            mLogRegister.info(String.format(Locale.getDefault(), mActivity.getString(R.string.processed_uploaded_updated), report.count, report.loaded, report.updated));
    }

    @Override
    public String tag() {
        return TAG;
    }
}
