/*
 * Unlike the library's class, this is not a RecyclerView.ViewHolder and does not cache
 * findViewById results.
 */
package android.support.v7.preference;

import android.view.View;

/** Stand-in for the support library's PreferenceViewHolder: the views of one row. */
public class PreferenceViewHolder {
    public final View itemView;

    public PreferenceViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
