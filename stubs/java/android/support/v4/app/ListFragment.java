package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's ListFragment: a Fragment whose view is an
 * android.widget.ListView (id android.R.id.list) showing the adapter given to setListAdapter; a
 * row click runs onListItemClick.
 */
public class ListFragment extends Fragment {
    private ListView list;
    private ListAdapter adapter;

    /** The view is the list. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bare ListView is the view; support wraps it with progress and empty views.
        list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView) parent, view, position, id);
            }
        });
        if (adapter != null) {
            list.setAdapter(adapter);
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        list = null;
    }

    /** A row was clicked; nothing by default. */
    public void onListItemClick(ListView listView, View view, int position, long id) {
    }

    public final void setListAdapter(ListAdapter listAdapter) {
        adapter = listAdapter;
        if (list != null) {
            list.setAdapter(listAdapter);
        }
    }
}
