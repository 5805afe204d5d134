/*
 * Base screen for picking one item from a list shown at the bottom of the window. Once views are
 * bound, it builds an adapter from the subclass's getData and shows the subclass's icon and title.
 * When an item is tapped, it returns that item in the result intent under the key from
 * dialogResult, then finishes.
 */
package kz.bravevan.agent.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;

import java.io.Serializable;
import java.util.List;

import kz.bravevan.agent.activity.BaseActivity;
import kz.bravevan.agent.adapters.DialogListArrayAdapter;

public abstract class AbstractListDialog<T extends Serializable & DialogListArrayAdapter.DialogListItem> extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView mTimeList;
    TextView mTitle;
    ImageView mIcon;
    private DialogListArrayAdapter<T> mAdapter;

    @AfterViews
    public void afterViews() {
        // Window placement comes first, then the adapter is filled and attached. The icon and
        // title are set from the resource ids the subclass supplies.
        setAttrOfDialogToBottom(getWindow());
        mAdapter = new DialogListArrayAdapter<>(this, getData());
        mTimeList.setAdapter(mAdapter);
        mTimeList.setOnItemClickListener(this);
        mIcon.setImageResource(getIconResource());
        mTitle.setText(getTitleResource());
    }

    public abstract List<T> getData();

    public abstract int getIconResource();

    public abstract int getTitleResource();

    public abstract String dialogResult();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getIntent();
        // The item is returned as a Serializable extra, which T's bound permits. The launching
        // intent is reused, so any extras it already held go back with the result.
        intent.putExtra(dialogResult(), mAdapter.getItem(position));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Stretches the window to full width and anchors it to the bottom edge.
     */
    protected void setAttrOfDialogToBottom(Window window) {
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setGravity(Gravity.BOTTOM);
    }
}
