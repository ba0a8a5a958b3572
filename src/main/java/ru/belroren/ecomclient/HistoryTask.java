/*
 * Background task that deletes rows older than PREF_HISTORY days from four content providers. The
 * cutoff is compared as "yyyy-MM-dd" text for routes and as epoch milliseconds for tasks, orders
 * and order goods. It only deletes rows and publishes no progress or result.
 */
package ru.belroren.ecomclient;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Calendar;

import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.OrderGoods;
import ru.belroren.ecomclientdata.Route;
import ru.belroren.ecomclientdata.Task;

public class HistoryTask extends AsyncTask<Void, CharSequence, Void> {
    private static final String TAG = "HistoryTask";

    private Context mContext;

    HistoryTask(Context context) {
    	mContext = context;
    }

	@Override
	protected Void doInBackground(Void... params) {
		ContentResolver contentResolver = mContext.getContentResolver();
		Calendar c = Calendar.getInstance();
		long time = c.getTimeInMillis();
		// Days to milliseconds: PREF_HISTORY 30 gives 30 × 86 400 000 = 2 592 000 000 ms. The long
		// literals keep the product in long arithmetic.
		long historyDate = time-EcommApplication.PREF_HISTORY*1000l*60l*60l*24l;
		int res = 0;
		
		String where = "date<?";
		String [] whereArg = { ""+historyDate };
		// route.date is ISO text ("yyyy-MM-dd"), as the server sends it
		String [] dateArg = { EcommApplication.getDate(historyDate, "yyyy-MM-dd") };
		
		// Works as a text comparison because "yyyy-MM-dd" strings sort in date order.
		res = contentResolver.delete(Route.CONTENT_URI, where, dateArg);
		Log.i(TAG, "deleted route "+res);
		
		where = "date<?";
		// These three tables are compared against the millisecond cutoff in whereArg.
		contentResolver.delete(Task.CONTENT_URI, where, whereArg);
		
		where = "datetime<?";
		contentResolver.delete(Order.CONTENT_URI, where, whereArg);
		
		where = "datetime<?";
		contentResolver.delete(OrderGoods.CONTENT_URI, where, whereArg);
		
		
		return null;
	}

}
