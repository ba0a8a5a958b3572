/*
 * Builds an editable document header: reason, order and credit pickers, organization contract,
 * price type, contact fields, sum, delivery date and a block of property fields generated from
 * templates. onStart runs the document and property loaders in parallel, and each loader's
 * onLoadFinished starts the next one. The document result leads to price types, then orders or
 * credits by document type, then contracts; saved property values lead to templates, which build
 * widgets and start one value loader per combo property. The protected hooks (onSaveDocument,
 * onLoadDocument, onCreateDocumentLoader, onInitViews, getReasonType) do nothing or return null or
 * false here, and they are where document-specific queries, field filling and saving plug in. OK
 * validates global ids and phone/address, saves through onSaveDocument, then writes properties and
 * returns the row id.
 */
package ru.belroren.ecomclient;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.belroren.ecomclientdata.Contract;
import ru.belroren.ecomclientdata.Credit;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.Organization;
import ru.belroren.ecomclientdata.PriceType;
import ru.belroren.ecomclientdata.Property;
import ru.belroren.ecomclientdata.PropertyTemplate;
import ru.belroren.ecomclientdata.PropertyValueTemplate;

public class DocumentHeadFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	protected static final String TAG = "DocumentHeadFragment";
	/**
	 * Fixed loader ids are negative so they never clash with the combo-property value loaders,
	 * whose ids are 0, 1, 2 and so on, equal to each spinner's index in mSpinners and
	 * mSpinnerAdapters.
	 */
	private static final int PROPERTY_TEMPLATE_LOADER = -1;

	private static final int DOCUMENT_LOADER = -2;

	private static final int PRICE_TYPE_LOADER = -3;
	private static final int ORGANIZATION_CONTRACT_LOADER = -4;
	private static final int CUSTOMER_CONTRACT_LOADER = -5;
	/**
	 * Caption colour read from resources in onCreateView and applied to every generated property
	 * label.
	 */
	private int mColor = 0;

	private static final int ORDERS_LOADER = -6;
	private static final int PROPERTY_LOADER = -7;
	private static final int CREDIT_LOADER = -8;

	private LinearLayout mPropertyLayout;
	protected String mDocumentRowId = null;
	protected String mCustomerId;
	protected String mOutletId;

	protected EditText mEditTextComment;
	protected TextView mTextViewComment;
	protected Spinner mSpinnerPriceType;
	protected Spinner mSpinnerOrganizationContract;
	protected String mContractId;
	protected Spinner mSpinnerOrder;
	protected String mReasonDocumentId;
	protected String mPriceTypeId;

	protected TextView mTextViewPriceType;
	protected TextView mTextViewOrganizationContract;
	protected EditText mEditTextPhone;
	protected EditText mEditTextAddress;
	protected long mDeliveryDate;

	/**
	 * Generated property views grouped by kind; each view's tag holds its property_template_id,
	 * which saveProperties reads back as the key for the row it writes.
	 */
	private ArrayList<CheckBox> mCheckBoxs = new ArrayList<CheckBox>();

	private ArrayList<EditText> mEditTexts = new ArrayList<EditText>();

	private ArrayList<EditText> mEditTextNumbers = new ArrayList<EditText>();
	private ArrayList<Spinner> mSpinners = new ArrayList<Spinner>();
	private ArrayList<DatePicker> mDatePickers = new ArrayList<DatePicker>();
	/**
	 * Parallel to mSpinners: index i of both lists belongs to the same combo property and is also
	 * the id of the loader that fills that adapter.
	 */
	private ArrayList<SimpleCursorAdapter> mSpinnerAdapters = new ArrayList<SimpleCursorAdapter>();

	/**
	 * Stored property values keyed by property_template_id, filled by PROPERTY_LOADER before the
	 * template views are built so each new widget can show its saved value.
	 */
	private Map<String, String> mPropertyMap = new HashMap<String, String>();

	protected SimpleCursorAdapter mPriceTypeAdapter;
	protected SimpleCursorAdapter mOrganizationContractAdapter;
	protected ArrayAdapter<String> mReasonAdapter;
	protected SimpleCursorAdapter mOrderAdapter;
	protected SimpleCursorAdapter mCreditAdapter;
	private String[] mDocumentsTitles;
	private TextView mTextViewType;
	protected EditText mEditTextSum;
	protected TextView mTextViewSum;
	protected TextView mTextViewDelivery;
	protected DatePicker mDatePickerDelivery;
	protected int mStatus;
	protected TextView mTextViewOrdersType;
	protected Spinner mSpinnerOrdersType;
	protected ArrayAdapter<String> mOrdersTypeSpinnerArrayAdapter;
	private boolean mLoadFlag;
	/**
	 * Chooses the title, scopes properties and templates, and in the price type branch decides
	 * which reason lists load (5: orders, 2: credits and orders).
	 */
	private int mDocumentType = 0;
	LinearLayout mDeliveryLayout;
	protected TextView mTextViewReason;
	protected Spinner mSpinnerReason;
	protected Spinner mSpinnerCredit;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		mColor = getResources().getColor(R.color.head_caption_text);

		// Saved state takes priority over the arguments so a recreated fragment keeps its
		// document; onSaveInstanceState stores keys only when set, so an absent key reads back as
		// 0 or null.
		if (savedInstanceState != null) {
			mDocumentType = savedInstanceState.getInt("document_type");
			mDocumentRowId = savedInstanceState.getString("_id");
		} else {

			mDocumentType = getArguments().getInt("document_type");
			mDocumentRowId = getArguments().getString("_id");
		}

		mDocumentsTitles = getResources().getStringArray(R.array.documents_array);
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.document_head, container, false);

		mTextViewType = (TextView) v.findViewById(R.id.textViewType);
		// The application map turns a document type into an index into documents_array; for
		// example, if type 5 maps to 3, the header shows the fourth string of that array.
		int titleIndex = EcommApplication.mDocumentsTitles.get(mDocumentType);
		mTextViewType.setText(mDocumentsTitles[titleIndex]);

		mPropertyLayout = (LinearLayout) v.findViewById(R.id.layout_property);

		mDeliveryLayout = (LinearLayout) v.findViewById(R.id.layout_delivery);

		mTextViewReason = (TextView) v.findViewById(R.id.textViewReason);
		mSpinnerReason = (Spinner) v.findViewById(R.id.spinnerReason);

		// Positions in this list drive ReasonSelectedListener; with the default getReasonType only
		// positions 0 and 1 exist, so the credit spinner is never shown through this list.
		mReasonAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, getReasonType());

		mSpinnerReason.setAdapter(mReasonAdapter);
		mReasonAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpinnerReason
				.setOnItemSelectedListener(new ReasonSelectedListener());

		mSpinnerOrder = (Spinner) v.findViewById(R.id.spinnerOrder);

		// Both branches bind the same five columns and differ only in whether organization_name or
		// contract_name comes first; OrderCursorAdapter reads columns by position, so this order
		// decides the second line of each entry.
		if (EcommApplication.PREF_HEAD_CONTRACT == 0) {
			mOrderAdapter = new OrderCursorAdapter(getActivity(),
					android.R.layout.simple_spinner_item, null, new String[] {
							"name", "organization_name",
							"contract_name", "price_type_name", "total_sum" },
					new int[] { android.R.id.text1 }, 0);
		} else {
			mOrderAdapter = new OrderCursorAdapter(getActivity(),
					android.R.layout.simple_spinner_item, null, new String[] {
							"name", "contract_name",
							"organization_name",
							"price_type_name", "total_sum" },
					new int[] { android.R.id.text1 }, 0);
		}
		mOrderAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerOrder.setAdapter(mOrderAdapter);

		mSpinnerOrder.setOnItemSelectedListener(new OrderSelectedListener());

		mSpinnerCredit = (Spinner) v.findViewById(R.id.spinnerCredit);
		// One line per credit: description, sum and the currency; CreditSelectedListener later
		// reads sum and contract_id from the same row.
		mCreditAdapter = new CreditCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_item, null, new String[] {
						"description", "sum" }, new int[] { android.R.id.text1 },
				0);

		mCreditAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerCredit.setAdapter(mCreditAdapter);

		mSpinnerCredit
				.setOnItemSelectedListener(new CreditSelectedListener());

		mTextViewOrganizationContract = (TextView) v
				.findViewById(R.id.textViewOrganization);
		mSpinnerOrganizationContract = (Spinner) v
				.findViewById(R.id.spinnerOrganization);

		// Both adapters bind the same two columns in opposite order, and the caption string is
		// switched so it names whichever one is shown first.
		if (EcommApplication.PREF_HEAD_CONTRACT == 0) {
			mOrganizationContractAdapter = new OrganizationContractCursorAdapter(
					getActivity(), android.R.layout.simple_spinner_item, null,
					new String[] { Organization.TABLE_NAME + "__" + "name",
							"name", }, new int[] { android.R.id.text1 }, 0);
			mTextViewOrganizationContract
					.setText(R.string.document_organization_contract);
		} else {
			mOrganizationContractAdapter = new OrganizationContractCursorAdapter(
					getActivity(), android.R.layout.simple_spinner_item, null,
					new String[] { "name",
							Organization.TABLE_NAME + "__" + "name" },
					new int[] { android.R.id.text1 }, 0);
			mTextViewOrganizationContract
					.setText(R.string.document_contract_organization);
		}
		mOrganizationContractAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerOrganizationContract
				.setAdapter(mOrganizationContractAdapter);

		mTextViewPriceType = (TextView) v.findViewById(R.id.textViewPriceType);
		mSpinnerPriceType = (Spinner) v.findViewById(R.id.spinnerPriceType);
		mPriceTypeAdapter = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_spinner_item, null,
				new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
		mPriceTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerPriceType.setAdapter(mPriceTypeAdapter);

		// When the price type cannot be changed by hand, it still moves through
		// OrganizationContractSelectedListener, because setSelection works on a disabled spinner.
		if (EcommApplication.mCanChangePrice) {
			mSpinnerPriceType.setEnabled(true);
		} else {
			mSpinnerPriceType.setEnabled(false);
		}

		mTextViewComment = (TextView) v.findViewById(R.id.textViewComment);
		mEditTextComment = (EditText) v.findViewById(R.id.editTextComment);

		mEditTextPhone = (EditText) v.findViewById(R.id.editTextPhone);
		mEditTextAddress = (EditText) v.findViewById(R.id.editTextAddress);

		mTextViewSum = (TextView) v.findViewById(R.id.textViewSum);
		mEditTextSum = (EditText) v.findViewById(R.id.editTextSum);

		mTextViewOrdersType = (TextView) v
				.findViewById(R.id.textViewOrdersType);
		mSpinnerOrdersType = (Spinner) v.findViewById(R.id.spinnerOrdersType);
		mOrdersTypeSpinnerArrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				EcommApplication.mOrdersType);
		mSpinnerOrdersType.setAdapter(mOrdersTypeSpinnerArrayAdapter);
		mOrdersTypeSpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mTextViewDelivery = (TextView) v.findViewById(R.id.textViewDelivery);
		mDatePickerDelivery = (DatePicker) v
				.findViewById(R.id.datePickerDelivery);
		// setCalendarViewShown and setSpinnersShown exist only from Honeycomb on, so older
		// platforms keep their default picker layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mDatePickerDelivery.setCalendarViewShown(false);
			mDatePickerDelivery.setSpinnersShown(true);
		}

		Button buttonOk = (Button) v.findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Saving needs organization, contract and price type ids held application-wide; an
				// empty string in any of them shows the no_contract dialog and stops here.
				if (EcommApplication.mOrganizationId.equals("")
						|| EcommApplication.mContractId.equals("")
						|| EcommApplication.mPriceTypeId.equals("")) {
					EcommApplication.getInstance().showInfoDialog(
							getResources().getString(R.string.no_contract),
							getActivity());
					return;
				}
				// Phone and address are both required; empty text in either stops the save before
				// any write happens.
				if (mEditTextAddress.getText().toString().equals("")
						|| mEditTextPhone.getText().toString().equals("")) {
					EcommApplication.getInstance().showInfoDialog(
							getResources().getString(R.string.no_phone_address),
							getActivity());
					return;
				}

				// Properties are written only after onSaveDocument reports success, since
				// updateOrInsertProperty keys rows on mDocumentRowId. The base onSaveDocument
				// returns false, so with it nothing is written and the screen stays open.
				if (onSaveDocument()) {

					saveProperties();

					// The caller gets the document's row id under _id together with RESULT_OK.
					Intent i = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("_id", mDocumentRowId);

					i.putExtras(bundle);
					getActivity().setResult(Activity.RESULT_OK, i);
					getActivity().finish();
				}

			}
		});

		Button buttonCancel = (Button) v.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Cancel finishes without setting a result or writing any field or property.
				getActivity().finish();
			}
		});

		// Runs after every view and adapter above exists, so code placed in this hook can fill,
		// hide or retune them; here it does nothing.
		onInitViews();

		return v;

	}

	/**
	 * Position 0 hides both reason lists, 1 shows only the order list and 2 only the credit list;
	 * any other position leaves visibility unchanged.
	 */
	public class ReasonSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			switch (pos) {
			case 0:
				mSpinnerOrder.setVisibility(View.GONE);
				mSpinnerCredit.setVisibility(View.GONE);
				break;
			case 1:
				mSpinnerOrder.setVisibility(View.VISIBLE);
				mSpinnerCredit.setVisibility(View.GONE);
				break;
			case 2:
				mSpinnerOrder.setVisibility(View.GONE);
				mSpinnerCredit.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Needs at least two from columns and one target id; a missing column or null value throws
	 * inside the try, the exception is swallowed and the row text is not set.
	 */
	class CreditCursorAdapter extends SimpleCursorAdapter {

		private int[] mTo;
		private String[] mFrom;

		public CreditCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mTo = to;
			mFrom = from;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = (TextView) view.findViewById(mTo[0]);
			name.setSingleLine(false);

			String value1 = "", value2 = "";

			try {
				value1 = cursor.getString(cursor.getColumnIndex(mFrom[0]))
						.toString();
				value2 = cursor.getString(cursor.getColumnIndex(mFrom[1]))
						.toString();
				name.setText(value1 + " " + value2 + " "
						+ EcommApplication.PREF_CURRENCY);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Builds a two-line label: from[0] and from[4] with the currency on line one, then from[1];
	 * from[2]; from[3] on line two. Each part has its own try, so a missing or null column drops
	 * only that part, e.g. a null price_type_name gives "N 150 <currency>\nA; B; ".
	 */
	class OrderCursorAdapter extends SimpleCursorAdapter {

		private int[] mTo;
		private String[] mFrom;

		public OrderCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mTo = to;
			mFrom = from;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = (TextView) view.findViewById(mTo[0]);
			name.setSingleLine(false);

			String value1 = "", value2 = "", value3 = "", value4 = "", value5 = "";

			try {
				value1 = cursor.getString(cursor.getColumnIndex(mFrom[0]))
						.toString();
				value5 = cursor.getString(cursor.getColumnIndex(mFrom[4]))
						.toString();
				name.setText(value1 + " " + value5 + " "
						+ EcommApplication.PREF_CURRENCY + "\n");
			} catch (Exception e) {

			}

			try {
				value2 = cursor.getString(cursor.getColumnIndex(mFrom[1]))
						.toString();
				name.append(value2 + "; ");
			} catch (Exception e) {

			}
			try {
				value3 = cursor.getString(cursor.getColumnIndex(mFrom[2]))
						.toString();
				name.append(value3 + "; ");
			} catch (Exception e) {

			}

			try {
				value4 = cursor.getString(cursor.getColumnIndex(mFrom[3]))
						.toString();
				name.append(value4);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Shows the first bound column on one line and the second below it; each column sits in its
	 * own try, so one missing or null value does not stop the other being appended.
	 */
	class OrganizationContractCursorAdapter extends SimpleCursorAdapter {

		private int[] mTo;
		private String[] mFrom;

		public OrganizationContractCursorAdapter(Context context, int layout,
				Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
			mTo = to;
			mFrom = from;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView name = (TextView) view.findViewById(mTo[0]);
			name.setSingleLine(false);

			String value1 = "", value2 = "";

			try {
				value1 = cursor.getString(cursor.getColumnIndex(mFrom[0]))
						.toString();
				name.setText(value1 + "\n");
			} catch (Exception e) {

			}

			try {
				value2 = cursor.getString(cursor.getColumnIndex(mFrom[1]))
						.toString();
				name.append(value2);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Choosing an order copies its total_sum into the sum field, then moves the contract spinner
	 * to the first row whose contract_id equals the order's; with no match the contract selection
	 * stays as it was.
	 */
	public class OrderSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			Cursor cursor = (Cursor) mOrderAdapter.getItem(pos);
			String sum = cursor.getString(cursor.getColumnIndex("total_sum"));

			mEditTextSum.setText(sum.toString());

			// если договор отличается от указанного в заказе
			String orderContract = cursor.getString(cursor
					.getColumnIndex("contract_id"));
			// Orders finish loading before ORGANIZATION_CONTRACT_LOADER is started, so the first
			// selection event can find this cursor still null and skip the match.
			cursor = mOrganizationContractAdapter.getCursor();

			if (cursor != null && cursor.moveToFirst()) {
				int i = 0;
				do {
					String contractId = cursor.getString(cursor
							.getColumnIndex("contract_id"));
					if (contractId.equals(orderContract)) {
						mSpinnerOrganizationContract.setSelection(i);
						break;
					}
					i++;

				} while (cursor.moveToNext());
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Same pattern as the order listener: the credit's sum fills the sum field and the contract
	 * spinner moves to the row with the credit's contract_id, if one exists.
	 */
	public class CreditSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			Cursor cursor = (Cursor) mCreditAdapter.getItem(pos);
			String sum = cursor.getString(cursor.getColumnIndex("sum"));

			mEditTextSum.setText(sum.toString());

			// если договор отличается от указанного в долге
			String creditContract = cursor.getString(cursor
					.getColumnIndex("contract_id"));
			cursor = mOrganizationContractAdapter.getCursor();

			if (cursor != null && cursor.moveToFirst()) {
				int i = 0;
				do {
					String contractId = cursor.getString(cursor
							.getColumnIndex("contract_id"));
					if (contractId.equals(creditContract)) {
						mSpinnerOrganizationContract.setSelection(i);
						break;
					}
					i++;

				} while (cursor.moveToNext());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Attached only when mContractId is null, so for a new document picking a contract also picks
	 * its price type, while a stored document keeps the price type selected by PRICE_TYPE_LOADER.
	 */
	public class OrganizationContractSelectedListener implements
			OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Cursor cursor = (Cursor) mOrganizationContractAdapter.getItem(pos);
			String contractPriceTypeId = cursor.getString(cursor
					.getColumnIndex("price_type_id"));

			// The contract's own price type is used unless a default id other than the zero id is
			// configured. Then the default wins when mAlwaysUseDefaultPriceFlag is set, or when
			// the contract's value is missing, the text "null" or the zero id.
			String priceTypeIdToSet = "";

			if (EcommApplication.mDefaultPriceTypeId
					.equals("00000000-0000-0000-0000-000000000000")) {
				priceTypeIdToSet = contractPriceTypeId;
			} else {

				if (EcommApplication.mAlwaysUseDefaultPriceFlag) {
					priceTypeIdToSet = EcommApplication.mDefaultPriceTypeId;
				} else {
					if (contractPriceTypeId == null
							|| contractPriceTypeId.equals("null")
							|| contractPriceTypeId
							.equals("00000000-0000-0000-0000-000000000000")) {
						priceTypeIdToSet = EcommApplication.mDefaultPriceTypeId;
					} else {
						priceTypeIdToSet = contractPriceTypeId;
					}
				}
			}

			// Example: with a configured default D, the flag off and a contract value of "null",
			// priceTypeIdToSet is D and the first price type row with price_type_id D is selected.
			// The price cursor is loaded by now, because contract loading only starts after
			// PRICE_TYPE_LOADER finishes.
			cursor = mPriceTypeAdapter.getCursor();
			if (cursor != null && cursor.moveToFirst()) {
				int i = 0;
				do {
					String priceTypeId = cursor.getString(cursor
							.getColumnIndex("price_type_id"));
					if (priceTypeId.equals(priceTypeIdToSet)) {
						mSpinnerPriceType.setSelection(i);
						break;
					}
					i++;

				} while (cursor.moveToNext());
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * Entry order must match ReasonSelectedListener: 0 no reason, 1 order, 2 credit; this default
	 * list stops at the order entry.
	 */
	protected String[] getReasonType() {
		return new String[] { getResources().getString(R.string.no_reason),
				getResources().getString(R.string.order) };
	}

	protected void onInitViews() {

	}

	/**
	 * Upsert keyed on document row id, template id and document type: it first updates value and
	 * property_value_template_id, and only when no row changed adds the key columns and
	 * property_type and inserts. A document's first save inserts each property, later saves update
	 * them.
	 */
	private void updateOrInsertProperty(String propertyId, int type,
			String value, String valueId) {
		ContentResolver contentResolver = getActivity().getContentResolver();

		ContentValues lValues = new ContentValues();

		String where = "document_rowid=? AND property_template_id=? AND document_type=?";
		String[] selectionArgs = { mDocumentRowId, propertyId,
				"" + mDocumentType };
		lValues.put("value", value);
		lValues.put("property_value_template_id", valueId);

		if (contentResolver.update(Property.CONTENT_URI, lValues, where,
				selectionArgs) == 0) {

			lValues.put("document_rowid", mDocumentRowId);
			lValues.put("document_type", mDocumentType);
			lValues.put("property_template_id", propertyId);
			lValues.put("property_type", type);

			contentResolver.insert(Property.CONTENT_URI, lValues);
			Log.i(TAG, "property " + type + " inserted value " + value);
		} else {
			Log.i(TAG, "property " + type + " updated value " + value);
		}
	}

	/**
	 * Writes each generated widget's current value with a type code matching its template: 1 text,
	 * 2 number, 3 boolean as "1" or "0", 4 date as dd.MM.yyyy, 5 combo value plus its
	 * value-template id.
	 */
	private void saveProperties() {
		String propertyId;
		String value;

		// saving text fields
		for (int i = 0; i < mEditTexts.size(); i++) {
			propertyId = (String) mEditTexts.get(i).getTag();
			value = mEditTexts.get(i).getText().toString();

			updateOrInsertProperty(propertyId, 1, value, "");
		}

		// saving numbers fields
		for (int i = 0; i < mEditTextNumbers.size(); i++) {
			propertyId = (String) mEditTextNumbers.get(i).getTag();
			value = mEditTextNumbers.get(i).getText().toString();

			updateOrInsertProperty(propertyId, 2, value, "");
		}

		// saving boolean fields
		for (int i = 0; i < mCheckBoxs.size(); i++) {
			propertyId = (String) mCheckBoxs.get(i).getTag();
			if (mCheckBoxs.get(i).isChecked()) {
				value = "1";
			} else {
				value = "0";
			}
			updateOrInsertProperty(propertyId, 3, value, "");
		}

		// saving datetime fields
		for (int i = 0; i < mDatePickers.size(); i++) {
			propertyId = (String) mDatePickers.get(i).getTag();
			// Date(int, int, int) counts years from 1900 and months from 0, so the picker's year
			// is reduced by 1900 and its 0-based month is passed unchanged; DateFormat then yields
			// day.month.year with a 1-based month.
			int year = mDatePickers.get(i).getYear() - 1900;
			int month = mDatePickers.get(i).getMonth();
			int day = mDatePickers.get(i).getDayOfMonth();
			value = DateFormat.format("dd.MM.yyyy",
					new Date(year, month, day).getTime()).toString();

			updateOrInsertProperty(propertyId, 4, value, "");
		}

		// saving combo field
		for (int i = 0; i < mSpinners.size(); i++) {
			propertyId = (String) mSpinners.get(i).getTag();
			int position = mSpinners.get(i).getSelectedItemPosition();
			String valueId = "";
			// A combo with no selection reports position -1 (for example when its value list came
			// back empty), so nothing is written and any row already stored for that property
			// stays.
			if (position >= 0) {
				Cursor cursor = (Cursor) mSpinnerAdapters.get(i).getItem(
						position);
				value = cursor.getString(cursor
						.getColumnIndex("value"));
				valueId = cursor
						.getString(cursor
								.getColumnIndex("property_value_template_id"));

				updateOrInsertProperty(propertyId, 5, value, valueId);
			}
		}
	}

	/**
	 * Hook for writing the header itself; returning true lets the OK handler save properties and
	 * close the screen. This version only logs and returns false.
	 */
	protected boolean onSaveDocument() {
		Log.i(TAG, "saveDocument");
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys are stored only when set, matching the defaults onCreateView gets back for absent
		// keys.
		if (mDocumentType != 0) {
			outState.putInt("document_type", mDocumentType);
		}

		if (mDocumentRowId != null) {
			outState.putString("_id", mDocumentRowId);
		}
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();

		mLoadFlag = true;
		// Document and properties load in parallel; every other loader is started from
		// onLoadFinished. initLoader reuses a loader that already has this id, so on restart its
		// last result is delivered again.
		getLoaderManager().initLoader(DOCUMENT_LOADER, null, this);
		getLoaderManager().initLoader(PROPERTY_LOADER, null, this);

	}

	/**
	 * Supplies the DOCUMENT_LOADER query; the price type, reason and contract chain starts only
	 * from a first row of its result. Here it returns null.
	 */
	protected Loader<Cursor> onCreateDocumentLoader() {
		return null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		String[] projection;
		String selection;
		String[] selectionArgs;
		Loader<Cursor> loader = null;

		if (id == ORGANIZATION_CONTRACT_LOADER) {

			projection = createdCombinedProjection();

			selection = Contract.addPrefix("customer_id") + "=?"
					+ " AND "
					+ Contract.addPrefix("contract_id") + "=?";
			// Contracts here are matched on both customer_id and contract_id, with mOutletId as
			// the contract_id argument. If nothing matches, onLoadFinished falls back to
			// CUSTOMER_CONTRACT_LOADER with the customer filter only.
			selectionArgs = new String[] { mCustomerId, mOutletId };

			String orderBy = "_id";
			loader = new CursorLoader(getActivity(), Contract.CONTENT_URI,
					projection, selection, selectionArgs, orderBy);
		} else if (id == CUSTOMER_CONTRACT_LOADER) {

			projection = createdCombinedProjection();

			selection = Contract.addPrefix("customer_id") + "=?";
			selectionArgs = new String[] { mCustomerId };

			String orderBy = "_id";
			loader = new CursorLoader(getActivity(), Contract.CONTENT_URI,
					projection, selection, selectionArgs, orderBy);
		} else if (id == PRICE_TYPE_LOADER) {

			// All price types, unfiltered; the row to select is found later by comparing
			// price_type_id.
			projection = new String[] { "*" };
			selection = null;
			selectionArgs = null;

			String orderBy = "_id";
			loader = new CursorLoader(getActivity(), PriceType.CONTENT_URI,
					projection, selection, selectionArgs, orderBy);
		} else if (id == ORDERS_LOADER) {

			projection = new String[] { "*" };
			// Orders for this outlet with a nonzero status, newest first, so the first spinner
			// entry is the latest order.
			selection = "status<>0" + " AND "
					+ "outlet_id=?";
			selectionArgs = new String[] { mOutletId };

			String orderBy = "datetime desc";
			loader = new CursorLoader(getActivity(), Order.CONTENT_URI,
					projection, selection, selectionArgs, orderBy);
		} else if (id == CREDIT_LOADER) {

			projection = new String[] { "*" };
			// Credits for the outlet that are either tied to a document and still have a positive
			// sum, or have document_id equal to the zero id, whatever their sum.
			selection = "((sum>0 AND document_id<>'00000000-0000-0000-0000-000000000000') OR (document_id='00000000-0000-0000-0000-000000000000'))" + " AND outlet_id=?";
			selectionArgs = new String[] { mOutletId };

			String orderBy = "id";
			loader = new CursorLoader(getActivity(), Credit.CONTENT_URI,
					projection, selection, selectionArgs, orderBy);
		} else if (id == DOCUMENT_LOADER) {

			loader = onCreateDocumentLoader();
		} else if (id == PROPERTY_LOADER) {

			projection = new String[] { "*" };
			// Same scope as the key updateOrInsertProperty writes, so saved rows come back for
			// this document only.
			selection = "document_rowid=? AND document_type=?";
			selectionArgs = new String[] { mDocumentRowId, "" + mDocumentType };

			loader = new CursorLoader(getActivity(), Property.CONTENT_URI,
					projection, selection, selectionArgs, null);
		} else if (id == PROPERTY_TEMPLATE_LOADER) {

			projection = new String[] { "*" };
			// Templates for this document type plus those stored with document_type 0, which the
			// query returns for every type.
			selection = "document_type=?" + " OR "
					+ "document_type=0 ";
			selectionArgs = new String[] { "" + mDocumentType };

			loader = new CursorLoader(getActivity(),
					PropertyTemplate.CONTENT_URI, projection, selection,
					selectionArgs, null);
		} else {

			// value list of a combo property; the loader id is the spinner index
			projection = new String[] { "*" };
			selection = "property_template_id=?";
			// args is the bundle built for each combo property in the PROPERTY_TEMPLATE_LOADER
			// branch of onLoadFinished.
			selectionArgs = new String[] { args.getString("property_template_id") };

			loader = new CursorLoader(getActivity(),
					PropertyValueTemplate.CONTENT_URI, projection, selection,
					selectionArgs, null);
		}

		return loader;
	}

	/**
	 * Receives the document cursor on its first row. The later branches select rows by
	 * mPriceTypeId, mContractId and mReasonDocumentId, so those fields must be set before their
	 * results arrive; here it does nothing.
	 */
	protected void onLoadDocument(Cursor cursor) {

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		if (loader.getId() == DOCUMENT_LOADER) {

			// An empty document result ends the chain: no price types, reasons or contracts are
			// loaded.
			if (cursor.moveToFirst()) {
				onLoadDocument(cursor);
				getLoaderManager().initLoader(PRICE_TYPE_LOADER, null, this);
			}

		} else if (loader.getId() == PROPERTY_LOADER) {

			// The map is cleared only when rows exist; either way the template loader starts next,
			// so stored values are in place before widgets are built.
			if (cursor.moveToFirst()) {
				mPropertyMap.clear();
				do {

					String propertyId = cursor
							.getString(cursor
									.getColumnIndex("property_template_id"));
					String value = cursor.getString(cursor
							.getColumnIndex("value"));

					mPropertyMap.put(propertyId, value);

				} while (cursor.moveToNext());
			}
			getLoaderManager().initLoader(PROPERTY_TEMPLATE_LOADER, null, this);

		} else if (loader.getId() == PROPERTY_TEMPLATE_LOADER) {

			// Lists, adapters and child views are all cleared together, keeping list indexes in
			// step with the value-loader ids started below.
			if (cursor.moveToFirst()) {

				mCheckBoxs.clear();
				mEditTexts.clear();
				mEditTextNumbers.clear();
				mSpinners.clear();
				mDatePickers.clear();
				mSpinnerAdapters.clear();

				mPropertyLayout.removeAllViews();
				mPropertyLayout.setVisibility(View.VISIBLE);

				do {

					String propertyId = cursor
							.getString(cursor
									.getColumnIndex("property_template_id"));
					String name = cursor.getString(cursor
							.getColumnIndex("name"));

					cursor.getString(cursor.getColumnIndex("description"));

					final int propertyType = cursor
							.getInt(cursor
									.getColumnIndex("property_type"));
					cursor.getInt(cursor.getColumnIndex("necessary_flag"));
					cursor.getInt(cursor.getColumnIndex("lenght"));
					int accuracy = cursor
							.getInt(cursor
									.getColumnIndex("accuracy"));
					// creating instances of coming view
					TextView textViewCaption;
					CheckBox checkBox;
					EditText editText;
					EditText editTextNumber;
					DatePicker datePickerDate;
					Spinner spinner;

					// property_type picks the widget: 1 text, 2 number, 3 checkbox, 4 date, 5
					// combo; any other value adds nothing, so that template is neither shown nor
					// saved.
					switch (propertyType) {
					case 1:
						// creating label
						textViewCaption = new TextView(getActivity());
						textViewCaption.setText(name);
						textViewCaption.setTextSize(15);
						textViewCaption.setTextColor(mColor);
						mPropertyLayout.addView(textViewCaption);

						// create text field
						editText = new EditText(getActivity());
						editText.setTag(propertyId);
						String value = mPropertyMap.get(propertyId);
						if (value != null) {
							editText.setText(value);
						}
						mEditTexts.add(editText);
						mPropertyLayout.addView(editText);

						break;

					case 2:
						// creating label
						textViewCaption = new TextView(getActivity());
						textViewCaption.setText(name);
						textViewCaption.setTextSize(15);
						textViewCaption.setTextColor(mColor);
						mPropertyLayout.addView(textViewCaption);

						// create edit text view
						editTextNumber = new EditText(getActivity());
						editTextNumber.setTag(propertyId);
						value = mPropertyMap.get(propertyId);
						if (value != null) {
							editTextNumber.setText(value);
						}
						// An accuracy of 0 allows whole numbers only. Any other accuracy adds
						// the decimal input flag.
						if (accuracy == 0) {
							editTextNumber
									.setInputType(InputType.TYPE_CLASS_NUMBER);
						} else {
							editTextNumber
									.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
						}
						mEditTextNumbers.add(editTextNumber);
						mPropertyLayout.addView(editTextNumber);
						break;
					case 3:
						// create checkbox
						checkBox = new CheckBox(getActivity());
						checkBox.setTag(propertyId);
						checkBox.setText(name);
						value = mPropertyMap.get(propertyId);
						if (value != null) {
							// Only the stored string "1" checks the box; any other stored text
							// leaves it unchecked.
							checkBox.setChecked(value.equals("1"));
						}
						mCheckBoxs.add(checkBox);
						mPropertyLayout.addView(checkBox);
						break;
					case 4:
						// creating label
						textViewCaption = new TextView(getActivity());
						textViewCaption.setText(name);
						textViewCaption.setTextSize(15);
						textViewCaption.setTextColor(mColor);
						mPropertyLayout.addView(textViewCaption);

						// create date time picker
						datePickerDate = new DatePicker(getActivity());
						datePickerDate.setTag(propertyId);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							datePickerDate.setCalendarViewShown(false);
							datePickerDate.setSpinnersShown(true);
						}

						// saved value is in dd.MM.yyyy form
						value = mPropertyMap.get(propertyId);
						if (value != null) {
							String SPLITTER = "[.]";
							String[] dateArray = value.split(SPLITTER);
							// Parts d, m, y become init(y, m - 1, d) because DatePicker months
							// start at 0; a value without three numeric parts throws, is caught,
							// and the picker keeps its default date.
							try {
								int monthOfYear = Integer.parseInt(dateArray[1]) - 1;
								int year = Integer.parseInt(dateArray[2]);
								int dayOfMonth = Integer.parseInt(dateArray[0]);

								datePickerDate.init(year, monthOfYear,
										dayOfMonth, null);
							} catch (Exception ex) {
							}
						}
						mDatePickers.add(datePickerDate);
						mPropertyLayout.addView(datePickerDate);

						break;
					case 5:

						// creating label
						textViewCaption = new TextView(getActivity());
						textViewCaption.setText(name);
						textViewCaption.setTextSize(15);
						textViewCaption.setTextColor(mColor);
						mPropertyLayout.addView(textViewCaption);

						// create combobox
						spinner = new Spinner(getActivity());
						spinner.setTag(propertyId);
						// Spinner and adapter are appended together, so both sit at index size - 1
						// in their lists.
						mSpinners.add(spinner);
						mPropertyLayout.addView(spinner);

						// value list adapter
						SimpleCursorAdapter spinnerAdapter = new SimpleCursorAdapter(
								getActivity(),
								android.R.layout.simple_spinner_item, null,
								new String[] { "value" },
								new int[] { android.R.id.text1 }, 0);
						spinnerAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(spinnerAdapter);
						mSpinnerAdapters.add(spinnerAdapter);

						// Loading values into the spinner adapter
						Bundle bundle = new Bundle();
						bundle.putString(
								"property_template_id",
								propertyId);
						// That index is the loader id, zero or positive, so it never matches a
						// fixed negative id; the final branch of onLoadFinished uses it to find
						// this spinner again.
						getLoaderManager().initLoader(
								mSpinnerAdapters.size() - 1, bundle, this);
						break;

					}

				} while (cursor.moveToNext());
			}

		} else if (loader.getId() == ORGANIZATION_CONTRACT_LOADER) {
			// This branch alone enables the contract spinner; an empty result goes to the
			// customer-only query instead.
			if (cursor.moveToFirst()) {
				mSpinnerOrganizationContract.setEnabled(true);

				mOrganizationContractAdapter.swapCursor(cursor);
				// Without a stored contract the listener is attached so a selection sets the price
				// type; with one, the listener is not attached and the stored contract's row is
				// selected instead.
				if (mContractId == null) {
					mSpinnerOrganizationContract
							.setOnItemSelectedListener(new OrganizationContractSelectedListener());
				} else if (cursor.moveToFirst()) {
					int i = 0;
					do {
						String contractId = cursor.getString(cursor
								.getColumnIndex("contract_id"));
						if (contractId.equals(mContractId)) {
							mSpinnerOrganizationContract.setSelection(i);
							break;
						}
						i++;

					} while (cursor.moveToNext());
				}
			} else {
				getLoaderManager().initLoader(CUSTOMER_CONTRACT_LOADER, null, this);
			}
		} else if (loader.getId() == CUSTOMER_CONTRACT_LOADER) {

			// Reached only after the outlet query found nothing; the same selection rules apply,
			// and an empty result is still swapped in, leaving the spinner empty.
			mOrganizationContractAdapter.swapCursor(cursor);
			if (mContractId == null) {
				mSpinnerOrganizationContract
						.setOnItemSelectedListener(new OrganizationContractSelectedListener());
			} else if (cursor.moveToFirst()) {
				int i = 0;
				do {
					String contractId = cursor.getString(cursor
							.getColumnIndex("contract_id"));
					if (contractId.equals(mContractId)) {
						mSpinnerOrganizationContract.setSelection(i);
						break;
					}
					i++;

				} while (cursor.moveToNext());
			}
		} else if (loader.getId() == ORDERS_LOADER) {

			mOrderAdapter.swapCursor(cursor);

			// Rows are matched on order_id against mReasonDocumentId so a stored document shows
			// the order it was based on.
			if (mReasonDocumentId != null && cursor.moveToFirst()) {
				int i = 0;
				do {
					String orderId = cursor.getString(cursor
							.getColumnIndex("order_id"));
					if (orderId.equals(mReasonDocumentId)) {
						mSpinnerOrder.setSelection(i);
						break;
					}
					i++;

				} while (cursor.moveToNext());
			}

			// Every path to contracts for types 2 and 5 goes through here, so contracts always
			// arrive after the order list.
			getLoaderManager().initLoader(ORGANIZATION_CONTRACT_LOADER, null, this);
		} else if (loader.getId() == CREDIT_LOADER) {

			// Credits match on document_id; this branch starts nothing more, because the
			// ORDERS_LOADER started alongside it brings in contracts.
			mCreditAdapter.swapCursor(cursor);

			if (mReasonDocumentId != null && cursor.moveToFirst()) {
				int i = 0;
				do {
					String creditId = cursor.getString(cursor
							.getColumnIndex("document_id"));
					if (creditId.equals(mReasonDocumentId)) {
						mSpinnerCredit.setSelection(i);
						break;
					}
					i++;

				} while (cursor.moveToNext());
			}
		} else if (loader.getId() == PRICE_TYPE_LOADER) {

			// After restoring the stored price type, mDocumentType picks the next step: 5 loads
			// orders, 2 loads credits and orders, any other type goes straight to contracts.
			mPriceTypeAdapter.swapCursor(cursor);

			Cursor priceTypeCursor = mPriceTypeAdapter.getCursor();
			if (priceTypeCursor.moveToFirst()) {
				int i = 0;
				do {
					String priceTypeId = priceTypeCursor
							.getString(priceTypeCursor
									.getColumnIndex("price_type_id"));
					if (priceTypeId.equals(mPriceTypeId)) {
						mSpinnerPriceType.setSelection(i);
						break;
					}
					i++;

				} while (priceTypeCursor.moveToNext());
			}

			if (mDocumentType == 5) {
				getLoaderManager().initLoader(ORDERS_LOADER, null, this);
			} else if (mDocumentType == 2) {
				getLoaderManager().initLoader(CREDIT_LOADER, null, this);
				getLoaderManager().initLoader(ORDERS_LOADER, null, this);
			} else {
				getLoaderManager().initLoader(ORGANIZATION_CONTRACT_LOADER, null, this);	
			}

		} else {

			// Any other id is a combo property's value list and indexes mSpinnerAdapters and
			// mSpinners. The spinner is set to the first row whose value text equals the stored
			// text; property_value_template_id is not compared.
			mSpinnerAdapters.get(loader.getId()).swapCursor(cursor);
			String propertyId = (String) mSpinners.get(loader.getId())
					.getTag();
			String savedValue = mPropertyMap.get(propertyId);

			if (cursor.moveToFirst()) {
				int i = 0;

				do {
					String value = cursor.getString(cursor
							.getColumnIndex("value"));
					if (value.equals(savedValue)) {
						mSpinners.get(loader.getId()).setSelection(i);
						break;
					}
					i++;
				} while (cursor.moveToNext());

			}

		}
	}

	/**
	 * Splits a millisecond time into year, 0-based month and day in the default time zone and sets
	 * the delivery picker without a change listener.
	 */
	protected void initDatePickerDelivery(long deliveryMs) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(deliveryMs);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		mDatePickerDelivery.init(year, month, day, null);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Contract columns first, then organization columns, in one array for both contract queries;
	 * OrganizationContractCursorAdapter reads the organization name through the column
	 * Organization.TABLE_NAME + "__name".
	 */
	private String[] createdCombinedProjection() {

		String[] contractProjection = Contract.getQualifiedColumns();
		String[] organizationProjection = Organization.getQualifiedColumns();
		int contractLength = contractProjection.length;
		int organizationLength = organizationProjection.length;
		String[] projection = new String[contractLength + organizationLength];
		for (int i = 0; i < contractLength; i++) {
			projection[i] = contractProjection[i];
		}
		for (int i = 0; i < organizationLength; i++) {
			projection[contractLength + i] = organizationProjection[i];
		}

		return projection;

	}

	/**
	 * Public way to start the order list; when it finishes, that branch also starts the contract
	 * loader.
	 */
	public void loadOrders() {
		getLoaderManager().initLoader(ORDERS_LOADER, null, this);
	}

}
