/*
 * Manages the app's internal file storage, where three subdirectories under the context's files
 * directory hold unload XML files, load ZIP files and product photos. init creates those
 * directories and has to run before initUpLoadFileById or initLoadFileById, because createNewFile
 * throws IOException when the parent directory is missing, and that is rethrown as AAException.
 * FileType pairs each transfer direction with its suffix and directory, which is how initFileById
 * builds its path. getImagesByProduct asks the DAO for a product's image records and loads the
 * matching files from the photos directory. getInstance keeps one shared instance, but the public
 * constructor can still create separate ones.
 */
package kz.bravevan.agent.files;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.ProductImagesDAO;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.exceptions.AAException;

public class FSHelper {

    private static final String PATH_LOAD = "load";
    private static final String PATH_UNLOAD = "unload";
    private static final String PATH_IMAGES = "photos";
    public static final String XML_SUFFIX = ".xml";
    public static final String ZIP_SUFFIX = ".zip";
    public static final String UNLOAD_FILE_NAME = "FromMobile.xml";
    public static final String BACK_UP_FILE_NAME = String.format("%s.db", "4024");
    public static final String UNLOAD_ZIP_FILE_NAME = "FromMobile.zip";
    public static final String LOAD_FILE_NAME = "ToMobile.zip";
    private static FSHelper mFSHelper = null;
    public static final String LOAD_LAST_UPDATE_FILE_NAME = "LastUpdate.txt";
    private Context mContext;
    private ProductImagesDAO mProductImagesDAO;

    /**
     * Synchronized, so concurrent first calls create only one instance; the first caller's context
     * is kept, and later calls get that instance whatever context they pass.
     */
    public static synchronized FSHelper getInstance(Context context) {
        if (mFSHelper == null) {
            mFSHelper = new FSHelper(context);
        }
        return mFSHelper;
    }

    public FSHelper(Context context) {
        mContext = context;
        // The image DAO is looked up once here and reused by every getImagesByProduct call.
        mProductImagesDAO = (ProductImagesDAO) DBHelper.getInstance(mContext).getCustomDao(ProductImagesModel.class);
    }

    /**
     * mkdirs also creates any missing parents, and the exists checks skip directories that are
     * already there, so calling init again does no harm.
     */
    public void init() {
        File uploadPath = getDirPath(PATH_UNLOAD);
        if (!uploadPath.exists()) {
            uploadPath.mkdirs();
        }
        File uploadPathCompress = getDirPath(PATH_LOAD);
        if (!uploadPathCompress.exists()) {
            uploadPathCompress.mkdirs();
        }
        File imagesPath = getDirPath(PATH_IMAGES);
        if (!imagesPath.exists()) {
            imagesPath.mkdirs();
        }
    }

    public String initUpLoadFileById(String id) throws AAException {
        return initFileById(id, FileType.UNLOAD_FILE_TYPE).getPath();
    }

    public String initLoadFileById(String id) throws AAException {
        return initFileById(id, FileType.LOAD_FILE_TYPE).getPath();
    }

    /**
     * For id "42" and UNLOAD_FILE_TYPE this gives files/unload/42.xml. An existing file is
     * returned as it is, with its contents kept. Both a false result from createNewFile and an
     * IOException become AAException with the same string resource.
     */
    private File initFileById(String id, FileType fileType) throws AAException {
        File file = new File(getDirPath(fileType), id + fileType.getSuffix());
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    throw new AAException(mContext.getString(R.string.problem_create_sd_card));
                }
            } catch (IOException ex) {
                throw new AAException(mContext.getString(R.string.problem_create_sd_card), ex);
            }
        }
        return file;
    }


    /**
     * The caller owns the stream and must close it; as with any FileOutputStream, an existing file
     * at that path is truncated.
     */
    public FileOutputStream getFileOutputStream(String name) throws IOException {
        return new FileOutputStream(name);
    }

    public FileInputStream getFileInputStream(String name) throws IOException {
        return new FileInputStream(name);
    }

    /**
     * Only builds the path under the photos directory; it does not check that the file exists.
     */
    public File getImagesPath(String name) {
        return new File(getDirPath(PATH_IMAGES), name);
    }

    private File getDirPath(String name) {
        return new File(getRootPath(), name);
    }

    private File getDirPath(FileType fileType) {
        return getDirPath(fileType.getPath());
    }

    /**
     * Image files are looked up by each record's code, and results keep the DAO's order. A code
     * with no file or no decodable image makes createFromPath return null and is skipped, so three
     * records with one missing file give two Drawables.
     */
    public List<Drawable> getImagesByProduct(ProductModel product) {
        List<ProductImagesModel> productImagesModels = mProductImagesDAO.getImagesByProduct(product);
        List<Drawable> images = new ArrayList<>();

        for (ProductImagesModel pim: productImagesModels) {
            File file = new File(getDirPath(PATH_IMAGES), pim.getCode());
            Drawable d = Drawable.createFromPath(file.getAbsolutePath());
            if (d != null) {
                images.add(d);
            }
        }
        return images;
    }

    /**
     * All three subdirectories sit under the app-private internal files directory, not external
     * storage.
     */
    private File getRootPath() {
        return mContext.getFilesDir();
    }

    public enum FileType {
        UNLOAD_FILE_TYPE(XML_SUFFIX, PATH_UNLOAD),
        LOAD_FILE_TYPE(ZIP_SUFFIX, PATH_LOAD);

        String suffix;
        String path;

        FileType(String suffix, String path) {
            this.suffix = suffix;
            this.path = path;
        }

        public String getSuffix() {
            return suffix;
        }

        public String getPath() {
            return path;
        }
    }
}
