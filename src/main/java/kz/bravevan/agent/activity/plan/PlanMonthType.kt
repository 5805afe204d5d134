/*
 * Plan kinds, each tied to a fixed string form used in comparisons.
 */
package kz.bravevan.agent.activity.plan

enum class PlanMonthType private constructor(val value: String) {

    NO_PLAN("NoPlan"),
    ONLY_SUM("OnlySum"),
    GROUP_SUM("GroupSum"),
    GROUP_AMOUNT("GroupAmount"),
    GROUP_VOLUME("GroupVolume")
}
