/*
 * Kinds of Coordinates records; the JSON factory upper-cases input and maps null or unknown names
 * to UNKNOWN.
 */
package kz.bravevan.common.enums;

import org.codehaus.jackson.annotate.JsonCreator;

public enum  OrderType {
    ORDER, ORDER_IN_ROUTE, REFUND, VISIT, ROUTE, UNKNOWN;

    @JsonCreator
    public static OrderType fromString(String key) {
        try {
            return OrderType.valueOf(key.toUpperCase());
        } catch (Exception ex)  {
            return UNKNOWN;
        }
    }
}
