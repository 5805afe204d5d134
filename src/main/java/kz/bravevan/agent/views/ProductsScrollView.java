/*
 * ScrollView that forwards each scroll position change to one optional listener; the three
 * constructors cover creation in code and from XML, with or without a default style.
 */
package kz.bravevan.agent.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ProductsScrollView extends ScrollView {

    private OnScrollListener onScrollListener;


    public ProductsScrollView(Context context) {
        super(context);
    }

    public ProductsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, then the listener is called without the offsets; a null
        // listener means no callback.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged();
        }
    }
}
