package ru.belroren.ecomclient;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.belroren.ecomclientdata.GoodsStatistic;

/**
 * Lists per-goods order and return counts from GoodsStatistic, sorted by goods name.
 */
public class StatisticGoodsListFragment extends ListFragment
implements LoaderManager.LoaderCallbacks<Cursor>{
	private final static String TAG="StatisticGoodsListFragment";
	private String mOutletId;
	private String mBeginDate;
	private String mEndDate;

	private TextView mTextEmpty;
    /** The Adapter which handles the data of the ListView */
    private SimpleCursorAdapter mAdapter;
    private ProgressBar mProgress;

    /** Loaders ID's */
    private static final int LIST_LOADER = 1;

    /**
     * Создание представления фрагмента: восстановление параметров
     * и настройка элементов экрана.
     *
     * @param savedInstanceState The saved instance Bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restored state first, arguments otherwise; a first creation needs arguments with these
        // keys.
        if (savedInstanceState != null){
        	mOutletId = savedInstanceState.getString("outlet_id");
        	mBeginDate = savedInstanceState.getString("begin_date");
        	mEndDate = savedInstanceState.getString("end_date");
        }
        else {
            Bundle extras = getArguments();
            mOutletId = extras.getString("outlet_id");        	
            mBeginDate = extras.getString("begin_date");
            mEndDate = extras.getString("end_date");
        }
        
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.statistic_goods_view, container, false);
		
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mTextEmpty = (TextView) v.findViewById(R.id.text);
		
		Button buttonClose = (Button) v.findViewById(R.id.buttonDocumentClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});        

	    return v;
     
    }
    
    /**
     * onCreate runs before onCreateView, so the list adapter exists before the view; it starts
     * with no cursor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);

          // For the cursor adapter, specify which columns go into which views
          String[] fromColumns = {"goods_name", "order_count", "return_count"};
          int[] toViews = {R.id.textViewGoodsName, R.id.textViewOrderCount, R.id.textViewReturnCount};

          // Now create an empty adapter we will use to display the loaded data.
          // We pass null for the cursor, then update it in onLoadFinished()
          mAdapter = new SimpleCursorAdapter(getActivity().getApplicationContext(), 
                  R.layout.statistic_goods_row, null, fromColumns, toViews, 
                  CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
          setListAdapter(mAdapter);
          
    }

    /**
     * Старт фрагмента
     */
	@Override
	public void onStart() {
        // initLoader runs here, after onCreateView, so mProgress and mTextEmpty are set when
        // onCreateLoader uses them. A loader kept from an earlier start is reused, and
        // onCreateLoader is not called again.
        Log.i(TAG, "onStart");
		super.onStart();
		
		//Prepare the loader. Either re-connect with an existing one,
	    //or start a new one.
        getLoaderManager().initLoader(LIST_LOADER, null, this);
	}

	/**
     * Сохранение данных во фрагменте
     * 
     */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mOutletId != null)
        	outState.putString("outlet_id", mOutletId);
        if (mBeginDate != null)
        	outState.putString("begin_date", mBeginDate);
        if (mEndDate != null)
        	outState.putString("end_date", mEndDate);
    }
    
    /**
     * loader manager callback interface
     */
	
	// Получение CursorLoader
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    CursorLoader cursorLoader = null; 
	    switch (id) {
	    	case LIST_LOADER:
	    		// The progress bar shows only while a new loader is being created.
	    		mProgress.setVisibility(View.VISIBLE);
	    		mTextEmpty.setVisibility(View.GONE);

	    		String[] projection = {"*"};
	    		
       	    	// Сортировка
       	    	String sortOrder = "goods_name";

       	    	cursorLoader = new CursorLoader(getActivity(), GoodsStatistic.CONTENT_URI, projection, null, null, sortOrder);
       	    	break;
	     }
	     return cursorLoader;
    }

    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
	        case LIST_LOADER:
	    		// The text is shown after every load, whatever the row count.
	    		mProgress.setVisibility(View.GONE);
	    		mTextEmpty.setVisibility(View.VISIBLE);

	    		mAdapter.swapCursor(data);
	    		break;
        }
	}

	// Сброс курсора при закрытии CursorLoadera
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
	        case LIST_LOADER:
	    		mProgress.setVisibility(View.GONE);
	    		mTextEmpty.setVisibility(View.VISIBLE);

	    		// The loader is about to close its cursor, so the adapter must drop it.
	    		mAdapter.swapCursor(null);
	    		break;
        }
    }

}
