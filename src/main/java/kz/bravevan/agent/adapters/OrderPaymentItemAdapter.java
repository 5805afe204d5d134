/*
 * RecyclerView adapter over a list of OrderPaymentItemKeeper entries. Each row shows the order
 * date, the order sum and the selling sum, formatted through FormatterService. The list given to
 * the constructor is stored by reference, and add, remove and getItems all act on that same list,
 * so caller and adapter share its contents. Row clicks go to an ItemClickListener set with
 * setClickListener, along with the adapter position.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.activity.documents.payment.OrderPaymentItemKeeper;
import kz.bravevan.agent.service.FormatterService;

public class OrderPaymentItemAdapter extends RecyclerView.Adapter<OrderPaymentItemAdapter.ViewHolder> {

    private Context mContext;
    /**
     * This list is shared with the caller. Changing it outside add or remove needs a notify call
     * before the view shows the change.
     */
    private List<OrderPaymentItemKeeper> items;
    private FormatterService formatterService;
    private ItemClickListener clickListener;

    public OrderPaymentItemAdapter(Context context, List<OrderPaymentItemKeeper> orderPaymentItemKeepers, FormatterService formatterService) {
        mContext = context;
        items = orderPaymentItemKeepers;
        this.formatterService = formatterService;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.row_payment_order_item, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderPaymentItemKeeper item = items.get(position);
        holder.dateView.setText(formatterService.getDateFormat(item.getOrderDate()));
        holder.sumOfOrderMoney.setText(formatterService.getPriceFormatWithCurrency(item.getOrdersSum()));
        holder.sumOfSellingMoney.setText(formatterService.getPriceFormatWithCurrency(item.getSellingSum()));
        // A new listener replaces the old one on every bind. setClickListener must be called
        // before any row is tapped, because clickListener is used without a null check.
        // getAdapterPosition is read at click time, so the index reflects the row's current place.
        holder.itemView.setOnClickListener((View v) -> {
            clickListener.onClick(v, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Duplicate detection relies on OrderPaymentItemKeeper's equals.
     */
    public boolean contains(OrderPaymentItemKeeper item) {
        return items.contains(item);
    }

    /**
     * notifyDataSetChanged rebinds every row, not just the new one.
     */
    public void add(OrderPaymentItemKeeper item) {
        items.add(item);
        this.notifyDataSetChanged();
    }

    /**
     * pos must lie between 0 and size - 1, otherwise List.remove throws IndexOutOfBoundsException.
     */
    public void remove(int pos) {
        items.remove(pos);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it affect what this adapter shows.
     */
    public List<OrderPaymentItemKeeper> getItems() {
        return items;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView dateView;
        final TextView sumOfOrderMoney;
        final TextView sumOfSellingMoney;

        public ViewHolder(@NonNull View rootView) {
            super(rootView);
            dateView = rootView.findViewById(R.id.order_item_date_text);
            sumOfOrderMoney = rootView.findViewById(R.id.count_money_ordered);
            sumOfSellingMoney = rootView.findViewById(R.id.count_money_shipped);
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
