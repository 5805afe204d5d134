/*
 * Drives the product catalogue screen under Robolectric and checks what its tree shows. Setup
 * reaches the screen from the main menu and leaves each test at the root, where only the dairy
 * folder is listed. From there, tapping a folder expands or collapses it, tapping a product opens
 * its card, and the in-stock switch and the search narrow the rows. The step helpers read rows by
 * their visible titles, so each expected list also fixes the order the tree shows them in.
 */
package kz.bravevan.agent;

import static kz.bravevan.agent.DocumentSteps.row;
import static kz.bravevan.agent.DocumentSteps.tap;
import static kz.bravevan.agent.DocumentSteps.text;
import static kz.bravevan.agent.DocumentSteps.titles;
import static kz.bravevan.agent.UserActions.follow;
import static kz.bravevan.agent.UserActions.startApp;
import static kz.bravevan.agent.UserActions.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import kz.bravevan.agent.activity.MainActivity_;
import kz.bravevan.agent.activity.product.ProductActivity_;
import kz.bravevan.agent.activity.product.ProductsActivity_;
import kz.bravevan.agent.db.models.ProductModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Products: the catalogue tree opened from the main menu, its search and in-stock filter, and
 * a product opening its card.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * The only root entry in the demo catalogue; setup and the search test both expect the
     * collapsed root to show just this title.
     */
    private static final String FOLDER = "Молочная продукция";

    private ProductsActivity_ products;

    @Before
    public void openTheCatalogue() throws Exception {
        MainActivity_ main = startApp();
        main.findViewById(R.id.main_products).performClick();
        // follow resolves the screen the click started, so the tests hold that activity rather
        // than building one themselves.
        products = follow(main, ProductsActivity_.class).get();
        // Setup waits for the loaded root instead of asserting at once, so no test taps before the
        // folder is on screen.
        waitFor(() -> titles(products).equals(Arrays.asList(FOLDER)));
    }

    @Test
    public void foldersOpenAndAProductOpensItsCard() {
        tap(products, FOLDER);
        // Five titles: the opened folder itself followed by its four products.
        waitFor(() -> titles(products).size() == 5);
        assertEquals(Arrays.asList(FOLDER, "Кефир 2,5% 1 л", "Молоко 3,2% 1 л", "Сметана 20% 400 г",
                "Творог 9% 500 г"), titles(products));
        // the main price and the stock of all storages
        View milk = row(products, "Молоко 3,2% 1 л");
        assertEquals("450 KZT", text(milk, R.id.products_tree_price));
        assertEquals("156 шт", text(milk, R.id.products_tree_count));

        tap(products, "Кефир 2,5% 1 л");
        // The card receives the tapped product through the intent extra "mProduct"; its code
        // PR-102 shows that kefir was passed on, not just its title.
        ProductActivity_ card = follow(products, ProductActivity_.class).get();
        assertEquals("PR-102", ((ProductModel) card.getIntent().getSerializableExtra("mProduct")).getCode());
        assertEquals("Кефир 2,5% 1 л", text(card, R.id.mProductTitle));

        // a second tap closes the folder
        tap(products, FOLDER);
        // The catalogue screen stays alive under the opened card, so it can still be tapped here.
        assertEquals(Arrays.asList(FOLDER), titles(products));
    }

    @Test
    public void searchAndInStockNarrowTheTree() {
        // out of stock products leave the tree, folders stay
        products.findViewById(R.id.products_in_stock).performClick();
        tap(products, FOLDER);
        // Four titles instead of five: the cottage cheese is out of stock and drops out, while the
        // folder row stays.
        waitFor(() -> titles(products).size() == 4);
        assertEquals(Arrays.asList(FOLDER, "Кефир 2,5% 1 л", "Молоко 3,2% 1 л", "Сметана 20% 400 г"),
                titles(products));

        // the search shows matching products without their folders, still in stock only
        products.findViewById(R.id.products_search_picker).performClick();
        EditText search = products.findViewById(R.id.products_search);
        search.setText("Мол");
        waitFor(() -> titles(products).equals(Arrays.asList("Молоко 3,2% 1 л")));
        // "г" matches both the sour cream and the cottage cheese by their weight, but the in-stock
        // switch is still on, so only the sour cream shows until the next click turns the switch
        // off.
        search.setText("г");
        waitFor(() -> titles(products).equals(Arrays.asList("Сметана 20% 400 г")));
        products.findViewById(R.id.products_in_stock).performClick();
        waitFor(() -> titles(products).equals(Arrays.asList("Сметана 20% 400 г", "Творог 9% 500 г")));

        products.findViewById(R.id.products_search_clear).performClick();
        // Clearing the search returns the tree to its collapsed root.
        waitFor(() -> titles(products).equals(Arrays.asList(FOLDER)));
    }
}
