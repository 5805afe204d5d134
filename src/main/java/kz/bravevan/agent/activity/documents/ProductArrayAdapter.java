/*
 * An ArrayAdapter of document row wrappers. getDocumentSum returns zero unless a subclass
 * overrides it.
 */
package kz.bravevan.agent.activity.documents;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.math.BigDecimal;
import java.util.List;

public abstract class ProductArrayAdapter<T extends DocumentProductWrapper>  extends ArrayAdapter<T> {


    public ProductArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public BigDecimal getDocumentSum() {
        return BigDecimal.ZERO;
    }
}
