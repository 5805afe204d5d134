/*
 * Contract for placeholders that report visibility, trigger loading and detach themselves.
 */
package kz.bravevan.agent.views;

public interface LoaderView {
    public boolean isOnScreen();

    public void loadContent();

    public void removeFromView();
}
