/*
 * Shows one goods item of an order document and lets the user put it in that order, change it or
 * take it out. Loaders run as a chain: the order document loads first and supplies the price type,
 * then the goods row. The goods row starts the bag line loader (for an item already in the order)
 * or the scale loader, and it also starts the action loader. Keypad buttons edit the count field,
 * and the scale spinner sets the unit price from mPriceDefault, mMultiplier and mBaseMultiplier.
 * Confirm validates the count, decides on a gift line, and writes the order line and the goods row
 * through the ContentResolver. It then asks EcommApplication to update the document and closes the
 * activity.
 */
package ru.belroren.ecomclient;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.belroren.ecomclientdata.Action;
import ru.belroren.ecomclientdata.ActionGoods;
import ru.belroren.ecomclientdata.Gift;
import ru.belroren.ecomclientdata.Goods;
import ru.belroren.ecomclientdata.Money;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;
import ru.belroren.ecomclientdata.Price;
import ru.belroren.ecomclientdata.Scale;

public class GoodsDescriptionFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = "GoodsDescriptionFrag";
	/**
	 * Loader ids passed to initLoader and matched in onCreateLoader and onLoadFinished; each must
	 * stay distinct within this fragment's LoaderManager.
	 */
	private static final int GOODS_LOADER = 1;
	private static final int DOCUMENT_LOADER = 2;
	private static final int BAG_LOADER = 3;
	private static final int SCALE_LOADER = 4;
	private static final int ACTIONGOODS_LOADER = 6;

	/**
	 * Image link read from the goods row; it is displayed through the image loader and also stored
	 * on the order line by saveGoodsInBag.
	 */
	private String mImageLink;
	/**
	 * True when the order document's status column is 0; customizeView shows the button panel only
	 * in that case.
	 */
	private boolean mBagStatusNotDelivered;
	/**
	 * Price type of the order, read by DOCUMENT_LOADER and used as a filter by GOODS_LOADER, which
	 * is why the goods loader is only started after the document has loaded.
	 */
	private String mPriceTypeId;
	private String mCustomerId;
	/**
	 * Spinner adapter that starts with no cursor; SCALE_LOADER swaps in rows that must carry
	 * scale_id, name, multiplier and primary_flag columns.
	 */
	private SimpleCursorAdapter mScaleAdapter;

	protected Button mDeleteButton;
	protected Button mConfirmButton;
	protected ImageView mGoogsImage;
	protected EditText mCountText;
	protected TextView mArticleText;
	protected TextView mScaleText;
	protected TextView mBaseScaleText;
	protected TextView mDescriptionText;
	protected TextView mPriceText;
	protected TextView mNameText;
	protected TextView mRestText;
	protected TextView mPriceCaption;
	protected TextView mActionNameText;
	protected Spinner mSpinnerScale;
	protected LinearLayout mLinearLayoutButtons;
	protected LinearLayout mLinearLayoutAction;

	/**
	 * Price of one unit in the selected scale; onSelectedScale recomputes it and confirm
	 * multiplies it by the count.
	 */
	protected Money mMoneyPrice = Money.locale(0.0);
	/**
	 * Price per base unit, after the price row's own multiplier has been divided out in the
	 * GOODS_LOADER case.
	 */
	protected double mPriceDefault;
	/**
	 * While true, the next digit or comma key replaces the field text instead of appending to it;
	 * any key clears it and the clear key sets it again.
	 */
	protected boolean mFirstAddFlag = true;

	/**
	 * Multiplier of the scale chosen in the spinner, compared against mBaseMultiplier when pricing
	 * and used in gift counts.
	 */
	public double mMultiplier;

	private String mSavedScaleId; // where to search in database
	private boolean mSavedFlag = false; // if goods exists in bag - true, else - false
	private String mGiftRowId = ""; // if "", no gift exists
	private double mDiscount; // saved discount from order document
	private int mDiscountType; // saved discount type from order document

	/**
	 * Default scale of the goods; it is stored on the line when no spinner scale is set and is the
	 * row preselected for a new line without a primary scale.
	 */
	private String mBaseScaleId;
	private double mBaseMultiplier = 1.0; // base scale multiplier
	public String mScaleId; // actual scale_id

	/**
	 * Row id of the order document, restored from saved state or arguments and used as order_rowid
	 * in every order line query.
	 */
	private String mDocumentRowId;
	private String mGoodsId;
	/**
	 * Row id of an existing order line to edit; when null, the line is found by goods id and order
	 * among non-gift lines.
	 */
	private String mBagGoodsRowId;

	/**
	 * Id of the newest action valid today for this goods item, or null when none; confirm runs
	 * gift logic only when it is set.
	 */
	private String mActionID;
	/**
	 * Type 1 counts gifts from this item alone; any other value requires every other goods item of
	 * the action to be in the order too.
	 */
	private int mActionType;
	private String mActionGoodsCount;
	private double mActionGoodsMultiplier;
	private String mActionGoodsScaleId;
	private String mActionGoodsScaleName;
	private String mActionName;
	private String mActionSum;
	private String mActionCount;
	private int mActionSameGiftFlag;
	private String mActionComment;

	/**
	 * Gift fields are filled by checkActionAndPrepareGift and written by saveGift, so they only
	 * hold meaning after that method returned true.
	 */
	private String mGiftId;
	private String mGiftName;
	private String mGiftScaleId;
	private String mGiftScaleName;
	private int mGiftTotalCount;
	private String mGiftMultiplier;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// Image options: placeholder drawables for an empty link and for failure, disk caching,
		// exact scaling, RGB_565 bitmaps with two bytes per pixel, and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Saved state wins over arguments so a recreated fragment keeps the same document, goods
		// and line; without saved state the arguments must be present.
		if (savedInstanceState != null) {
			mDocumentRowId = savedInstanceState.getString("_id");
			mGoodsId = savedInstanceState.getString("goods_id");
			mBagGoodsRowId = savedInstanceState.getString("bag_goods_rowid");
		} else {
			mDocumentRowId = getArguments().getString("_id");
			mGoodsId = getArguments().getString("goods_id");
			mBagGoodsRowId = getArguments().getString("bag_goods_rowid");
		}
		View v = inflater.inflate(R.layout.goods_description, container, false);
		mGoogsImage = (ImageView) v.findViewById(R.id.imageGoods);
		mNameText = (TextView) v.findViewById(R.id.text_good_name);
		mDescriptionText = (TextView) v
				.findViewById(R.id.text_good_description);
		mArticleText = (TextView) v.findViewById(R.id.text_good_article);
		mCountText = (EditText) v.findViewById(R.id.text_good_count);
		mPriceText = (TextView) v.findViewById(R.id.text_good_price);
		mPriceCaption = (TextView) v.findViewById(R.id.textview_good_price);
		mScaleText = (TextView) v.findViewById(R.id.text_good_scale);
		mBaseScaleText = (TextView) v.findViewById(R.id.text_good_base_scale);
		mRestText = (TextView) v.findViewById(R.id.text_good_rest);
		mActionNameText = (TextView) v.findViewById(R.id.text_action);
		mLinearLayoutButtons = (LinearLayout) v.findViewById(R.id.all_buttons);
		mLinearLayoutAction = (LinearLayout) v
				.findViewById(R.id.linear_layout_action);

		final TextView currencyText = (TextView) v
				.findViewById(R.id.textview_good_currency);
		currencyText.setText(EcommApplication.PREF_CURRENCY);

		// The adapter shows only the name column; the other scale columns are read from the
		// selected cursor row in onSelectedScale.
		mSpinnerScale = (Spinner) v.findViewById(R.id.spinnerScales);
		mScaleAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_item, null, new String[] { "name" },
				new int[] { android.R.id.text1 }, 0);
		mScaleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerScale.setAdapter(mScaleAdapter);
		mSpinnerScale.setOnItemSelectedListener(new ScaleSelectedListener());

		// Opens the action description; mActionID is null until ACTIONGOODS_LOADER has found an
		// action.
		ImageButton imageButtonAction = (ImageButton) v.findViewById(R.id.imageButtonAction);
		imageButtonAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callActionDescription();
			}
		});

		// Each digit key replaces the text on first press and appends afterwards, then calls the
		// onNumericButtonClick hook; pressing 2 then 5 on a fresh screen gives 25.
		Button buttonOne = (Button) v.findViewById(R.id.button_one);
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("1");
				else
					mCountText.append("1");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		Button buttonTwo = (Button) v.findViewById(R.id.button_two);
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("2");
				else
					mCountText.append("2");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		Button buttonThree = (Button) v.findViewById(R.id.button_three);
		buttonThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("3");
				else
					mCountText.append("3");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		Button buttonFour = (Button) v.findViewById(R.id.button_four);
		buttonFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("4");
				else
					mCountText.append("4");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		Button buttonFive = (Button) v.findViewById(R.id.button_five);
		buttonFive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("5");
				else
					mCountText.append("5");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		Button buttonSix = (Button) v.findViewById(R.id.button_six);
		buttonSix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("6");
				else
					mCountText.append("6");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		Button buttonSeven = (Button) v.findViewById(R.id.button_seven);
		buttonSeven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("7");
				else
					mCountText.append("7");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		Button buttonEight = (Button) v.findViewById(R.id.button_eight);
		buttonEight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("8");
				else
					mCountText.append("8");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		Button buttonNine = (Button) v.findViewById(R.id.button_nine);
		buttonNine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("9");
				else
					mCountText.append("9");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		// Zero is not appended when the field is exactly 0, so repeated presses cannot build 00;
		// the first press still replaces the text.
		Button buttonZero = (Button) v.findViewById(R.id.button_zero);
		buttonZero.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("0");
				else if (!mCountText.getText().toString().equals("0"))
					mCountText.append("0");
				mFirstAddFlag = false;
				onNumericButtonClick();
			}
		});
		// The comma key inserts a dot, the separator Double.parseDouble accepts; on first press it
		// writes 0. so a following digit gives a value like 0.5. Unlike the digit keys, it does
		// not call onNumericButtonClick.
		Button buttonComma = (Button) v.findViewById(R.id.button_comma);
		buttonComma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mFirstAddFlag)
					mCountText.setText("0.");
				else
					mCountText.append(".");
				mFirstAddFlag = false;
			}
		});
		// Clearing empties the field and re-arms replace mode; an empty field then fails getCount
		// until a digit is entered.
		final Button buttonClear = (Button) v
				.findViewById(R.id.button_number_clear);
		buttonClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCountText.setText("");
				mFirstAddFlag = true;
			}
		});

		// Plus and minus keys shift the count by a fixed step through countPlusMinus, which drops
		// any step that would leave the count at 0.9 or below.
		Button buttonPlus1 = (Button) v.findViewById(R.id.button_plus1);
		buttonPlus1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(1);
				onNumericButtonClick();
			}
		});
		Button buttonPlus2 = (Button) v.findViewById(R.id.button_plus2);
		buttonPlus2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(2);
				onNumericButtonClick();
			}
		});
		Button buttonPlus5 = (Button) v.findViewById(R.id.button_plus5);
		buttonPlus5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(5);
				onNumericButtonClick();
			}
		});
		Button buttonPlus10 = (Button) v.findViewById(R.id.button_plus10);
		buttonPlus10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(10);
				onNumericButtonClick();
			}
		});
		Button buttonPlus100 = (Button) v.findViewById(R.id.button_plus100);
		buttonPlus100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(100);
				onNumericButtonClick();
			}
		});

		Button buttonMinus1 = (Button) v.findViewById(R.id.button_minus1);
		buttonMinus1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(-1);
				onNumericButtonClick();
			}
		});
		Button buttonMinus2 = (Button) v.findViewById(R.id.button_minus2);
		buttonMinus2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(-2);
				onNumericButtonClick();
			}
		});
		Button buttonMinus5 = (Button) v.findViewById(R.id.button_minus5);
		buttonMinus5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(-5);
				onNumericButtonClick();
			}
		});
		Button buttonMinus10 = (Button) v.findViewById(R.id.button_minus10);
		buttonMinus10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(-10);
				onNumericButtonClick();
			}
		});
		Button buttonMinus100 = (Button) v.findViewById(R.id.button_minus100);
		buttonMinus100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				countPlusMinus(-100);
				onNumericButtonClick();
			}
		});

		// Confirm and delete buttons are made visible in the GOODS_LOADER case, depending on
		// whether the item is already in the order.
		mConfirmButton = (Button) v
				.findViewById(R.id.button_in_good_description);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCorfirmButtonClick();
			}
		});
		mDeleteButton = (Button) v.findViewById(R.id.button_del_good_description);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onDeleteButtonClick();
			}
		});
		return v;
	}

	/**
	 * Passes the action id under the key id; the value is null when no current action was found.
	 */
	protected void callActionDescription() {
		Intent i = new Intent(this.getActivity(), ActionDescriptionActivity.class);
		i.putExtra("id", mActionID);
		startActivity(i);
	}

	/**
	 * Returns null, after an error toast, for text that does not parse or is not above zero, NaN
	 * included; 2.5 returns 2.5, while empty text, 0 or -1 return null.
	 */
	public Double getCount() {
		Double result = null;
		try {
			result = Double.parseDouble(mCountText.getText().toString());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			result = null;
		}
		if (result != null && !(result > 0)) {
			result = null;
		}
		if (result == null) {
			Toast.makeText(getActivity(), R.string.error_format, Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Updates the order line by row id when one was passed in, otherwise by goods and order among
	 * non-gift lines; if no row changed, it inserts a new line. The count is stored as the raw
	 * field text, and the result is true either way.
	 */
	protected boolean saveGoodsInBag(String sum) {
		ContentValues lValues = new ContentValues();
		lValues.put("count", mCountText.getText().toString());
		// The spinner scale is stored when one is selected; otherwise the base scale, its
		// multiplier and its label are stored instead.
		if (mScaleId != null && !mScaleId.equals("")) {
			lValues.put("scale_id", mScaleId);
			lValues.put("multiplier", mMultiplier);
			lValues.put("scale_name", mScaleText.getText().toString());
		} else {
			lValues.put("scale_id", mBaseScaleId);
			lValues.put("multiplier", mBaseMultiplier);
			lValues.put("scale_name", mBaseScaleText.getText().toString());
		}
		lValues.put("sum", sum);
		lValues.put("price", mPriceText.getText().toString());
		// mGiftRowId must already be decided before this call, because the line records which gift
		// line belongs to it.
		lValues.put("gift_rowid", mGiftRowId);
		lValues.put("image_link", mImageLink);

		ContentResolver contentResolver = getActivity().getContentResolver();
		String selection;
		String[] selectionArg;
		if (mBagGoodsRowId != null) {
			selection = "_id=?";
			selectionArg = new String[] { mBagGoodsRowId };
		} else {
			selection = "goods_id=? AND order_rowid=? AND gift_flag=0 ";
			selectionArg = new String[] { mGoodsId, mDocumentRowId };
		}
		if (contentResolver.update(OrderGoods.CONTENT_URI, lValues, selection,
				selectionArg) > 0) {
			Log.i(TAG, "saveInBagGoods updated");
		} else {
			// Goods id, order and name are added only for the insert; an update leaves these
			// columns of the existing line as they were.
			lValues.put("goods_id", mGoodsId);
			lValues.put("order_rowid", mDocumentRowId);
			lValues.put("goods_name", mNameText.getText().toString());
			contentResolver.insert(OrderGoods.CONTENT_URI, lValues);
			Log.i(TAG, "saveInBagGoods inserted");
		}
		return true;
	}

	/**
	 * Uses the same row selection as saveGoodsInBag and returns false when no line matched.
	 */
	protected boolean deleteGoodsInBag() {
		ContentResolver contentResolver = getActivity().getContentResolver();
		String selection;
		String[] selectionArg;
		if (mBagGoodsRowId != null) {
			selection = "_id=?";
			selectionArg = new String[] { mBagGoodsRowId };
		} else {
			selection = "goods_id=? AND order_rowid=? AND gift_flag=0 ";
			selectionArg = new String[] { mGoodsId, mDocumentRowId };
		}
		if (contentResolver.delete(OrderGoods.CONTENT_URI, selection,
				selectionArg) > 0) {
			Log.i(TAG, "deleteGoodsInBag deleted");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Copies the in-bag count and scale onto every goods row with this goods id; GOODS_LOADER
	 * reads them back to prefill the count and detect an existing line. Empty strings mark the
	 * item as not in the order.
	 */
	protected void updateGoods(String count, String scale_id, String scale) {
		ContentValues lValues = new ContentValues();
		lValues.put("inbag_count", count);
		lValues.put("inbag_scale_id", scale_id);
		lValues.put("inbag_scale", scale);
		ContentResolver contentResolver = getActivity().getContentResolver();
		String selection = "goods_id=?";
		String[] selectionArg = new String[] { mGoodsId };
		contentResolver.update(Goods.CONTENT_URI, lValues, selection,
				selectionArg);
		Log.i(TAG, "updateGoods updated");
	}

	/**
	 * Hook called after digit and plus or minus keys; it does nothing here, so subclasses can
	 * react to count changes.
	 */
	protected void onNumericButtonClick() {
	}

	/**
	 * Only non-null ids are saved; onCreateView reads the same three keys back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mDocumentRowId != null) {
			outState.putString("_id", mDocumentRowId);
		}
		if (mGoodsId != null) {
			outState.putString("goods_id", mGoodsId);
		}
		if (mBagGoodsRowId != null) {
			outState.putString("bag_goods_rowid", mBagGoodsRowId);
		}
	}

	/**
	 * Only the document loader is started here; each later loader is started from onLoadFinished
	 * once the data it filters on is known.
	 */
	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		getLoaderManager().initLoader(DOCUMENT_LOADER, null, this);
	}

	/**
	 * Empty text counts as 0, and whole results show without a decimal part. For example, 3 with
	 * -2 gives 1, 3 with -5 would give -2 and is dropped so 3 stays, and 2.5 with +1 gives 3.5.
	 * Unparseable text shows an error toast.
	 */
	protected void countPlusMinus(int value) {
		try {
			String sCount = mCountText.getText().toString();
			if (sCount.equals("")) {
				sCount = "0";
			}
			Double dCount = Double.parseDouble(sCount);
			dCount = dCount + value;
			if (dCount > 0.9) {
				Integer iCount = dCount.intValue();
				if (dCount.equals(iCount.doubleValue()))
					mCountText.setText(iCount.toString());
				else
					mCountText.setText(dCount.toString());
				mFirstAddFlag = false;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Toast.makeText(getActivity(), R.string.error_format, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one query per loader id and returns null for an unknown id.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch (id) {
		case DOCUMENT_LOADER:
			String[] projection3 = new String[] { "*" };
			String selection3 = "_id=?";
			String[] selectionArg3 = new String[] { mDocumentRowId };
			loader = new CursorLoader(getActivity(), Order.CONTENT_URI,
					projection3, selection3, selectionArg3, null);
			break;
		// The joined projection supplies goods, scale, price and rest columns; the price type
		// filter needs mPriceTypeId from the document.
		case GOODS_LOADER:
			String[] projection = DbProvider.createdGoodsScalePriceRestProjection();
			String selection = Goods.addPrefix("goods_id") + "=? AND price_type_id=?";
			String[] selectionArg = new String[] { mGoodsId, mPriceTypeId };
			loader = new CursorLoader(getActivity(), Goods.CONTENT_URI,
					projection, selection, selectionArg, null);
			break;
		// Looks for the existing non-gift line in the saved scale, mainly to recover its gift row
		// id.
		case BAG_LOADER:
			String[] projection1 = DbProvider.createdOrderGoodsProjection();
			String selection1 = "goods_id=? AND order_rowid=? AND scale_id=? AND gift_flag=0";
			String[] selectionArg1 = new String[] { mGoodsId, mDocumentRowId,
					mSavedScaleId };
			loader = new CursorLoader(getActivity(), OrderGoods.CONTENT_URI,
					projection1, selection1, selectionArg1, null);
			break;
		case SCALE_LOADER:
			String[] projection2 = new String[] { "*" };
			String selection2 = "goods_id=?";
			String[] selectionArg2 = new String[] { mGoodsId };
			loader = new CursorLoader(getActivity(), Scale.CONTENT_URI,
					projection2, selection2, selectionArg2, null);
			break;
		// Selects actions containing this goods item whose begin and end dates enclose today,
		// newest created first; onLoadFinished reads only the first row.
		case ACTIONGOODS_LOADER:
			Log.i(TAG, "goods=" + mGoodsId);
			String[] projection5 = DbProvider.createdActionGoodsActionScaleProjection();
			String selection5 = ActionGoods.addPrefix("goods_id") + "=? AND "
					+ Action.TABLE_NAME + "__begin_time<=? AND "
					+ Action.TABLE_NAME + "__end_time>=?";
			// Today's date as yyyy-MM-dd text, passed as both the begin and the end bound.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateNow = sdf.format(Calendar.getInstance().getTime());
			String[] selectionArg5 = new String[] { mGoodsId, dateNow, dateNow };
			String sortBy = Action.TABLE_NAME + "__create_time DESC";
			loader = new CursorLoader(getActivity(), ActionGoods.CONTENT_URI,
					projection5, selection5, selectionArg5, sortBy);
			break;
		default:
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		// The document row is destroyed after reading and the goods loader started; if the
		// document row is missing, the chain stops here.
		case DOCUMENT_LOADER:
			if (cursor.moveToFirst()) {
				mBagStatusNotDelivered = cursor.getInt(cursor
						.getColumnIndex("status")) == 0;
				mPriceTypeId = cursor.getString(cursor
						.getColumnIndex("price_type_id"));
				mCustomerId = cursor.getString(cursor
						.getColumnIndex("customer_id"));
				mDiscount = cursor.getDouble(cursor
						.getColumnIndex("discount"));
				mDiscountType = cursor.getInt(cursor
						.getColumnIndex("discount_type"));
				customizeView();
				getLoaderManager().destroyLoader(DOCUMENT_LOADER);
				getLoaderManager().initLoader(GOODS_LOADER, null, this);
			}
			break;
		// An empty goods cursor stops the chain, leaving the spinner empty and no action looked
		// up.
		case GOODS_LOADER:
			if (cursor.moveToFirst()) {
				mNameText.setText(cursor.getString(cursor
						.getColumnIndex("name")));
				mDescriptionText.setText(cursor.getString(cursor
						.getColumnIndex("description")));
				mArticleText.setText(cursor.getString(cursor
						.getColumnIndex("article")));
				// get imagelink
				mImageLink = cursor.getString(cursor
						.getColumnIndex("image_link"));
				// get base scale
				mBaseScaleId = cursor.getString(cursor
						.getColumnIndex("default_scale_id"));
				mBaseScaleText.setText(cursor.getString(cursor
						.getColumnIndex(Scale.TABLE_NAME + "__name")));
				// The base multiplier keeps its default of 1.0 when the scale multiplier is null.
				if (cursor.getString(cursor.getColumnIndex(Scale.TABLE_NAME
						+ "__multiplier")) != null)
					mBaseMultiplier = cursor.getDouble(cursor
							.getColumnIndex(Scale.TABLE_NAME + "__multiplier"));
				// The price row may be quoted for a larger scale: its price is divided by its
				// multiplier unless that is missing, empty or 1, so 120 at multiplier 12 gives 10
				// per unit. An unreadable price leaves 0.
				String multiplierStr = cursor.getString(cursor
						.getColumnIndex(Price.TABLE_NAME + "__multiplier"));
				try {
					mPriceDefault = cursor.getDouble(cursor
							.getColumnIndex(Price.TABLE_NAME + "__price"));
				} catch (Exception e) {
					mPriceDefault = 0;
				}
				if (multiplierStr != null && !multiplierStr.equals("")
						&& !multiplierStr.equals("1")) {
					try {
						double multiplier = cursor.getDouble(cursor
								.getColumnIndex(Price.TABLE_NAME + "__multiplier"));
						mPriceDefault /= multiplier;
					} catch (Exception e) {
					}
				}
				// The first stock text is shown when rest parses above zero, and the second
				// otherwise, including null or empty rest.
				String rest = cursor.getString(cursor
						.getColumnIndex("rest"));
				if (rest != null && !rest.equals("")) {
					if (Float.parseFloat(rest) > 0) {
						mRestText.setText("В наличии");
					} else {
						mRestText.setText("Под заказ");
					}
				} else {
					mRestText.setText("Под заказ");
				}
				// An empty in-bag count means the item is not in the order yet, so the field
				// starts at 1.
				String count = cursor.getString(cursor
						.getColumnIndex("inbag_count"));
				if (count.equals(""))
					mCountText.setText("1");
				else
					mCountText.setText(count);
				// A stored in-bag scale means the item is already in the order: the delete button
				// appears and BAG_LOADER runs before the scales. Otherwise the scales load at
				// once.
				String scale = cursor.getString(cursor
						.getColumnIndex("inbag_scale_id"));
				if (scale == null || scale.equals("")) {
					mSavedFlag = false;
					mConfirmButton.setVisibility(View.VISIBLE);
					getLoaderManager().initLoader(SCALE_LOADER, null, this);
				} else {
					mSavedFlag = true;
					mSavedScaleId = scale;
					mDeleteButton.setVisibility(View.VISIBLE);
					mConfirmButton.setVisibility(View.VISIBLE);
					getLoaderManager().initLoader(BAG_LOADER, null, this);
				}
				// The image is a square whose side is 98 percent of the shorter screen side; 1080
				// by 1920 gives 1058 px.
				if (!mImageLink.equals("")) {
					int imageSize = (int) (Math.min(getDisplayHeight(),
							getDisplayWidth()) * (double) 0.98f);
					LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					imageLayoutParams.width = imageSize;
					imageLayoutParams.height = imageSize;
					imageLayoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
					mGoogsImage.setLayoutParams(imageLayoutParams);
					imageLoader.displayImage(mImageLink, mGoogsImage, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					},
					new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
						}
					});
				}
				// The goods loader is destroyed and the action loader started, which runs
				// independently of the bag and scale loaders.
				getLoaderManager().destroyLoader(GOODS_LOADER);
				getLoaderManager().initLoader(ACTIONGOODS_LOADER, null, this);
			}
			break;
		// A found line confirms the saved state and keeps its gift row id so saveGift can update
		// that row; in both cases the scales load next.
		case BAG_LOADER:
			if (cursor.moveToFirst()) {
				mSavedFlag = true;
				mGiftRowId = cursor.getString(cursor
						.getColumnIndex("gift_rowid"));
			} else {
				mSavedFlag = false;
			}
			getLoaderManager().destroyLoader(BAG_LOADER);
			getLoaderManager().initLoader(SCALE_LOADER, null, this);
			break;
		// The cursor feeds the spinner, and one row is preselected: the saved scale when the item
		// is in the order, else a primary row, else the base scale. If the looked-for id is
		// absent, index 0 is used, and the last primary row wins when several are flagged. With
		// scales piece and box (primary) and no saved line, box is selected.
		case SCALE_LOADER:
			mScaleAdapter.swapCursor(cursor);
			if (cursor.moveToFirst()) {
				int i_saved_base = 0;
				int i_primary = -1;
				String lookedScaleId;
				if (!mSavedFlag) {
					lookedScaleId = mBaseScaleId;
				} else {
					lookedScaleId = mSavedScaleId;
				}
				int i = 0;
				String scaleId;
				do {
					scaleId = cursor.getString(cursor
							.getColumnIndex("scale_id"));
					if (cursor.getString(
							cursor.getColumnIndex("primary_flag")).equals("1")) {
						i_primary = i;
					}
					if (scaleId.equals(lookedScaleId)) {
						i_saved_base = i;
					}
					i++;
				} while (cursor.moveToNext());
				// Selecting a row lets ScaleSelectedListener pass it to onSelectedScale, which
				// sets the scale, multiplier and unit price.
				if (mSavedFlag) {
					mSpinnerScale.setSelection(i_saved_base);
					Log.i(TAG, "setselection saved");
				} else if (i_primary != -1) {
					mSpinnerScale.setSelection(i_primary);
					Log.i(TAG, "setselection primary");
				} else {
					mSpinnerScale.setSelection(i_saved_base);
					Log.i(TAG, "setselection base");
				}
			}
			break;
		// Only the newest matching action is kept; when none matches, mActionID is cleared and the
		// action panel hidden.
		case ACTIONGOODS_LOADER:
			if (cursor.moveToFirst()) {
				mActionID = cursor.getString(cursor
						.getColumnIndex("action_id"));
				mActionGoodsCount = cursor.getString(cursor
						.getColumnIndex("count"));
				mActionType = cursor.getInt(cursor
						.getColumnIndex(Action.TABLE_NAME + "__type"));
				mActionSum = cursor.getString(cursor
						.getColumnIndex(Action.TABLE_NAME + "__sum"));
				mActionCount = cursor.getString(cursor
						.getColumnIndex(Action.TABLE_NAME + "__count"));
				mActionSameGiftFlag = cursor.getInt(cursor
						.getColumnIndex(Action.TABLE_NAME + "__same_gift_flag"));
				mActionName = cursor.getString(cursor
						.getColumnIndex(Action.TABLE_NAME + "__name"));
				mActionComment = cursor.getString(cursor
						.getColumnIndex(Action.TABLE_NAME + "__description"));
				mActionGoodsMultiplier = cursor.getDouble(cursor
						.getColumnIndex(Scale.TABLE_NAME + "__multiplier"));
				mActionGoodsScaleName = cursor.getString(cursor
						.getColumnIndex(Scale.TABLE_NAME + "__name"));
				mActionGoodsScaleId = cursor.getString(cursor
						.getColumnIndex("scale_id"));

				Toast.makeText(getActivity(), R.string.action_exist, Toast.LENGTH_SHORT).show();
				mLinearLayoutAction.setVisibility(View.VISIBLE);
				mActionNameText.setText(mActionName);
			} else {
				mActionID = null;
				mLinearLayoutAction.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the whole button panel for documents whose status is not 0, so such orders are shown
	 * without editing buttons.
	 */
	private void customizeView() {
		if (mBagStatusNotDelivered) {
			mLinearLayoutButtons.setVisibility(View.VISIBLE);
		} else {
			mLinearLayoutButtons.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Wraps the price in Money and scales it; multiplier 3 and price 10.5 stand for 31.5 before
	 * whatever rounding Money applies.
	 */
	public Money multiplyPrice(double multiplier, double price) {
		Money moneyPrice = Money.locale(price);
		return moneyPrice.multiply(multiplier);
	}

	/**
	 * The unit price is the price per base unit times the ratio of the chosen to the base
	 * multiplier; mPriceDefault 10, base multiplier 1 and a box multiplier of 12 give 120.
	 */
	protected void onSelectedScale(int pos, long id) {
		Cursor cursor = (Cursor) mScaleAdapter.getItem(pos);
		mScaleId = cursor.getString(cursor.getColumnIndex("scale_id"));
		mScaleText.setText(cursor
				.getString(cursor.getColumnIndex("name")));
		mMultiplier = cursor.getDouble(cursor
				.getColumnIndex("multiplier"));
		mMoneyPrice = Money.locale(mMultiplier * mPriceDefault / mBaseMultiplier);
		mPriceText.setText(mMoneyPrice != null ? mMoneyPrice.getAmountStr()
				: "0.00");
	}

	/**
	 * The order of steps matters. The gift is decided first so mGiftRowId is final before
	 * saveGoodsInBag stores it. The goods row and the document are updated after the line exists,
	 * and other action lines are relinked last.
	 */
	protected void onCorfirmButtonClick() {
		Double dCount = getCount();
		if (dCount != null) {
			Money sumMoney = multiplyPrice(dCount, mMoneyPrice.getAmount());
			double dSum = 0;
			String sSum = "0.00";
			if (sumMoney != null) {
				dSum = sumMoney.getAmount();
				sSum = sumMoney.getAmountStr();
			}
			// With a current action, the gift line is saved or removed according to
			// checkActionAndPrepareGift; without one, any earlier gift line of this item is
			// removed.
			if (mActionID != null) {
				if (checkActionAndPrepareGift(dCount, dSum)) {
					mGiftRowId = saveGift();
				} else {
					// deleteGift deletes by mGiftRowId, so it must run before the id is cleared.
					deleteGift();
					mGiftRowId = "";
				}
			} else {
				deleteGift();
				mGiftRowId = "";
			}
			saveGoodsInBag(sSum);
			if (mScaleId != null && !mScaleId.equals("")) {
				updateGoods(mCountText.getText().toString(), mScaleId,
						mScaleText.getText().toString());
			} else {
				updateGoods(mCountText.getText().toString(), mBaseScaleId,
						mBaseScaleText.getText().toString());
			}
			// The document is recalculated with the discount and discount type read from it by
			// DOCUMENT_LOADER.
			EcommApplication.getInstance().updateOrderDocument(mDocumentRowId,
					mDiscount, mDiscountType);
			// Every non-gift line of the same action's goods in this order is pointed at the same
			// gift row id, including the empty id when the gift was removed.
			if (mActionID != null) {
				updateAllOrderGoodsGift();
			}
			getActivity().finish();
		}
	}

	/**
	 * The gift is deleted first while mGiftRowId still holds its id, then the line is deleted, and
	 * the goods row is reset to show the item as not in the order.
	 */
	protected void onDeleteButtonClick() {
		deleteGift();
		deleteGoodsInBag();
		updateGoods("", "", "");
		EcommApplication.getInstance().updateOrderDocument(mDocumentRowId,
				mDiscount, mDiscountType);
		getActivity().finish();
	}

	/**
	 * An empty exclusion id makes the query return the action's goods rows whose goods id is not
	 * empty, this item included.
	 */
	private void updateAllOrderGoodsGift() {
		Cursor cursorActionGoods = getActionGoodsListExceptThis("");
		if (cursorActionGoods != null && cursorActionGoods.moveToFirst()) {
			do {
				String actionGoodsId = cursorActionGoods
						.getString(cursorActionGoods
								.getColumnIndex("goods_id"));
				updateOderGoodsGift(actionGoodsId);
			} while (cursorActionGoods.moveToNext());
		}
		if (cursorActionGoods != null)
			cursorActionGoods.close();
	}

	/**
	 * Lines of goods that are not in this order match nothing and are left unchanged.
	 */
	private void updateOderGoodsGift(String actionGoodsId) {
		ContentValues lValues = new ContentValues();
		lValues.put("gift_rowid", mGiftRowId);
		ContentResolver contentResolver = getActivity().getContentResolver();
		String selection = "goods_id=? AND order_rowid=? AND gift_flag=0";
		String[] selectionArg = new String[] { actionGoodsId, mDocumentRowId };
		if (contentResolver.update(OrderGoods.CONTENT_URI, lValues, selection,
				selectionArg) > 0) {
			Log.i(TAG, "saveGift updated");
		}
	}

	/**
	 * Updates the gift line by the current gift row id; if nothing matched, for example with an
	 * empty id, it inserts a new gift line for this order. Gift lines carry price and sum 0.00 and
	 * gift_flag 1, which keeps them out of the gift_flag=0 selections used elsewhere.
	 */
	protected String saveGift() {
		ContentValues lValues = new ContentValues();
		lValues.put("goods_id", mGiftId);
		lValues.put("goods_name", mGiftName);
		lValues.put("count", mGiftTotalCount);
		lValues.put("scale_id", mGiftScaleId);
		lValues.put("multiplier", mGiftMultiplier);
		lValues.put("scale_name", mGiftScaleName);
		lValues.put("sum", "0.00");
		lValues.put("price", "0.00");
		lValues.put("gift_flag", 1);
		lValues.put("action_id", mActionID);

		ContentResolver contentResolver = getActivity().getContentResolver();
		String selection = "_id=?";
		String[] selectionArg = new String[] { mGiftRowId };
		// A local variable with the field's name holds the result; this.mGiftRowId still refers to
		// the field, which the caller assigns from the return value.
		String mGiftRowId = null;
		if (contentResolver.update(OrderGoods.CONTENT_URI, lValues, selection,
				selectionArg) > 0) {
			Log.i(TAG, "saveGift updated");
			mGiftRowId = this.mGiftRowId;
		} else {
			lValues.put("order_rowid", mDocumentRowId);
			Uri uri = contentResolver.insert(OrderGoods.CONTENT_URI, lValues);
			Log.i(TAG, "saveGift inserted");
			// The new row id is taken from the second path segment of the URI the insert returns.
			mGiftRowId = uri.getPathSegments().get(1);
		}
		return mGiftRowId;
	}

	/**
	 * Deletes the line whose row id is mGiftRowId; when no row matches, nothing changes and
	 * nothing is logged.
	 */
	private void deleteGift() {
		ContentResolver contentResolver = getActivity().getContentResolver();
		String selection = "_id=?";
		String[] selectionArg = new String[] { mGiftRowId };
		if (contentResolver.delete(OrderGoods.CONTENT_URI, selection,
				selectionArg) > 0) {
			Log.i(TAG, "deleteGift deleted");
		}
	}

	/**
	 * Returns true and fills the gift fields when the current action earns at least one gift. With
	 * type 1, the gift count is the larger of the count-based and sum-based results. With other
	 * types, every other action item must be in the order, and the smallest per-item count limits
	 * the gifts.
	 */
	private boolean checkActionAndPrepareGift(double dCount, double dSum) {
		boolean flag = true;
		if (mActionType == 1) { // gift for SUM
			int iGiftCount1 = getGiftCount(dCount, mMultiplier, mActionCount,
					mActionGoodsMultiplier);
			int iGiftCount2 = 0;
			try {
				// The action sum is parsed as an integer; a decimal or null value throws and
				// leaves the sum-based count at 0. A sum of 350 against 100 gives 3.
				double dActionSum = Integer.parseInt(mActionSum);
				iGiftCount2 = (int) (dSum / dActionSum);
			} catch (Exception e) {
			}
			// Counts of 2 from quantity and 3 from sum give 3 gifts.
			mGiftTotalCount = iGiftCount1 > iGiftCount2 ? iGiftCount1
					: iGiftCount2;
			if (mGiftTotalCount > 0) {
				// With the same-gift flag, the gift is this goods item in the action's scale;
				// otherwise the first row of the action's gift list is used.
				if (mActionSameGiftFlag == 1) {
					mGiftId = mGoodsId;
					mGiftName = mNameText.getText().toString();
					mGiftScaleId = mActionGoodsScaleId;
					mGiftScaleName = mActionGoodsScaleName;
					mGiftMultiplier = "" + mActionGoodsMultiplier;
				} else {
					Cursor cursor = getGiftList();
					if (cursor.moveToFirst()) {
						mGiftId = cursor.getString(cursor
								.getColumnIndex("goods_id"));
						mGiftName = cursor.getString(cursor
								.getColumnIndex(Goods.TABLE_NAME + "__name"));
						mGiftScaleId = cursor.getString(cursor
								.getColumnIndex("scale_id"));
						mGiftMultiplier = cursor.getString(cursor
								.getColumnIndex(Scale.TABLE_NAME + "__multiplier"));
						mGiftScaleName = cursor.getString(cursor
								.getColumnIndex(Scale.TABLE_NAME + "__name"));
						// The gift row count is given per earned gift, so 3 earned gifts at a
						// count of 2 give 6.
						mGiftTotalCount *= cursor.getInt(cursor
								.getColumnIndex("count"));
					} else {
						flag = false;
					}
					cursor.close();
				}
			} else {
				flag = false;
			}
		} else {
			int iGiftCount = getGiftCount(dCount, mMultiplier,
					mActionGoodsCount, mActionGoodsMultiplier);
			if (iGiftCount > 0) {
				// Each other goods item of the action must already be a non-gift line in this
				// order; one missing item ends the check with false after both cursors are closed.
				Cursor cursorActionGoods = getActionGoodsListExceptThis(mGoodsId);
				if (cursorActionGoods.moveToFirst()) {
					do {
						String actionGoodsCount = cursorActionGoods
								.getString(cursorActionGoods
										.getColumnIndex("count"));
						double actionGoodsMultiplier = cursorActionGoods
								.getDouble(cursorActionGoods
										.getColumnIndex(Scale.TABLE_NAME + "__multiplier"));
						String actionGoodsId = cursorActionGoods
								.getString(cursorActionGoods
										.getColumnIndex("goods_id"));
						Cursor cursorOrderGoods = getOrderGoodsByGoodsId(actionGoodsId);
						if (cursorOrderGoods != null
								&& cursorOrderGoods.moveToFirst()) {
							String orderGoodsCount = cursorOrderGoods
									.getString(cursorOrderGoods
											.getColumnIndex("count"));
							double orderGoodsMultiplier = cursorOrderGoods
									.getDouble(cursorOrderGoods
											.getColumnIndex("multiplier"));
							cursorOrderGoods.close();
							int iGiftCount3 = getGiftCount(
									Double.parseDouble(orderGoodsCount),
									orderGoodsMultiplier, actionGoodsCount,
									actionGoodsMultiplier);
							// The gift count is limited by the item with the fewest complete
							// quotas; counts of 4 here and 2 for another item give 2.
							if (iGiftCount3 < iGiftCount)
								iGiftCount = iGiftCount3;
						} else {
							if (cursorOrderGoods != null)
								cursorOrderGoods.close();
							cursorActionGoods.close();
							return false;
						}
					} while (cursorActionGoods.moveToNext());
				}
				cursorActionGoods.close();
				if (iGiftCount > 0) {
					Cursor cursor = getGiftList();
					if (cursor.moveToFirst()) {
						mGiftId = cursor.getString(cursor
								.getColumnIndex("goods_id"));
						mGiftName = cursor.getString(cursor
								.getColumnIndex(Goods.TABLE_NAME + "__name"));
						mGiftScaleId = cursor.getString(cursor
								.getColumnIndex("scale_id"));
						mGiftMultiplier = cursor.getString(cursor
								.getColumnIndex(Scale.TABLE_NAME + "__multiplier"));
						mGiftScaleName = cursor.getString(cursor
								.getColumnIndex(Scale.TABLE_NAME + "__name"));
						// Unlike the type 1 case, the total is set from the limited count times
						// the gift row count.
						mGiftTotalCount = iGiftCount
								* cursor.getInt(cursor
										.getColumnIndex("count"));
					} else {
						flag = false;
					}
					cursor.close();
				} else {
					flag = false;
				}
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Returns the non-gift lines of the given goods in this order; the caller reads only the first
	 * row and must close the cursor.
	 */
	private Cursor getOrderGoodsByGoodsId(String actionGoodsId) {
		ContentResolver contentResolver = getActivity().getContentResolver();
		String[] projection = DbProvider.createdOrderGoodsProjection();
		String selection = "goods_id=? AND order_rowid=? AND gift_flag=0";
		String[] selectionArg = new String[] { actionGoodsId, mDocumentRowId };
		return contentResolver.query(OrderGoods.CONTENT_URI, projection,
				selection, selectionArg, null);
	}

	/**
	 * Returns the goods rows of the current action except the given goods id, joined with action
	 * and scale columns; the caller closes the cursor.
	 */
	private Cursor getActionGoodsListExceptThis(String goodsId) {
		ContentResolver contentResolver = getActivity().getContentResolver();
		String[] projection = DbProvider.createdActionGoodsActionScaleProjection();
		String selection = ActionGoods.addPrefix("action_id") + "=? AND "
				+ ActionGoods.addPrefix("goods_id") + "<>?";
		String[] selectionArg = new String[] { mActionID, goodsId };
		return contentResolver.query(ActionGoods.CONTENT_URI, projection,
				selection, selectionArg, null);
	}

	/**
	 * Returns the whole number of action quotas in a quantity: count times scale multiplier,
	 * divided by the quota count times its multiplier, truncated toward zero. Three boxes of 12
	 * against a quota of 10 pieces of 1 give 36 / 10, so 3. A quota that does not parse gives 0.
	 */
	private int getGiftCount(double dCount, double multiplier,
			String actionGoodsCount, double actionGoodsMultiplier) {
		int iGiftCount = 0;
		try {
			double dActionCount = Double.parseDouble(actionGoodsCount);
			iGiftCount = (int) ((multiplier * dCount) / (dActionCount * actionGoodsMultiplier));
		} catch (Exception e) {
		}
		return iGiftCount;
	}

	/**
	 * Returns the gift rows of the current action with goods and scale columns; callers use the
	 * first row only and close the cursor.
	 */
	private Cursor getGiftList() {
		ContentResolver contentResolver = getActivity().getContentResolver();
		String[] projection = DbProvider.createdGiftGoodsScaleProjection();
		String selection = Gift.addPrefix("action_id") + "=?";
		String[] selectionArgs = new String[] { mActionID };
		return contentResolver.query(Gift.CONTENT_URI, projection, selection,
				selectionArgs, null);
	}
	/**
	 * Uses Display.getSize from API 13 and getHeight on older releases; the value is used only to
	 * size the goods image.
	 */
	protected int getDisplayHeight() {
		WindowManager w = getActivity().getWindowManager();
		int y;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			w.getDefaultDisplay().getSize(size);
			y = size.y;
		} else {
    		Display d = w.getDefaultDisplay(); 
    		y = d.getHeight(); 
		}
		return y;
	}
	/**
	 * Width counterpart of getDisplayHeight, with the same API level split.
	 */
	protected int getDisplayWidth() {
		WindowManager w = getActivity().getWindowManager();
		int x;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			w.getDefaultDisplay().getSize(size);
			x = size.x;
		} else {
    		Display d = w.getDefaultDisplay(); 
    		x = d.getWidth(); 
		}
		return x;
	}
	/**
	 * Forwards each spinner selection, including selections set from the SCALE_LOADER case, to
	 * onSelectedScale; clearing the selection changes nothing.
	 */
	public class ScaleSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			onSelectedScale(pos, id);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
