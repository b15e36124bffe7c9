/*
 * Loads a pedometer's per-day step history off the main thread. One shared instance wraps the
 * SessionManager database. LoadHistoryTask takes a HistoryProgress and walks from its endDate back
 * past its startDate one day at a time. It asks the database for a summary of each day and records
 * each day with steps as a DayEntry. Every tenth recorded day sends a partial update to a
 * ProgressListener, and the final result is sent flagged as complete.
 */
package com.jalsaro.footsteps.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.jalsaro.footsteps.greendao.DaoSession;
import com.jalsaro.footsteps.model.DayEntry;
import com.jalsaro.footsteps.model.HistoryProgress;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.util.FormatHelper;

import java.util.Date;

public final class StepDataManager {

    private final SessionManager database;
    private static StepDataManager instance;
    private static String lock = new String("sLock");

    private StepDataManager(Context context) {
        database = SessionManager.getInstance(context);
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static StepDataManager getInstance(Context context){
        synchronized (lock){
            if(instance==null){
                instance = new StepDataManager(context);
            }
        }
        return instance;
    }


    /**
     * Takes a HistoryProgress array and works on its first element, filling entries newest day
     * first.
     */
    public final class LoadHistoryTask extends AsyncTask {

        private ProgressListener callback;

        public LoadHistoryTask(ProgressListener callback) {
            this.callback = callback;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            FormatHelper.getInstance();
            HistoryProgress progress = (HistoryProgress) params[0];
            DaoSession session = database.daoMaster.newSession();
            Date lastDate = progress.endDate;
            // Stepping back 1 ms from endDate means an endDate lying exactly on a day boundary
            // starts the walk with the day before it, so the first window is never zero-length.
            Date thisDate = FormatHelper.beginningOfDay(progress.calendar, new Date(lastDate.getTime() - 1), 0);
            StepSummary stepSummary = null;
            // Walk backwards one day at a time until the start date is passed
            while(!isCancelled() && (
                    progress.startDate.before(lastDate))) {
                // Each pass summarizes from thisDate to lastDate, then both step back one
                // boundary. The day holding the start date is the last one summarized.
                stepSummary = database.summarizeDaysInZone(thisDate, lastDate, progress.calendar.getTimeZone());
                // Days with no steps add no entry, so entries can skip days and entryCount counts
                // only recorded days.
                if(stepSummary.totalSteps() > 0) {
                    DayEntry entry = new DayEntry();
                    entry.date = thisDate;
                    // A day with both kinds of steps counts toward walkingDays and runningDays
                    // alike.
                    if(stepSummary.walkingSteps > 0) {
                        progress.walkingDays++;
                        entry.walkingSteps = stepSummary.walkingSteps;
                    }
                    if(stepSummary.runningSteps > 0) {
                        progress.runningDays++;
                        entry.runningSteps = stepSummary.runningSteps;
                    }
                    progress.entries.add(entry);
                    progress.entryCount++;
                    // Partial results go out after the 10th, 20th, 30th recorded day and so on;
                    // other days appear only in a later update or at completion.
                    if(progress.entryCount % 10 == 0 && !isCancelled())
                        publishProgress(new HistoryProgress[]{
                                progress
                        });
                }
                lastDate = thisDate;
                thisDate = FormatHelper.beginningOfDay(progress.calendar, thisDate,-1);
            }
            // Cleared even when cancelled, so running being false does not mean the whole range
            // was loaded.
            progress.running = false;
            SessionManager.clearWorkoutCache(session);
            return progress;
        }

        @Override
        protected final void onPostExecute(Object result) {
            HistoryProgress progress = (HistoryProgress)result;
            super.onPostExecute(progress);
            // A cancelled task never reports completion, so the listener gets no final call.
            if(!isCancelled())
                this.callback.onProgress(progress, true);
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            HistoryProgress[] progresses = (HistoryProgress[])values;
            super.onProgressUpdate(progresses);
            if(!this.isCancelled()) {
                // Partial updates pass completed as false, with the same HistoryProgress object
                // the loop keeps filling.
                this.callback.onProgress(progresses[0], false);
            }

        }
    }

    /**
     * Both calls in LoadHistoryTask ignore the boolean that onProgress returns.
     */
    public interface ProgressListener {
        public boolean onProgress(HistoryProgress progress, boolean completed);
    }

}
