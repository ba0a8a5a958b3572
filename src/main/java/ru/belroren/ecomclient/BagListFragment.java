/*
 * Shows the goods lines of one document and lets the user edit, check and send it, or build a
 * return or payment from it once it has been delivered. onCreateView takes the document row id and
 * type from the saved state or the arguments. onStart starts the document and list loaders, and
 * the document result fills the sums, discount and status, then starts the outlet loader for the
 * order limit. customizeView switches the buttons by delivery status. Barcode scans go through
 * onActivityResult into the shared scanGood, which is saved into the bag and survives recreation
 * through the saved state.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;
import ru.belroren.ecomclientdata.Outlet;
import ru.belroren.ecomclientdata.Payment;
import ru.belroren.ecomclientdata.Return;
import ru.belroren.ecomclientdata.ReturnGoods;

public class BagListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	private static final String TAG = "BagListFragment";
	
	/**
	 * Loader ids. OUTLET_LOADER is started only from the document loader's result, because its
	 * query needs mOutletId, which comes from the document row.
	 */
	private static final int LIST_LOADER = 0;
	private static final int DOCUMENT_LOADER = 1;
	private static final int OUTLET_LOADER = 2;
	
	private Button buttonSend;
	private Button buttonEditHead;
	private Button buttonDiscount;	
	private Button mButtonAddGood;
	private Button mButtonPKO; 
	private Button mButtonReturn;	 	
	private TextView mTextEmpty;
	/**
	 * Holds the bag's action buttons; customizeView shows it only while the document is not yet
	 * delivered.
	 */
	LinearLayout mLayoutBagButtons;
	TextView mTextViewSum;
	TextView mTextViewTotalSum;
	private TextView mTextViewDiscountScale;	
	TextView mTextViewDiscount;
	TextView mTextViewLimit;
	private ProgressBar mProgress;
	private Button mButtonScan;
		
	/**
	 * Copied from the document row's sum and total_sum columns. checkLowLimit tests mSum against
	 * the provider minimum and checkLimit tests mTotalSum against the outlet limit.
	 */
	private double mSum;
	private double mTotalSum;
	/**
	 * The outlet's order_limit. It is enforced only while mCheckLimitFlag is true, and the outlet
	 * loader sets that flag only for a limit text other than empty, "0" or "null".
	 */
	private double mSumLimit;
	private boolean mCheckLimitFlag;

	/**
	 * Row id of the document in the Order table. The list and document loaders select by it, and
	 * every screen started from here receives it.
	 */
	private String mDocumentRowId;
	private String mDocumentName;
	private String mCustomerId;
	private String mOutletId;
	/**
	 * The row id handed to the head screen that was last started for a result, by callDocumentHead
	 * or callPaymentActivity; it is kept across recreation.
	 */
	private String mNewDocumentRowid;
	/**
	 * Price type from the document row. It is passed to the goods list and also copied into
	 * EcommApplication.mPriceTypeId, where the scan path reads it.
	 */
	private String mPriceTypeId;
	
	/**
	 * Passed on to the other screens and mapped through EcommApplication.mDocumentsTitles to pick
	 * the title from documents_array.
	 */
	private int mDocumentType = 0;
	/**
	 * Discount types 1, 2 and 4 show a percent sign next to the discount; any other type shows the
	 * currency.
	 */
	private int mDiscountType;
	
	/**
	 * True while the document row's status is 0. It decides which buttons customizeView shows and
	 * whether the title gets an asterisk.
	 */
	private boolean mBagStatusNotDelivered = true;
	
	
	private SimpleCursorAdapter mAdapter;
    protected ImageLoader imageLoader = ImageLoader.getInstance();    
    DisplayImageOptions options;

    /**
     * Holds the goods found by a barcode between the scan result and the count dialog result. It
     * is put in the saved state so that a recreated fragment can finish the count step.
     */
    private ScanGood scanGood = new ScanGood();
	
	
	/**
	 * Request code for the count entry screen; its result is handled in the REQUEST_COUNT case of
	 * onActivityResult.
	 */
	private static final int REQUEST_COUNT = 7;
	
	protected static final int NEW_DOCUMENT_REQUEST = 1;
	protected static final int PAYMENT_REQUEST = 2;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
		// The document's id and the id of the document awaiting the head screen's result are
		// saved under their own keys.
		if(savedInstanceState!=null){
			mDocumentRowId = savedInstanceState.getString("_id");
			mDocumentType =  savedInstanceState.getInt("document_type");
	    	mNewDocumentRowid = savedInstanceState.getString("new_id");
	    	mPriceTypeId = savedInstanceState.getString("price_type_id");
			scanGood = savedInstanceState.getParcelable("ScanGood");
		}else{
			// On first creation the fragment must carry arguments holding _id and document_type.
			// mPriceTypeId and mNewDocumentRowid then start as null, and scanGood stays the fresh
			// instance.
			mDocumentRowId = getArguments().getString("_id");
			mDocumentType =  getArguments().getInt("document_type");
		}
		
		View v = inflater.inflate(R.layout.bag_list_view,container,false);
		
		TextView textViewSumCurr = (TextView) v.findViewById(R.id.textViewSumCurrency);
		textViewSumCurr.setText(EcommApplication.PREF_CURRENCY);		
		
		TextView textViewSumTotalCurr = (TextView) v.findViewById(R.id.textViewTotalCurr);
		textViewSumTotalCurr.setText(EcommApplication.PREF_CURRENCY);		
		
		TextView textViewLimitCurr = (TextView) v.findViewById(R.id.textViewLimitCurr);		
		textViewLimitCurr.setText(EcommApplication.PREF_CURRENCY);
		
		mTextViewSum = (TextView) v.findViewById(R.id.textViewSum);
		mTextViewLimit = (TextView) v.findViewById(R.id.textViewLimit);
		mTextViewTotalSum  = (TextView) v.findViewById(R.id.textViewTotal);
		mTextViewDiscount = (TextView) v.findViewById(R.id.textViewDiscount);
		mTextViewDiscountScale = (TextView) v.findViewById(R.id.textViewDiscountScale);
		
		mLayoutBagButtons = (LinearLayout) v.findViewById(R.id.linearLayoutBagActions);
		mButtonAddGood = (Button) v.findViewById(R.id.button_add_good);
		mButtonScan = (Button) v.findViewById(R.id.button_scan_good);
		
		buttonEditHead = (Button) v.findViewById(R.id.button_edit);
		buttonEditHead.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				callDocumentHeadActivity();
			}
		});
		
		buttonSend = (Button) v.findViewById(R.id.button_send);
		buttonSend.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// The checks run in order and stop at the first that fails, each one showing its
				// own dialog: the bag is not empty, the sum reaches the provider minimum, and the
				// total does not exceed the outlet limit. Sending is not done here: the head
				// screen opens for a result, and RESULT_OK calls sendDocument.
				if(checkNotEmpty() && checkLowLimit() && checkLimit())
					callDocumentHead(mDocumentRowId);
			}
		});
		
		buttonDiscount = (Button) v.findViewById(R.id.button_discount);
		buttonDiscount.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				callDiscount();
			}
		});
		
		mButtonAddGood.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				callGoodsListActivity();
			}
		});

		mButtonReturn = (Button) v.findViewById(R.id.button_return);
		mButtonReturn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// Copies the order and its non-gift lines into a new return, then opens the bag
				// screen for that return.
				String returnRowId = copyToReturn(mDocumentRowId);
				callReturnActivity(returnRowId);
			}
		});
		
		mButtonPKO = (Button) v.findViewById(R.id.button_pko);
		mButtonPKO.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				// Creates a payment row from the order, then opens the head screen for it with the
				// payment type.
				String pkoRowId = makePKO(mDocumentRowId);
				callPaymentActivity(pkoRowId);
			}
		});
		
		mButtonScan.setFocusable(false);
		mButtonScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startScan();
			}
		});

		
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mTextEmpty = (TextView) v.findViewById(R.id.text);	
		

		return v;
	}
	
	
	protected void startScan(){
		// FragmentIntentIntegrator routes the scanner's result to this fragment's onActivityResult
		// under IntentIntegrator.REQUEST_CODE. The title, message and yes/no strings are used for
		// the prompt that ZXing shows when no scanner app is installed.
		IntentIntegrator integrator = new FragmentIntentIntegrator(this);
		integrator.setTitleByID(R.string.app_name);
		integrator.setMessageByID(R.string.install_scanner_message);
		integrator.setButtonYesByID(R.string.yes);
		integrator.setButtonNoByID(R.string.no);
		integrator.initiateScan();		
	}

	
	protected void showCountDialog() {
		// The entry screen returns the typed amount in the "box" extra, which the REQUEST_COUNT
		// case parses.
		Intent i = new Intent(getActivity(), EnterBoxActivity.class);
		startActivityForResult(i, REQUEST_COUNT);		
	}
	
	
	/**
	 * Builds a return document from an order in two steps. First it inserts a Return row whose
	 * header columns are copied from the order row. Then it inserts a ReturnGoods row for each
	 * non-gift order line, linked through inventory_rowid. It returns the row id of the new
	 * return.
	 */
	protected String copyToReturn(String orderRowId){
		ContentResolver cr = getActivity().getContentResolver();
		String[] projection = {"*"};
		String where = "_id=?";
		String[] selectionArgs = {orderRowId};
	    Cursor cursor = cr.query(Order.CONTENT_URI, projection, where, selectionArgs, null);
	    String orderName = null;
	    String orderId = null;
	    String sum = null;
	    String outletName = null;
	    String organizationName = null;
	    String organizationId = null;
	    String contractName = null;
	    String contractId = null;
	    String customerId = null;
	    String outletId = null;
	    String priceTypeName = null;
	    String priceTypeId = null;
	  
	    // If no order row matches, every header field stays null and the return row is still
	    // inserted with those nulls.
	    if( cursor.moveToFirst()){
	    	orderName = cursor.getString(cursor.getColumnIndex("name"));
	    	orderId = cursor.getString(cursor.getColumnIndex("order_id"));
	    	sum = cursor.getString(cursor.getColumnIndex("sum"));
	        outletName = cursor.getString(cursor.getColumnIndex("outlet_name"));
	        organizationId = cursor.getString(cursor.getColumnIndex("organization_id"));
	        organizationName = cursor.getString(cursor.getColumnIndex("organization_name"));
	        contractId = cursor.getString(cursor.getColumnIndex("contract_id"));
	        customerId = cursor.getString(cursor.getColumnIndex("customer_id"));
	        outletId = cursor.getString(cursor.getColumnIndex("outlet_id"));
	        contractName = cursor.getString(cursor.getColumnIndex("contract_name"));
	        priceTypeId = cursor.getString(cursor.getColumnIndex("price_type_id"));
	        priceTypeName = cursor.getString(cursor.getColumnIndex("price_type_name"));
	        
	    }
	    cursor.close();
	    
        ContentValues lValues = new ContentValues();
        // The name is the creation time in day.month.year hours:minutes:seconds form, and datetime
        // below stores the same moment as epoch milliseconds.
        SimpleDateFormat  sdf= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date dt = new Date();
        String name = sdf.format(dt);
        
        lValues.put("name",name);
        lValues.put("datetime", Calendar.getInstance().getTimeInMillis());
        // The return takes the order's sum column, while makePKO takes total_sum.
        lValues.put("sum",sum);
        lValues.put("outlet_id",outletId);
        lValues.put("outlet_name",outletName);
        lValues.put("customer_id",customerId);
        // The comment ties the return to the source order by its order_id and name.
        lValues.put("comment","на основании заказа "+ orderId + " от " + orderName);
        lValues.put("order_id",orderId);
        lValues.put("organization_id",organizationId);
        lValues.put("organization_name",organizationName);
        lValues.put("contract_id",contractId);
        lValues.put("contract_name",contractName);
        lValues.put("price_type_id",priceTypeId);
        lValues.put("price_type_name",priceTypeName);
        
       
		Uri newUri = cr.insert(Return.CONTENT_URI, lValues);
		// Path segment 1 of the inserted URI is taken as the row id: for a path /table/15 it is
		// "15".
		String rowid = newUri.getPathSegments().get(1);
		
		String[] projection1 = {"*"};
		where  = "order_rowid=? AND gift_flag=0";
		String[] selectionArgs1 = {orderRowId};
		String sortOrder = "_id";
		
		cursor = cr.query(OrderGoods.CONTENT_URI, projection1, where, selectionArgs1, sortOrder);
		if(cursor.moveToFirst()){
			do{
				
				lValues.clear();
				lValues.put("scale_id",cursor.getString(cursor.getColumnIndex("scale_id")));
				lValues.put("scale_name",cursor.getString(cursor.getColumnIndex("scale_name")));
				lValues.put("goods_id",cursor.getString(cursor.getColumnIndex("goods_id")));
				lValues.put("goods_name",cursor.getString(cursor.getColumnIndex("goods_name")));
				lValues.put("price",cursor.getString(cursor.getColumnIndex("price")));
				lValues.put("count",cursor.getString(cursor.getColumnIndex("count")));
				lValues.put("sum",cursor.getString(cursor.getColumnIndex("sum")));
				lValues.put("multiplier",cursor.getString(cursor.getColumnIndex("multiplier")));
				// Links each copied line to the return inserted above.
				lValues.put("inventory_rowid", rowid);
				cr.insert(ReturnGoods.CONTENT_URI, lValues);
				
			}while(cursor.moveToNext());
		}
		cursor.close();

		return rowid;
	}
	
	
	/**
	 * Creates a payment document from the order's header and returns its row id. The amount is the
	 * order's total_sum. No goods lines and no price type are copied.
	 */
	protected String makePKO(String orderRowId){
		ContentResolver cr = getActivity().getContentResolver();
		String[] projection = {"*"};
		String where = "_id=?";
		String[] selectionArgs = {orderRowId};
	    Cursor cursor = cr.query(Order.CONTENT_URI, projection, where, selectionArgs, null);
	    String orderName = null;
	    String orderId = null;
	    String sum = null;
	    String outletName = null;
	    String organizationName = null;
	    String organizationId = null;
	    String contractName = null;
	    String contractId = null;
	    String customerId = null;
	    String outletId = null;
	  
	    if( cursor.moveToFirst()){
	    	orderName = cursor.getString(cursor.getColumnIndex("name"));
	    	orderId = cursor.getString(cursor.getColumnIndex("order_id"));
	    	sum = cursor.getString(cursor.getColumnIndex("total_sum"));
	        outletName = cursor.getString(cursor.getColumnIndex("outlet_name"));
	        organizationId = cursor.getString(cursor.getColumnIndex("organization_id"));
	        organizationName = cursor.getString(cursor.getColumnIndex("organization_name"));
	        contractId = cursor.getString(cursor.getColumnIndex("contract_id"));
	        customerId = cursor.getString(cursor.getColumnIndex("customer_id"));
	        outletId = cursor.getString(cursor.getColumnIndex("outlet_id"));
	        contractName = cursor.getString(cursor.getColumnIndex("contract_name"));
	    }
	    cursor.close();
	    
	    ContentValues lValues = new ContentValues();
        SimpleDateFormat  sdf= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        Date dt = new Date();
        String name = sdf.format(dt);
        
        lValues.put("name",name);
        lValues.put("datetime", Calendar.getInstance().getTimeInMillis());
        lValues.put("sum",sum);
        lValues.put("outlet_id",outletId);
        lValues.put("outlet_name",outletName);
        lValues.put("customer_id",customerId);
        // The comment is the reason_order text followed by the order's order_id and name.
        lValues.put("comment",getResources().getString(R.string.reason_order)+" "+orderId+" "+orderName);

        lValues.put("order_id",orderId);
        // document_type is stored as an empty string.
        lValues.put("document_type","");
        lValues.put("organization_id",organizationId);
        lValues.put("organization_name",organizationName);
        lValues.put("contract_id",contractId);
        lValues.put("contract_name",contractName);
        
        
        Uri newUri = cr.insert(Payment.CONTENT_URI, lValues);
		// The row id is taken the same way as in copyToReturn, from path segment 1 of the new URI.
		String rowid = newUri.getPathSegments().get(1);

		return rowid;
	}

	
	protected boolean checkLimit(){
		// The test is strictly greater than. With a limit of 5000, a total of exactly 5000 passes
		// and 5000.01 shows the dialog. When the outlet has no limit, the flag is false and the
		// check always passes.
		if(mCheckLimitFlag && (mTotalSum > mSumLimit)){
			EcommApplication.getInstance().showInfoDialog(getResources().getString(R.string.sum_more_then_limit), getActivity());
			return false;
		}
		else
			return true;
	}

	
	protected boolean checkLowLimit(){
		
		// Reads the minimum order amount for the current login. If there is no provider data, the
		// check passes.
		ProviderData providerData = EcommApplication.getInstance().getProviderData(EcommApplication.LOGIN);		
		// With an order limit of 1000, a sum of 999.5 fails, and the dialog appends "1000" and the
		// currency symbol to the message.
		if(providerData != null && mSum < providerData.getOrderLimit() ){//if sum of items less then order limit
			EcommApplication.getInstance().showInfoDialog(getResources().getString(R.string.sum_less_then_limit)+" "+providerData.getOrderLimit() + getResources().getString(R.string.currency_symbol), getActivity());
			return false;
		}
		else
			return true;
	}
	

	protected boolean checkNotEmpty() {
		// Counts the rows the list view currently shows, which come from the last LIST_LOADER
		// cursor.
		if(getListView().getCount()==0)
		{
			EcommApplication.getInstance().showInfoDialog(getResources().getString(R.string.empty_bag), getActivity());
			return false;
		}
		else
		return true;
	}


	protected void callDiscount() {
	}
	
	
	protected void sendDocument() {
		// Disables adding, discount, head editing and sending before handing the document to
		// sendOrder, so the bag can't be changed or sent again from this screen. customizeView
		// changes only visibility, so these buttons stay disabled.
		mButtonAddGood.setEnabled(false);
		buttonDiscount.setEnabled(false);
		buttonEditHead.setEnabled(false);
		buttonSend.setEnabled(false);		
		
		EcommApplication.getInstance().sendOrder(mDocumentRowId);
	}

	
	protected void  callDocumentHead(String documentRowId) {
		Intent i = new Intent(getActivity(), DocumentHeadActivity.class);	
		i.putExtra("_id", documentRowId);
		i.putExtra("document_type", mDocumentType);
		// Started for a result so that RESULT_OK from the head screen leads to sendDocument.
		// callDocumentHeadActivity opens the same screen without a result.
		startActivityForResult(i, NEW_DOCUMENT_REQUEST);
		mNewDocumentRowid = documentRowId;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each column in from fills the view at the same index in to: goods_name into
		// bag_goods_name, and so on.
		String[] from = new String[] {	"goods_name",
				"price",
				"count",
				"sum",
				"scale_name"
		};

		int[] to = new int[] {R.id.bag_goods_name,
				R.id.bag_goods_price,
				R.id.bag_goods_count,
				R.id.bag_goods_sum,
				R.id.bag_goods_scale
		};
		
		// The layout must match bindView: R.id.image is looked up only when PREF_FOTO_GRID is
		// nonzero, so bag_row needs no image view.
		if(EcommApplication.PREF_FOTO_GRID == 0)
			mAdapter = new CustomCursorAdapter(getActivity().getApplicationContext(), R.layout.bag_row, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		else
			mAdapter = new CustomCursorAdapter(getActivity().getApplicationContext(), R.layout.bag_images_row, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	    // The adapter starts with no cursor; LIST_LOADER's result supplies one through swapCursor.
	    setListAdapter(mAdapter);
		
		// Display options for the goods images in the bag rows
	    options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.ic_empty) // resource or drawable
	    .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
	    .showImageOnFail(R.drawable.ic_error) // resource or drawable
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();	
		
		// Needed for onCreateOptionsMenu to add the bag menu with the scan settings item.
		setHasOptionsMenu(true);
	}
		
	
	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		// The loaders start here, after onCreateView, because LIST_LOADER's creation touches
		// mProgress and mTextEmpty. initLoader reuses loaders that already exist, so restarts
		// don't query again.
		getLoaderManager().initLoader(DOCUMENT_LOADER, null, this);
		getLoaderManager().initLoader(LIST_LOADER, null, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones onCreateView reads back.
		if(mDocumentRowId!=null)
			outState.putString("_id", mDocumentRowId);
		outState.putInt("document_type", mDocumentType);
		if(mNewDocumentRowid!=null)
			outState.putString("new_id", mNewDocumentRowid);
		outState.putParcelable("ScanGood", scanGood);
		outState.putString("price_type_id",mPriceTypeId);
	}
		
		
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The adapter's cursor is moved to the tapped row, and id is that row's _id, which is
		// passed on as the bag line row id.
		Cursor c = ((SimpleCursorAdapter) l.getAdapter()).getCursor();
		c.moveToPosition(position);
		String goodsId  = c.getString(c.getColumnIndex("goods_id"));
		int giftFlag = c.getInt(c.getColumnIndex("gift_flag"));
		String actionId = c.getString(c.getColumnIndex("action_id"));
		
		// A regular line opens the goods info screen. A gift line opens the gift screen with type
		// 0 when it has an action_id, or type 1 when action_id is empty.
		if(giftFlag == 0)
			callGoodsDescriptionActivity(goodsId, ""+id);
		else
			if(!actionId.equals("")){ //single or multiple possible selected gift when action is not empty
				callGiftDescriptionActivity(goodsId, ""+id, 0);
			}else{
				callGiftDescriptionActivity(goodsId, ""+id, 1);//manual selected gift				
			}
	}
	
	
	private void callGoodsDescriptionActivity(String goodsId, String bagGoodsRowId) {
		Intent i = new Intent(getActivity(), GoodsInfoActivity.class);
		// The info screen gets both the document row id and the bag line row id, so it can work on
		// this line of this document.
		i.putExtra("_id", mDocumentRowId);
		i.putExtra("goods_id", goodsId);
		i.putExtra("bag_goods_rowid", bagGoodsRowId);
		i.putExtra("document_type", mDocumentType);
		startActivity(i);
		
	}
	
	
	private void callGiftDescriptionActivity(String goodsId, String bagGoodsRowId, int type) {
		Intent i = new Intent(getActivity(), GiftDescriptionActivity.class);
		i.putExtra("goods_id", goodsId);
		// Here _id carries the bag line's row id, and the document's row id goes under
		// document_rowid instead.
		i.putExtra("_id", bagGoodsRowId);
		i.putExtra("document_rowid", mDocumentRowId);
		i.putExtra("type", type);
		i.putExtra("activity", 1);
		startActivity(i);
	}
	
	
	private void callReturnActivity(String returnRowId){
		Intent i = new Intent(getActivity(), BagActivity.class);
		i.putExtra("_id", returnRowId);
		// Opens another bag screen with document type 5 for the newly created return row.
		i.putExtra("document_type", 5);//return
		startActivity(i);
	}
	
	
	private void callPaymentActivity(String pkoRowId){
		
		Intent i = new Intent(getActivity(), DocumentHeadActivity.class);	
		i.putExtra("_id", pkoRowId);
		i.putExtra("document_type", 2); //payment
		// Uses request code PAYMENT_REQUEST and records the payment row id in mNewDocumentRowid.
		startActivityForResult(i, PAYMENT_REQUEST);
		mNewDocumentRowid = pkoRowId;
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		
		 // Read once per result. When it is set, each successful add starts a new scan right away,
		 // so barcodes can be entered one after another.
		 boolean autoScanFlag = EcommApplication.PREF_AUTO_SCAN_INV;
		
		super.onActivityResult(requestCode, resultCode, data);
         switch(requestCode) { 
         case (NEW_DOCUMENT_REQUEST) : { 
             if (resultCode == Activity.RESULT_OK) { 
                 	// If we have result from new document Activity 
    				sendDocument();
             } 
             break; 
         } 
         
         case (10) : { 
        	 if (resultCode == 10) {
				// Request 10 returning result code 10 only re-applies the button visibility and
				// the title.
				customizeView();                 
             } 
             break; 
         } 
         
         
         case REQUEST_COUNT:{
        	 if (resultCode == Activity.RESULT_OK) { 
            	 	// If box cannot be parsed, the error is logged and a count of 0 is used.
            	 	String box = data.getExtras().getString("box");
            	 	double result = 0;
            	 	try{
            	 		result = Double.parseDouble(box);
            	 	}catch(Exception ex){
            	 		Log.e(TAG, ex.getMessage());
            	 	}
            	 	scanGood.setScanGoodsCount(result);
            	 	// The scanned goods are saved into the bag, the goods record is updated, and
            	 	// then the document is recalculated with the discount and discount type that
            	 	// DOCUMENT_LOADER last stored in EcommApplication.
            	 	EcommApplication.getInstance().saveGoodsInOrderBag(scanGood, mDocumentRowId);
					EcommApplication.getInstance().updateGoods(scanGood);
            	 	EcommApplication.getInstance().updateOrderDocument(mDocumentRowId, EcommApplication.mDiscount, EcommApplication.mDiscountType);
                    
					if(autoScanFlag){
						startScan();
					}            	 	
             } 
             break; 
         }
         
         // barcode scanner result
         case IntentIntegrator.REQUEST_CODE:{
         	 // parseActivityResult returns null for request codes that are not the scanner's.
         	 // getContents is the scanned barcode text.
         	 IntentResult res = IntentIntegrator.parseActivityResult(
             		requestCode, resultCode, data);
             	if(res!=null){
             		if (resultCode == Activity.RESULT_OK) {
             		  
             		  // getGoodsScaleByCode fills scanGood from the barcode and reports whether a
             		  // match was found. getGoods then completes it for the document's price type.
             		  if(EcommApplication.getInstance().getGoodsScaleByCode(res.getContents(), scanGood)){
							EcommApplication.getInstance().getGoods(scanGood, EcommApplication.mPriceTypeId);
	            	 		
	            	 		// When a count must be asked for, saving is deferred to the
	            	 		// REQUEST_COUNT result, and scanGood, held in the field and the saved
	            	 		// state, carries the goods there. Otherwise a count of 1 is saved
	            	 		// right away.
	            	 		if( EcommApplication.PREF_ASK_COUNT){
	                 			showCountDialog();
	                 		}else{
		                 		scanGood.setScanGoodsCount(1);
		                 		EcommApplication.getInstance().saveGoodsInOrderBag(scanGood, mDocumentRowId);
								EcommApplication.getInstance().updateGoods(scanGood); 
			                 	
								EcommApplication.getInstance().updateOrderDocument(mDocumentRowId, EcommApplication.mDiscount, EcommApplication.mDiscountType);
								if(autoScanFlag){
									startScan();
								}
	                 		}
		            	}else{
		            		// The toast shows the unmatched barcode after the no_barcode text.
		            		Toast.makeText(getActivity(), getResources().getString(R.string.no_barcode)+" = "+res.getContents(), Toast.LENGTH_LONG).show();
		            	}

	            	}
             	}
             	break; 
         } 
         
         }
         
	} 
	
	
	private void deletePKO(String selectedId) {
		ContentResolver cr = getActivity().getContentResolver();
		String where = "_id=?";
		String[] selectionArgs = {""+selectedId};
		cr.delete(Payment.CONTENT_URI, where, selectionArgs);
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		CursorLoader loader = null;
		String[] projection;
		String selection;
		String[] selectionArgs;
		// Each id builds its own query, and an unknown id returns null.
		switch(arg0){
		case LIST_LOADER: 
			// The progress bar stays visible and the empty text stays hidden until onLoadFinished
			// delivers the lines.
			mProgress.setVisibility(View.VISIBLE);
			mTextEmpty.setVisibility(View.GONE);
			
			projection = DbProvider.createdOrderGoodsProjection();
			selection = "order_rowid=?";
			selectionArgs = new String[] {mDocumentRowId};
			// The document's lines are listed newest first.
			String sortOrder = "_id DESC";
			loader = new CursorLoader(getActivity(), OrderGoods.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
			
			break;
			
		case DOCUMENT_LOADER: 
			projection = new String[] {"*"};
			// The _id column is passed through Order.addPrefix before it is compared.
			selection = Order.addPrefix("_id")+"=?";
			selectionArgs = new String[] {mDocumentRowId};
			loader = new CursorLoader(getActivity(), Order.CONTENT_URI, projection, selection, selectionArgs, null);
			break;	
			
		case OUTLET_LOADER: 
			projection = DbProvider.createdOutletCustomersProjection();
			selection = Outlet.addPrefix("outlet_id")+"=?";
			// mOutletId is set by the DOCUMENT_LOADER result, which is why this loader is started
			// only from there.
			selectionArgs = new String[] {mOutletId};
			loader = new CursorLoader(getActivity(), Outlet.CONTENT_URI, projection, selection, selectionArgs, null);
			break;
		}
		
		return loader;
	}

	
	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		String[] documentsTitles;
		
		switch(arg0.getId()){
		case LIST_LOADER:
			mProgress.setVisibility(View.GONE);
			mTextEmpty.setVisibility(View.VISIBLE);
			
			// The adapter switches to the new cursor, and with FLAG_REGISTER_CONTENT_OBSERVER it
			// follows later changes to it.
			mAdapter.swapCursor(cursor);
			
			break;
		case DOCUMENT_LOADER:
			// If the document row is missing, none of the fields, views or the outlet loader are
			// touched.
			if( cursor.moveToFirst() ){
				documentsTitles = getResources().getStringArray(R.array.documents_array);
				// The document type is mapped to an index into documents_array, and the title
				// becomes that entry followed by the document's name.
				int titleIndex = EcommApplication.mDocumentsTitles.get(mDocumentType);
				
				mDocumentName = documentsTitles[titleIndex]+" "+cursor.getString(cursor.getColumnIndex("name"));
				
				mCustomerId  = cursor.getString(cursor.getColumnIndex("customer_id"));
				mOutletId  = cursor.getString(cursor.getColumnIndex("outlet_id"));
				mPriceTypeId  = cursor.getString(cursor.getColumnIndex("price_type_id"));
				EcommApplication.mPriceTypeId = mPriceTypeId;
				// Status 0 means not yet delivered. The delivered layout in customizeView follows
				// any other value.
				mBagStatusNotDelivered  = (cursor.getInt(cursor.getColumnIndex("status")) == 0);
				mTextViewSum.setText(cursor.getString(cursor.getColumnIndex("sum")));
				mTextViewTotalSum.setText(cursor.getString(cursor.getColumnIndex("total_sum")));
				mTotalSum = cursor.getDouble(cursor.getColumnIndex("total_sum"));
				mSum = cursor.getDouble(cursor.getColumnIndex("sum"));
				mTextViewDiscount.setText(cursor.getString(cursor.getColumnIndex("discount")));
				// The discount and its type are also written to EcommApplication statics, which
				// the scan and count results pass to updateOrderDocument.
				EcommApplication.mDiscount = cursor.getDouble(cursor.getColumnIndex("discount"));
				mDiscountType = cursor.getInt(cursor.getColumnIndex("discount_type"));
				EcommApplication.mDiscountType = mDiscountType;
				
				// Views are set up from the fresh values before the outlet limit is loaded.
				customizeView();

				//start OUTLET_LOADER
				getLoaderManager().initLoader(OUTLET_LOADER, null, this);
			}
			break;
		case OUTLET_LOADER:
			if( cursor.moveToFirst() ){
				
				
				String sumLimit = cursor.getString(cursor.getColumnIndex("order_limit"));
				// "", "0" and the text "null" all mean no limit. For example, "2500" sets
				// mSumLimit to 2500 and turns checking on, while "0" turns it off.
				if(!sumLimit.equals("") && !sumLimit.equals("0") && !sumLimit.equals("null")){
					mSumLimit = cursor.getDouble(cursor.getColumnIndex("order_limit"));
					mCheckLimitFlag = true;
				}else
					mCheckLimitFlag = false;
				
				// The raw limit text is shown even when it isn't enforced.
				mTextViewLimit.setText(cursor.getString(cursor.getColumnIndex("order_limit")));				
			}
			break;
		}
	}
	

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}

	
	/**
	 * Adds to SimpleCursorAdapter's column binding the currency labels, the gift icon and, when
	 * the photo grid preference is on, a clickable goods image.
	 */
	class CustomCursorAdapter extends SimpleCursorAdapter {

	    private int[] mTo;
	    private String[] mFrom;

	    public CustomCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
	        super(context, layout, c, from, to, flags);
	        mTo = to;
	        mFrom = from;
	    }

	    @Override
	    public void bindView(View view, Context arg1, Cursor cursor) {
	        // The superclass fills the mapped text views first; the extra views are set after it.
	        super.bindView(view, arg1, cursor);
	        TextView tvGoodSumCurr = (TextView) view.findViewById(R.id.bag_goods_sum_curr);		
			tvGoodSumCurr.setText(EcommApplication.PREF_CURRENCY);
			
			TextView tvGoodPriceCurr = (TextView) view.findViewById(R.id.bag_goods_price_curr);		
			tvGoodPriceCurr.setText(EcommApplication.PREF_CURRENCY);		   
						
			ImageView ivGiftFlag = (ImageView) view.findViewById(R.id.bag_goods_gift);
			// Rows are recycled, so the visibility of the gift icon is set on each bind: 0 hides
			// it and 1 shows it.
			int giftFlag = cursor.getInt(cursor.getColumnIndex("gift_flag"));
			
				
			switch(giftFlag){
			case 0:
				ivGiftFlag.setVisibility(View.GONE);
				break;
			case 1:
				ivGiftFlag.setVisibility(View.VISIBLE);
				break;

			}
			
			//show images
			if(EcommApplication.PREF_FOTO_GRID !=0){
				// R.id.image is looked up only in this branch, which uses the images row layout
				// chosen in onCreate.
				ImageView image = (ImageView) view.findViewById(R.id.image);
        	    
			    String imageUrl = cursor.getString(cursor.getColumnIndex("image_link"));
			    // Keeps the image from taking focus, so the list row's own click still reaches
			    // onListItemClick.
			    image.setFocusable(false);
			    // The URL is kept as the view's tag, so the click listener opens the image of the
			    // row currently bound to this recycled view.
			    image.setTag(imageUrl);     
	    		image.setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {		       			         			     
	    				String imageURL = (String)v.getTag();

	    				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);			        
	    				// The pager receives a single-image array and starts at position 0.
	    				String[] array = {imageURL};
	    				intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", array);		        			        
	    				intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", 0);
	    				startActivity(intent);
	    			}
	    		});
	    		// Loads through the shared ImageLoader with the display options from onCreate; the
	    		// listener callbacks do nothing.
	    		imageLoader.displayImage(imageUrl,image, options, new SimpleImageLoadingListener() {
	    			@Override
	    			public void onLoadingStarted(String imageUri, View view) {
	    			}  
	    			@Override
	    			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	    			}
	    			@Override
	    			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    			}
	    		},
	    		new ImageLoadingProgressListener() {
	    			@Override
	    			public void onProgressUpdate(String imageUri, View view, int current, int total) {
	    			}
	    		});
			
            }
		}

		
	}
	
	
	private void customizeView() {
		String documentName = null;
		// Not delivered: the title gets a leading asterisk, and editing and add buttons are shown
		// while return and payment are hidden. The scan button follows PREF_SHOW_CAMERA.
		if(mBagStatusNotDelivered){ //invoice not sent to server
			documentName = "*"+mDocumentName;			
			mLayoutBagButtons.setVisibility(View.VISIBLE);
			mButtonAddGood.setVisibility(View.VISIBLE);
			mButtonReturn.setVisibility(View.GONE);
			mButtonPKO.setVisibility(View.GONE);
			if(EcommApplication.PREF_SHOW_CAMERA)
				mButtonScan.setVisibility(View.VISIBLE);
			else
				mButtonScan.setVisibility(View.GONE);

		}else{
			
			// Delivered: editing, adding and scanning are hidden, and the return and payment
			// buttons are shown only when document types "5" and "2" are allowed. These are the
			// types that callReturnActivity and callPaymentActivity pass.
			documentName = mDocumentName;
			
			mLayoutBagButtons.setVisibility(View.GONE);
			mButtonAddGood.setVisibility(View.GONE);
			mButtonScan.setVisibility(View.GONE);
			if(EcommApplication.getInstance().isAllowDocument("5"))
				mButtonReturn.setVisibility(View.VISIBLE);
			
			if(EcommApplication.getInstance().isAllowDocument("2"))
				mButtonPKO.setVisibility(View.VISIBLE);
							
		}
		
		// Types 1, 2 and 4 show the discount as a percentage; any other type shows it in currency.
		if(mDiscountType == 2 
				|| mDiscountType == 1 
				|| mDiscountType == 4){
			mTextViewDiscountScale.setText("%");
		}else
			mTextViewDiscountScale.setText(EcommApplication.PREF_CURRENCY);
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(documentName);
	}
	
	
	private void callDocumentHeadActivity() {
		// Opened without a result, so editing the head from here never sends the document.
		Intent i = new Intent(getActivity(), DocumentHeadActivity.class);
		i.putExtra("_id", mDocumentRowId);		
		i.putExtra("document_type", mDocumentType);		
		startActivity(i);
		
	}
	
	
	private void callGoodsListActivity() {
		Intent i = new Intent(getActivity(), GoodsListActivity.class);
		i.putExtra("_id", mDocumentRowId);
		// The goods list receives the customer and price type, along with the document id and
		// type.
		i.putExtra("customer_id", mCustomerId);
		i.putExtra("price_type_id",mPriceTypeId);			
		i.putExtra("document_type", mDocumentType);
		startActivity(i);
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.bag, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
	        case R.id.action_scansetting: {
        		showScanMenu();
	                break;
	        }
	        default: {
	            // Any other item goes to the default handling.
	            processed = super.onOptionsItemSelected(item);
	            break;
	        }
        }
        return processed;
    }
	
	
	protected void showScanMenu(){
		ScanSettingDialog dialog = ScanSettingDialog.newInstance();
		// Sets this fragment as the dialog's target with request code 1, so the dialog can report
		// back to it.
		dialog.setTargetFragment(this, 1);
		dialog.show(getFragmentManager(), "scan_dialog1");
	}

	
}
