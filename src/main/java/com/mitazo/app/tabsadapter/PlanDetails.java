/*
 * Carries one recharge plan from a database row to the list adapter and on to the result that is
 * returned to the activity. It has no constructor logic, so each value stays null until its setter
 * runs, and nothing is parsed or checked. Amounts, ids and flags all stay as the strings read from
 * the cursor.
 */
package com.mitazo.app.tabsadapter;

/**
 * One recharge plan as the plan tabs list it; every value is kept as text.
 */
public class PlanDetails {

    /**
     * All ten values are strings and null by default; callers that need a number, such as the
     * recharge amount, must parse it themselves and handle null or non-numeric text.
     */
    private String operatorId, circleId, operatorName, circle, active, description, rechargeAmount, rechargeType, talkTime, validity;

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getCircle() {
        return circle;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returned as stored, with no formatting, so it is the same text the database column held.
     */
    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getTalkTime() {
        return talkTime;
    }

    public void setTalkTime(String talkTime) {
        this.talkTime = talkTime;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }
}
