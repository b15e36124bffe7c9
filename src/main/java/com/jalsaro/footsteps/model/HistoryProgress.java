/*
 * Shared state of one history load: the caller sets the date range and calendar, and the loading
 * task fills entries and the day counters, newest day first.
 */
package com.jalsaro.footsteps.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class HistoryProgress {
    public Date startDate;
    public Date endDate;
    public Calendar calendar;
    public ArrayList<DayEntry> entries;
    public int walkingDays;
    public int runningDays;
    public int entryCount;
    public boolean running;
    public boolean reverse;
    /**
     * True unless assertions are enabled, so the null check in findEntryByDate runs only under
     * -ea.
     */
    static final boolean assertionsDisabled = !HistoryProgress.class.desiredAssertionStatus();

    public final DayEntry findEntryByDate(Date date) {
        if(!assertionsDisabled && date == null)
            throw new AssertionError();
        Iterator<DayEntry> iterator = entries.iterator();
        while(iterator.hasNext()) {
            DayEntry dayentry = iterator.next();
            // Date.equals compares exact milliseconds, so the argument must be the same day-start
            // instant stored in the entry.
            if(dayentry.date.equals(date))
                return dayentry;
        }
        return null;
    }
}
