/*
 * Runs the main data upload. It exports documents for four date ranges (orders, refunds, visits
 * and payments) from the database into a uniquely named XML file through XMLUnloader. It packs
 * that file into a zip with a single uncompressed entry called "FromMobile.xml" and hands the zip
 * path to FTPUnLoader. The XMLUnloader built during export is kept in a field and used only after
 * the upload returns, to mark the exported documents as unloaded. That makes the call order
 * create, convert, zip, upload, mark a fixed requirement.
 */
package kz.bravevan.agent.load.async;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.activity.exchange.DatesCouple;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.loaders.FTPUnLoader;
import kz.bravevan.agent.load.xml.XMLUnloader;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.service.FormatterService;

import org.apache.commons.io.IOUtils;

public class FTPUnLoaderAsyncTask extends AbstractAsyncTask {

    private static final String TAG = FTPUnLoaderAsyncTask.class.getSimpleName();

    /**
     * Each DatesCouple selects the range of one document type to export and is passed through
     * unchanged to XMLUnloader.
     */
    private DatesCouple mOrdersDates;

    private DatesCouple mRefundsDates;

    private DatesCouple mVisitsDates;

    private DatesCouple mPaymentsDates;
    /**
     * Passed to XMLUnloader for formatting values in the export.
     */
    private FormatterService formatterService;

    private FTPUnLoader mFtpUnLoader;

    /**
     * Stays null until convertDBToFile runs, so setUnloaded must come after that call.
     */
    private XMLUnloader mXmlUnloader;

    public FTPUnLoaderAsyncTask(BaseActivity activity, LogRegister logRegister, DatesCouple ordersDates, DatesCouple refundsDates, DatesCouple visitsDates, DatesCouple paymentsDates, FormatterService formatterService) {
        super(activity, logRegister);
        mFtpUnLoader = new FTPUnLoader(mActivity, this, logRegister);
        mOrdersDates = ordersDates;
        mRefundsDates = refundsDates;
        mVisitsDates = visitsDates;
        mPaymentsDates = paymentsDates;
        this.formatterService = formatterService;
    }

    @Override
    public void task() throws AAException {
        String unloadFilePath;
        String zipFilePath;
        mLogRegister.startLogging();
        mLogRegister.info(mActivity.getString(R.string.creating_file_for_unloading));
        // The file name is a new UUID, so repeated runs do not collide.
        unloadFilePath = createUnloadFile();
        mLogRegister.success();
        mLogRegister.info(mActivity.getString(R.string.data_writing_in_file));
        convertDBToFile(unloadFilePath);
        mLogRegister.success();
        mLogRegister.info(mActivity.getString(R.string.data_archiving));
        // The zip sits next to the XML file, and its path is what gets uploaded.
        zipFilePath = zipFile(unloadFilePath);
        mLogRegister.success();
        mLogRegister.info(mActivity.getString(R.string.uploading_data_ftp));
        // If the upload throws, setUnloaded below is never reached.
        mFtpUnLoader.writeUnLoadFile(zipFilePath);
        // Only a file that reached the server marks its documents unloaded.
        mXmlUnloader.setUnloaded();
        mLogRegister.success();
        mLogRegister.endLogging();
        return;
    }

    @Override
    public String tag() {
        return TAG;
    }


    /**
     * Create unload file
     * @return path to unloading file
     * @throws AAException
     */
    private String createUnloadFile() throws AAException {
        {
            UUID uuid = UUID.randomUUID();
            // FSHelper maps the UUID string to a full path for the upload file.
            return mFSHelper.initUpLoadFileById(uuid.toString());
        }
    }


    /**
     * Writing data for the selected dates into unload file
     * @throws AAException
     */
    private void convertDBToFile(String updateFilePath) throws AAException {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(updateFilePath);
        } catch (FileNotFoundException e) {
            mLogRegister.error(mActivity.getString(R.string.impossible_open_file) + " " + updateFilePath, e);
            throw new AAException(mActivity.getString(R.string.impossible_open_file) + " " + updateFilePath, e);
        }

        try {
            // The export uses the four date ranges given to the constructor. The instance is kept
            // for setUnloaded in task().
            mXmlUnloader = new XMLUnloader(mOrdersDates, mRefundsDates, mVisitsDates, mPaymentsDates, mActivity, mLogRegister, formatterService);
            mXmlUnloader.writeToFile(fos);
        } catch (AAException e) {
            // Closes the output stream before rethrowing the export failure unchanged.
            IOUtils.closeQuietly(fos);
            throw e;
        }

        try {
            // A failed close fails the job, because the written data may be incomplete.
            fos.close();
        } catch (IOException e) {
            mLogRegister.error(mActivity.getString(R.string.error_closing_file) + " " + updateFilePath, e);
            throw new AAException(mActivity.getString(R.string.error_closing_file) + " " + updateFilePath, e);
        }

        return;
    }



    /**
     * zipping unload file into a zip archive
     * @return path to the zip file
     */
    private String zipFile(String updateFilePath) throws AAException {
        // The archive path is the XML path with ".zip" appended. For example, ".../id" becomes
        // ".../id.zip".
        String zipName = updateFilePath + ".zip";

        FileInputStream fis = null;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        File file = new File(updateFilePath);
        File zipFile = new File(zipName);
        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(fos);

            // The whole XML file is read into memory, because the CRC must be known before the
            // entry is written.
            byte[] bFile = IOUtils.toByteArray(fis);
            ZipEntry ze = new ZipEntry("FromMobile.xml");
            // A STORED entry must have its size, compressed size and CRC set before putNextEntry,
            // or ZipOutputStream throws a ZipException.
            ze.setMethod(ZipEntry.STORED);
            // With no compression, the compressed size equals the file length.
            ze.setCompressedSize(file.length());
            ze.setSize(file.length());
            CRC32 crc = new CRC32();
            // The CRC is computed over exactly the bytes written below, so it matches the stored
            // data.
            crc.update(bFile);
            ze.setCrc(crc.getValue());

            zos.putNextEntry(ze);
            zos.write(bFile);
            zos.closeEntry();

            // Closing zos writes the zip directory. fos is then flushed and closed, after it has
            // already been closed through zos.
            zos.flush();
            zos.close();
            fos.flush();
            fos.close();
            fis.close();
        } catch (IOException e) {
            // On any failure, every stream is closed quietly so that no file handle is left open.
            IOUtils.closeQuietly(zos);
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(fis);
            mLogRegister.error(mActivity.getString(R.string.failed_creating_zip_file), e);
            throw new AAException(mActivity.getString(R.string.failed_creating_zip_file), e);

        }
        // The absolute path of the archive is returned for the FTP upload.
        return zipFile.getAbsolutePath();
    }

}
