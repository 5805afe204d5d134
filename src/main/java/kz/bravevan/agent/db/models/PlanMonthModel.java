/*
 * Plan figures for one period and plan type: a monthly target, a daily target and the actual sum
 * reached, each a BigDecimal with column default 0. Rows are stored in "plan_month" through
 * PlanMonthDAO with a generated id.
 */
package kz.bravevan.agent.db.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kz.bravevan.agent.activity.plan.PlanMonthType;
import kz.bravevan.agent.db.dao.PlanMonthDAO;

@DatabaseTable(daoClass = PlanMonthDAO.class, tableName = "plan_month")
public class PlanMonthModel implements Serializable {
    public static final String FIELD_ID = "id";
    public static final String FIELD_PLAN_PERIOD = "plan_period";
    public static final String FIELD_PLAN_SUM_MONTH = "plan_sum_month";
    public static final String FIELD_PLAN_SUM_DAY = "plan_sum_day";
    public static final String FIELD_PLAN_TYPE = "plan_type";
    public static final String FIELD_PLAN_SUM_FACT = "plan_sum_fact";

    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int id;

    /**
     * Stored as epoch milliseconds and required.
     */
    @DatabaseField(columnName = FIELD_PLAN_PERIOD, canBeNull = false, dataType = DataType.DATE_LONG)
    private Date planPeriod;

    /**
     * The column default is 0, but the field is null on a new object, so it should be set before
     * insert along with the daily and actual sums.
     */
    @DatabaseField(columnName = FIELD_PLAN_SUM_MONTH, canBeNull = false, defaultValue = "0", dataType = DataType.BIG_DECIMAL)
    private BigDecimal planSumMonth;

    @DatabaseField(columnName = FIELD_PLAN_SUM_DAY, canBeNull = false, defaultValue = "0", dataType = DataType.BIG_DECIMAL)
    private BigDecimal planSumDay;

    @DatabaseField(columnName = FIELD_PLAN_SUM_FACT, canBeNull = false, defaultValue = "0", dataType = DataType.BIG_DECIMAL)
    private BigDecimal planSumFact;

    /**
     * ENUM_INTEGER stores the enum's ordinal, so reordering the constants of PlanMonthType changes
     * what existing rows mean.
     */
    @DatabaseField(columnName = FIELD_PLAN_TYPE, canBeNull = false, dataType = DataType.ENUM_INTEGER)
    private PlanMonthType planType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getPlanPeriod() {
        return planPeriod;
    }

    public void setPlanPeriod(Date planPeriod) {
        this.planPeriod = planPeriod;
    }


    public BigDecimal getPlanSumMonth() {
        return planSumMonth;
    }

    public void setPlanSumMonth(BigDecimal planSumMonth) {
        this.planSumMonth = planSumMonth;
    }

    public BigDecimal getPlanSumDay() {
        return planSumDay;
    }

    public void setPlanSumDay(BigDecimal planSumDay) {
        this.planSumDay = planSumDay;
    }

    public BigDecimal getPlanSumFact() {
        return planSumFact;
    }

    public void setPlanSumFact(BigDecimal planSumFact) {
        this.planSumFact = planSumFact;
    }

    public PlanMonthType getPlanType() {
        return planType;
    }

    public void setPlanType(PlanMonthType planType) {
        this.planType = planType;
    }
}
