/*
 * Opens the product card for a product with a photo file and checks its title, units, balance
 * total, the balance and price lists it shows and hides, and its single image page. A tap on that
 * page is then followed to the images screen. The test writes the photo file itself into the
 * folder FSHelper prepares, under the photo code's name. A second card, for a product whose photo
 * file is absent, shows no page. The helpers load products by code through the ORMLite helper and
 * render each details-list row through its adapter.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.open;
import static kz.bravevan.agent.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.product.ProductActivity_;
import kz.bravevan.agent.activity.product.ProductImagesActivity_;
import kz.bravevan.agent.db.DBHelper;
import kz.bravevan.agent.db.models.ProductModel;
import kz.bravevan.agent.files.FSHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The product card shows a product's units, balances, prices and fetched photo; a tap on
 * the photo opens the product images screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductCardTest {

    @Test
    public void productCardWithPhotoOpensImagesScreen() throws Exception {
        MainActivity_ main = UserActions.startApp();
        // The photo of PR-101 where the image fetch leaves it: a file named by the photo code in
        // the photos folder the application's start creates.
        FSHelper files = FSHelper.getInstance(main);
        // init prepares the folders before the photo file is written into the images path.
        files.init();
        // try-with-resources closes the stream once the 8 by 8 PNG is written, so the file is
        // complete before the card opens.
        try (FileOutputStream out = new FileOutputStream(files.getImagesPath("IMG-101"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The catalogue opens the card of a tapped product.
        ActivityController<ProductActivity_> card = open(ProductActivity_.class,
                ProductActivity_.intent(main).mProduct(product("PR-101")).get());
        assertEquals("Молоко 3,2% 1 л", text(card, R.id.mProductTitle));
        assertEquals("шт, кор", text(card, R.id.mMeasureValue));
        // The total is the sum of the two warehouse balances listed below: 120 + 36 = 156.
        assertEquals("156", text(card, R.id.mRestTotalValue));

        ListView balances = card.get().findViewById(R.id.mBalancesList);
        // The balances list starts hidden, and each tap on showHideBalances flips it, as the two
        // taps below show.
        assertEquals(View.GONE, balances.getVisibility());
        card.get().findViewById(R.id.showHideBalances).performClick();
        assertEquals(View.VISIBLE, balances.getVisibility());
        assertEquals(List.of("Основной склад 120", "Склад № 2 36"), rows(balances));
        card.get().findViewById(R.id.showHideBalances).performClick();
        assertEquals(View.GONE, balances.getVisibility());

        ListView prices = card.get().findViewById(R.id.mPricesList);
        card.get().findViewById(R.id.showHidePrices).performClick();
        assertEquals(View.VISIBLE, prices.getVisibility());
        assertEquals(List.of("Оптовая 450 KZT", "Розничная 520 KZT"), rows(prices));

        ViewPager images = card.get().findViewById(R.id.mImagesView);
        assertEquals(1, images.getAdapter().getCount());
        // Pending main-looper work is run first so the page view exists before getChildAt(0) is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(images.getChildAt(0).isEnabled());
        images.getChildAt(0).performClick();

        ActivityController<ProductImagesActivity_> screen = follow(card.get(), ProductImagesActivity_.class);
        assertEquals("Молоко 3,2% 1 л", text(screen, R.id.product_images_title));
        ViewPager pager = screen.get().findViewById(R.id.product_images_pager);
        assertEquals(1, pager.getAdapter().getCount());
        // On the images screen itself the photo takes no taps.
        ShadowLooper.idleMainLooper();
        assertFalse(pager.getChildAt(0).isEnabled());

        // PR-102 has a photo whose file was never fetched: its card shows no image.
        ActivityController<ProductActivity_> other = open(ProductActivity_.class,
                ProductActivity_.intent(main).mProduct(product("PR-102")).get());
        assertEquals(0, ((ViewPager) other.get().findViewById(R.id.mImagesView)).getAdapter().getCount());
    }

    // -----------------------------------------------------------------

    private static ProductModel product(String code) throws Exception {
        // Products are keyed by their code, and queryForId returns null for an unknown one.
        Dao<ProductModel, String> dao = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                DBHelper.class).getDao(ProductModel.class);
        return dao.queryForId(code);
    }

    /** Each row of a details list as "title value". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter with no view to reuse, so this works
            // whether or not the list is shown or laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Title and value are joined by a single space, giving rows such as a warehouse with
            // its balance or a price type with its price.
            rows.add(((TextView) row.findViewById(R.id.detail_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.detail_value)).getText());
        }
        return rows;
    }
}
