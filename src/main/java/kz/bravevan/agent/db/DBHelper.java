/*
 * Keeps the app's local SQLite database through ORMLite: onCreate builds every table from its
 * model class, adds delete triggers that clear child rows when a parent row goes, and seeds fixed
 * status and delivery-time rows. onUpgrade moves an older schema forward in guarded steps.
 * getInstance caches one helper, and getCustomDao hands out typed DAOs. clearData drops every
 * table and reruns onCreate, so a fresh install and a wipe follow the same path. Tables must be
 * created before triggers, because CREATE TRIGGER needs its ON table to exist.
 */
package kz.bravevan.agent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import kz.bravevan.agent.db.dao.DeliveryTimeDAO;
import kz.bravevan.agent.db.dao.OrderProductsDAO;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.models.AgreementModel;
import kz.bravevan.agent.db.models.CashBoxModel;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ContractModel;
import kz.bravevan.agent.db.models.DeliveryTimeModel;
import kz.bravevan.agent.db.models.DocumentCoordinateModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.OutletModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.db.models.PaymentOrderModel;
import kz.bravevan.agent.db.models.PlanMonthModel;
import kz.bravevan.agent.db.models.PriceTypeModel;
import kz.bravevan.agent.db.models.ProductImagesModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductPriceModel;
import kz.bravevan.agent.db.models.ProductStorageBalanceModel;
import kz.bravevan.agent.db.models.ProductUnitModel;
import kz.bravevan.agent.db.models.RefundModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.RouteModel;
import kz.bravevan.agent.db.models.SellingModel;
import kz.bravevan.agent.db.models.SellingProductModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.StorageModel;
import kz.bravevan.agent.db.models.UnitModel;
import kz.bravevan.agent.db.models.VisitModel;
import kz.bravevan.agent.utils.CrashesUtils;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Public so other code can refer to the database file name the Android open helper uses.
     */
    public static final String DATABASE_NAME = "advance_agent.db";

    /**
     * Android compares this with the version stored in the file, and calls onUpgrade with the old
     * value when this one is higher. Each migration step is guarded by oldVersion < N, so a new
     * step uses the new number. For example, a device at 50 moving to 57 runs the steps for 51
     * through 57 in order.
     */
    private static final int DATABASE_VERSION = 57;
    private static final String TAG = "DBHelper";
    /**
     * Helper cached by getInstance; it stays null until the first call.
     */
    private static DBHelper instance = null;

    /**
     * The first call fetches the helper from OpenHelperManager. Every later call returns that same
     * object and ignores its context argument.
     */
    public static DBHelper getInstance(Context context) {

        if (instance == null)
            instance = OpenHelperManager.getHelper(context, DBHelper.class);

        return instance;
    }

    public DBHelper(Context context) {
        // A null cursor factory gives the platform's default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // On API 28 and above, write-ahead logging is switched off each time the database opens,
        // so it runs in rollback-journal mode there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UnitModel.class);
            TableUtils.createTable(connectionSource, DeliveryTimeModel.class);
            TableUtils.createTable(connectionSource, ClientModel.class);
            TableUtils.createTable(connectionSource, OutletModel.class);
            TableUtils.createTable(connectionSource, ProductModel.class);
            TableUtils.createTable(connectionSource, ProductUnitModel.class);
            TableUtils.createTable(connectionSource, ContractModel.class);
            TableUtils.createTable(connectionSource, StatusModel.class);
            TableUtils.createTable(connectionSource, OrderModel.class);
            TableUtils.createTable(connectionSource, OrderProductModel.class);
            TableUtils.createTable(connectionSource, PriceTypeModel.class);
            TableUtils.createTable(connectionSource, ProductPriceModel.class);
            TableUtils.createTable(connectionSource, ProductStorageBalanceModel.class);
            TableUtils.createTable(connectionSource, ProductImagesModel.class);
            TableUtils.createTable(connectionSource, StorageModel.class);
            TableUtils.createTable(connectionSource, VisitModel.class);
            TableUtils.createTable(connectionSource, RouteModel.class);
            TableUtils.createTable(connectionSource, RefundModel.class);
            TableUtils.createTable(connectionSource, RefundProductModel.class);
            TableUtils.createTable(connectionSource, AgreementModel.class);
            TableUtils.createTable(connectionSource, DocumentCoordinateModel.class);
            TableUtils.createTable(connectionSource, SellingModel.class);
            TableUtils.createTable(connectionSource, SellingProductModel.class);
            TableUtils.createTable(connectionSource, CashBoxModel.class);
            TableUtils.createTable(connectionSource, PaymentModel.class);
            TableUtils.createTable(connectionSource, PaymentOrderModel.class);
            TableUtils.createTable(connectionSource, PlanMonthModel.class);
            // Comes after the tables because each trigger's ON table must already exist.
            createTriggers();
            // Seeds lookup rows; createOrUpdate keys on the id, so running this again does not
            // duplicate them.
            createStatuses();
            createDeliveryTime();

        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            // Creates the agreements table before adding the columns that reference it, and adds
            // the agreement trigger last because its ON table, clients, must exist.
            if (oldVersion < 41) {
                // A final local so the anonymous Callable can capture the connection source.
                final ConnectionSource connectionSource_ = connectionSource;
                TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        TableUtils.createTable(connectionSource_, AgreementModel.class);
                        // The OrderModel DAO only supplies a connection here; the raw SQL can
                        // change any table.
                        getDao(OrderModel.class).executeRaw("ALTER TABLE `clients` ADD COLUMN `default_agreement` TEXT REFERENCES agreements(code);");
                        getDao(OrderModel.class).executeRaw("ALTER TABLE `order` ADD COLUMN `agreement` TEXT REFERENCES agreements(`code`);");
                        createAgreementTriggers();
                        return null;
                    }
                });
            }

            if (oldVersion < 42) {
                final ConnectionSource connectionSource_ = connectionSource;
                TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // Adds a product column that references unit codes; existing rows get
                        // NULL.
                        getDao(OrderModel.class).executeRaw("ALTER TABLE `product` ADD COLUMN `main_unit` TEXT REFERENCES unit(code);");
                        return null;
                    }
                });
            }

            if (oldVersion < 43) {
                final ConnectionSource connectionSource_ = connectionSource;
                TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // A plain DROP TABLE, so the gpstracker table must exist at this point; an
                        // error here is not caught in this step.
                        getDao(OrderModel.class).executeRaw("DROP TABLE `gpstracker`;");
                        return null;
                    }
                });
            }

            if (oldVersion < 46) {
                final ConnectionSource connectionSource_ = connectionSource;
                TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // Existing visit rows get NULL in the new outlet reference column.
                        getDao(VisitModel.class).executeRaw("ALTER TABLE `visit` ADD COLUMN `client_contract_outlet` TEXT REFERENCES client_outlet(code);");
                        return null;
                    }
                });
            }

            if (oldVersion < 49) {
                final ConnectionSource connectionSource_ = connectionSource;
                TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // ignoreErrors true lets the drop pass if the table is absent. Recreating
                        // from the current model discards any coordinate rows already stored.
                        TableUtils.dropTable(connectionSource_, DocumentCoordinateModel.class, true);
                        TableUtils.createTable(connectionSource_, DocumentCoordinateModel.class);
                        return null;
                    }
                });
            }

            // This step and the later ones each wrap their transaction in try/catch. For example,
            // if a column already exists, the ALTER fails, that step rolls back, and the failure
            // is logged through CrashesUtils before the next step runs.
            if (oldVersion < 50) {
                final ConnectionSource connectionSource_ = connectionSource;
                try {
                    TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            getDao(ClientModel.class).executeRaw("ALTER TABLE `clients` ADD COLUMN `phone_number` TEXT;");
                            getDao(ClientModel.class).executeRaw("ALTER TABLE `clients` ADD COLUMN `address` TEXT;");
                            return null;
                        }
                    });
                } catch (Exception e) {
                    CrashesUtils.logException(e);
                }
            }
            if (oldVersion<51){
                final ConnectionSource connectionSource_ = connectionSource;
                try {
                    TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // The selling tables are created before the new order columns are
                            // added, all in one transaction.
                            TableUtils.createTable(connectionSource_, SellingModel.class);
                            TableUtils.createTable(connectionSource_, SellingProductModel.class);
                            getDao(OrderModel.class).executeRaw("ALTER TABLE `order` ADD COLUMN `upload_date` LONG;");
                            getDao(OrderModel.class).executeRaw("ALTER TABLE `order` ADD COLUMN `shipment_date` LONG;");
                            return null;
                        }
                    });
                } catch (Exception e) {
                    CrashesUtils.logException(e);
                }
            }
            if (oldVersion<52){
                final ConnectionSource connectionSource_ = connectionSource;
                try {
                    TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            getDao(ClientModel.class).executeRaw("ALTER TABLE `clients` ADD COLUMN `contact_person` TEXT;");
                            // SQLite needs a non-null default to add a NOT NULL column, so every
                            // existing client row gets 1.
                            getDao(ClientModel.class).executeRaw("ALTER TABLE `clients` ADD COLUMN `is_loaded` BOOLEAN NOT NULL DEFAULT 1;");
                            return null;
                        }
                    });
                } catch (Exception e) {
                    CrashesUtils.logException(e);
                }
            }
            if (oldVersion < 53) {

                final ConnectionSource connectionSource_ = connectionSource;
                try {
                    TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // The cast holds only if OrderProductModel declares OrderProductsDAO
                            // as its DAO class; otherwise a ClassCastException lands in this
                            // step's catch.
                            OrderProductsDAO orderProductsDAO = (OrderProductsDAO) getDao(OrderProductModel.class);
                            orderProductsDAO.executeRaw("ALTER TABLE `order_products` ADD COLUMN `new_price` DOUBLE");
                            orderProductsDAO.executeRaw("ALTER TABLE `order_products` ADD COLUMN `item_price` DOUBLE");
                            // A correlated subquery fills item_price for every order line. It
                            // joins the line's order to product_prices on the order's price type
                            // and matches the line's product. For example, an order with price
                            // type P and a line for product X, with a price row (X, P, 100), gets
                            // item_price 100. Lines with no matching price row get NULL.
                            orderProductsDAO.executeRaw("UPDATE `order_products` SET item_price = (SELECT pp.price FROM `order` AS o INNER JOIN `product_prices` AS pp ON o.price_type = pp.price_type WHERE `order_products`.`order` = o.mobile_code AND `order_products`.product = pp.product)");
                            return null;
                        }
                    });
                } catch (Exception e) {
                    CrashesUtils.logException(e);
                }
            }
            // Issues the same two client column additions as the step below 53. When they already
            // exist, the ALTER fails and the transaction rolls back, and this catch drops the
            // error without logging it.
            if (oldVersion < 54) {
                try {
                    final ConnectionSource connectionSource_ = connectionSource;
                    TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            getDao(ClientModel.class).executeRaw("ALTER TABLE `clients` ADD COLUMN `contact_person` TEXT;");
                            getDao(ClientModel.class).executeRaw("ALTER TABLE `clients` ADD COLUMN `is_loaded` BOOLEAN NOT NULL DEFAULT 1;");
                            return null;
                        }
                    });
                } catch (Exception e) {

                }
            }
            if (oldVersion < 55) {
                try {
                    final ConnectionSource connectionSource_ = connectionSource;
                    TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // Runs the same item_price backfill again through updateRaw, which
                            // returns a row count that is not used.
                            getDao(OrderProductModel.class).updateRaw("UPDATE `order_products`\n" +
                                    "SET item_price = (\n" +
                                    "SELECT pp.price\n" +
                                    "FROM `order` AS o\n" +
                                    "INNER JOIN `product_prices` AS pp ON o.price_type = pp.price_type\n" +
                                    "WHERE `order_products`.`order` = o.mobile_code AND " +
                                    "`order_products`.product = pp.product\n" +
                                    "\n" +
                                    ")");
                            return null;
                        }
                    });
                } catch (Exception e) {
                    CrashesUtils.logException(e);
                }
            }
            if (oldVersion<56){
                final ConnectionSource connectionSource_ = connectionSource;
                try {
                    TransactionManager.callInTransaction(connectionSource_, new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // Creates the cash box and payment tables together, so all three
                            // appear or none do.
                            TableUtils.createTable(connectionSource_, CashBoxModel.class);
                            TableUtils.createTable(connectionSource_, PaymentModel.class);
                            TableUtils.createTable(connectionSource_, PaymentOrderModel.class);
                            return null;
                        }
                    });
                } catch (Exception e) {
                    CrashesUtils.logException(e);
                }
            }

            if (oldVersion < 57) {
                try {
                    // The lambda can use the parameter directly because it is never reassigned.
                    TransactionManager.callInTransaction(connectionSource, () -> {
                            TableUtils.createTable(connectionSource, PlanMonthModel.class);
                        return null;
                    });
                } catch (Exception e) {
                    CrashesUtils.logException(e);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    /**
     * Called only from onCreate after all tables exist; each helper's CREATE TRIGGER needs its ON
     * table in place.
     */
    private void createTriggers() throws SQLException {
        createProductTriggers();
        createClientsTriggers();
        createOrderTriggers();
        createRefundTriggers();
        createAgreementTriggers();

    }

    /**
     * Before a refund row is deleted, this removes the refund_products rows whose refund column
     * equals the deleted row's mobile_code. The bare column name resolves against refund_products
     * inside the DELETE.
     */
    private void createRefundTriggers() throws SQLException {
        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_refund_products BEFORE DELETE ON `refund` " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM refund_products WHERE old.mobile_code = `refund`; " +
                "END;");

    }

    /**
     * Same cascade for orders: deleting an order removes the order_products rows that point at its
     * mobile_code.
     */
    private void createOrderTriggers() throws SQLException {
        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_order_products BEFORE DELETE ON `order` " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM order_products WHERE old.mobile_code = `order`; " +
                "END;");
    }

    /**
     * Also run by the step below 41, right after the agreements table is created there. Deleting a
     * client removes its agreements, matched on the client code.
     */
    private void createAgreementTriggers() throws SQLException {
        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_agreements BEFORE DELETE ON clients " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM agreements WHERE old.code = client; " +
                "END;");
    }

    /**
     * Deleting a client also removes its contracts and its client_outlet rows; both triggers fire
     * before the client row goes.
     */
    private void createClientsTriggers() throws SQLException {
        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_contracts BEFORE DELETE ON clients " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM contracts WHERE old.code = client; " +
                "END;");

        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_client_outlet BEFORE DELETE ON clients " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM client_outlet WHERE old.code = client; " +
                "END;");


    }

    /**
     * Four triggers so that deleting a product removes its images, prices, storage balances and
     * unit rows, each matched on the product code.
     */
    private void createProductTriggers() throws SQLException {
        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_product_image BEFORE DELETE ON product " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM product_image WHERE old.code = product; " +
                "END;");

        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_product_prices BEFORE DELETE ON product " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM product_prices WHERE old.code = product; " +
                "END;");

        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_product_storage_balance BEFORE DELETE ON product " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM product_storage_balance WHERE old.code = product; " +
                "END;");

        getDao(OrderModel.class).executeRaw("CREATE TRIGGER delete_product_unit BEFORE DELETE ON product " +
                "FOR EACH ROW BEGIN " +
                "DELETE FROM product_unit WHERE old.code = product; " +
                "END;");

    }

    /**
     * Drops all 27 tables with ignoreErrors true, so a missing table does not stop the loop. In
     * SQLite, dropping a table also drops its triggers, so onCreate can create them again without
     * a name clash. SQLExceptions are logged, not rethrown.
     */
    public void clearData() {
        try {
            TableUtils.dropTable(connectionSource, UnitModel.class, true);
            TableUtils.dropTable(connectionSource, ClientModel.class, true);
            TableUtils.dropTable(connectionSource, DeliveryTimeModel.class, true);
            TableUtils.dropTable(connectionSource, OutletModel.class, true);
            TableUtils.dropTable(connectionSource, ProductModel.class, true);
            TableUtils.dropTable(connectionSource, ProductUnitModel.class, true);
            TableUtils.dropTable(connectionSource, ContractModel.class, true);
            TableUtils.dropTable(connectionSource, StatusModel.class, true);
            TableUtils.dropTable(connectionSource, OrderModel.class, true);
            TableUtils.dropTable(connectionSource, OrderProductModel.class, true);
            TableUtils.dropTable(connectionSource, PriceTypeModel.class, true);
            TableUtils.dropTable(connectionSource, ProductPriceModel.class, true);
            TableUtils.dropTable(connectionSource, ProductStorageBalanceModel.class, true);
            TableUtils.dropTable(connectionSource, ProductImagesModel.class, true);
            TableUtils.dropTable(connectionSource, StorageModel.class, true);
            TableUtils.dropTable(connectionSource, VisitModel.class, true);
            TableUtils.dropTable(connectionSource, RouteModel.class, true);
            TableUtils.dropTable(connectionSource, RefundModel.class, true);
            TableUtils.dropTable(connectionSource, RefundProductModel.class, true);
            TableUtils.dropTable(connectionSource, AgreementModel.class, true);
            TableUtils.dropTable(connectionSource, DocumentCoordinateModel.class, true);
            TableUtils.dropTable(connectionSource, SellingModel.class, true);
            TableUtils.dropTable(connectionSource, SellingProductModel.class, true);
            TableUtils.dropTable(connectionSource, CashBoxModel.class, true);
            TableUtils.dropTable(connectionSource, PaymentModel.class, true);
            TableUtils.dropTable(connectionSource, PaymentOrderModel.class, true);
            TableUtils.dropTable(connectionSource, PlanMonthModel.class, true);
            // Rebuilds tables, triggers and seed rows. onCreate's own failures arrive as
            // RuntimeException, which this catch does not handle.
            onCreate(getReadableDatabase(), connectionSource);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

    }

    /**
     * Seeds six delivery-time rows with ids 1 to 6. The cast requires DeliveryTimeModel to declare
     * DeliveryTimeDAO as its DAO class.
     */
    private void createDeliveryTime() throws SQLException {
        DeliveryTimeDAO deliveryTimeDAO = (DeliveryTimeDAO) this.getDao(DeliveryTimeModel.class);
        deliveryTimeDAO.createOrUpdate(new DeliveryTimeModel(1, "В течение дня"));
        deliveryTimeDAO.createOrUpdate(new DeliveryTimeModel(2, "С 10 до 12"));
        deliveryTimeDAO.createOrUpdate(new DeliveryTimeModel(3, "С 12 до 14"));
        deliveryTimeDAO.createOrUpdate(new DeliveryTimeModel(4, "С 14 до 16"));
        deliveryTimeDAO.createOrUpdate(new DeliveryTimeModel(5, "С 16 до 18"));
        deliveryTimeDAO.createOrUpdate(new DeliveryTimeModel(6, "После 18"));
    }

    /**
     * Seeds four order status rows with ids 0 to 3; the cast needs StatusModel's DAO to be
     * StatusDAO.
     */
    private void createStatuses() throws SQLException {
        StatusDAO statusDAO = (StatusDAO) getDao(StatusModel.class);
        statusDAO.createOrUpdate(new StatusModel(0, "новый"));
        statusDAO.createOrUpdate(new StatusModel(1, "создан"));
        statusDAO.createOrUpdate(new StatusModel(2, "отгружен"));
        statusDAO.createOrUpdate(new StatusModel(3, "удален"));
    }

    /**
     * The return type D is inferred by the caller, so a wrong DAO type fails with
     * ClassCastException at the call site. On SQLException the error is logged and null is
     * returned, so callers must check for null.
     */
    public <D extends Dao<T, ?>, T> D getCustomDao(Class<T> clazz) {
        try {
            return super.getDao(clazz);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return null;
    }
}
