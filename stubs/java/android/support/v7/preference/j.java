package android.support.v7.preference;

import android.view.View;

/** Stand-in for the support library's PreferenceViewHolder (ProGuard name j): the views of one row. */
public class j {
    public final View itemView;

    public j(View itemView) {
        this.itemView = itemView;
    }

    /** findViewById */
    public View a(int id) {
        return itemView.findViewById(id);
    }
}
