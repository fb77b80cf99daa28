package com.mitazo.app.tabsadapter;

/**
 * One recharge plan as the plan tabs list it; every value is kept as text.
 */
public class PlanDetails {

    private String planName, planCode, planPrice, planValidity, planCategory, planData, planBenefit, planDescription, planTalkTime, planSms;

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getPlanPrice() {
        return planPrice;
    }

    public void setPlanPrice(String planPrice) {
        this.planPrice = planPrice;
    }

    public String getPlanValidity() {
        return planValidity;
    }

    public void setPlanValidity(String planValidity) {
        this.planValidity = planValidity;
    }

    public String getPlanCategory() {
        return planCategory;
    }

    public void setPlanCategory(String planCategory) {
        this.planCategory = planCategory;
    }

    public String getPlanData() {
        return planData;
    }

    public void setPlanData(String planData) {
        this.planData = planData;
    }

    public String getPlanBenefit() {
        return planBenefit;
    }

    public void setPlanBenefit(String planBenefit) {
        this.planBenefit = planBenefit;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    public String getPlanTalkTime() {
        return planTalkTime;
    }

    public void setPlanTalkTime(String planTalkTime) {
        this.planTalkTime = planTalkTime;
    }

    public String getPlanSms() {
        return planSms;
    }

    public void setPlanSms(String planSms) {
        this.planSms = planSms;
    }
}
