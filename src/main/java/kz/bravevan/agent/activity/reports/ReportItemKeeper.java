/*
 * Holds either one report row or a pair of totals: a code, a name, an order count, an orders sum
 * and a selling sum, each with a getter and a setter.
 */
package kz.bravevan.agent.activity.reports;

public class ReportItemKeeper {

    private String code;
    private String name;
    private int ordersCount;
    private Double ordersSum;
    private Double sellingSum;

    public ReportItemKeeper(String code, String name, int ordersCount, Double ordersSum, Double sellingSum) {
        this.code = code;
        this.name = name;
        this.ordersCount = ordersCount;
        this.ordersSum = ordersSum;
        this.sellingSum = sellingSum;
    }

    /**
     * Row without a selling amount: sellingSum is set to 0.0 rather than left null.
     */
    public ReportItemKeeper(String code, String name, int ordersCount, Double ordersSum) {
        this.code = code;
        this.name = name;
        this.ordersSum = ordersSum;
        this.ordersCount = ordersCount;
        this.sellingSum = 0.;
    }

    /**
     * Totals-only form; code and name stay null and ordersCount stays 0.
     */
    public ReportItemKeeper(Double ordersSum, Double sellingSum) {
        this.ordersSum = ordersSum;
        this.sellingSum = sellingSum;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrdersCount() {
        return ordersCount;
    }

    public void setOrdersCount(int orders) {
        this.ordersCount = orders;
    }

    /**
     * Boxed Double; returns whatever the constructor or setter stored, which can be null.
     */
    public Double getOrdersSum() {
        return ordersSum;
    }

    public void setOrdersSum(Double ordersSum) {
        this.ordersSum = ordersSum;
    }

    public Double getSellingSum() {
        return sellingSum;
    }

    public void setSellingSum(Double sellingSum) {
        this.sellingSum = sellingSum;
    }

}
