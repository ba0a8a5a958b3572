/*
 * A base list screen for one kind of document, where subclasses supply the document type, the
 * adapter, the list loader and the actions through the protected hook methods. On creation it runs
 * onSetDocumentType and then onSetAdapter. It reads the outlet and customer ids from its
 * arguments, or from saved state after recreation. It starts LIST_LOADER in onStart, and while the
 * loader works it shows the progress bar, then swaps the resulting cursor into mAdapter. A long
 * click on a row opens a contextual action bar whose items call onItemSend, onItemCopy or
 * onItemDelete. Creating a document goes through callDocumentHead, and its result is routed to
 * onNewDocumentCreate or onNewDocumentCancel.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class DocumentListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "DocumentListFragment";
    /**
     * Only id this fragment's loader callbacks act on; a loader with any other id gets no loader
     * from onCreateLoader and is ignored in onLoadFinished.
     */
    private static final int LIST_LOADER = 1;

    private TextView mTextEmpty;
    private ProgressBar mProgress;

    /**
     * Must be set by onSetAdapter before the first load finishes, because onLoadFinished calls
     * swapCursor on it unconditionally.
     */
    protected CursorAdapter mAdapter;
    protected int mDocumentType;

    protected String mOutletId;
    protected String mCustomerId;

    protected static final int NEW_DOCUMENT_REQUEST = 1;
    /**
     * Row id handed to the document head screen, kept so a cancelled result can still report which
     * document it was; it is saved and restored across recreation.
     */
    protected String mNewDocumentRowid;

    /**
     * Non-null while the contextual action bar is shown; it blocks a second long-click selection
     * until onDestroyActionMode clears it.
     */
    protected Object mActionMode;
    /**
     * Id and adapter position of the long-clicked row, kept here because the action bar callback
     * receives only the menu item; -1 and INVALID_POSITION until a row is chosen.
     */
    protected long mSelectedId = -1;
    protected int mSelectedPos = AdapterView.INVALID_POSITION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The document type is set before the adapter hook runs, so a subclass's adapter setup can
        // read mDocumentType.
        onSetDocumentType();
        onSetAdapter();
    }

    /**
     * Hook for subclasses to set mDocumentType; the base does nothing, so the type stays 0.
     */
    protected void onSetDocumentType() {
    }

    protected void onSetAdapter() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // After recreation the ids come only from saved state, and the pending new-document row id
        // is restored too; on a fresh start getArguments() must be non-null.
        if (savedInstanceState != null) {
            mOutletId = savedInstanceState.getString("outlet_id");
            mCustomerId = savedInstanceState.getString("customer_id");
            mNewDocumentRowid = savedInstanceState.getString("_id");
        } else {
            mOutletId = getArguments().getString("outlet_id");
            mCustomerId = getArguments().getString("customer_id");
        }

        View v = inflater.inflate(R.layout.document_list_view, container, false);

        Button addButton = (Button) v.findViewById(R.id.buttonAddDocument);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creation proceeds when GPS notification is switched off (flag 0) or when isGPSOn
                // reports GPS enabled for this activity.
                if ( (EcommApplication.mGpsNetworkOffNotifyFlag == 0) || (EcommApplication.getInstance().isGPSOn(getActivity())) ) {
                    onClickCreateNewDocument();
                }
            }
        });

        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mTextEmpty = (TextView) v.findViewById(R.id.text);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);

        if (mOutletId != null) {
            outState.putString("outlet_id", mOutletId);
        }
        if (mCustomerId != null) {
            outState.putString("customer_id", mCustomerId);
        }
        if (mNewDocumentRowid != null) {
            outState.putString("_id", mNewDocumentRowid);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // initLoader reconnects to an existing LIST_LOADER when there is one, so repeated onStart
        // calls do not restart the query.
        getLoaderManager().initLoader(LIST_LOADER, null, this);
    }


    /**
     * Hook for the add button; the base creates nothing and returns null.
     */
    protected String onClickCreateNewDocument() {
        return null;
    }

	// processing load of list
	// ---------------------------------------------
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LIST_LOADER:
                // The views from onCreateView must exist here; the empty text stays hidden until
                // the load completes.
                mProgress.setVisibility(View.VISIBLE);
                mTextEmpty.setVisibility(View.GONE);
                loader = onCreateLoaderList();
                break;
        }
        return loader;
    }

    /**
     * Subclasses return the cursor loader for the list; the base returns null.
     */
    protected Loader<Cursor> onCreateLoaderList() {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LIST_LOADER:
                mProgress.setVisibility(View.GONE);
                mTextEmpty.setVisibility(View.VISIBLE);
                // swapCursor hands the new cursor to the adapter and does not close the old one,
                // which the loader manages.
                mAdapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

	// document info
	// ---------------------------------------------
    protected void callDocumentInfo(String documentRowId) {
        Intent i = new Intent(getActivity(), DocumentInfoActivity.class);
        i.putExtra("_id", documentRowId);
        i.putExtra("document_type", mDocumentType);
        startActivity(i);
    }


	// document head
	// ---------------------------------------------
    protected void callDocumentHead(String documentRowId) {
        Intent i = new Intent(getActivity(), DocumentHeadActivity.class);
        i.putExtra("_id", documentRowId);
        i.putExtra("document_type", mDocumentType);
        // Starts the head screen under NEW_DOCUMENT_REQUEST and remembers the row id, which
        // onActivityResult passes to onNewDocumentCancel if the result is not RESULT_OK.
        startActivityForResult(i, NEW_DOCUMENT_REQUEST);
        mNewDocumentRowid = documentRowId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NEW_DOCUMENT_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // On success the row id comes from the returned intent's extras, so the head
                    // screen must put "_id" there; then the route is updated for this outlet
                    // before the subclass hook runs.
                    String documentRowId = data.getExtras().getString("_id");

                    EcommApplication.getInstance().updateRoute(mOutletId);

                    // for call documet detail activity
                    onNewDocumentCreate(documentRowId);
                } else {
                    onNewDocumentCancel(mNewDocumentRowid);
                }
                break;
        }
    }

    protected void onNewDocumentCreate(String documentRowId) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false while an action mode is active leaves the long click unhandled,
                // so one row is selected at a time.
                if (mActionMode != null) {
                    return false;
                }

                mSelectedId = id;
                mSelectedPos = position;
                // The host activity must be an AppCompatActivity for this cast.
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                view.setSelected(true);
                return true;
            }
        });
    }

    // Callback for the contextual action mode started by a long click on a row
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startSupportActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.rowselection, menu);
            return true;
        }

        // Called when the action mode is shown. Items can be updated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu changes after creation, so false tells the framework no update
            // was made.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a context menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;
            switch (item.getItemId()) {
                case R.id.item_send:
                    onItemSend(mSelectedId, mSelectedPos);
                    mode.finish(); // Action picked, so close the CAB
                    ret = true;
                    break;
                case R.id.item_copy:
                    onItemCopy(mSelectedId, mSelectedPos);
                    mode.finish(); // Action picked, so close the CAB
                    ret = true;
                    break;
                case R.id.item_delete:
                    onItemDelete(mSelectedId, mSelectedPos);
                    mode.finish(); // Action picked, so close the CAB
                    ret = true;
                    break;
                default:
                    break;
            }
            return ret;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the reference re-enables long-click selection.
            mActionMode = null;
        }
    };

    protected void onNewDocumentCancel(String documentRowid) {
    }

    /**
     * Default actions only show a "no action" toast; subclasses override them to act on the
     * selected row.
     */
    protected void onItemDelete(long selectedId, int selectedPos) {
        Toast.makeText(getActivity(),
                R.string.no_action, Toast.LENGTH_LONG).show();
    }

    protected void onItemSend(long selectedId, int selectedPos) {
        Toast.makeText(getActivity(),
                R.string.no_action, Toast.LENGTH_LONG).show();
    }

    protected void onItemCopy(long selectedId, int selectedPos) {
        Toast.makeText(getActivity(),
                R.string.no_action, Toast.LENGTH_LONG).show();
    }

}
