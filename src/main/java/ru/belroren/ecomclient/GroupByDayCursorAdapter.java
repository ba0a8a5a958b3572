/*
 * Cursor adapter that groups rows by calendar day of a date column holding epoch milliseconds. A
 * row whose day differs from the row before it uses the layout with a header. Other rows use the
 * plain item layout. The header shows the formatted date and, when a sum view id is set, the total
 * of a sum column over that whole day. The total comes from a separate content-resolver query on
 * mUri for the day's midnight-to-midnight range, run each time a header row is bound.
 */
package ru.belroren.ecomclient;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.belroren.ecomclientdata.Money;

public 	class GroupByDayCursorAdapter extends SimpleCursorAdapter {
	private static final int VIEW_TYPE_GROUP_START = 0;
	private static final int VIEW_TYPE_GROUP_CONT = 1;
	private static final int VIEW_TYPE_COUNT = 2;

/**
 * Column names, layouts and view ids read by newView and bindView; the constructor does not set
 * them.
 */
protected String mDateColumnName;
protected int mHeaderId;
protected int mItemLayout;
protected int mWithHeaderLayout;
protected Context mContext;
/**
 * Static, so one formatter serves all adapters; it formats in the default locale and time zone.
 */
protected static SimpleDateFormat gDateFormatGroupItem = new SimpleDateFormat("EEE, dd MMMM");

protected Uri mUri;
protected int mSumId;
protected String mSumColumnName;

private LayoutInflater mInflater;



GroupByDayCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {

	super(context, layout, c, from, to, flags);
	mContext = context;
    mInflater = LayoutInflater.from(context);

}

/**
 * Compares the row at position with the row before it, so position must be above 0 and the cursor
 * must already be on position. The cursor is moved back one row and then restored, leaving the
 * caller's position as it was. Both day of year and year must match: day 40 of one year and day 40
 * of the next still count as a new group.
 */
private boolean isNewGroup(Cursor cursor, int position) {
	   					   
	int dateColumnIndex = cursor.getColumnIndex(mDateColumnName);
	long nWhenThis = cursor.getLong(dateColumnIndex);
	
	cursor.moveToPosition(position-1);
	long nWhenPrev = cursor.getLong(dateColumnIndex);
	cursor.moveToPosition(position);
	
	// Calendar.getInstance uses the default time zone, so groups split at local midnight.
	Calendar calThis = Calendar.getInstance();
	// получите экземпляр даты
	calThis.setTimeInMillis(nWhenThis); 


	Calendar calPrev = Calendar.getInstance();
	// получите экземпляр даты
	calPrev.setTimeInMillis(nWhenPrev); 
	
	boolean bNewGroup;
	
	// получите день года
	int nDayThis = calThis.get(Calendar.DAY_OF_YEAR);
	int nDayPrev = calPrev.get(Calendar.DAY_OF_YEAR);
	
	bNewGroup = (nDayThis!=nDayPrev) || (calThis.get(Calendar.YEAR)!=calPrev.get(Calendar.YEAR));
	
	return bNewGroup;
	   
}

@Override
public int getViewTypeCount() {
    return VIEW_TYPE_COUNT;
}

@Override
public int getItemViewType(int position) {
	int nViewType = VIEW_TYPE_GROUP_START;
	
	// Row 0 always starts a group and has no previous row to compare.
	if(position!=0) {
		
		Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		boolean newGroup = isNewGroup(cursor, position);
	   			
		nViewType = newGroup? VIEW_TYPE_GROUP_START: VIEW_TYPE_GROUP_CONT;
	}

    return nViewType;
}

@Override
public View newView(Context context, Cursor cursor, ViewGroup parent) {
	// Repeats the getItemViewType decision because newView gets only the cursor, already on the
	// row.
	int position = cursor.getPosition();
	int nViewType = VIEW_TYPE_GROUP_START;
	if(position!=0) {	
		boolean newGroup = isNewGroup(cursor, position);
	   					   		
		nViewType = newGroup? VIEW_TYPE_GROUP_START: VIEW_TYPE_GROUP_CONT;
	}
	
	View v;
    	
	if(nViewType==VIEW_TYPE_GROUP_START) {
        v = mInflater.inflate(mWithHeaderLayout, parent, false);
		View vHeader = v.findViewById(mHeaderId);
		vHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
			
		});
	} else {
        v = mInflater.inflate(mItemLayout, parent, false);
	}
	
	
	return v;
}

@Override
public void bindView(View view, Context context, Cursor cursor) {
	// The base class binds the from/to columns first; the header is filled afterwards.
	super.bindView(view, context, cursor);
	
    // Only the headed layout contains mHeaderId, so null means a continuation row and nothing more
    // is bound.
    TextView tv = (TextView) view.findViewById(mHeaderId);
    if(tv!=null) {
		long nWhenThis = cursor.getLong(cursor.getColumnIndex(mDateColumnName));
		Date d = new Date(nWhenThis);
		tv.setText( gDateFormatGroupItem.format(d));

		// -1 turns the day total off.
		if(mSumId!=-1) {
			TextView tv1 = (TextView) view.findViewById(mSumId);
			
			Calendar calThis = Calendar.getInstance();
			calThis.setTimeInMillis(nWhenThis);
			
			int Year = calThis.get(Calendar.YEAR);
			int Month = calThis.get(Calendar.MONTH);
			int Day = calThis.get(Calendar.DAY_OF_MONTH);
			// Truncates to local midnight, and adding one day gives the exclusive end. A row at
			// 14:30 gives a range from that day's 00:00 up to the next day's 00:00.
			calThis.set(Year, Month, Day, 0, 0, 0);
			calThis.set(Calendar.MILLISECOND, 0);
		
			long time = calThis.getTimeInMillis();

			calThis.add(Calendar.DAY_OF_MONTH, 1);
			long timeTo = calThis.getTimeInMillis();
			
			tv1.setText(countDocumentSumByDay(time, timeTo));
			
		}
    }
    
}


/**
 * Sums the column over all rows from the first, whatever the cursor's position. Values that fail
 * to parse count as 0. An empty cursor gives "". Otherwise the result is the amount string, a
 * space and the currency preference; rows "10.5", "abc" and "2" give the Money sum of 10.5, 0 and
 * 2.
 */
private String countDocumentSum(Cursor cursor, int columnIndex) {
	Money moneyDocument = null;
	if(cursor.moveToFirst()) {
		moneyDocument = Money.locale(0.0);
		do {
			double sumGood = 0;
			try{
			String sumGoodStr = cursor.getString(columnIndex);
			sumGood = Double.parseDouble(sumGoodStr);
			} catch(Exception e) {
				
			}
			Money moneyGood = Money.locale(sumGood);
			moneyDocument = moneyDocument.add(moneyGood);
			
		} while(cursor.moveToNext());
		
	}

	return (moneyDocument != null) ?  moneyDocument.getAmountStr() + " " + EcommApplication.PREF_CURRENCY : ""; 
}

private String countDocumentSumByDay(long time, long timeTo) {

	ContentResolver contentResolver = mContext.getContentResolver();				
	String [] projection = new String[]{ "*" };
    // Half-open range: a row exactly at the next midnight belongs to the next day.
    String where = mDateColumnName+">= ?  AND "+mDateColumnName+"< ?";
	String [] selectionArgs = {""+time, ""+timeTo};
	
	Cursor cursor = contentResolver.query(mUri, projection, where, selectionArgs, null);  
	try {
		return countDocumentSum(cursor, cursor.getColumnIndex(mSumColumnName));
	} finally {
		if(cursor!=null) {
			cursor.close();
		}
	}
}

}
