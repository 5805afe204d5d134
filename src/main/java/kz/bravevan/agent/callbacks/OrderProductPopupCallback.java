/*
 * Lets a popup hand a document product wrapper back to its host to remove or change that product;
 * T fixes the wrapper type.
 */
package kz.bravevan.agent.callbacks;

import kz.bravevan.agent.activity.documents.DocumentProductWrapper;
import kz.bravevan.agent.db.models.DocumentModel;
import kz.bravevan.agent.db.models.DocumentProductModel;

public interface OrderProductPopupCallback<T extends DocumentProductWrapper<? extends DocumentModel, ? extends DocumentProductModel<?>>>
        extends PopupCallback {
    void removeProduct(T wrapper);

    void changeProduct(T wrapper);
}
