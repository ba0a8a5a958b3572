/*
 * Shows one level of the goods catalog for a document, as a list or grid, with search, sorting and
 * the document's running total. Two loaders feed it: the document loader reads the order,
 * inventory or return row named by "_id" to show its sum and learn its outlet, and the list loader
 * queries goods with prices, rests and scales, restarted whenever the search text or sort choice
 * changes. The inner adapter binds each row, choosing labels, images, the popular marker and a
 * name color from cursor columns. Tapping a group hands its id and name to the host activity
 * through OnGroupSelectedListener; tapping a goods item opens its info screen.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Calendar;

import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.GoodsProperty;
import ru.belroren.ecomclientdata.GoodsPropertyTemplate;
import ru.belroren.ecomclientdata.Inventory;
import ru.belroren.ecomclientdata.Money;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.Price;
import ru.belroren.ecomclientdata.Return;
import ru.belroren.ecomclientdata.Scale;

/**
 * Implements the loader callbacks itself, so onCreateLoader, onLoadFinished and onLoaderReset
 * serve both loader ids declared below.
 */
public class GoodsListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "GoodsListFragment";

	/**
	 * Catalog group whose children are listed when the catalog is not linear; it is always read
	 * from the fragment arguments, even after recreation.
	 */
	private String mGoodsParentId;
	private String mDocumentRowId;
	private String mCustomerId;
	/**
	 * Price type that filters goods rows in both the browse and the search query; it is also the
	 * first search argument.
	 */
	private String mPriceTypeId;
	/**
	 * Outlet of the loaded document, filled by the document loader or from saved state;
	 * isGoodsPopular returns false while it is null.
	 */
	private String mOutletId;

	private long mPopularDate;

	/**
	 * Typed as AbsListView so one field can hold either the ListView or the GridView chosen in
	 * onCreateView.
	 */
	private AbsListView mListView;
	private CustomCursorAdapter mAdapter;
	/**
	 * Loader ids, also used as case labels in onCreateLoader, where the document case can fall
	 * through into the list case.
	 */
	private static final int DOCUMENT_LOADER = 0;
	private static final int LIST_LOADER = 1;
	private ProgressBar mProgress;
	private TextView mTextEmpty;
	private TextView mTextViewSum;
	private View mView;
	private TextView mSearchText;
	private LinearLayout mLayoutSearch;

	/**
	 * Static, so the open or closed state of the search bar outlives this fragment and is shared
	 * by every instance; onStart applies it to the new view.
	 */
	private static boolean mSearchFlag = false;

	private static final int REQUEST_SORT = 1;

	/**
	 * Selects the document provider in onCreateLoader: 1 is Order, 3 Inventory, 5 Return; any
	 * other value loads no document row.
	 */
	private int mDocumentType = 0;

	/**
	 * Current search text, set by the text watcher before each list loader restart and read in
	 * onCreateLoader.
	 */
	private String mText = "";

	/**
	 * The display options are built once in onCreate and reused for every image the adapter shows.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	// Container Activity must implement this interface
	OnGroupSelectedListener mCallback;

	public interface OnGroupSelectedListener {
		public void onGroupSelected(String goods_id, String goods_name);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.i(TAG, "onAttach");

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnGroupSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGroupSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The arguments are read without a null check, so the fragment must be created with an
		// arguments bundle.
		Bundle args = getArguments();

		mGoodsParentId = args.getString("parent_id");

		// Saved state wins over arguments for everything except the parent id; only saved state
		// can supply the outlet id, otherwise it waits for the document loader.
		if (savedInstanceState != null) {
			// Restore saved state.
			mPriceTypeId = savedInstanceState
					.getString("price_type_id");
			mCustomerId = savedInstanceState
					.getString("customer_id");
			mDocumentRowId = savedInstanceState
					.getString("_id");
			mDocumentType = savedInstanceState
					.getInt("document_type");
			mOutletId = savedInstanceState
					.getString("outlet_id");
		} else {
			mPriceTypeId = getArguments().getString(
					"price_type_id");
			mCustomerId = getArguments().getString(
					"customer_id");
			mDocumentRowId = getArguments().getString(
					"_id");
			mDocumentType = getArguments().getInt(
					"document_type");
		}

		mView = inflater.inflate(R.layout.goods_list_view, container, false);

		FrameLayout emptyFrame = (FrameLayout) mView
				.findViewById(R.id.emptyView);

		// Columns are bound position by position to the view ids in uiBindTo; the click listener
		// later reads the id, name and group flag back from these views, and bindView recolors
		// index 1, the name.
		String[] uiBindFrom = { "goods_id", // goodsId
				"name", // name
				"inbag_count", // inbag_count
				"inbag_scale", // inbag_scale
				"group_flg", // group_flg
				"rest", // Rests.Rest,
				Scale.TABLE_NAME + "__name" };
		int[] uiBindTo = { R.id.goods_id, R.id.goods_name, R.id.goods_inbag,
				R.id.goods_inbag_scale, R.id.goods_group_flag, R.id.goods_rest,
				R.id.goods_rest_scale };

		// PREF_FOTO_GRID picks the row layout: 1 is a list with image rows, 2 a grid of image
		// cells, and any other value a plain list without images.
		switch (EcommApplication.PREF_FOTO_GRID) {
		case 1:
			mListView = (ListView) mView.findViewById(R.id.listView);
			// The adapter starts with no cursor, and the list loader supplies one later.
			mAdapter = new CustomCursorAdapter(getActivity()
					.getApplicationContext(), R.layout.goods_images_row, null,
					uiBindFrom, uiBindTo, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			((ListView) mListView).setAdapter(mAdapter);
			break;
		case 2:
			mListView = (GridView) mView.findViewById(R.id.gridView);
			mAdapter = new CustomCursorAdapter(getActivity()
					.getApplicationContext(), R.layout.goods_images_cell, null,
					uiBindFrom, uiBindTo, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			((GridView) mListView).setAdapter(mAdapter);
			break;
		default:
			mListView = (ListView) mView.findViewById(R.id.listView);
			mAdapter = new CustomCursorAdapter(getActivity()
					.getApplicationContext(), R.layout.goods_row, null,
					uiBindFrom, uiBindTo, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			((ListView) mListView).setAdapter(mAdapter);
			break;
		}

		mListView.setVisibility(View.VISIBLE);
		mListView.setEmptyView(emptyFrame);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// The ids come from the row's bound text views rather than the cursor, so
						// these views must exist in every row layout even when hidden.
						TextView tvGoodsId = (TextView) v
								.findViewById(R.id.goods_id);

						String sGoodsId = tvGoodsId.getText().toString();

						TextView tvGoodsName = (TextView) v
								.findViewById(R.id.goods_name);

						String sGoodsName = tvGoodsName.getText().toString();

						TextView tvGroupFlg = (TextView) v
								.findViewById(R.id.goods_group_flag);

						// Group flag "1" marks a catalog group, which the host activity opens; any
						// other value is a goods item and starts its info screen.
						if (tvGroupFlg.getText().toString().equals("1")) {

							// Notify the parent activity of selected item
							mCallback.onGroupSelected(sGoodsId, sGoodsName);

						} else {
							callGoodsDescriptionActivity(sGoodsId);
						}
					}
				});

		mTextViewSum = (TextView) mView.findViewById(R.id.textViewSum);

		mProgress = (ProgressBar) mView.findViewById(R.id.progress);
		mTextEmpty = (TextView) mView.findViewById(R.id.text);

		ImageView buttonToBag = (ImageView) mView
				.findViewById(R.id.button_to_bag);

		buttonToBag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "back to bag");

				// With PREF_AFTER_HEAD 0 finishing the activity returns to the screen beneath;
				// otherwise a new BagActivity is started for the same document and type.
				if (EcommApplication.PREF_AFTER_HEAD == 0) {
					getActivity().finish();
				} else {
					callBagActivity(mDocumentRowId);
				}
			}
		});

		ImageButton searchImageButton = (ImageButton) mView
				.findViewById(R.id.buttonCustomersSearch);

		// mSearchText is assigned further down, which works because this listener only runs on a
		// click after onCreateView has returned. Clearing the text fires the watcher, which
		// reloads the unfiltered list.
		searchImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mSearchText.setText("");
				mSearchText.clearFocus();
				// Hide searchbox from keyboard
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
			}
		});

		mSearchText = (EditText) mView.findViewById(R.id.textViewSearch);
		mLayoutSearch = (LinearLayout) mView.findViewById(R.id.frameLayoutGoodsSearch);
		mSearchText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Every edit restarts the list loader; onCreateLoader decides from the new text length
			// whether to search or browse.
			public void afterTextChanged(Editable s) {

				mText = s.toString();
				restartLoader();
			}
		});

		// initLoader reuses loaders that already exist instead of querying again; the document
		// loader only becomes a document query for types 1, 3 and 5.
		getLoaderManager().initLoader(LIST_LOADER, null, this);
		getLoaderManager().initLoader(DOCUMENT_LOADER, null, this);

		return mView;
	}

	/**
	 * Unlike initLoader, restartLoader discards the previous query, so the new search text and
	 * sort take effect.
	 */
	protected void restartLoader() {
		getLoaderManager().restartLoader(LIST_LOADER, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Calendar c = Calendar.getInstance();

		long today = c.getTimeInMillis();

		// Popularity window in milliseconds: PREF_POPULAR days times 1000 times 86400; with
		// PREF_POPULAR 7 that is 604800000, putting mPopularDate seven days before now.
		long daySinceUpdate = EcommApplication.PREF_POPULAR * 1000
				* (60 * 60 * 24);

		mPopularDate = today - daySinceUpdate;

		setHasOptionsMenu(true);

		// RGB_565 uses half the bitmap memory of ARGB_8888 and drops alpha; images are cached in
		// memory and on disk, with the empty icon while loading or for an empty URI.
		options = new DisplayImageOptions.Builder() 
        .showImageOnLoading(R.drawable.ic_empty)	// resource or drawable
        .showImageForEmptyUri(R.drawable.ic_empty)	// resource or drawable
        .showImageOnFail(R.drawable.ic_error)	// resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start so the search bar matches the static flag, which another instance
		// may have toggled.
		updateSearchLayout();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match the ones onCreateView restores; null ids are skipped rather than stored.
		super.onSaveInstanceState(outState);

		if (mGoodsParentId != null)
			outState.putString("parent_id", mGoodsParentId);

		if (mPriceTypeId != null)
			outState.putString("price_type_id", mPriceTypeId);

		if (mCustomerId != null)
			outState.putString("customer_id", mCustomerId);

		if (mDocumentRowId != null)
			outState.putString("_id",
					mDocumentRowId);

		if (mOutletId != null)
			outState.putString("outlet_id", mOutletId);

		outState.putInt("document_type", mDocumentType);
	}

	private void callBagActivity(String document_id) {
		Intent i = new Intent(getActivity(), BagActivity.class);

		i.putExtra("_id", document_id);
		i.putExtra("document_type", mDocumentType);

		startActivity(i);
	}

	/**
	 * Passes the document id and type along with the goods id, so the info screen receives the
	 * same document context as this list.
	 */
	private void callGoodsDescriptionActivity(String goods_id) {
		Intent i = new Intent(getActivity(), GoodsInfoActivity.class);

		i.putExtra("_id", mDocumentRowId);
		i.putExtra("document_type", mDocumentType);
		i.putExtra("goods_id", goods_id);

		startActivity(i);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] mProjection = null;
		String mSelection = null;
		String[] mSelectionArgs = null;
		String mSortOrder;

		Loader<Cursor> loader = null;

		switch (id) {

		case DOCUMENT_LOADER:

			// The document row is read whole and selected by its _id.
			mProjection = new String[] { "*" };
			mSelection = "_id" + "=?";
			mSelectionArgs = new String[] { mDocumentRowId };

			switch (mDocumentType) {
			case 1:

				loader = new CursorLoader(getActivity(), Order.CONTENT_URI,
						mProjection, mSelection, mSelectionArgs, null);
				break;
			case 3:

				loader = new CursorLoader(getActivity(), Inventory.CONTENT_URI,
						mProjection, mSelection, mSelectionArgs, null);
				break;
			case 5:

				loader = new CursorLoader(getActivity(), Return.CONTENT_URI,
						mProjection, mSelection, mSelectionArgs, null);
				break;

			default:
				break;
			}
			if (loader != null)
				break;
			// Other document types fall through to the goods list loader

		case LIST_LOADER:

			// Progress shows here and is hidden again in onLoadFinished or onLoaderReset for the
			// list loader.
			mProgress.setVisibility(View.VISIBLE);
			mTextEmpty.setVisibility(View.GONE);

			// Words are split on single spaces. For "red tea" the search selection becomes the
			// price-or-group condition plus two LIKE conditions on the prefixed search column,
			// with arguments price type, "%red%" and "%tea%", so each word may match anywhere in
			// any order.
			String val = mText.toLowerCase();
			String[] vals = val.split(" ");

			// Search ignores the parent group and so spans the whole catalog; groups still pass
			// the price filter through group_flg=1.
			String whereSearch = "(" + "price_type_id" + "=? OR "
					+ "group_flg" + "=1)";

			// The price type comes first, then one LIKE pattern per search word
			String[] GoodsPriceAnd = new String[vals.length + 1];
			GoodsPriceAnd[0] = mPriceTypeId;

			String AndSearch = " and ";
			for (int i = 0; i < vals.length; i++) {
				whereSearch = whereSearch + AndSearch + Goods.addPrefix("search")
						+ " LIKE ?";
				GoodsPriceAnd[i + 1] = "%" + vals[i] + "%";
			}

			mProjection = DbProvider.createdGoodsScalePriceRestProjection();

			String where = "";
			String[] whereArgs = null;

			// Linear mode lists every goods item with the chosen price type and no groups;
			// otherwise only the children of mGoodsParentId, namely goods priced in that type plus
			// subgroups.
			if( EcommApplication.PREF_CATALOG_LINEAR){
					
				where = "price_type_id=?" + " AND "
						+ "group_flg" + "=" + "0";
				
				whereArgs = new String[] { mPriceTypeId };
				
			} else {	
				where = Goods.addPrefix("parent_id") + "=?" + " AND ("
						+ "price_type_id" + "=? OR " + "group_flg" + "=1)";
				whereArgs = new String[] { mGoodsParentId, mPriceTypeId };
			}
			
			// The storage filter has no placeholders, so it joins both selections without changing
			// their argument arrays.
			String strSelStoragePrice = createSelectionStorages(EcommApplication.PREF_GOODS_IN_STORAGES);
			
			if (!strSelStoragePrice.equals("")) {

				where = where + " AND " + strSelStoragePrice;

				whereSearch = strSelStoragePrice + " AND " + whereSearch;
			}

			// Sorting group_flg descending puts groups (1) ahead of goods (0) before the chosen
			// key applies.
			mSortOrder = Goods.addPrefix("group_flg") + " desc,";
			
			final String COLUMN_NAME = Goods.addPrefix("name");
			// Sort ids 0 to 5 are name ascending, name descending, price ascending and descending,
			// rest ascending and descending; price is cast to REAL so "10" sorts after "9".
			switch (EcommApplication.mSortGoodsID) {
			case 0:
				mSortOrder = mSortOrder + COLUMN_NAME;
				break;
			case 1:
				mSortOrder = mSortOrder + COLUMN_NAME + " desc";
				break;
			case 2:
				mSortOrder = mSortOrder + "CAST(price AS REAL)";
				break;
			case 3:
				mSortOrder = mSortOrder + "CAST(price AS REAL)" + " desc";
				break;
			case 4:
				mSortOrder = mSortOrder + "rest";
				break;
			case 5:
				mSortOrder = mSortOrder + "rest" + " desc";
				break;

			default:
				mSortOrder = mSortOrder + COLUMN_NAME;
				break;
			}

			// Text shorter than two characters, empty included, uses the browse selection; two or
			// more characters switch to the search selection and its arguments.
			loader = new CursorLoader(getActivity(), Goods.CONTENT_URI,
					mProjection, (val.length() < 2) ? where : whereSearch,
					(val.length() < 2) ? whereArgs : GoodsPriceAnd, mSortOrder);

			break;

		default:
			loader = null;
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
		case DOCUMENT_LOADER:
			// An empty document cursor leaves the sum and outlet unchanged; each known type shows
			// the sum with the currency and records the outlet that isGoodsPopular needs.
			if (cursor.moveToFirst()) {

				switch (mDocumentType) {
				case 1:
					mTextViewSum.setText(cursor.getString(cursor
							.getColumnIndex("sum"))
							+ " "
							+ EcommApplication.PREF_CURRENCY);
					mOutletId = cursor.getString(cursor
							.getColumnIndex("outlet_id"));
					break;
				case 3:
					mTextViewSum.setText(cursor.getString(cursor
							.getColumnIndex("sum"))
							+ " "
							+ EcommApplication.PREF_CURRENCY);
					mOutletId = cursor.getString(cursor
							.getColumnIndex("outlet_id"));
					break;
				case 5:
					mTextViewSum.setText(cursor.getString(cursor
							.getColumnIndex("sum"))
							+ " "
							+ EcommApplication.PREF_CURRENCY);
					mOutletId = cursor.getString(cursor
							.getColumnIndex("outlet_id"));
					break;

				default:
					break;
				}

			}

			break;

		case LIST_LOADER:
			mProgress.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.VISIBLE);

			// swapCursor rather than changeCursor, because the loader owns the cursor and closes
			// it itself.
			mAdapter.swapCursor(cursor);
			break;

		default:
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		switch (loader.getId()) {
		case LIST_LOADER:
			mProgress.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.VISIBLE);

			// Drops the adapter's reference before the loader closes the old cursor; the document
			// loader's cursor is never held, so it needs nothing here.
			mAdapter.swapCursor(null);
			break;

		default:
			break;
		}

	}

	/**
	 * Returns an empty string when the preference is off, which callers test for; otherwise keeps
	 * groups and goods whose rest is neither 0 nor empty.
	 */
	private String createSelectionStorages(boolean isGoodsInStorages) {

		String sel = "";

		if (isGoodsInStorages) {

			sel = "("+Goods.addPrefix("group_flg")
					+ "= '1' OR ("+Goods.addPrefix("group_flg")
					+ "= '0' AND rest<>0 AND rest<>''))";
		}

		return sel;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_websearch:
			// Toggles the static flag, so the choice carries over to later instances as well.
			mSearchFlag = !mSearchFlag;
			updateSearchLayout();
			return true;
		case R.id.action_sort:
			showSortMenu();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	/**
	 * Closing clears the text, which through the watcher reloads the full list, then hides the
	 * keyboard.
	 */
	private void updateSearchLayout() {
		if (mSearchFlag) {
			mLayoutSearch.setVisibility(View.VISIBLE);
			mSearchText.requestFocus();
		} else {
			mSearchText.setText("");
			mSearchText.clearFocus();
			mLayoutSearch.setVisibility(View.GONE);
			// Hide searchbox from keyboard
			InputMethodManager imm = (InputMethodManager) 
					   getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SORT:
			// The chosen sort id arrives as the result code; the list reloads only when it differs
			// from the current one.
			if (EcommApplication.mSortGoodsID != resultCode) {
				EcommApplication.mSortGoodsID = resultCode;
				getLoaderManager().restartLoader(LIST_LOADER, null, this);
			}
			break;
		}
	}
	
	// Выбор режима сортировки каталога
	protected void showSortMenu() {

		// The target fragment and REQUEST_SORT route the dialog's result to the REQUEST_SORT case
		// in onActivityResult.
		GoodsSortDialog dialog = GoodsSortDialog.newInstance(EcommApplication.mSortGoodsID);
		dialog.setTargetFragment(GoodsListFragment.this, REQUEST_SORT);
		dialog.show(getFragmentManager(), "sort_dialog");
	}
	
	/*
	 * Получаем значение Свойства ТОП
	 */
	private boolean isGoodsPopular(String goods_id) {

		// Both ids must be known; the outlet only arrives from saved state or once the document
		// loader has finished, so rows bound earlier show no marker.
		if (mDocumentRowId == null || mOutletId == null)
			return false;

		ContentResolver cr = getActivity().getContentResolver();

		String[] PopularProjection = DbProvider
				.createdGoodsPropertyTemplateProjection();

		String PopularWhere = "goods_id" + "=?" + " AND "
				+ GoodsPropertyTemplate.addPrefix("name") + "=?" + " AND " + "value" + "=?";

		String PopularName = "Top50";
		String PopularValue = "1";

		String[] PopularArgs = { goods_id, PopularName, PopularValue };
		String PopularOrder = null;

		// Queries synchronously for each bound goods item; any row matching the goods id, the
		// template name and value "1" counts, and its content is not read.
		Cursor cursor = cr.query(GoodsProperty.CONTENT_URI, PopularProjection,
				PopularWhere, PopularArgs, PopularOrder);

		boolean bool = cursor.moveToFirst();

		cursor.close();

		return bool;

	}
	

	/**
	 * Adds per-row visibility, price, image and color logic on top of SimpleCursorAdapter binding.
	 * Row views are recycled, so group rows reset the cart, rest, currency, image and popular
	 * views that goods rows may have shown.
	 */
	class CustomCursorAdapter extends SimpleCursorAdapter {

		private String[] mFrom;
		private int[] mTo;
		private int mUsualColor;

		public CustomCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mFrom = from;
			mTo = to;
			// Read once at construction and used for color codes 0, 1 and any unknown value.
			mUsualColor = getResources().getColor(R.color.goods_text_usual);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The default binding runs first, so the values set below override what it put into
			// the bound views.
			super.bindView(view, context, cursor);

			TextView textViewCurrency = (TextView) view
					.findViewById(R.id.goods_currency);
			textViewCurrency.setText(EcommApplication.PREF_CURRENCY);

			ImageView imageViewCart = (ImageView) view
					.findViewById(R.id.imageViewCart);

			ImageView imageViewRest = (ImageView) view
					.findViewById(R.id.imageViewRest);

			TextView textViewPrice = (TextView) view
					.findViewById(R.id.goods_price);

			String multiplier = cursor.getString(cursor
					.getColumnIndex(Price.TABLE_NAME + "__multiplier"));

			String price = cursor.getString(cursor
					.getColumnIndex(Price.TABLE_NAME + "__price"));

			// A null, empty, "0" or "1" multiplier shows the stored price text; otherwise the
			// price is divided by it, so price 120 with multiplier 12 shows a formatted 10. A null
			// Money or any exception falls back to the raw price.
			if (multiplier == null || multiplier.equals("")
					|| multiplier.equals("0") || multiplier.equals("1")) {
				textViewPrice.setText(price);
			} else {
				try {
					double dprice = cursor.getDouble(cursor
							.getColumnIndex(Price.TABLE_NAME + "__price"));
					double dmultiplier = cursor.getDouble(cursor
							.getColumnIndex(Price.TABLE_NAME + "__multiplier"));

					Money mo = Money.locale(dprice / dmultiplier);
					textViewPrice.setText(mo != null ? mo.getAmountStr()
							: price);
				} catch (Exception e) {
					textViewPrice.setText(price);
				}
			}
			
			int col = cursor.getColumnIndex("group_flg");
			
			int group_flag = cursor
					.getInt(col);

			col = cursor.getColumnIndex("goods_id");

			final String goods_id = cursor.getString(col);

			ImageView image = null;

			// Only the image layouts contain R.id.image; in the plain layout image stays null, and
			// each use below sits behind the same test.
			if (EcommApplication.PREF_FOTO_GRID != 0) {

				image = (ImageView) view
						.findViewById(R.id.image);

			}

			switch (group_flag) {

			case 0:

				textViewCurrency.setVisibility(View.VISIBLE);

				String inbag_count = cursor.getString(cursor
						.getColumnIndex("inbag_count"));

				// A non-empty inbag_count shows the cart icon; an empty one hides it.
				if (!inbag_count.equals(""))
					imageViewCart.setVisibility(View.VISIBLE);
				else
					imageViewCart.setVisibility(View.GONE);

				imageViewRest.setVisibility(View.VISIBLE);
				TextView textViewRest = (TextView) view
						.findViewById(R.id.goods_rest);

				String rest = cursor.getString(cursor
						.getColumnIndex("rest"));

				// A rest that parses above zero shows one label; zero, negative, empty or null
				// rest shows the other.
				if (rest != null && !rest.equals("")) {

					float fRest = Float.parseFloat(rest);

					if (fRest > 0)
						textViewRest.setText("В наличии");
					else
						textViewRest.setText("Под заказ");

				} else
					textViewRest.setText("Под заказ");

				if (EcommApplication.PREF_FOTO_GRID != 0) {

					String url = cursor.getString(cursor
							.getColumnIndex("image_link"));
					
					if (EcommApplication.PREF_FOTO_GRID == 1) {

						// The image carries its URL as a tag so the click handler can open it
						image.setFocusable(false);
						// The URL travels as the view's tag and is read at click time, then passed
						// to the pager as a one-element array opened at position 0.
						image.setTag(url);
						image.setOnClickListener(new View.OnClickListener() { 
							@Override 
							public void onClick(View v) { 
								String photoUrl=(String) v.getTag();
								
								Intent intent = new Intent(getActivity(), ImagePagerActivity.class); 
								String []url = new String[1]; 
								url[0] = photoUrl;
								intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", url); 
								intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0); 
								startActivity(intent); 
								} 
							}); 
						 

					} 

					// Loads through the shared ImageLoader with the options from onCreate; the
					// listeners do nothing.
					imageLoader.displayImage(url, image, options , new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
					
				}
				
				// The marker is checked only when popularity is enabled, and each check runs a
				// provider query.
				if (EcommApplication.PREF_POPULAR != 0) {

					ImageView imagePopular = (ImageView) view
							.findViewById(R.id.goods_popular);
					
					if(isGoodsPopular(goods_id)) imagePopular.setVisibility(View.VISIBLE);
					else imagePopular.setVisibility(View.GONE);

				}

				break;

			case 1:
				
				// A recycled image view may still hold a goods photo and click handler, so groups
				// reset it to the folder icon and remove the listener.
				if (EcommApplication.PREF_FOTO_GRID != 0) {
					image.setImageDrawable(getResources().getDrawable(R.drawable.folder_256));
					image.setOnClickListener(null);
				}
				view.findViewById(R.id.goods_popular).setVisibility(View.GONE);
								
				textViewCurrency.setVisibility(View.GONE);
				imageViewCart.setVisibility(View.GONE);
				imageViewRest.setVisibility(View.GONE);
				
				break;

			default:
				break;
			}

			// Codes 2 to 8 map to fixed colors and 0, 1 or any other value to the usual color,
			// applied to the view at mTo[1], the name field.
			int color = cursor.getInt(cursor.getColumnIndex("color"));

			int c = 0;

			switch (color) {
			case 0:
				c = mUsualColor;
				break;
			case 1:
				c = mUsualColor;
				break;
			case 2:
				c = Color.RED;
				break;
			case 3:
				c = Color.GREEN;
				break;
			case 4:
				c = Color.BLUE;
				break;

			case 5:
				c = Color.YELLOW;
				break;
			case 6:
				c = Color.DKGRAY;
				break;
			case 7:
				c = Color.MAGENTA;
				break;
			case 8:
				c = Color.LTGRAY;
				break;
			default:
				c = mUsualColor;
				break;
			}

			TextView text = (TextView) view.findViewById(mTo[1]);
			text.setTextColor(c);
		}
	}

}
