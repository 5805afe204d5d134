/*
 * Renders one row per visit with a status icon, the client name, a one-based number, a yes or no
 * flag for the comment and the start date. The constructor keeps the resources and takes a status
 * DAO from the helper returned by DBHelper.getInstance. Each call inflates a fresh row.
 */
package kz.bravevan.agent.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import kz.bravevan.agent.R;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.dao.StatusDAO;
import kz.bravevan.agent.db.dao.VisitsDAO;
import kz.bravevan.agent.db.models.StatusModel;
import kz.bravevan.agent.db.models.VisitModel;

public class VisitArrayAdapter extends ArrayAdapter<VisitModel> {
    private static final String TAG = "VisitArrayAdapter";

    private final Context mContext;
    private Resources mResources;

    private StatusDAO mStatusDAO;
    private VisitsDAO mVisitsDAO;

    public VisitArrayAdapter(Context context) {
        // Starts empty, since no list is passed to the superclass.
        super(context, R.layout.row_visit);
        this.mContext = context;
        mResources = context.getResources();

        DBHelper helper = DBHelper.getInstance(context);

        // The cast throws ClassCastException if the helper returns a DAO of another type for
        // StatusModel.
        mStatusDAO = (StatusDAO) helper.getCustomDao(StatusModel.class);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_visit, parent, false);
        VisitModel item = getItem(position);

        ImageView imgStatus = (ImageView) rowView.findViewById(R.id.visits_row_status);
        // The status supplies its own drawable resource id; getStatus() must be non-null.
        imgStatus.setImageResource(item.getStatus().getStatusDrawable());

        TextView txtName = (TextView) rowView.findViewById(R.id.visits_row_title);
        // getClient() is dereferenced without a check, so every visit must have a client.
        txtName.setText(item.getClient().getName());

        TextView txtNum = (TextView) rowView.findViewById(R.id.visits_row_num);
        txtNum.setText(String.valueOf(position + 1));

        TextView txtComment = (TextView) rowView.findViewById(R.id.visits_comment);
        // Appends "no" only for an empty comment; any other text, even whitespace, gives "yes". No
        // separator is added, so spacing must come from the resources, and getComment() must be
        // non-null.
        txtComment.setText(new StringBuilder()
                .append(mResources.getString(R.string.visits_comment))
                .append(mResources.getString((item.getComment().isEmpty()) ? R.string.no : R.string.yes))
                .toString());

        TextView txtStartDate = (TextView) rowView.findViewById(R.id.visits_row_start_date);
        // The model formats its own start date text.
        txtStartDate.setText(item.getPublicDateByFormat());

        return rowView;
    }
}
