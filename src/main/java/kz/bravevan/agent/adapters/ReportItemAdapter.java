/*
 * Shows report rows with a name, an ordered sum and a shipped sum, for either clients or products.
 * When the list is clickable, a tap turns the row's code into a full model through the matching
 * DAO. It then opens the opposite report with the same filter: a client opens its products, a
 * product opens its clients. The constructor with ClientDAO fits client lists and the one with
 * ProductDAO fits product lists. The short constructor supplies no DAO, so it suits only lists
 * that are not clickable.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.reports.ReportClientsActivity_;
import kz.bravevan.agent.activity.reports.ReportFilter;
import kz.bravevan.agent.activity.reports.ReportItemKeeper;
import kz.bravevan.agent.activity.reports.ReportProductsActivity_;
import kz.bravevan.agent.db.dao.ClientDAO;
import kz.bravevan.agent.db.dao.ProductDAO;
import kz.bravevan.agent.db.models.ClientModel;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.service.FormatterService;

public class ReportItemAdapter extends RecyclerView.Adapter<ReportItemAdapter.ViewHolder> {

    private Context mContext;
    private List<ReportItemKeeper> items;
    /**
     * Decides whether onBindViewHolder attaches a click listener.
     */
    private boolean isClickable;
    /**
     * Selects the icon visibility, and which DAO and target screen a tap uses.
     */
    private boolean isClient;
    private FormatterService formatterService;
    private ClientDAO clientDAO;
    private ProductDAO productDAO;
    private ReportFilter reportFilter;

    public ReportItemAdapter(Context context, List<ReportItemKeeper> items, boolean isClickable, boolean isClient, FormatterService formatterService) {
        mContext = context;
        this.items = items;
        this.isClickable = isClickable;
        this.isClient = isClient;
        this.formatterService = formatterService;
    }

    /**
     * For client reports: isClient is expected to be true so that taps use this DAO.
     */
    public ReportItemAdapter(Context context, List<ReportItemKeeper> items, boolean isClickable, boolean isClient, FormatterService formatterService, ClientDAO clientDAO, ReportFilter reportFilter) {
        this(context, items, isClickable, isClient, formatterService);
        this.clientDAO = clientDAO;
        this.reportFilter = reportFilter;
    }

    /**
     * For product reports: taps use this DAO when isClient is false.
     */
    public ReportItemAdapter(Context context, List<ReportItemKeeper> items, boolean isClickable, boolean isClient, FormatterService formatterService, ProductDAO productDAO, ReportFilter reportFilter) {
        this(context, items, isClickable, isClient, formatterService);
        this.productDAO = productDAO;
        this.reportFilter = reportFilter;
    }

    @NonNull
    @Override
    public ReportItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_report_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ReportItemAdapter.ViewHolder holder, int position) {
        // The icon is made visible for client rows; otherwise the layout's own visibility stays.
        if (isClient) holder.iconView.setVisibility(View.VISIBLE);
        final ReportItemKeeper item = items.get(position);
        holder.titleView.setText(item.getName());

        // Both sums are unboxed here, so the keeper must return values that are not null.
        Double sum = item.getOrdersSum();
        holder.sumOfOrderMoney.setText(formatterService.getPriceFormatWithCurrency(sum.doubleValue()));

        sum = item.getSellingSum();
        holder.sumOfSellingMoney.setText(formatterService.getPriceFormatWithCurrency(sum.doubleValue()));

        // Add listeners
        if (isClickable) {
            // Each bind of a clickable list sets a new listener for this position's item,
            // replacing the one left on a recycled holder.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClient) {
                        // The model is looked up at tap time, so it reflects the database at that
                        // moment.
                        ClientModel clientModel = clientDAO.getClientByCode(item.getCode());
                        ReportProductsActivity_.intent(mContext).client(clientModel).reportFilter(reportFilter).start();
                    } else {
                        ProductModel productModel = productDAO.getProductByCode(item.getCode());
                        ReportClientsActivity_.intent(mContext).product(productModel).reportFilter(reportFilter).start();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * True when the backing list holds no items.
     */
    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Holds the four views of row_report_item so that binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView sumOfOrderMoney;
        final TextView sumOfSellingMoney;
        final ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.report_item_title);
            sumOfOrderMoney = itemView.findViewById(R.id.count_money_ordered);
            sumOfSellingMoney = itemView.findViewById(R.id.count_money_shipped);
            iconView = itemView.findViewById(R.id.clients_row_icon);
        }
    }
}
