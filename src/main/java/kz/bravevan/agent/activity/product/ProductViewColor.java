package kz.bravevan.agent.activity.product;

import kz.bravevan.agent.R;

/**
 * Background of a product row. For a client, rows come in groups taken from the client's last
 * orders: the last order's products are green, the one before's yellow, and those of older
 * orders white. Every other list uses DEFAULT.
 */
public enum ProductViewColor {
    DEFAULT(R.drawable.product_row_default),
    GREEN(R.drawable.product_row_green),
    WHITE(R.drawable.product_row_white),
    YELLOW(R.drawable.product_row_yellow);

    private final int drawable;

    ProductViewColor(int drawable) {
        this.drawable = drawable;
    }

    public int getDrawable() {
        return drawable;
    }

    /**
     * Colour of the group at this index of ProductDAO.byClient; any index past the third is
     * DEFAULT.
     */
    public static ProductViewColor getColor(int index) {
        switch (index) {
            case 0:
                return GREEN;
            case 1:
                return YELLOW;
            case 2:
                return WHITE;
            default:
                return DEFAULT;
        }
    }
}
