/*
 * A progress spinner that serves as a LoaderView for a ProductsArrayView. A caller can poll
 * isOnScreen, call loadContent to make that view add child data, and call removeFromView to detach
 * the spinner; the three methods do not call one another.
 */
package kz.bravevan.agent.views;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import kz.bravevan.agent.adapters.ProductsArrayView;

public class ImageLoaderView extends ProgressBar implements LoaderView {

    private ProductsArrayView productsArrayView;
    /**
     * Cached display size in pixels; zero means not yet read, and the first isOnScreen call fills
     * it.
     */
    private int screenW = 0;
    private int screenH = 0;

    public ImageLoaderView(Context context, ProductsArrayView productsArrayView) {
        super(context);
        this.productsArrayView = productsArrayView;
    }

    @Override
    public boolean isOnScreen() {
        int[] location = new int[]{-1, -1};
        this.getLocationOnScreen(location);

        // A view lying entirely left of or above the screen origin counts as off-screen.
        if (location[0] + this.getWidth() < 0) {
            return false;
        }
        if (location[1] + this.getHeight() < 0) {
            return false;
        }

        if (screenW == 0 || screenH == 0) {
            WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display mDisplay = mWindowManager.getDefaultDisplay();

            try {
                Point point = new Point();
                mDisplay.getSize(point);
                screenW = point.x;
                screenH = point.y;
            } catch (NoSuchMethodError e) {
                // Fallback for platforms without Display.getSize
                screenW = mDisplay.getWidth();
                screenH = mDisplay.getHeight();
            }
        }

        // Only the top-left corner is compared with the display size, so a view partly visible at
        // the bottom still counts; on a 1080x1920 display, a top at y 1900 gives true and y 2000
        // gives false.
        return location[0] <= screenW && location[1] <= screenH;
    }

    @Override
    public void loadContent() {
        productsArrayView.addChildData();
    }

    @Override
    public void removeFromView() {
        // The parent is null once detached, so a repeated call does nothing.
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

}
