/*
 * Shows the signed-in user's mail folders and sends a tapped folder either straight to
 * FolderFragmentHolder or through a SubscriptionView wall. onCreate builds a folder content URI
 * from the user id, sets up loader 42 and points the list at a FolderAdapter. onResume and
 * pull-to-refresh call reload, which shows the activity's loading state, asks SubscriptionService
 * for a fresh status and restarts the loader. deliverFolders turns the cursor into Folder rows and
 * hides the loading state. As FolderAdapter draws rows it records the filtered-mail count and
 * whether a "Reply for Free" folder exists, and onItemClick reads both to choose how each folder
 * opens.
 */
package com.zentafen.android.reachmobile.activity.message;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.content.MatchIntent;
import com.zentafen.android.matchcore.dto.Folder;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.provider.ConversationUsersProvider;
import com.zentafen.android.matchcore.provider.FolderProvider;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.sync.SubscriptionService;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.zentafen.android.matchcore.utility.ObjectCursor;
import com.zentafen.android.matchcore.utility.ObjectCursorLoader;
import com.zentafen.android.reachmobile.R;
import com.zentafen.android.reachmobile.activity.MatchListFragment;
import com.zentafen.android.reachmobile.activity.SubscriptionView;

import java.util.ArrayList;

/**
 * EmailDashList - Displays the list of mail folders.
 */
public class EmailDashList extends MatchListFragment {

    /**
     * Bound in onCreate to the list that folders held then; the adapter keeps that list, so later
     * reassignments of folders do not change what it shows.
     */
    FolderAdapter adapter;
    ArrayList<Folder> folders = new ArrayList<Folder>();
    Uri folderUri;

    protected static final String logTag = EmailDashList.class.getSimpleName();
    private Loader loader;
    private FolderLoaderCallbacks loaderCallbacks;
    private int filteredCount = 0;
    /**
     * Set true by getView when the row named "Reply for Free" is drawn; nothing shown sets it back
     * to false.
     */
    private boolean hasRffFolder = false;
    private Genetics genetics;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its own root layout parameters are not
        // applied from a container.
        View view = inflater.inflate(R.layout.email_dash_list, null);
        // The footer is added as not selectable, so tapping it never reaches onItemClick, which
        // would otherwise try to parse its tag as a folder id.
        View customView = inflater.inflate(R.layout.email_dash_list_footer, null, false);
        ((ListView)view.findViewById(android.R.id.list)).addFooterView(customView, null, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genetics = Genetics.getInstance(getActivity());
        user = UserProvider.getUser(getActivity());
        // The user id goes in as a query parameter, so without a user nothing is set up here and
        // onResume closes the screen.
        if (user == null) {
            return;
        }
        // The id becomes a string through concatenation; the flags value and user id travel as
        // query parameters on the provider URI handed to the loader.
        folderUri = FolderProvider.CONTENT_URI.buildUpon().appendQueryParameter("flags", "8").appendQueryParameter("userId", user.mUserId + "").build();
        MatchLog.v(logTag, "folder: uri: "+folderUri.toString());
        loaderCallbacks = new FolderLoaderCallbacks(getActivity());
        // Sets loader, which reload needs before it calls startLoading.
        loadFolders();
        MatchLog.v(logTag, "Before create adapter.. size=" + this.folders.size());

        adapter = new FolderAdapter(this.getActivity(), R.id.folderName, this.folders);
        setListAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onItemClick(ListView parent, View view, int position, long id) {

        // The row tag holds the folder id
        String name = "" + view.getTag();
        long folderId = Integer.parseInt(name);

        switch ((int) folderId) {
            // Folder 2 falls through to break, so tapping it opens nothing.
            case 2:
                break;
            case 3:
                //Trash folder
                if(hasRffFolder) {
                    // Reached only after getView has drawn the Reply for Free row in this
                    // fragment's lifetime; otherwise the subscription wall runs with request code
                    // 4.
                    FolderFragmentHolder.start(getActivity(), Long.toString(folderId), hasRffFolder);
                } else {
                    SubscriptionView.launchForResult(getActivity(), new MatchIntent(getActivity(), FolderFragmentHolder.class).setAction("android.intent.action.VIEW").putExtra("com.zentafen.intent.extra.FOLDER", Long.toString(folderId)), 4, "SubWall:TrashPV", "SubWall:TrashSubscribe", 4);
                }
                break;
            case 4:
                //Drafts folder
                if(hasRffFolder) {
                    // Drafts open directly with the RFF flag passed as false even when an RFF
                    // folder exists.
                    FolderFragmentHolder.start(getActivity(), Long.toString(folderId), false);
                } else {
                    SubscriptionView.launchForResult(getActivity(), new MatchIntent(getActivity(), FolderFragmentHolder.class).setAction("android.intent.action.VIEW").putExtra("com.zentafen.intent.extra.FOLDER", Long.toString(folderId)), 2, "SubWall:DraftsPV", "SubWall:DraftsSubscribe", 4);
                }
                break;
            case 99: {
                //Filtered mail: the request code depends on whether the folder holds messages
                int requestCode = filteredCount > 0 ? 120 : 17;
                SubscriptionView.launchForResult(getActivity(), new MatchIntent(getActivity(), FolderFragmentHolder.class).setAction("android.intent.action.VIEW").putExtra("com.zentafen.intent.extra.FOLDER", Long.toString(folderId)), requestCode, "SubWall:FilteredPV", "SubWall:FilteredSubscribe", 4);
                break;
            }
            case 100:
                MatchLog.v(logTag, "RFF FOLDER ID " + Long.toString(folderId));
                // Folder 100 always opens directly, with no subscription wall.
                FolderFragmentHolder.start(getActivity(), Long.toString(folderId), hasRffFolder);
                break;
            default:
                MatchLog.v(logTag, "id:" + folderId);
                //launch folder in fragment holder
                SubscriptionView.launchForResult(getActivity(), new MatchIntent(getActivity(), FolderFragmentHolder.class).setAction("android.intent.action.VIEW").putExtra("com.zentafen.intent.extra.FOLDER", Long.toString(folderId)), 100, "SubWall:InboxPV", "SubWall:InboxSubscribe", 4);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        user = UserProvider.getUser(getActivity());
        if(user != null) {
            // Runs before super.onResume; with a user, reload runs here and again after the purge.
            reload();
        } else {
            MatchLog.Error(logTag, "User must not be null");
            // After finish only super.onResume runs; nothing is loaded without a user.
            getActivity().finish();
            // Fragment.onResume must still be called on this path, or the support library throws
            // SuperNotCalledException.
            super.onResume();
            return;
        }
        super.onResume();
        // Clears stored conversation users, presumably so folder screens opened from here load
        // afresh.
        ConversationUsersProvider.purgeAll(getActivity(), null);
        reload();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.EMAIL_DASH_LIST_TITLE));
    }

    /**
     * The activity must be an EmailDash, and loader must already be set by loadFolders in
     * onCreate; the loading state shown here is hidden again in deliverFolders.
     */
    public void reload() {
        ((EmailDash) getActivity()).showLoading();

        //refresh subscription status when coming to email dashboard screens
        SubscriptionService.getRffSubscription(getActivity(), 9);

        //initiate loader: to show folder list
        loader.startLoading();
    }

    public void loadFolders() {
        startLoader(folderUri);
    }

    private void startLoader(Uri uri) {
        LoaderManager lm = getLoaderManager();

        // Id 42 and the "folder-uri" key must match what onCreateLoader expects; if loader 42
        // already exists, initLoader returns it and this bundle is ignored.
        Bundle bundle = new Bundle();
        bundle.putString("folder-uri", uri.toString());
        loader = lm.initLoader(42, bundle, loaderCallbacks);
    }

    /**
     * Reads its own folders list, the same one given to ArrayAdapter, so clear and addAll on the
     * adapter change the rows that getCount and getView see.
     */
    public class FolderAdapter extends ArrayAdapter<Folder> {
        ArrayList<Folder> folders = null;
        int layoutResource;
        Context context;

        public FolderAdapter(Context ctx, int layoutResource, ArrayList<Folder> data) {

            super(ctx, layoutResource, data);

            this.layoutResource = layoutResource;
            this.context = ctx;
            this.folders = data;
            MatchLog.v(logTag, "FolderAdapter const: data: "+data.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MatchLog.v(logTag, "folderadapter.getView("+position+")");
            // A new row is inflated for every position and convertView is not reused, so settings
            // such as INVISIBLE never carry over from an earlier row.
            View row = LayoutInflater.from(context).inflate(R.layout.email_dash_flat_item, viewGroup, false);
            ViewHolder holder = new ViewHolder();
            holder.countView = (TextView) row.findViewById(R.id.folderCount);
            holder.newCountView = (TextView) row.findViewById(R.id.folderNewCount);
            holder.nameView = (TextView) row.findViewById(R.id.folderName);

            Folder folder = folders.get(position);
            // The second format argument pluralises the count, e.g. a count of 1 passes "" and 3
            // passes "s".
            holder.countView.setText(getString(R.string.num_messages, folder.mCount, folder.mCount==1 ? "" : "s"));
            MatchLog.v(logTag, "Folder ID " + folder.mFolderId);

            String folderName = "";
            // Only these five server names get a label; any other name leaves the row's name text
            // empty.
            if (folder.mName.equals("Messages")) {
                folderName = getString(R.string.messages);
            } else if (folder.mName.equals("Drafts")) {
                folderName = getString(R.string.drafts);
            } else if (folder.mName.equals("Filtered Mail")) {
                folderName = getString(R.string.filtered);
                // Records the count that onItemClick uses to pick the filtered-mail request code.
                filteredCount = folder.mCount;
            } else if (folder.mName.equals("Trash")) {
                folderName = getString(R.string.trash);
            } else if (folder.mName.equals("Reply for Free")) {
                folderName = getResources().getString(R.string.Rff_text);
                hasRffFolder = true;
            }
            holder.nameView.setText(folderName);
            if (folder.mNewCount == 0) {
                holder.newCountView.setVisibility(View.INVISIBLE);
            } else {
                holder.newCountView.setText(getString(R.string.num_NEW, folder.mNewCount));
            }
            // Stored as a string so onItemClick can parse it back to the folder id.
            row.setTag("" + folder.mFolderId);

            return row;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        class ViewHolder {
            TextView nameView;
            TextView countView;
            TextView newCountView;
        }
    }


    final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        // Every second delivery stops the loader
        boolean loadedOnce = false;

        private final Context context;

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverFolders(loader, (ObjectCursor) data);
        }
        
        private FolderLoaderCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public Loader<ObjectCursor<Folder>> onCreateLoader(int id, Bundle args) {
            // Only id 42 gets a loader; any other id is logged and null is returned.
            ObjectCursorLoader l = null;
            switch (id) {
                case 42:
                    String[] projection;
                    Uri uri;
                    projection = FolderProvider.CONTENT_PROJECTION;
                    uri = Uri.parse(args.getString("folder-uri"));
                    // Rows come back ordered by the FolderOrderId column, and Folder.FACTORY turns
                    // each cursor row into a Folder.
                    l = new ObjectCursorLoader<Folder>(context,
                            uri, projection, Folder.FACTORY, "FolderOrderId");
                    break;
                default:
                    MatchLog.e("ObjectCursorDemo", "Creating a Folder loader with an invalid ID");
            }

            return l;
        }

        public void deliverFolders(Loader<ObjectCursor<Folder>> loader, ObjectCursor<Folder> data) {
            ((EmailDash) getActivity()).hideLoading();

            // Built fresh on each delivery, so rows from an earlier cursor never accumulate.
            ArrayList<Folder> folders = new ArrayList<Folder>();
            int i = 0;
            // An empty or null cursor clears the list and stops the pull-to-refresh spinner.
            if (data != null && data.moveToFirst()) {
                do {
                    Folder folder = data.getModel();
                    folders.add(folder);
                    String name = folder.mName;
                    MatchLog.i(logTag, i + ": " + name);
                    i++;

                } while (data.moveToNext());
            }

            // Replaces only the fragment's field; the adapter still holds the list it was built
            // with.
            EmailDashList.this.folders = folders;

            // Clearing and refilling the adapter's list is what updates the screen and notifies
            // the ListView.
            adapter.clear();
            adapter.addAll(EmailDashList.this.folders);

            // Only non-empty deliveries count: the first sets loadedOnce, the second stops the
            // loader and clears the flag, and a third would set it again; reload's startLoading
            // resumes loading.
            if (i > 0) {
                if(loadedOnce){
                    EmailDashList.this.loader.stopLoading();
                    loadedOnce = false;
                }
                else{
                    loadedOnce = true;
                }
            }

            // Ends the pull-to-refresh spinner whether or not any folders arrived.
            if(EmailDashList.this.swipeRefreshLayout != null){
                EmailDashList.this.swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            MatchLog.v(logTag, "public void onLoaderReset(Loader loader) folder");
        }
    }
}
