/*
 * Base for popup menus that build their items only when shown and handle their own clicks. show()
 * inflates the layout named by menuRes() into the menu, registers this object as the click
 * listener, then displays it, so a subclass supplies only menuRes() and onMenuItemClick(). The
 * typed callback is kept for subclasses that use it.
 */
package kz.bravevan.agent.menus;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import kz.bravevan.agent.callbacks.PopupCallback;

public abstract class AbstractPopupMenu<T extends PopupCallback>
    extends PopupMenu
    implements PopupMenu.OnMenuItemClickListener {
    /**
     * Set only by the three-argument constructor and null after the others, so a subclass built
     * without it must not read it.
     */
    protected T callback;

    public AbstractPopupMenu(Context context, View anchor, T callback) {
        super(context, anchor);
        this.callback = callback;
    }

    public AbstractPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public AbstractPopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    public AbstractPopupMenu(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
        super(context, anchor, gravity, popupStyleAttr, popupStyleRes);
    }

    @Override
    public void show() {
        // Inflating adds to whatever the menu already holds, so each show() on the same instance
        // appends the items from menuRes() again.
        getMenuInflater().inflate(menuRes(), getMenu());
        this.setOnMenuItemClickListener(this);
        super.show();
    }

    public abstract int menuRes();
}
