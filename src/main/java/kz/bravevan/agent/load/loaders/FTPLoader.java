/*
 * Exchanges data with the FTP server: writeLoadFile downloads ToMobile.zip from the configured
 * folder into a local file and then uploads a timestamp as LastUpdate.txt, while loadImages
 * downloads product images that are missing locally or whose size differs from the server copy.
 * Each method opens one connection through connect, logs every step, logs out at the end and
 * disconnects in finally. IO failures are logged and rethrown as AAException.
 */
package kz.bravevan.agent.load.loaders;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.exceptions.AAException;
import kz.bravevan.agent.load.async.AbstractAsyncTask;
import kz.bravevan.agent.load.xml.logs.LogRegister;
import kz.bravevan.agent.utils.Formats;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Класс загружающий и выгружающий файлы на/с ФТП
 */
public class FTPLoader extends AbstractFTPLoader {

    /**
     * Result of loadImages: count is the number of images requested, loaded counts new downloads
     * and updated counts replaced files; the remainder were skipped as unchanged or failed.
     */
    public static class ImagesReport {

        public int count = 0;
        public int loaded = 0;
        public int updated = 0;

        public ImagesReport(int count) {
            this.count = count;
        }
    }

    public FTPLoader(Context context, AbstractAsyncTask asyncTask, LogRegister logRegister) {
        super(context, asyncTask, logRegister);
    }

    /**
     * Запись файла из ФТП
     *
     * @param fileName имя локального файла для записи
     * @throws AAException ошибки работы с файлом
     */
    public void writeLoadFile(String fileName) throws AAException {
        FTPClient ftpClient = null;
        try {
            ftpClient = connect();
            mLogRegister.info(mContext.getString(R.string.copy_unloading_in) + " " + mFtpFilePath + "/ToMobile.zip");
            FileOutputStream fileOutputStream = mFSHelper.getFileOutputStream(fileName);
            try {
                ftpClient.retrieveFile(mFtpFilePath + "/ToMobile.zip", fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
            // Success is judged from the reply code after the stream is closed: 550, the FTP reply
            // for an unavailable file, is logged and thrown as AAException.
            if (ftpClient.getReplyCode() == 550) {
                mLogRegister.error(mContext.getString(R.string.can_not_find_file_on_ftp_server)
                        + " " + mFtpFilePath + "/ToMobile.zip");
                throw new AAException(mContext.getString(R.string.can_not_find_file_on_ftp_server)
                        + " " + mFtpFilePath + "/ToMobile.zip");
            }
            mLogRegister.success();

            mLogRegister.info(mContext.getString(R.string.writing_about_last_loading));
            // The current date and time go into a local file named after the zip plus ".last",
            // e.g. data.zip.last, which is then uploaded as LastUpdate.txt.
            FileInputStream lastUpdateStream = loadLastUpdateData(fileName + ".last");
            try {
                ftpClient.storeFile(mFtpFilePath + "/LastUpdate.txt", lastUpdateStream);
            } finally {
                lastUpdateStream.close();
            }
            mLogRegister.success();

            mLogRegister.info(mContext.getString(R.string.leaving));
            ftpClient.logout();
            mLogRegister.success();
        } catch (IOException e) {
            mLogRegister.error(mContext.getString(R.string.problem_copy_ftp_files), e);
            throw new AAException(mContext.getString(R.string.problem_copy_ftp_files), e);
        } finally {
            disconnect(ftpClient);
        }
    }

    /**
     * Загрузка изображений
     *
     * @param images список изображений для загрузки
     * @throws AAException ошибки работы с файлами
     */
    public ImagesReport loadImages(List<ProductImagesModel> images) throws AAException {
        ImagesReport report = new ImagesReport(images.size());

        FTPClient ftpClient = null;
        try {
            ftpClient = connect();

            long fileSize;
            String imageFtpPath;
            boolean updating;

            // Example: of three images, one present locally with the server's size, one absent
            // locally and one present with a different size, the report ends as count 3, loaded 1,
            // updated 1.
            for (ProductImagesModel m : images) {
                updating = false;

                mLogRegister.info(mContext.getString(R.string.processing_images) + " " + m.getPath());
                imageFtpPath = clearFtpPath(m.getPath());
                File file = mFSHelper.getImagesPath(m.getCode());

                // For an existing local file the server size is read with MLST; with no server
                // entry an error is logged and the image is skipped, and equal sizes mean the
                // local copy is kept.
                if (file.exists()) {
                    FTPFile ftpFile = ftpClient.mlistFile(imageFtpPath);

                    if (ftpFile == null) {
                        mLogRegister.error(mContext.getString(R.string.can_not_find_ftp_image) + " " + m.getPath());
                        continue;
                    }

                    fileSize = ftpFile.getSize();
                    if (fileSize == file.length()) {
                        mLogRegister.success();
                        continue; // файл не требует загрузки
                    }
                    updating = true;
                }

                // Creating the stream truncates or creates the local file before the transfer; on
                // a 550 reply the image is logged as not found and counted in neither counter.
                FileOutputStream imageOutputStream = new FileOutputStream(file);
                try {
                    ftpClient.retrieveFile(imageFtpPath, imageOutputStream);
                } finally {
                    imageOutputStream.close();
                }
                if (ftpClient.getReplyCode() == 550) {
                    mLogRegister.error(mContext.getString(R.string.can_not_find_ftp_image) + " " + m.getPath());
                } else {
                    if (updating)
                        report.updated++;
                    else
                        report.loaded++;
                }
                mLogRegister.success();
            }

            mLogRegister.info(mContext.getString(R.string.loading_images_complete));
            ftpClient.logout();
            mLogRegister.success();
        } catch (IOException e) {
            mLogRegister.error(mContext.getString(R.string.problem_copy_ftp_files), e);
            throw new AAException(mContext.getString(R.string.problem_copy_ftp_files), e);
        } finally {
            disconnect(ftpClient);
        }

        return report;
    }

    /**
     * Исправление пути к файлу на ФТП сервере
     *
     * @param path - путь к изображению на ФТП сервере, взятый из БД
     * @return путь к изображению на ФТП сервере, с исправленными слешами
     */
    private String clearFtpPath(String path) {
        // Replaces each backslash with a slash, e.g. photos\12.jpg becomes photos/12.jpg; the
        // regex "\\\\" matches one literal backslash, and null stays null.
        return path == null ? null : path.replaceAll("\\\\", "/");
    }

    /**
     * Получение файла с информацией о дате обновления Базы
     *
     * @return файл с информацией о дате обновления Базы
     * @throws IOException ошибка работы с файлами
     */
    private FileInputStream loadLastUpdateData(String fileName) throws IOException {
        // Writes the timestamp in DATE_FORMAT_WITH_TIME, closes the writer so the text is on disk,
        // and returns a new input stream that the caller must close.
        FileWriter fileWriter = new FileWriter(fileName);
        try {
            fileWriter.write(Formats.DATE_FORMAT_WITH_TIME.format(new Date()));
            fileWriter.flush();
        } finally {
            fileWriter.close();
        }
        return mFSHelper.getFileInputStream(fileName);
    }
}
