/*
 * Holds the views of one history list row, looked up once when the holder is created, so binding
 * code can fill a recycled row without searching the layout again. It also resolves the walking
 * and running colors from resources once per holder, so rows can be tinted without a resource
 * lookup on each bind. The fields are package-private, so code in this package writes them
 * directly.
 */
package com.jalsaro.footsteps.history;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalsaro.footsteps.free.R;

public final class HistoryItemViewHolder extends RecyclerView.ViewHolder {

    public View view;
    TextView date;
    TextView activity;
    TextView steps;
    TextView duration;
    TextView distance;
    TextView calories;
    TextView speed;
    TextView pace;
    int walkColor, runColor;

    public HistoryItemViewHolder(View view) {
        super(view);

        this.view = view;

        date = (TextView) view.findViewById(R.id.date);
        activity = (TextView) view.findViewById(R.id.activity);

        steps = (TextView) view.findViewById(R.id.steps);
        duration = (TextView) view.findViewById(R.id.duration);
        distance = (TextView) view.findViewById(R.id.distance);
        calories = (TextView) view.findViewById(R.id.calories);
        speed = (TextView) view.findViewById(R.id.speed);
        pace = (TextView) view.findViewById(R.id.pace);

        // ContextCompat.getColor returns the resolved ARGB int on all API levels, so each holder
        // keeps ready-to-use colors.
        walkColor = ContextCompat.getColor(view.getContext(), R.color.colorCountWalking);
        runColor = ContextCompat.getColor(view.getContext(), R.color.colorCountRunning);

    }

}
