/*
 * Data access for the product catalogue. It pages through the product tree and search results,
 * lists products a client ordered before, prunes unreferenced products and childless directories,
 * recomputes balances and prices from the storage and price tables, and builds and runs the
 * product sales report SQL. List queries use ORMLite's Where stack: each clause is pushed, then a
 * final and(count) joins them, so the count must match the clauses added. Report SQL comes from
 * getQueryProducts or getQueryProductsForClient and is then run by getProductsForReports. Most
 * methods log a SQLException through CrashesUtils and return an empty or default result; the
 * balance and price updates throw instead.
 */
package kz.bravevan.agent.db.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.ColumnArg;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.bravevan.agent.activity.reports.ReportFilter;
import kz.bravevan.agent.activity.reports.ReportItemKeeper;
import kz.bravevan.agent.activity.reports.SortCodes;
import kz.bravevan.agent.db.CacheDao;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.OrderModel;
import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.db.models.ProductStorageBalanceModel;
import kz.bravevan.agent.db.models.RefundProductModel;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.filters.ProductsFilter;
import kz.bravevan.agent.service.FormatterService;
import kz.bravevan.agent.utils.CrashesUtils;

public class ProductDAO extends CacheDao<ProductModel, String> {

    /** Each order's shipped sum per product, so an order with several sellings joins once. */
    static final String SELLINGS_BY_ORDER_AND_PRODUCT = "(select s.\"order\", sp.product, sum(sp.sum) as \"sum\" from \"selling\" s inner join \"selling_products\" sp on sp.selling = s.code group by s.\"order\", sp.product)";

    /**
     * Sibling DAOs used to build joins and subqueries; they are fetched once in the constructor.
     */
    private OrderProductsDAO mOrderProductsDAO;
    private ProductStorageBalanceDAO mProductStorageBalanceDAO;
    private RefundProductsDAO mRefundProductsDAO;
    private OrderDAO mOrderDAO;
    private StatusDAO mStatusDAO;
    private final FormatterService formatterService;

    /**
     * Each getDao result is cast to its concrete DAO class, so if the registry returns another DAO
     * type for one of these models, construction fails with a ClassCastException.
     */
    public ProductDAO(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ProductModel.class);
        mOrderProductsDAO = (OrderProductsDAO) getDao(OrderProductModel.class);
        mProductStorageBalanceDAO = (ProductStorageBalanceDAO) getDao(ProductStorageBalanceModel.class);
        mRefundProductsDAO = (RefundProductsDAO) getDao(RefundProductModel.class);
        mOrderDAO = (OrderDAO) getDao(OrderModel.class);
        mStatusDAO = (StatusDAO) getDao(StatusModel.class);
        formatterService = new FormatterService();
    }

    /**
     * Returns the product with this code, or null when none exists, as queryForId does. The blank
     * ProductModel created first is returned only after a SQLException.
     */
    public ProductModel getProductByCode(String code) {
        ProductModel productModel = new ProductModel();

        try {
            productModel = this.queryForId(code);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return productModel;
    }


    /**
     * Loads one page of a directory's children, or of the root when no parent is set: directories
     * first, then products, each group by uppercase name. Paging is keyset based: the filter's
     * last product is the final row of the previous page, and only rows that sort after it are
     * returned, up to the portion size.
     */
    public List<ProductModel> getProductsByParent(ProductsFilter productsFilter) {
        QueryBuilder<ProductModel, String> builder;
        try {
            builder = queryBuilder().distinct();
            Where<ProductModel, String> where = builder.where();
            // Counts the clauses pushed onto the Where stack. The final where.and(paramNum) joins
            // exactly that many, so every branch that adds a clause must increment it.
            int paramNum = 0;
            if (productsFilter.isLastProduct()) {
                paramNum++;
                SelectArg lastProductNameUppercase = new SelectArg(productsFilter.getLastProduct().getNameUppercase());
                // Directories sort before products. So after a directory, the next page holds
                // later-named directories plus every product; after a product, only later-named
                // products remain. Example: a last row of directory "B" lets directory "C" and
                // product "A" through, but not directory "A".
                if (productsFilter.getLastProduct().isDirectory()) {
                    where.or(where.and(where.gt("name_uppercase", lastProductNameUppercase),
                            where.eq("is_directory", true)),
                            where.eq("is_directory", false));
                } else {
                    where.and(where.gt("name_uppercase", lastProductNameUppercase),
                            where.eq("is_directory", false));
                }
            }
            if (productsFilter.isParent()) {
                paramNum++;
                where.eq("parent", productsFilter.getParent());
            } else {
                // Without a parent, only top-level rows, whose parent is NULL, are listed. One of
                // these two clauses is always added, so paramNum is at least 1.
                paramNum++;
                where.isNull("parent");
            }
            // Products need a storage balance above zero, while directories are kept regardless of
            // stock.
            if (productsFilter.isInStock()) {
                paramNum++;
                where.or(where.exists(inStock()),
                        where.eq("is_directory", true));
            }

            where.and(paramNum);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }

        // Sorting is_directory descending puts directories (true) ahead of products, and the
        // keyset condition above relies on this order.
        builder.orderBy("is_directory", false);
        builder.orderBy("name_uppercase", true);
        builder.limit(Long.valueOf(productsFilter.getPortion()));

        try {
            return builder.query();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }


    }

    /**
     * Searches products across the whole tree by a substring of the uppercase name, skipping
     * directories. Results are sorted by name and paged by the same keyset scheme as
     * getProductsByParent, but without the directory group.
     */
    public List<ProductModel> byProductsFilter(ProductsFilter productsFilter) {
        QueryBuilder<ProductModel, String> builder;
        try {
            builder = queryBuilder();
            Where<ProductModel, String> where = builder.where();
            // Starts at 1 for the is_directory clause pushed just below.
            int paramNum = 1;
            where.eq("is_directory", false);

            if (productsFilter.isLastProduct()) {
                paramNum++;
                where.gt("name_uppercase", productsFilter.getLastProduct().getNameUppercase());
            }
            // The filter's uppercase name is wrapped in % on both sides, so "MILK" matches any
            // uppercase name containing it.
            if (productsFilter.isName()) {
                paramNum++;
                where.like("name_uppercase", "%" + productsFilter.getNameUppercase() + "%");
            }

            if (productsFilter.isInStock()) {
                paramNum++;
                where.or(where.exists(inStock()),
                        where.eq("is_directory", true));
            }

            where.and(paramNum);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }

        builder.orderBy("name_uppercase", true);
        builder.limit(Long.valueOf(productsFilter.getPortion()));

        try {
            return query(builder.prepare());
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Builds one product list per entry of the client's last orders. Entries other than index 2
     * list the products of that single order. Index 2 lists products from all the client's other
     * non-deleted orders, excluding the first two.
     */
    public List<List<ProductModel>> byClient(ProductsFilter productsFilter) {
        List<List<ProductModel>> listOfProductsList = new ArrayList<>();
        List<OrderModel> orders = mOrderDAO.getLastOrders(productsFilter.getClient());
        for (int order = 0; order < orders.size(); order++) {
            // Example: with last orders A, B and C the result is [products of A, products of B,
            // products of every order except A and B]. Index 2 reads entries 0 and 1, which exist
            // because the list already has more than two entries.
            if (order != 2) {
                listOfProductsList.add(byClientOrder(productsFilter, orders.get(order).getMobileCode()));
            } else {
                listOfProductsList.add(byClientDefault(productsFilter, Arrays.asList(orders.get(0).getMobileCode(),
                        orders.get(1).getMobileCode())));
            }
        }
        return listOfProductsList;
    }


    /**
     * Lists distinct non-directory products found on any order of the filter's client whose mobile
     * code is not in bannedMobileCodes and whose status is not the deleted status. The list can be
     * narrowed by name, is sorted by name and has no page limit.
     */
    public List<ProductModel> byClientDefault(ProductsFilter productsFilter, List<String> bannedMobileCodes) {

        QueryBuilder<ProductModel, String> builder;
        try {
            builder = queryBuilder();
            Where<ProductModel, String> where = builder.where();
            ClientModel client = productsFilter.getClient();
            QueryBuilder<OrderModel, String> queryBuilderOrder;
            QueryBuilder<OrderProductModel, Integer> queryBuilderOrderProduct;
            int paramNum = 1;

            where.eq("is_directory", false);
            queryBuilderOrder = mOrderDAO.queryBuilder();
            queryBuilderOrderProduct = mOrderProductsDAO.queryBuilder();
            // A product on several matching orders, or on several lines of one order, yields
            // repeated join rows; distinct collapses them.
            builder.distinct();
            queryBuilderOrder.distinct();
            queryBuilderOrderProduct.distinct();

            // Chains product to order_products to order, so the order conditions set below filter
            // products through both joins.
            queryBuilderOrderProduct.join(queryBuilderOrder);
            builder.join(queryBuilderOrderProduct);
            queryBuilderOrder.where()
                    .eq("client", client)
                    .and()
                    .notIn("mobile_code", bannedMobileCodes)
                    .and()
                    .ne("status", mStatusDAO.getDeleted());


            if (productsFilter.isName()) {
                paramNum++;
                where.like("name_uppercase", "%" + productsFilter.getNameUppercase() + "%");
            }


            where.and(paramNum);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }

        builder.orderBy("name_uppercase", true);

        try {
            return query(builder.prepare());
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Lists distinct non-directory products on the order with this mobile code, optionally
     * narrowed by name, sorted by name with no page limit.
     */
    public List<ProductModel> byClientOrder(ProductsFilter productsFilter, String mobileCode) {

        QueryBuilder<ProductModel, String> builder;
        try {
            builder = queryBuilder();
            builder.distinct();
            Where<ProductModel, String> where = builder.where();
            QueryBuilder<OrderProductModel, Integer> queryBuilderOrderProduct;

            int paramNum = 1;

            where.eq("is_directory", false);
            queryBuilderOrderProduct = mOrderProductsDAO.queryBuilder();
            queryBuilderOrderProduct.distinct();
            builder.join(queryBuilderOrderProduct);
            // The mobile code is compared with the order column because order lines refer to their
            // order by mobile code.
            queryBuilderOrderProduct.where()
                    .eq("order", mobileCode);

            if (productsFilter.isName()) {
                paramNum++;
                where.like("name_uppercase", "%" + productsFilter.getNameUppercase() + "%");
            }

            where.and(paramNum);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
            return new ArrayList<>();
        }

        builder.orderBy("name_uppercase", true);

        try {
            return query(builder.prepare());
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Deletes every non-directory product that no order line or refund line references.
     * Directories are left for deleteEmptyDirs.
     */
    public void deleteUnused() {
        try {
            DeleteBuilder<ProductModel, String> builder = deleteBuilder();
            builder.where().notIn("code", mOrderProductsDAO.usedProductIds())
                    .and()
                    .notIn("code", mRefundProductsDAO.usedProductIds())
                    .and()
                    .eq("is_directory", false);
            builder.delete();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }
    }

    public void deleteEmptyDirs() {
        try {
            DeleteBuilder<ProductModel, String> builder;
            long deleteCount;
            // Repeat until nothing is deleted, since removing a directory may leave its parent empty
            do {
                builder = deleteBuilder();
                // emptyDirs returns the codes of products that have at least one child, so this
                // removes only directories with no children.
                builder.where().notIn("code", emptyDirs()).and()
                        .eq("is_directory", true);
                deleteCount = builder.delete();
            } while (deleteCount != 0);
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

    }

    /**
     * Correlated subquery for EXISTS: the outer product's storage balance rows with a balance
     * above zero. They are matched through a ColumnArg on the product table's code.
     */
    private QueryBuilder<ProductStorageBalanceModel, Integer> inStock() throws SQLException {
        QueryBuilder<ProductStorageBalanceModel, Integer> queryBuilder = mProductStorageBalanceDAO.queryBuilder();
        Where<ProductStorageBalanceModel, Integer> where1 = queryBuilder.where();
        where1.and(
                where1.gt("balance", 0),
                where1.eq("product", new ColumnArg("product", "code")));
        return queryBuilder;
    }

    /**
     * Self-joins product on parent and returns the code of each product that has at least one
     * child row. Directories absent from this list are the childless ones.
     */
    private List<String> emptyDirs() throws SQLException {
        List<String> strings = new ArrayList<>();
        for (String[] s : queryRaw(
                "SELECT p.code FROM `product` AS p INNER JOIN `product` AS c ON c.parent = p.code GROUP BY p.code HAVING count(c.code) > 0;"
        ).getResults()) {
            strings.add(s[0]);
        }
        return strings;
    }

    /**
     * Recomputes each product's balance as the sum of its storage balances. SUM over no rows gives
     * NULL, so the first statement leaves products without any storage row at NULL. The second
     * statement then sets those to 0 for products only, leaving such directories NULL. Running the
     * two steps in reverse order would overwrite the zeros.
     */
    public void updateBalances() throws SQLException {
        updateRaw("UPDATE `product`\n" +
                "SET balance = (\n" +
                "SELECT SUM(psb.balance)\n" +
                "FROM `product_storage_balance` AS psb\n" +
                "WHERE " +
                "`product`.`code` = psb.product\n" +
                ")");

        UpdateBuilder<ProductModel, String> builder = updateBuilder();
        builder.updateColumnValue("balance", 0.0);
        builder.where().isNull("balance").and().eq("is_directory", false);
        builder.update();
    }

    /**
     * Copies the price of the given type from product_prices onto each product. The outer WHERE
     * limits the update to products that have a price of that type, so other products keep their
     * price instead of becoming NULL. The type is bound once for each placeholder.
     */
    public void updatePricesByType(String type) throws SQLException {
        updateRaw("UPDATE `product`\n" +
                "SET price = (\n" +
                "SELECT pp.price\n" +
                "FROM `product_prices` AS pp\n" +
                "WHERE " +
                "`product`.`code` = pp.product and pp.price_type = ?) " +
                "WHERE code IN (\n" +
                "SELECT pp.product\n" +
                "FROM `product_prices` AS pp\n" +
                "WHERE pp.price_type = ?)", type, type);
    }

    /**
     * Sets balance to 0 on every product row, directories included.
     */
    public void clearBalance() throws SQLException {
        UpdateBuilder<ProductModel, String> builder = updateBuilder();
        builder.updateColumnValue("balance", 0.0);
        builder.update();
    }

    /**
     * Runs a report query from getQueryProducts or getQueryProductsForClient and maps each row by
     * position: code, name, orders count, orders sum, sellings sum. On a SQLException it logs the
     * error and returns the list gathered so far, which is empty if the query itself failed.
     */
    public List<ReportItemKeeper> getProductsForReports(String query) {
        List<ReportItemKeeper> itemKeepers = new ArrayList<>();

        try {
            // The sellings sum column may be null
            GenericRawResults<ReportItemKeeper> genericRawResults = queryRaw(query, new RawRowMapper<ReportItemKeeper>() {
                @Override
                public ReportItemKeeper mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    // A NULL sellings sum, which the left join produces when no selling matches
                    // the product, selects the four-argument constructor.
                    if (resultColumns[4] != null) {
                        return new ReportItemKeeper(
                                resultColumns[0],
                                resultColumns[1],
                                Integer.parseInt(resultColumns[2]),
                                Double.valueOf(resultColumns[3]),
                                Double.valueOf(resultColumns[4])
                        );
                    } else {
                        return new ReportItemKeeper(
                                resultColumns[0],
                                resultColumns[1],
                                Integer.parseInt(resultColumns[2]),
                                Double.valueOf(resultColumns[3]));
                    }
                }
            });

            for (ReportItemKeeper itemKeeper : genericRawResults) {
                itemKeepers.add(itemKeeper);
            }
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return itemKeepers;
    }

    /**
     * Totals the orders and shipped sums over all products on one client's orders, optionally
     * bounded by delivery date, with bound parameters. Returns null when the query fails.
     */
    public ReportItemKeeper getSumsForReports(String clientCode, ReportFilter filter) {
        ReportItemKeeper itemKeeper = null;

        String dateStart = null;
        String dateEnd = null;

        // If the start date fails to parse, both dates stay null and no date bound applies. If
        // only the end date fails, the start date is kept and just a lower bound is used.
        try {
            dateStart = formatterService.getDateFormatForQuery(filter.getDateStart());
            dateEnd = formatterService.getDateFormatForQuery(filter.getDateEnd());
        } catch (ParseException e) {
            CrashesUtils.logException(e);
        }

        List<String> args = new ArrayList<>();
        String query = "" +
                "select sum(op.price)                 as orders_sum,\n" +
                "       sum(sp.sum)                   as sellings_sum\n" +
                "from \"product\" as p\n" +
                "       inner join \"order_products\" op on p.code = op.product\n" +
                "       left join \"order\" o on op.\"order\" = o.mobile_code\n" +
                "       left join " + SELLINGS_BY_ORDER_AND_PRODUCT + " sp on sp.\"order\" = o.mobile_code and sp.product = p.code\n" +
                "where o.client = ?\n";
        args.add(clientCode);
        // Two dates give an inclusive BETWEEN. A single date gives a strict bound, so a delivery
        // exactly on that date is excluded.
        if (dateStart != null && dateEnd != null) {
            query += "and o.delivery_date between ? and ?\n";
            args.add(dateStart);
            args.add(dateEnd);
        } else if (dateStart != null && dateEnd == null) {
            query += "and o.delivery_date > ?\n";
            args.add(dateStart);
        } else if (dateStart == null && dateEnd != null) {
            query += "and o.delivery_date < ?\n";
            args.add(dateEnd);
        }
        try {
            GenericRawResults<ReportItemKeeper> result = queryRaw(query, new RawRowMapper<ReportItemKeeper>() {
                @Override
                public ReportItemKeeper mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                    // An aggregate without GROUP BY returns one row even when nothing matches,
                    // with both sums NULL; that case maps to 0 and 0. A NULL sellings sum alone
                    // maps to 0 sellings.
                    if (resultColumns[1] != null) {
                        return new ReportItemKeeper(
                                Double.valueOf(resultColumns[0]),
                                Double.valueOf(resultColumns[1]));
                    } else if (resultColumns[0] == null && resultColumns[1] == null) {
                        return new ReportItemKeeper(0.0,
                                0.0);
                    } else {
                        return new ReportItemKeeper(
                                Double.valueOf(resultColumns[0]),
                                0.0);
                    }
                }
            }, args.toArray(new String[0]));
            // The query has no GROUP BY, so the first result is the only row.
            itemKeeper = result.getFirstResult();
        } catch (SQLException e) {
            CrashesUtils.logException(e);
        }

        return itemKeeper;
    }

    /**
     * Builds the per-product report SQL over all clients. The returned string is run later by
     * getProductsForReports.
     */
    public String getQueryProducts(ReportFilter filter) {
        // Orders are counted distinct because one order can join several times through its order
        // lines. The left joins keep order lines that have no matching order or sellings.
        String query = "" +
                "select p.code                 as product_code,\n" +
                "       p.name                        as product_name,\n" +
                "       count(distinct o.mobile_code) as orders_count,\n" +
                "       sum(op.price)                 as orders_sum,\n" +
                "       sum(sp.sum)                   as sellings_sum\n" +
                "from \"product\" as p\n" +
                "       inner join \"order_products\" op on p.code = op.product\n" +
                "       left join \"order\" o on op.\"order\" = o.mobile_code\n" +
                "       left join " + SELLINGS_BY_ORDER_AND_PRODUCT + " sp on sp.\"order\" = o.mobile_code and sp.product = p.code\n";
        // With forClient false, the date condition is appended as the query's first WHERE.
        return getSortedQuery(query, filter, false);
    }

    /**
     * Builds the same report restricted to one client. The client code is embedded as a quoted
     * literal because the returned string is run without bound arguments.
     */
    public String getQueryProductsForClient(String clientCode, ReportFilter filter) {
        String query = "" +
                "select p.code                 as product_code,\n" +
                "       p.name                        as product_name,\n" +
                "       count(distinct o.mobile_code) as orders_count,\n" +
                "       sum(op.price)                 as orders_sum,\n" +
                "       sum(sp.sum)                   as sellings_sum\n" +
                "from \"product\" as p\n" +
                "       inner join \"order_products\" op on p.code = op.product\n" +
                "       left join \"order\" o on op.\"order\" = o.mobile_code\n" +
                "       left join " + SELLINGS_BY_ORDER_AND_PRODUCT + " sp on sp.\"order\" = o.mobile_code and sp.product = p.code\n" +
                "where o.client = " + quoteLiteral(clientCode) + "\n";

        // With forClient true, the date condition extends the existing WHERE with AND.
        return getSortedQuery(query, filter, true);
    }

    /**
     * Wraps a value as an SQL string literal and doubles any embedded single quotes, so O'Neil
     * becomes 'O''Neil'. A null value becomes the literal 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Appends the delivery-date filter, GROUP BY and ORDER BY to a report query, in the order SQL
     * requires. Dates are handled as in getSumsForReports, but the values are inlined through
     * quoteLiteral.
     */
    private String getSortedQuery(String query, ReportFilter filter, boolean forClient) {
        String dateStart = null;
        String dateEnd = null;

        try {
            dateStart = formatterService.getDateFormatForQuery(filter.getDateStart());
            dateEnd = formatterService.getDateFormatForQuery(filter.getDateEnd());
        } catch (ParseException e) {
            CrashesUtils.logException(e);
        }

        String setWhere = "where o.delivery_date";

        if (forClient) {
            setWhere = "and o.delivery_date";
        }

        // Example: forClient true with only a start date S appends "and o.delivery_date > 'S'".
        if (dateStart != null && dateEnd != null) {
            query += setWhere + " between " + quoteLiteral(dateStart) + " and " + quoteLiteral(dateEnd) + "\n";
        } else if (dateStart != null && dateEnd == null) {
            query += setWhere + " > " + quoteLiteral(dateStart) + "\n";
        } else if (dateStart == null && dateEnd != null) {
            query += setWhere + " < " + quoteLiteral(dateEnd) + "\n";
        }

        // Grouping by code and name gives one row per product, matching the columns
        // getProductsForReports reads.
        query += "group by p.code, p.name\n";

        SortCodes sortCodesObject = filter.getSortCodes();

        // ORDER sorts by the orders total and SELLING by the shipped total. The direction is
        // appended separately below, so SELLING with DESC ends the query with "order by
        // sellings_sum desc".
        switch (sortCodesObject.getSortDestination()) {
            case ORDER:
                query += "order by orders_sum";
                break;
            case SELLING:
                query += "order by sellings_sum";
                break;
        }

        switch (sortCodesObject.getSortType()) {
            case ASC:
                query += " asc";
                break;
            case DESC:
                query += " desc";
                break;
        }

        return query;
    }
}
