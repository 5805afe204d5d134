/*
 * Assembles receipt strings from the stored organization and cashier names, the current date and
 * time, payment data and, optionally, a product list. Each helper pads or fills to lineWidth
 * characters through symbolWithCount, which returns an empty string for a zero or negative count.
 * Text wider than the line is therefore emitted unpadded rather than cut. Each helper ends its own
 * line with a newline.
 */
package kz.bravevan.agent.service.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Date;
import java.util.List;

import kz.bravevan.agent.db.models.OrderProductModel;
import kz.bravevan.agent.db.models.PaymentModel;
import kz.bravevan.agent.utils.Formats;

/**
 * Builds plain-text receipts for a fixed line width of lineWidth characters.
 */
public class ReceiptTemplateService {
    /**
     * This value is unboxed in every padding computation, so it must not be null.
     */
    private final Integer lineWidth;
    private final SharedPreferences sPref;

    public ReceiptTemplateService(Context ctx, Integer lineWidth) {
        this.lineWidth = lineWidth;
        this.sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public String receiptPayment(PaymentModel paymentModel) {
        // The timestamp is taken when the receipt is built, not from the payment.
        // organization_name and agent_name fall back to "-" when unset.
        return "\n" + center(sPref.getString("organization_name", "-"))
                + symbolWithCount('-', lineWidth) + "\n"
                + Formats.DATE_FORMAT_WITH_TIME.format(new Date()) + "\n"
                + "Чек № " + paymentModel.getSerialNumber() + "\n"
                + "Кассир: " + sPref.getString("agent_name", "-") + "\n"
                + "ПРОДАЖА" + "\n"
                + symbolWithCount('-', lineWidth) + "\n"
                + spaceBetweenText("ИТОГО:", String.valueOf(paymentModel.getAmount()))
                + "\n\n";
    }

    /**
     * Uses the same layout as receiptPayment with the product block inserted before the total. An
     * empty list adds nothing, which gives the same text as receiptPayment.
     */
    public String receiptPaymentOrder(PaymentModel paymentModel, List<OrderProductModel> orderProductList) {
        return "\n" + center(sPref.getString("organization_name", "-"))
                + symbolWithCount('-', lineWidth) + "\n"
                + Formats.DATE_FORMAT_WITH_TIME.format(new Date()) + "\n"
                + "Чек № " + paymentModel.getSerialNumber() + "\n"
                + "Кассир: " + sPref.getString("agent_name", "-") + "\n"
                + "ПРОДАЖА" + "\n"
                + symbolWithCount('-', lineWidth) + "\n"
                + products(orderProductList)
                + spaceBetweenText("ИТОГО:", String.valueOf(paymentModel.getAmount()))
                + "\n\n";
    }

    /**
     * Each product takes three lines: a dotted line with its 1-based position and name, a
     * right-aligned count, unit and price line, and a dotted cost line from getSum(). The closing
     * dashed rule is added only when at least one product was written.
     */
    private String products(List<OrderProductModel> products) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 1;
        for (OrderProductModel product : products) {
            stringBuilder
                    .append(spaceBetweenTextWithDot(String.valueOf(i), product.getProduct().getName()))
                    .append(right(product.getCount() + " " + product.getUnit().getName() + " X " + product.getItemPrice()))
                    .append(spaceBetweenTextWithDot("Стоимость:", String.valueOf(product.getSum().doubleValue())));
            i++;
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.append(symbolWithCount('-', lineWidth));
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    private static String symbolWithCount(char symbol, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(symbol);
        }
        return sb.toString();
    }

    private String center(String text) {
        // Integer division drops an odd remainder. With lineWidth 32 and a 10-character name, each
        // side gets 11 spaces (32 in total), but an 11-character name gets 10 per side, which
        // gives 31.
        int space = (lineWidth - text.length()) / 2;
        return symbolWithCount(' ', space) + text + symbolWithCount(' ', space) + "\n";
    }

    /**
     * Text as wide as lineWidth or wider is returned without padding.
     */
    private String right(String text) {
        // With lineWidth 32 and a 20-character text, this pads 12 spaces; a negative difference
        // yields no padding.
        int leftSpace = lineWidth - text.length();
        return symbolWithCount(' ', leftSpace) + text + "\n";
    }

    private String spaceBetweenText(String leftText, String rightText) {
        // When the two texts together exceed lineWidth the count is negative, so no spaces are
        // added and the texts run together.
        return leftText
                + symbolWithCount(' ', lineWidth - leftText.length() - rightText.length())
                + rightText + "\n";
    }

    private String spaceBetweenTextWithDot(String leftText, String rightText) {
        StringBuilder stringBuilder = new StringBuilder();
        // Example: lineWidth 32 with left "1" and a 10-character name gives 21 dots. When space is
        // zero or negative, a single space separates the texts instead, so the line can exceed
        // lineWidth.
        int space = lineWidth - leftText.length() - rightText.length();
        stringBuilder
                .append(leftText)
                .append((space > 0) ? symbolWithCount('.', space) : ' ')
                .append(rightText)
                .append("\n");
        return stringBuilder.toString();
    }
}
