/*
 * Offers a two-entry list dialog for picking a document kind, orders or refunds, built on
 * AbstractListDialog. It fills that base class's hooks: the entries, the result key, the icon and
 * the title. Each entry is a ChooseDocument that pairs a numeric code with its localized title, so
 * the chosen code can be read back with getDocument.
 */
package kz.bravevan.agent.dialogs;

import android.widget.AdapterView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import kz.bravevan.agent.R;
import kz.bravevan.agent.adapters.DialogListArrayAdapter;

public class ChooseDocumentDialog extends AbstractListDialog<ChooseDocumentDialog.ChooseDocument> implements AdapterView.OnItemClickListener {

    public static final String CHOOSE_DOCUMENT_DIALOG_RESULT = "CHOOSE_DOCUMENT_DIALOG_RESULT";

    public static final int ORDERS_RESULT = 1001;

    public static final int REFUNDS_RESULT = 1002;

    @Override
    public List<ChooseDocument> getData() {
        // Arrays.asList gives a fixed-size list, and its order sets the display order, orders
        // first.
        return Arrays.asList(
            new ChooseDocument(ORDERS_RESULT, getResources().getString(R.string.orders)),
            new ChooseDocument(REFUNDS_RESULT, getResources().getString(R.string.refunds))
        );
    }

    @Override
    public String dialogResult() {
        return CHOOSE_DOCUMENT_DIALOG_RESULT;
    }

    @Override
    public int getIconResource() {
        return R.drawable.ico_cart_big_red;
    }

    @Override
    public int getTitleResource() {
        return R.string.choose_document;
    }

    /**
     * Serializable, so an instance can be stored in a Bundle or Intent extra as a whole object.
     */
    public static class ChooseDocument implements Serializable, DialogListArrayAdapter.DialogListItem {

        /**
         * Holds the code passed in, which is ORDERS_RESULT or REFUNDS_RESULT when built by
         * getData.
         */
        private int document;

        private String title;

        public ChooseDocument(int document, String title) {
            this.document = document;
            this.title = title;
        }

        public int getDocument() {
            return document;
        }

        @Override
        public String generateTitle() {
            return title;
        }
    }
}
