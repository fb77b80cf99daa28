/*
 * Holds a start and end date and reports the whole number of days between them.
 */
package com.mitazo.app.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

public class DateRange {

    private Date startDate, endDate;

    public DateRange(Context context) {

    }

    public void setStartDate(Date start) {
        startDate = start;
    }

    public void setEndDate(Date end) {
        endDate = end;
    }

    /**
     * Both dates must be set first. Integer division truncates toward zero: an end 36 hours after
     * the start gives 1, and an end before the start gives a negative count.
     */
    public int getDays() {
        return (int) ((endDate.getTime() - startDate.getTime()) / DateUtils.DAY_IN_MILLIS);
    }
}
