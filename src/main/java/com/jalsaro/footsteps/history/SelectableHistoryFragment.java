/*
 * Provides the shared selection, deletion and sharing behaviour for history list screens, while
 * subclasses load the data, supply the action-mode menu and create the session receiver. The
 * toolbar's select action starts a support action mode. Taps then go through toggleSelection,
 * which stores the item under its list position and refreshes the title and the menu. Delete asks
 * for confirmation before calling onItemsDeleted. Share merges the selected summaries, writes a
 * CSV to the cache's share folder and opens a chooser whose random request code maps to the file
 * path, so onActivityResult can revoke the older-API grants and delete the file. dataStore and
 * sessionReceiver are set in onActivityCreated, which the fragment lifecycle runs before onResume
 * and onDestroyView use them.
 */
package com.jalsaro.footsteps.history;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jalsaro.footsteps.ToolbarActivity;
import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.manager.SessionReceiver;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.footsteps.session.UnitConverter;
import com.jalsaro.util.FormatHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public abstract class SelectableHistoryFragment extends Fragment {
    /**
     * Selected items keyed by list position. A position counts as selected only while a non-null
     * value is stored for it.
     */
    SparseArray<Object> selectedItems = new SparseArray<>();
    /**
     * Compared with dataStore.sampleVersion in onResume(), so data is reloaded only after the store has
     * changed.
     */
    long lastVersion;
    /**
     * Non-null only while the selection action mode is showing;
     * ActionModeCallback.onDestroyActionMode and onStop set it back to null.
     */
    android.support.v7.view.ActionMode actionMode;
    /**
     * Compared with HistoryType.WORKOUTS to choose workout or activity wording in the delete
     * dialog and toast; set through setHistoryType.
     */
    protected int historyType;
    protected SessionManager dataStore;
    /**
     * Created on the first startActionMode call and reused by every later action mode.
     */
    private ActionModeCallback actionModeCallback;
    private SessionReceiver sessionReceiver;
    /**
     * Maps each share request code to the canonical path of the CSV it exported, so
     * onActivityResult can find and remove that file.
     */
    private SparseArray<String> sharedFilePaths = new SparseArray<>();
    /**
     * Source of share request codes, each in the range 0 to 7999.
     */
    private Random random = new Random();


    /**
     * Besides disabling the item, dims its icon to alpha 128 out of 255, about half opacity. The
     * item must have an icon, because getIcon() is dereferenced without a check.
     */
    protected static void setMenuItemEnabled(MenuItem item, boolean enabled) {
        item.setEnabled(enabled);
        item.getIcon().setAlpha(enabled ? 255 : 128);
    }

    /**
     * Builds CSV text with a fixed header and then one row per summary, in list order. Stored
     * meters, meters per second and steps per second or seconds per meter are converted into the
     * tracker's chosen units. Each row is appended by formatting the accumulated string again, so
     * an empty list yields only the header line.
     */
    private String buildCsv(List<StepSummary> items) {
        StepTracker tracker = StepTracker.getInstance(getActivity().getApplicationContext());
        FormatHelper formatHelper = FormatHelper.getInstance();
        // Miles and kilometers count as large units; the flag goes to floorDecimals and
        // formatNumber for every distance column.
        boolean largeUnit = tracker.distanceUnit == UnitConverter.DistanceUnit.miles || tracker.distanceUnit == UnitConverter.DistanceUnit.kilometers;
        // Neither pattern sets a time zone, so both use the device's default zone.
        SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String csvData = "from,to,steps,walking steps,running steps,distance,walking distance,running distance,distance unit,average speed,walking average speed,running average speed," +
                "speed unit,calories burned,walking calories burned,running calories burned,calories unit,time elapsed,walking time elapsed,running time elapsed,walking,running,average pace," +
                "walking average pace,running average pace,pace unit\n";

        for (StepSummary summary : items) {
            // A row shows date and time only when the summary is labelled with a count and is
            // either a sub-range (rangeIndex above 0) or the current workout. Every other row
            // shows the date alone.
            SimpleDateFormat rowFormat = (summary.rangeIndex > 0 || summary.periodType == StepSummary.PeriodType.currentWorkout) && summary.labelMode == StepSummary.LabelMode.withCount ? datetimeFormat : dateFormat;
            String startDate;
            // A summary with no end date leaves the column empty.
            String endDate = "";

            if (summary.endDate != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(summary.endDate);
                // One second is taken off the end, so an end at 00:00:00 prints as 23:59 on the
                // previous day, or as the previous day's date with the date-only pattern.
                cal.add(Calendar.SECOND, -1);
                endDate = rowFormat.format(cal.getTime());
            }

            // The start date must be non-null here, because SimpleDateFormat.format rejects null.
            startDate = rowFormat.format(summary.startDate);

            int walkingPercentage = summary.walkingPercent();
            int runningPercentage = summary.runningPercent();
            // Each part is converted from meters and floored before it is formatted. The total is
            // the sum of the two floored parts, so it always agrees with the walking and running
            // columns beside it.
            double walkingDistance = FormatHelper.floorDecimals(UnitConverter.convertDistance(summary.walkingDistance, UnitConverter.DistanceUnit.meters, tracker.distanceUnit), largeUnit);
            String walkingDistanceFormatted = formatHelper.formatNumber(walkingDistance, largeUnit);
            double runningDistance = FormatHelper.floorDecimals(UnitConverter.convertDistance(summary.runningDistance, UnitConverter.DistanceUnit.meters, tracker.distanceUnit), largeUnit);
            String runningDistanceFormatted = formatHelper.formatNumber(runningDistance, largeUnit);
            String totalDistanceFormatted = formatHelper.formatNumber(walkingDistance + runningDistance, largeUnit);

            // The two branches differ only in the last four pace columns. With steps per minute,
            // cadence is rounded to a whole number: adding 0.5 and truncating turns 112.6 into
            // 113. Otherwise pace is converted from seconds per meter and printed as minutes.
            if (tracker.paceUnit == UnitConverter.PaceUnit.stepsPerMinute) {
                // Calories are cast to int before they are added, so 10.9 walking and 20.9 running
                // print as 10, 20 and a total of 30. The unit column is the literal cal, and the
                // %d%% specifiers append a percent sign to both percentages.
                csvData = String.format("%s%s", csvData,
                        String.format("%s,%s,%d,%d,%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,cal,%s,%s,%s,%d%%,%d%%,%s,%s,%s,%s\n", startDate, endDate,
                                summary.walkingSteps + summary.runningSteps,
                                summary.walkingSteps,
                                summary.runningSteps,
                                totalDistanceFormatted,
                                walkingDistanceFormatted,
                                runningDistanceFormatted,
                                UnitConverter.getDistanceLabel(getActivity(), tracker.distanceUnit, UnitConverter.DisplayFormat.ABBREVIATION),
                                formatHelper.formatOneDecimal(UnitConverter.convertSpeed(summary.averageSpeed(), UnitConverter.SpeedUnit.metersPerSecond, tracker.velocityUnit)),
                                formatHelper.formatOneDecimal(UnitConverter.convertSpeed(summary.walkingSpeed, UnitConverter.SpeedUnit.metersPerSecond, tracker.velocityUnit)),
                                formatHelper.formatOneDecimal(UnitConverter.convertSpeed(summary.runningSpeed, UnitConverter.SpeedUnit.metersPerSecond, tracker.velocityUnit)),
                                UnitConverter.getSpeedLabel(getActivity(), tracker.velocityUnit, UnitConverter.DisplayFormat.ABBREVIATION),
                                formatHelper.formatInteger((int) summary.walkingCalories + (int) summary.runningCalories),
                                formatHelper.formatInteger((int) summary.walkingCalories),
                                formatHelper.formatInteger((int) summary.runningCalories),
                                FormatHelper.formatHoursMinutesSeconds(Math.floor(summary.walkingDuration) + Math.floor(summary.runningDuration)),
                                FormatHelper.formatHoursMinutesSeconds(Math.floor(summary.walkingDuration)),
                                FormatHelper.formatHoursMinutesSeconds(Math.floor(summary.runningDuration)),
                                walkingPercentage,
                                runningPercentage,
                                formatHelper.formatInteger((int) (UnitConverter.convertPace(summary.averageCadence(), UnitConverter.PaceUnit.stepsPerSecond, tracker.paceUnit) + 0.5)),
                                formatHelper.formatInteger((int) (UnitConverter.convertPace(summary.walkingCadence, UnitConverter.PaceUnit.stepsPerSecond, tracker.paceUnit) + 0.5)),
                                formatHelper.formatInteger((int) (UnitConverter.convertPace(summary.runningCadence, UnitConverter.PaceUnit.stepsPerSecond, tracker.paceUnit) + 0.5)),
                                UnitConverter.getPaceLabel(getActivity(), tracker.paceUnit, UnitConverter.DisplayFormat.ABBREVIATION)));

            } else {
                // Durations are floored to whole seconds before they are summed, so 59.7 s walking
                // and 0.6 s running give a total of 59 s, not 60. Both branches give each speed
                // one decimal after converting it from meters per second.
                csvData = String.format("%s%s", csvData,
                        String.format("%s,%s,%d,%d,%d,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,cal,%s,%s,%s,%d%%,%d%%,%s,%s,%s,%s\n", startDate, endDate,
                                summary.walkingSteps + summary.runningSteps,
                                summary.walkingSteps,
                                summary.runningSteps,
                                totalDistanceFormatted,
                                walkingDistanceFormatted,
                                runningDistanceFormatted,
                                UnitConverter.getDistanceLabel(getActivity(), tracker.distanceUnit, UnitConverter.DisplayFormat.ABBREVIATION),
                                formatHelper.formatOneDecimal(UnitConverter.convertSpeed(summary.averageSpeed(), UnitConverter.SpeedUnit.metersPerSecond, tracker.velocityUnit)),
                                formatHelper.formatOneDecimal(UnitConverter.convertSpeed(summary.walkingSpeed, UnitConverter.SpeedUnit.metersPerSecond, tracker.velocityUnit)),
                                formatHelper.formatOneDecimal(UnitConverter.convertSpeed(summary.runningSpeed, UnitConverter.SpeedUnit.metersPerSecond, tracker.velocityUnit)),
                                UnitConverter.getSpeedLabel(getActivity(), tracker.velocityUnit, UnitConverter.DisplayFormat.ABBREVIATION),
                                formatHelper.formatInteger((int) summary.walkingCalories + (int) summary.runningCalories),
                                formatHelper.formatInteger((int) summary.walkingCalories),
                                formatHelper.formatInteger((int) summary.runningCalories),
                                FormatHelper.formatHoursMinutesSeconds(Math.floor(summary.walkingDuration) + Math.floor(summary.runningDuration)),
                                FormatHelper.formatHoursMinutesSeconds(Math.floor(summary.walkingDuration)),
                                FormatHelper.formatHoursMinutesSeconds(Math.floor(summary.runningDuration)),
                                walkingPercentage,
                                runningPercentage,
                                formatHelper.formatMinutesAsDate(UnitConverter.convertPace(summary.averagePace(), UnitConverter.PaceUnit.secondsPerMeter, tracker.paceUnit)),
                                formatHelper.formatMinutesAsDate(UnitConverter.convertPace(summary.walkingPace, UnitConverter.PaceUnit.secondsPerMeter, tracker.paceUnit)),
                                formatHelper.formatMinutesAsDate(UnitConverter.convertPace(summary.runningPace, UnitConverter.PaceUnit.secondsPerMeter, tracker.paceUnit)),
                                UnitConverter.getPaceLabel(getActivity(), tracker.paceUnit, UnitConverter.DisplayFormat.ABBREVIATION)));
            }
        }

        return csvData;
    }

    /**
     * Reloads the list. onResume() calls it only when the store's sample version has moved.
     */
    public abstract void loadData();

    /**
     * Marks the current store contents as shown, so onResume() skips reloading until the version changes
     * again.
     */
    protected final void recordVersion() {
        lastVersion = dataStore.sampleVersion;
    }

    /**
     * Returns a new list even when nothing is selected. Values come out in ascending position
     * order, because SparseArray keeps its keys sorted. The cast is unchecked, so a wrong T only
     * fails when the elements are used.
     */
    protected final <T> List<T> getSelectedItems() {
        List<T> items;

        if (selectedItems.size() == 0) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>(selectedItems.size());

            for (int i = 0; i < selectedItems.size(); i++) {

                items.add((T) selectedItems.valueAt(i));
            }
        }

        return items;
    }

    final void updateSelectionTitle() {
        // Dereferences actionMode directly, so it may only run while an action mode is active. The
        // count is the number of selected positions.
        actionMode.setTitle(String.format("%d selected", selectedItems.size()));
    }

    public abstract ActionModeCallback createActionModeCallback();

    /**
     * startSupportActionMode calls the callback's onCreateActionMode, which clears the selection,
     * so the title set next reads 0 selected.
     */
    protected final void startActionMode() {
        if (actionModeCallback == null) {
            actionModeCallback = createActionModeCallback();
        }

        actionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        updateSelectionTitle();
    }

    protected final boolean isActionModeActive() {
        return actionMode != null;
    }

    public abstract SessionReceiver createSessionReceiver(SessionManager dataStore);

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filePath = sharedFilePaths.get(requestCode);
        new StringBuilder("onActivityResult requestCode:").append(requestCode).append(", resultCode:").append(resultCode).append(", filePath:").append(filePath);

        if (filePath != null) {
            File file = new File(filePath);
            // The URI is rebuilt from the stored path with the same provider authority used when
            // sharing, so it matches the one that was granted.
            final Uri contentUri = FileProvider.getUriForFile(getContext(), "com.jalsaro.footsteps.fileprovider", file);

            if (Build.VERSION.SDK_INT <= 19) {
                getActivity().revokeUriPermission(contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The map entry is removed first, so a second result with the same code finds no path
            // and does nothing.
            sharedFilePaths.delete(requestCode);
            file.delete();
        }
    }

    /**
     * Replaces any item already stored at that position.
     */
    protected final void selectItem(int position, Object item) {
        selectedItems.put(position, item);
        updateSelectionTitle();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ToolbarActivity) getActivity()).setCheckedNavItem(getNavigationItemId());
    }

    /**
     * Shows a yes/no dialog. Only yes passes the same list to onItemsDeleted; no only dismisses
     * the dialog, so the selection and the action mode stay as they are.
     */
    protected final void confirmDelete(final List<StepSummary> items) {
        android.support.v7.app.AlertDialog.Builder builder = ((ToolbarActivity) getActivity()).createAlertDialogBuilder();
        String message;

        // Workouts get singular or counted wording. Any other history type gets a single fixed
        // activity question.
        if (historyType == HistoryType.WORKOUTS) {
            if (items.size() == 1) {
                message = "Are you sure you want to delete this workout";
            } else {
                message = String.format("Are you sure you want to delete %d selected workouts?", selectedItems.size());
            }
        } else {
            message = "Are you sure you want to delete selected activity?";
        }

        builder.setMessage(message);
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SelectableHistoryFragment.this.onItemsDeleted(items);
            }
        };
        // positive button: text and listener set directly on the builder's params
        builder.P.mPositiveButtonText = builder.P.mContext.getText(android.R.string.yes);
        builder.P.mPositiveButtonListener = yesListener;
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // negative button: text and listener set directly on the builder's params
        builder.P.mNegativeButtonText = builder.P.mContext.getText(android.R.string.no);
        builder.P.mNegativeButtonListener = noListener;
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_select:
                startActionMode();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Defaults to the history entry; subclasses may return another navigation id.
     */
    public int getNavigationItemId() {
        return R.id.nav_history;
    }

    /**
     * Shows a toast, empties the selection and ends the action mode. actionMode must therefore
     * still be non-null when this runs. The method is not final, so subclasses can extend it.
     */
    protected void onItemsDeleted(List<StepSummary> items) {
        String message;

        if (historyType == HistoryType.WORKOUTS) {
            if (items.size() == 1) {
                message = "Workout deleted";
            } else {
                message = String.format("%d workouts deleted", selectedItems.size());
            }
        } else {
            message = "Activity deleted";
        }

        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        selectedItems.clear();
        actionMode.finish();
    }

    /**
     * Selects the item if it was not previously selected and deselects the item if it was selected.
     * <p>
     * Returns true if the item is selected and false if it's deselected.
     */
    protected final boolean toggleSelection(int position, Object item) {
        boolean selected = !isSelected(position);

        if (selected) {
            selectItem(position, item);
        } else {
            deselectItem(position);
        }

        // invalidate makes the system call onPrepareActionMode again, which enables delete and
        // share only while the selection is non-empty.
        actionMode.invalidate();
        return selected;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The store comes from the application context. The receiver registered here is
        // unregistered in onDestroyView().
        dataStore = SessionManager.getInstance(getActivity().getApplicationContext());
        sessionReceiver = createSessionReceiver(dataStore);
        sessionReceiver.register();
    }

    /**
     * Turns the selection into a single summary, writes a share note for it, exports the selected
     * items as CSV and opens a chooser. One item is used as it is. Several are merged into a new
     * StepSummary that takes the earliest start, the latest end and step-weighted averages, and
     * sums durations, distances, steps and calories.
     */
    protected final void shareWorkouts(List<StepSummary> items) {
        StepSummary summary = new StepSummary();

        if (items.size() == 1) {
            summary = items.get(0);
        } else {
            StepTracker tracker = StepTracker.getInstance(getActivity().getApplicationContext());

            for (StepSummary item : items) {
                // A null item date is skipped unless the merged date is still null. The time-zone
                // offset is copied together with the date it belongs to.
                if (summary.startDate == null || (item.startDate != null && summary.startDate.after(item.startDate))) {
                    summary.startDate = item.startDate;
                    summary.startOffset = item.startOffset;
                }

                if (summary.endDate == null || (item.endDate != null && summary.endDate.before(item.endDate))) {
                    summary.endDate = item.endDate;
                    summary.endOffset = item.endOffset;
                }

                // A current workout sets the end to now, with the device zone's present offset,
                // even when another item ended later.
                if (item.periodType == StepSummary.PeriodType.currentWorkout) {
                    Date now = new Date();
                    Calendar calendar = Calendar.getInstance();
                    summary.endDate = now;
                    summary.endOffset = calendar.getTimeZone().getOffset(now.getTime());
                }

                // Weighted by steps: a merged 2 m/s over 100 steps plus an item at 1 m/s over 300
                // steps gives (200 + 300) / 400 = 1.25 m/s. This must run before the step counts
                // are added below, because the old counts are the weights.
                summary.walkingSpeed = summary.walkingSteps + item.walkingSteps > 0 ?
                        ((summary.walkingSpeed * summary.walkingSteps + item.walkingSpeed * item.walkingSteps) / (summary.walkingSteps + item.walkingSteps)) :
                        0;

                summary.runningSpeed = summary.runningSteps + item.runningSteps > 0 ?
                        ((summary.runningSpeed * summary.runningSteps + item.runningSpeed * item.runningSteps) / (summary.runningSteps + item.runningSteps)) :
                        0;

                // Only the measure the pace unit will display is averaged: cadence for steps per
                // minute, pace otherwise.
                if (summary.walkingSteps + item.walkingSteps > 0) {
                    if (tracker.paceUnit == UnitConverter.PaceUnit.stepsPerMinute) {
                        summary.walkingCadence = ((summary.walkingCadence * summary.walkingSteps + item.walkingCadence * item.walkingSteps) / (summary.walkingSteps + item.walkingSteps));
                    } else {
                        summary.walkingPace = ((summary.walkingPace * summary.walkingSteps + item.walkingPace * item.walkingSteps) / (summary.walkingSteps + item.walkingSteps));
                    }
                }

                if (summary.runningSteps + item.runningSteps > 0) {
                    if (tracker.paceUnit == UnitConverter.PaceUnit.stepsPerMinute) {
                        summary.runningCadence = ((summary.runningCadence * summary.runningSteps + item.runningCadence * item.runningSteps) / (summary.runningSteps + item.runningSteps));
                    } else {
                        summary.runningPace = ((summary.runningPace * summary.runningSteps + item.runningPace * item.runningSteps) / (summary.runningSteps + item.runningSteps));
                    }
                }

                summary.walkingDuration += item.walkingDuration;
                summary.runningDuration += item.runningDuration;
                summary.totalDistance += item.totalDistance;
                summary.walkingSteps += item.walkingSteps;
                summary.runningSteps += item.runningSteps;
                summary.walkingDistance += item.walkingDistance;
                summary.runningDistance += item.runningDistance;
                summary.walkingCalories += item.walkingCalories;
                summary.runningCalories += item.runningCalories;
                summary.itemCount++;
            }

            // The merged summary gets rangeIndex 0 once more than one item has been folded into
            // it.
            if (summary.itemCount > 1) {
                summary.rangeIndex = 0;
            }
        }

        String subject;

        // The subject calls count-labelled summaries workouts and every other summary activity.
        if (summary.labelMode == StepSummary.LabelMode.withCount) {
            subject = String.format("Footsteps Pedometer workouts, %s", summary.describePeriod());
        } else {
            subject = String.format("Footsteps Pedometer activity, %s", summary.describePeriod());
        }

        StepTracker tracker = StepTracker.getInstance(getActivity().getApplicationContext());
        FormatHelper formatHelper = FormatHelper.getInstance();
        String period;
        String note;
        Date endDate = summary.endDate;
        Date today = new Date();

        // A summary with no end is treated as ending now for the period wording.
        if (endDate == null) {
            endDate = today;
        }

        // Named periods get fixed words. Other ranges are measured in days through
        // FormatHelper.daysBetween. A range that starts and ends today reads Today, and one that
        // starts yesterday and spans zero days reads Yesterday. Anything else reads From start to
        // end, using short dates.
        if (summary.periodType == StepSummary.PeriodType.today || summary.periodType == StepSummary.PeriodType.currentWorkout) {
            period = "Today";
        } else if (summary.periodType == StepSummary.PeriodType.thisWeek) {
            period = "This Week";
        } else if (summary.periodType == StepSummary.PeriodType.thisMonth) {
            period = "This Month";
        } else if (summary.periodType == StepSummary.PeriodType.singleDay) {
            period = String.format("In %s", formatHelper.formatDate(summary.startDate));
        } else {
            int spanDays = FormatHelper.daysBetween(summary.startDate, endDate);
            int startDaysAgo = FormatHelper.daysBetween(summary.startDate, today);

            if (startDaysAgo == 0 && spanDays == 0) {
                period = "Today";
            } else if (startDaysAgo == 1 && spanDays == 0) {
                period = "Yesterday";
            } else {
                period = String.format("From %s to %s", formatHelper.formatShortDate(summary.startDate), formatHelper.formatShortDate(endDate));
            }
        }

        // Both activities are named only when each has steps and more than 100 meters. Otherwise
        // walking is checked before running, and the break sentence is used when neither has
        // steps. For example, 1500 m run plus 80 m walked with some walking steps gives the
        // walking sentence.
        if (summary.walkingSteps > 0 && summary.runningSteps > 0 && summary.walkingDistance > 100 && summary.runningDistance > 100) {
            note = String.format("%s I ran %.1f %s, walked %.1f %s (total of %d steps) and burned %.0f calories.",
                    period,
                    UnitConverter.convertDistance(summary.runningDistance, UnitConverter.DistanceUnit.meters, tracker.distanceUnit),
                    UnitConverter.getDistanceLabel(getActivity(), tracker.distanceUnit, UnitConverter.DisplayFormat.PLURAL).toLowerCase(),
                    UnitConverter.convertDistance(summary.walkingDistance, UnitConverter.DistanceUnit.meters, tracker.distanceUnit),
                    UnitConverter.getDistanceLabel(getActivity(), tracker.distanceUnit, UnitConverter.DisplayFormat.PLURAL).toLowerCase(),
                    summary.walkingSteps + summary.runningSteps,
                    summary.walkingCalories + summary.runningCalories);
        } else if (summary.walkingSteps > 0) {
            note = String.format("%s I walked %.1f %s (%d steps) and burned %.0f calories.",
                    period,
                    UnitConverter.convertDistance(summary.walkingDistance, UnitConverter.DistanceUnit.meters, tracker.distanceUnit),
                    UnitConverter.getDistanceLabel(getActivity(), tracker.distanceUnit, UnitConverter.DisplayFormat.PLURAL).toLowerCase(),
                    summary.walkingSteps,
                    summary.walkingCalories);
        } else if (summary.runningSteps > 0) {
            note = String.format("%s I ran %.1f %s (%d steps) and burned %.0f calories.",
                    period,
                    UnitConverter.convertDistance(summary.runningDistance, UnitConverter.DistanceUnit.meters, tracker.distanceUnit),
                    UnitConverter.getDistanceLabel(getActivity(), tracker.distanceUnit, UnitConverter.DisplayFormat.PLURAL).toLowerCase(),
                    summary.runningSteps,
                    summary.runningCalories);
        } else {
            note = String.format("%s I took a break from walking.", period);
        }

        Uri contentUri = null;
        String filePath = null;

        // Exceptions are only printed and sharing continues. The attachment is still added
        // whenever contentUri was assigned before the failure.
        try {
            String csvData = buildCsv(items);
            File cacheDir = new File(getActivity().getCacheDir(), "share");

            // The result of mkdirs is not checked; a directory that could not be made shows up as
            // an exception when the file is opened.
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                cacheDir.mkdirs();
                new StringBuilder("mkdirs:").append(cacheDir);
            }

            // The name is the period description with the characters | ? * < > " : + / and '
            // replaced by underscores. A later share with the same description overwrites the
            // file.
            File csvFile = new File(cacheDir, summary.describePeriod().replaceAll("[|\\?*<\":>+/']", "_") + ".csv");
            contentUri = FileProvider.getUriForFile(getContext(), "com.jalsaro.footsteps.fileprovider", csvFile);
            // This canonical path is what onActivityResult later deletes.
            filePath = csvFile.getCanonicalPath();
            new StringBuilder("contentUri:").append(contentUri);
            new StringBuilder("csv file: ").append(csvFile.getCanonicalPath());
            FileOutputStream out = new FileOutputStream(csvFile);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            out.write(csvData.getBytes());
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The note travels as plain text, and the CSV, when there is one, as a stream extra.
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
        builder.setType("text/plain");
        builder.setSubject(subject);
        builder.setText((CharSequence) note);
        if (contentUri != null) {
            // attach the csv as a stream, switching to a multi-stream list if one is already attached
            Uri currentStream = (Uri) builder.mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (builder.mStreams == null && currentStream == null) {
                if (!builder.mIntent.getAction().equals(Intent.ACTION_SEND)) {
                    builder.mIntent.setAction(Intent.ACTION_SEND);
                }
                builder.mStreams = null;
                builder.mIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                if (builder.mStreams == null) {
                    builder.mStreams = new ArrayList<>();
                }
                if (currentStream != null) {
                    builder.mIntent.removeExtra(Intent.EXTRA_STREAM);
                    builder.mStreams.add(currentStream);
                }
                builder.mStreams.add(contentUri);
            }
        }

        Intent shareIntent = builder.getIntent();
        // The code links the chooser's result to the exported file. It is stored only when a file
        // URI was attached.
        int requestCode = random.nextInt(8000);
        if (contentUri != null) {
            // The read-grant flag lets the chosen app open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // On API 19 and below, every app able to handle the intent also gets an explicit
            // grant, which onActivityResult revokes.
            if (Build.VERSION.SDK_INT <= 19) {
                PackageManager pm = getActivity().getPackageManager();
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, contentUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            // filePath stays null if getCanonicalPath threw after the URI was created;
            // onActivityResult then skips the cleanup.
            sharedFilePaths.put(requestCode, filePath);
        }

        Intent chooseIntent = Intent.createChooser(shareIntent, "Share via");
        // Starting the chooser through the fragment host sends the result, with the same request
        // code, back to this fragment's onActivityResult. A detached fragment throws instead of
        // starting it.
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mHost.onStartActivityFromFragment(this, chooseIntent, requestCode);
    }

    @Override
    public final void onStop() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        super.onStop();
    }

    protected final boolean isSelected(int position) {
        return selectedItems.get(position) != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register call in onActivityCreated(Bundle).
        sessionReceiver.unregister();
    }

    protected final void deselectItem(int position) {
        selectedItems.remove(position);
        updateSelectionTitle();
    }

    /**
     * Must be set before the dialog or toast run. The default 0 matches neither HistoryType value,
     * so it gives activity wording.
     */
    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    @Override
    public void onResume() {
        super.onResume();

        // lastVersion starts at 0, so the first resume loads data unless the store's version is
        // also 0.
        if (dataStore.sampleVersion != lastVersion) {
            recordVersion();
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Base callback for selection mode; subclasses provide the menu through getMenuResId, whose
     * default is 0.
     */
    public class ActionModeCallback implements android.support.v7.view.ActionMode.Callback {
        protected int getMenuResId() {
            return 0;
        }

        protected ActionModeCallback() {
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            actionMode = null;
        }

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Every new action mode starts with an empty selection.
            selectedItems.clear();
            mode.getMenuInflater().inflate(getMenuResId(), menu);
            return true;
        }

        @Override
        public final boolean onActionItemClicked(android.support.v7.view.ActionMode mode,
                               MenuItem item) {
            // Items not handled here return false, so the system can handle them.
            boolean result = true;

            switch (item.getItemId()) {
                // Delete only opens the confirmation dialog. The action mode stays open until
                // onItemsDeleted finishes it.
                case R.id.action_delete:
                    if (selectedItems.size() > 0) {
                        List<StepSummary> items = getSelectedItems();
                        confirmDelete(items);
                    }
                    break;
                case R.id.action_share:
                    // The selection is cleared and the mode finished right after the chooser
                    // starts; shareWorkouts has already received its own list from
                    // getSelectedItems.
                    if (selectedItems.size() > 0) {
                        List<StepSummary> items = getSelectedItems();
                        shareWorkouts(items);
                        selectedItems.clear();
                        actionMode.finish();
                    }
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Delete and share are enabled only while at least one item is selected. A menu that
            // lacks either item is skipped without error.
            MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);

            if (deleteMenuItem != null) {
                setMenuItemEnabled(deleteMenuItem, selectedItems.size() > 0);
            }

            MenuItem shareMenuItem = menu.findItem(R.id.action_share);

            if (shareMenuItem != null) {
                setMenuItemEnabled(shareMenuItem, selectedItems.size() > 0);
            }

            return true;
        }
    }
}
