/*
 * Callback telling a listener that a scroll view's position changed, without passing offsets.
 */
package kz.bravevan.agent.views;

public interface OnScrollListener {
    void onScrollChanged();
}
