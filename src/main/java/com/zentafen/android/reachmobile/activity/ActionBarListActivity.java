/*
 * An AppCompat activity that hosts a list the way ListActivity does: the layout holds a ListView
 * with the id android.R.id.list (and optionally a view with android.R.id.empty shown while the
 * list has no rows). Row taps arrive in onListItemClick.
 */
package com.zentafen.android.reachmobile.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public abstract class ActionBarListActivity extends AppCompatActivity {

    private ListView listView;
    private ListAdapter listAdapter;

    /**
     * The list is looked up again each time the content view changes.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        listView = (ListView) findViewById(android.R.id.list);
        if (listView != null) {
            View emptyView = findViewById(android.R.id.empty);
            if (emptyView != null) {
                listView.setEmptyView(emptyView);
            }
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onListItemClick((ListView) parent, view, position, id);
                }
            });
        }
    }

    public ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        getListView().setAdapter(adapter);
    }

    /**
     * The adapter as it was set, without the header and footer wrapper the list view adds.
     */
    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * The layout's toolbar serves as the action bar.
     */
    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public ActionBar getToolbarActionBar() {
        return getSupportActionBar();
    }

    public ActionBar getActionBarHelper() {
        return getSupportActionBar();
    }
}
