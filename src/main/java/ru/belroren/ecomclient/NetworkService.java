/*
 * Sends one server request per incoming intent on the IntentService worker thread and applies the
 * JSON reply to local content providers or to application-wide static fields. The intent's "table"
 * extra picks both the URL path under the server address and the branch of onHandleIntent that
 * reads the reply, and the whole extras bundle goes to the parser as request parameters. Where
 * listeners hear of an outcome, it is by broadcast: a registration-status action for
 * "device/self", two statistics actions for the summary requests, and an error-code action
 * otherwise. JSON parse failures and any other exception each become an error broadcast that
 * carries a localized message string.
 */
package ru.belroren.ecomclient;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.belroren.ecomclientdata.AgentDocument;
import ru.belroren.ecomclientdata.GoodsStatistic;
import ru.belroren.ecomclientdata.Order;
import ru.belroren.ecomclientdata.Route;
import ru.belroren.ecomclientdata.ServerNotification;

/**
 * 
 *  Network service. Performs different JSON requests in async mode
 * 
 *
 */
public class NetworkService extends IntentService {
	private static final String TAG = "NetworkService";

	/**
	 * Lets a caller choose the name of the worker thread that IntentService creates for this
	 * service.
	 */
	public NetworkService(String name) {
		super(name);
	}

	/**
	 * Public no-argument constructor, which Android needs to create the service from its manifest
	 * entry.
	 */
	public NetworkService() {
		super("NetworkService");
	}
	/**
	 * Handles one queued intent at a time on the worker thread, so requests run strictly in the
	 * order they were started. The branch is chosen by exact string equality on the table; for a
	 * table not listed here the request is still sent, but the reply is ignored. Most branches
	 * read a non-null "result" object as an error envelope whose "error" field is forwarded by
	 * broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG,"service starting...");
		Bundle bundle = intent.getExtras();
		String table = bundle.getString("table");
		//the bundle also holds the request parameters (key-value)
	    Intent intentRegisterNotify = new Intent("ru.belroren.ecomzakaz.REGISTRATION_STATUS");
	    // This error intent is shared by every branch and by both catch blocks.
	    Intent intentErrorNotify = new Intent("ru.belroren.ecomzakaz.ERROR_CODE");
	    // One fresh bundle per handled intent, so extras never carry over from an earlier request.
	    Bundle bundleNotify = new Bundle();
		JSONParser jParser = new JSONParser();
		// Blocking network call on the worker thread; for table "device/route" the URL is
		// SERVER_ADDRESS + "/device/route/". The bundle passed still holds the "table" key next to
		// the request parameters.
		JSONObject json = jParser.getJSONFromUrl(EcommApplication.SERVER_ADDRESS+"/"+table+"/",bundle);
				try {
					// For order upload the "result" object always holds the error code, and 0
					// means the server accepted the order.
					if(table.equals("device/order/add")) {
						JSONObject result_itemjson_object = json.getJSONObject("result");
						int errCode = result_itemjson_object.getInt("error");
						if(errCode == 0) {
							// The server returns its own order id and echoes the local row _id,
							// which is the only way to find the row to mark.
							long order_id = result_itemjson_object.getLong("order_id");
							long order_android_id = result_itemjson_object.getLong("order_android_id");
							ContentValues lValues = new ContentValues();
							// Status 1 is the same value the stats branch writes when "orders_id"
							// is empty.
							lValues.put("status", 1);
							lValues.put("order_id",""+order_id);
							ContentResolver contentResolver = getContentResolver();
							String where = "_id=?";
							String[] selectionArgs = new String[] { ""+order_android_id };
							contentResolver.update(Order.CONTENT_URI,lValues,where,selectionArgs);
						}
						// Broadcast even on success, where the code is "0", so listeners get a
						// reply either way.
						bundleNotify.putString("error", ""+errCode);	
						intentErrorNotify.putExtras(bundleNotify);
						sendBroadcast(intentErrorNotify);
						Log.i(TAG,"orders/add errCode=" + errCode);
					}
					else if(table.equals("device/route")) {
						// A missing "result" means the reply carries the route points in "list"
						// and the date they were asked for in "date".
						if(json.isNull("result")) {
							JSONArray tableRows = json.getJSONArray("list");
							String askedDate = json.getString("date");
							// Acts as a generation stamp: every row written in this pass gets
							// exactly this value, and the delete below removes rows for the asked
							// date that lack it.
							long updateTime = Calendar.getInstance().getTimeInMillis();
							boolean playNotificationFlag = false;
							for (int row = 0; row < tableRows.length(); row = row + 1) {
								JSONObject jObj = tableRows.getJSONObject(row);
								ContentValues lValues = new ContentValues();
								String route_id = jObj.getString("id");
								String outlet_id = jObj.getString("outlet_id");
								String date = jObj.getString("date");
								lValues.put("route_id", route_id);
								lValues.put("outlet_id", outlet_id);
								lValues.put("date", date);
								lValues.put("updated_time",updateTime);
								// Upsert keyed on outlet and date: update first, and insert only
								// when no existing row matched.
								String where = "outlet_id=? AND date=?";
								String[] whereArg = new String[] {outlet_id, date};
								ContentResolver contentResolver = getContentResolver();
								int count = contentResolver.update(Route.CONTENT_URI,lValues,where,whereArg);
								if(count == 0) {
									contentResolver.insert(Route.CONTENT_URI,lValues);
									// Only inserts raise the flag, so receiving an unchanged route
									// again does not notify a second time.
									playNotificationFlag = true;
								}
							}
							// Notifies only when the reply is for today and at least one point is
							// new. PREF_NEW_TASK_ROUTE gates the sound, and the status-bar
							// notification is added only when the main activity is not visible.
							if(askedDate.equals(EcommApplication.getCurrDateISO()) && playNotificationFlag){
								//Notify about new route points for today
								if(EcommApplication.PREF_NEW_TASK_ROUTE) {
									EcommApplication.getInstance().playNotification();
									if (!EcommApplication.isMainActivityVisible) {
										EcommApplication.getInstance().showNotification(111,getResources().getString(R.string.new_route_received),getResources().getString(R.string.route_notification));
									}
								}
							}
							//delete old and not updated events with status = 0
							//get all events not updated 'updated_time<>?'
							String where =  "date=? AND updated_time<>? AND status=0";
							// Removes rows for the asked date that still have status 0 and were
							// not stamped in this pass, that is points the server no longer lists.
							// Rows with any other status survive. The stamp is compared as its
							// decimal string.
							String[] whereArg = new String[] { askedDate, ""+updateTime };
							ContentResolver contentResolver = getContentResolver();
							contentResolver.delete(Route.CONTENT_URI,where,whereArg);
						}
						else {
							// Error reply: the server's code goes out on the error broadcast.
							JSONObject result_itemjson_object = json.getJSONObject("result");
							String errCode = result_itemjson_object.getString("error");	
							bundleNotify.putString("error", errCode);	
							intentErrorNotify.putExtras(bundleNotify);
							sendBroadcast(intentErrorNotify);
						}
					}
					else if(table.equals("device/stats/orders")) {
						// Merges server-side order data into local rows; a "list" that is absent
						// or null leaves the table untouched.
						if(json.isNull("result")) {
							if(!json.isNull("list")) {
								JSONArray tableRows = json.getJSONArray("list");
								for (int row = 0; row < tableRows.length(); row = row + 1) {
									JSONObject jObj = tableRows.getJSONObject(row);
									ContentValues lValues = new ContentValues();
									String orders_id = null;
									String id = null;
									// Status comes from "orders_id": a non-empty value gives 2, an
									// empty string gives 1, and an absent or null value leaves
									// status unchanged.
									if(!jObj.isNull("orders_id")) {
										orders_id = jObj.getString("orders_id");
										if(!orders_id.equals("")) {
											lValues.put("status", 2);
										}
										else {
											lValues.put("status", 1);
										}
									}
									// Rows are matched on the server order id and only updated,
									// never inserted, so entries for orders not stored locally
									// change nothing.
									String where = "order_id=?";
									if(!jObj.isNull("id")) {
										id = jObj.getString("id");
										lValues.put("order_id", id);
									}
									if(!jObj.isNull("delivery_date")) {
										jObj.getString("delivery_date");
									}
									if(!jObj.isNull("contract_id")) {
										String tmp = jObj.getString("contract_id");
										lValues.put("contract_id", tmp);
									}
									if(!jObj.isNull("contract_name")) {
										String tmp = jObj.getString("contract_name");
										lValues.put("contract_name", tmp);
									}
									if(!jObj.isNull("organization_name")) {
										String tmp = jObj.getString("organization_name");
										lValues.put("organization_name", tmp);
									}
									if(!jObj.isNull("organization_id")) {
										String tmp = jObj.getString("organization_id");
										lValues.put("organization_id", tmp);
									}
									if(!jObj.isNull("outlet_name")) {
										String tmp = jObj.getString("outlet_name");
										lValues.put("outlet_name", tmp);
									}
									if(!jObj.isNull("outlet_id")) {
										String tmp = jObj.getString("outlet_id");
										lValues.put("outlet_id", tmp);
									}
									if(!jObj.isNull("customer_id")) {
										String tmp = jObj.getString("customer_id");
										lValues.put("customer_id", tmp);
									}
									if(!jObj.isNull("customer_name")) {
										String tmp = jObj.getString("customer_name");
										lValues.put("customer_name", tmp);
									}
									if(!jObj.isNull("price_type_name")) {
										String tmp = jObj.getString("price_type_name");
										lValues.put("price_type_name", tmp);
									}
									if(!jObj.isNull("price_type_id")) {
										String tmp = jObj.getString("price_type_id");
										lValues.put("price_type_id", tmp);
									}
									// Every updated row is tagged with the current login, whatever
									// the reply holds.
									lValues.put("provider", EcommApplication.LOGIN);
									if(!jObj.isNull("sum")) {
										String tmp = jObj.getString("sum");
										lValues.put("sum", tmp);
									}
									if(!jObj.isNull("total_sum")) {
										String tmp = jObj.getString("total_sum");
										lValues.put("total_sum", tmp);
									}
									// Expects "yyyy-MM-dd HH:mm:ss". The display name keeps the
									// text up to the minutes by joining the first two
									// colon-separated parts, which drops ":ss". "datetime" stores
									// the parsed epoch milliseconds in the default time zone. A
									// ParseException lands in the generic catch and reports the
									// internet error message.
									if(!jObj.isNull("create_date_time")) {
										String tmp = jObj.getString("create_date_time");
										String[] strArray = tmp.split(":");
										lValues.put("name", strArray[0]+":"+strArray[1]);
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
										lValues.put("datetime", sdf.parse(tmp).getTime());
									}
									if(!jObj.isNull("discount")) {
										String tmp = jObj.getString("discount");
										lValues.put("discount", tmp);
									}
									if(!jObj.isNull("discount_id")) {
										String tmp = jObj.getString("discount_id");
										lValues.put("discount_id", tmp);
									}
									if(!jObj.isNull("comment")) {
										String tmp = jObj.getString("comment");
										lValues.put("comment", tmp);
									}
									String[] whereArg = new String[] { id };
									ContentResolver contentResolver = getContentResolver();
									contentResolver.update(Order.CONTENT_URI,lValues,where,whereArg);
								}
							}
						}
						else {
							JSONObject result_itemjson_object = json.getJSONObject("result");
							String errCode = result_itemjson_object.getString("error");	
							bundleNotify.putString("error", errCode);	
							intentErrorNotify.putExtras(bundleNotify);
							sendBroadcast(intentErrorNotify);
						}
					}
					else if(table.equals("device/self")) {
						// Unlike the other branches, both outcomes go out on the
						// registration-status intent under the key "result", with "ok" on success
						// or the server code on error.
						if(!json.isNull("result")) {
							JSONObject result_itemjson_object = json.getJSONObject("result");
							bundleNotify.putString("result", result_itemjson_object.getString("error"));	
						}
						else {
							JSONObject result_itemjson_object = json.getJSONObject("outlet");
							// Outlet, customer, organization, contract and price type are set as
							// static fields before the two save calls, so the persisted
							// preferences include them.
							EcommApplication.mOutletId = result_itemjson_object.getString("outlet_id");
							EcommApplication.mOutletName = result_itemjson_object.getString("name");
							EcommApplication.mCustomerId = result_itemjson_object.getString("customer_id");
							EcommApplication.mOrganizationId = json.getString("organization_id");
							EcommApplication.mContractId = json.getString("contract_id");
							EcommApplication.mPriceTypeId = json.getString("price_type_id");
							// The variable is reused for the "provider" object, whose name becomes
							// the provider shown to the user.
							result_itemjson_object = json.getJSONObject("provider");
							EcommApplication.mProviderName = result_itemjson_object.getString("name");
							EcommApplication.getInstance().saveCommonPreferences();
							EcommApplication.getInstance().saveUserPreferences();
							bundleNotify.putString("result","ok");
						}
						intentRegisterNotify.putExtras(bundleNotify);
						sendBroadcast(intentRegisterNotify);
					}
					else if(table.equals("device/goods_summary")) {
						// Only the first entry of "staff" is read. Each goods row with a non-null
						// name is inserted.
						if(json.isNull("result")) {
							JSONArray staff_rows = json.getJSONArray("staff");
							JSONObject staff = staff_rows.getJSONObject(0);
							if(!staff.isNull("goods")) {
								JSONArray tableRows = staff.getJSONArray("goods");
								for (int row = 0; row < tableRows.length(); row = row + 1) {
									JSONObject jObj = tableRows.getJSONObject(row);
									ContentValues lValues = new ContentValues();
									if(!jObj.isNull("name")) {
										String goods_name = jObj.getString("name");
										String goods_count = "";
										String return_count = "";
										if(!jObj.isNull("goods_count")) {
											// Count and unit are joined with a space, so "12" and
											// "kg" give "12 kg". A missing count stays an empty
											// string.
											goods_count = jObj.getString("goods_count") + " " + jObj.getString("scale");	
										}
										if(!jObj.isNull("return_count")) {
											return_count = jObj.getString("return_count") + " " + jObj.getString("scale");	
										}
										lValues.put("goods_name", goods_name);
										lValues.put("order_count", goods_count);
										lValues.put("return_count", return_count);
										ContentResolver contentResolver = getContentResolver();
										contentResolver.insert(GoodsStatistic.CONTENT_URI,lValues);
									}
								}
							}
						}
						else {
							JSONObject result_itemjson_object = json.getJSONObject("result");
							String errCode = result_itemjson_object.getString("error");	
							bundleNotify.putString("error", errCode);	
							intentErrorNotify.putExtras(bundleNotify);
							sendBroadcast(intentErrorNotify);
						}
					}
					else if(table.equals("device/orders_summary")) {
						// Each of the four amounts gets PREF_CURRENCY appended, and a missing or
						// null amount becomes "0 " plus the currency, so receivers always find all
						// four keys.
						if(json.isNull("result")) {
							JSONArray staff_rows = json.getJSONArray("staff");
							JSONObject staff = staff_rows.getJSONObject(0);
							if(!staff.isNull("orders_sum")) {
								bundleNotify.putString("orders_sum", staff.getString("orders_sum")+" "+EcommApplication.PREF_CURRENCY);	
							}
							else {
								bundleNotify.putString("orders_sum", "0 "+EcommApplication.PREF_CURRENCY);	
							}
							if(!staff.isNull("orders_total_sum")) {
								bundleNotify.putString("orders_total_sum", staff.getString("orders_total_sum")+" "+EcommApplication.PREF_CURRENCY);	
							}
							else {
								bundleNotify.putString("orders_total_sum", "0 "+EcommApplication.PREF_CURRENCY);	
							}
							if(!staff.isNull("payment_sum")) {
								bundleNotify.putString("payment_sum", staff.getString("payment_sum")+" "+EcommApplication.PREF_CURRENCY);	
							}
							else {
								bundleNotify.putString("payment_sum", "0 "+EcommApplication.PREF_CURRENCY);	
							}
							if(!staff.isNull("return_sum")) {
								bundleNotify.putString("return_sum", staff.getString("return_sum")+" "+EcommApplication.PREF_CURRENCY);	
							}
							else {
								bundleNotify.putString("return_sum","0 "+EcommApplication.PREF_CURRENCY);	
							}
							Intent intentStatisticOrdersNotify = new Intent("ru.belroren.ecomzakaz.STATISTIC_ORDER_DATA");
							intentStatisticOrdersNotify.putExtras(bundleNotify);
							sendBroadcast(intentStatisticOrdersNotify);
						}
						else {
							JSONObject result_itemjson_object = json.getJSONObject("result");
							String errCode = result_itemjson_object.getString("error");	
							bundleNotify.putString("error", errCode);	
							intentErrorNotify.putExtras(bundleNotify);
							sendBroadcast(intentErrorNotify);
						}
					}
					else if(table.equals("device/avg_summary")) {
						// Reuses the "orders_sum" and "orders_total_sum" keys of the orders
						// summary but fills them from the *_avg fields and sends them on a
						// separate action. Position and goods counts carry no currency, and "0" is
						// used when absent.
						if(json.isNull("result")) {
							JSONArray staff_rows = json.getJSONArray("staff");
							JSONObject staff = staff_rows.getJSONObject(0);
							if(!staff.isNull("orders_sum_avg")) {
								bundleNotify.putString("orders_sum", staff.getString("orders_sum_avg")+" "+EcommApplication.PREF_CURRENCY);	
							}
							else {
								bundleNotify.putString("orders_sum", "0 "+EcommApplication.PREF_CURRENCY);	
							}
							if(!staff.isNull("orders_total_sum_avg")) {
								bundleNotify.putString("orders_total_sum", staff.getString("orders_total_sum_avg")+" "+EcommApplication.PREF_CURRENCY);	
							}
							else {
								bundleNotify.putString("orders_total_sum", "0 "+EcommApplication.PREF_CURRENCY);	
							}
							if(!staff.isNull("position_count_avg")) {
								bundleNotify.putString("position_count", staff.getString("position_count_avg"));	
							}
							else {
								bundleNotify.putString("position_count", "0");	
							}
							if(!staff.isNull("goods_count_avg")) {
								bundleNotify.putString("goods_count", staff.getString("goods_count_avg"));	
							}
							else {
								bundleNotify.putString("goods_count", "0");	
							}
							Intent intentStatisticOrdersNotify = new Intent("ru.belroren.ecomzakaz.STATISTIC_AVG_DATA");
							intentStatisticOrdersNotify.putExtras(bundleNotify);
							sendBroadcast(intentStatisticOrdersNotify);
						}
						else {
							JSONObject result_itemjson_object = json.getJSONObject("result");
							String errCode = result_itemjson_object.getString("error");	
							bundleNotify.putString("error", errCode);	
							intentErrorNotify.putExtras(bundleNotify);
							sendBroadcast(intentErrorNotify);
						}
					}				
					else if(table.equals("device/settings")) {
						// Applies server settings to static fields and to document permissions.
						// "gift_free_flag" and "balance_red" apply for any staff_id, the
						// permission keys only when staff_id is not "0", and the order-type keys
						// only when it is "-1".
						if(json.isNull("result")) {
							JSONArray tableRows = json.getJSONArray("list");
							for (int row = 0; row < tableRows.length(); row = row + 1) {
								JSONObject jObj = tableRows.getJSONObject(row);
								String key = jObj.getString("key");
								String staff = jObj.getString("staff_id");
								if(key.equals("gift_free_flag")) {
									EcommApplication.mFreeActionFlag	= (jObj.getInt("value") == 1);
								}
								else if(key.equals("balance_red")) {
									EcommApplication.mBalanceRed = jObj.getInt("value");
								}
								else if(key.equals("use the default price") && !staff.equals("0")) {
									// Inverted mapping: a value of 0 sets the flag to true.
									EcommApplication.mAlwaysUseDefaultPriceFlag = (jObj.getInt("value") == 0);
								}
								else if(key.equals("view price default") && !staff.equals("0")) {
									EcommApplication.mDefaultPriceTypeId = jObj.getString("value");
								}
								else if(key.equals("can edit orders") && !staff.equals("0")) {
									// Permission values are strings; only "true" gives 1 and
									// anything else gives 0.
									updateAgentDocument(1, 0, jObj.getString("value").equals("true")?1:0);
								}
								else if(key.equals("can edit the interviews") && !staff.equals("0")) {
									updateAgentDocument(4, 5, jObj.getString("value").equals("true")?1:0);
								}
								else if(key.equals("can edit the reports") && !staff.equals("0")) {
									updateAgentDocument(6, 2, jObj.getString("value").equals("true")?1:0);
								}
								else if(key.equals("use order types") && staff.equals("-1")) {
									EcommApplication.mUseOrdersType = jObj.getString("value").equals("true");
								}
								else if(key.equals("order type 1") && staff.equals("-1")) {
									// Fills the two order-type labels at indices 0 and 1.
									EcommApplication.mOrdersType[0] = jObj.getString("value");
								}
								else if(key.equals("order type 2") && staff.equals("-1")) {
									EcommApplication.mOrdersType[1] = jObj.getString("value");
								}
							}
							// Runs after the loop so the document permissions and preferences
							// reflect every entry just read. The GPS alarm follows mLocationFlag,
							// which this loop does not change.
							EcommApplication.getInstance().setAllowDocuments();
							EcommApplication.getInstance().saveCommonPreferences();
							if(EcommApplication.mLocationFlag) {
								EcommApplication.getInstance().setUpdateGPSAlarm();
							}
							else {
								EcommApplication.getInstance().stopUpdateGPSAlarm();
							}
						}
						else {
							JSONObject result_itemjson_object = json.getJSONObject("result");
							String errCode = result_itemjson_object.getString("error");	
							bundleNotify.putString("error", errCode);	
							intentErrorNotify.putExtras(bundleNotify);
							sendBroadcast(intentErrorNotify);
						}
					}				
					else if(table.equals("device/gcm/get")) {
						// Upserts server notifications keyed on their "id", so a repeated message
						// updates its row instead of adding another.
						if(json.isNull("result")) {
							JSONArray tableRows = json.getJSONArray("list");
							for (int row = 0; row < tableRows.length(); row = row + 1) {
								JSONObject jObj = tableRows.getJSONObject(row);
								ContentValues lValues = new ContentValues();
								String id = jObj.getString("id");
								String type = jObj.getString("type");
								String message = jObj.getString("message");
								String time = jObj.getString("stamp");
								lValues.put("type", type);
								lValues.put("id", id);
								lValues.put("message", message);
								lValues.put("create_time", time);
								// "stamp" is in seconds and is scaled to milliseconds for
								// formatting, so "60" gives 60000. "create_time" keeps the raw
								// seconds string.
								long ltime = Long.parseLong(time) * 1000;
								lValues.put("message_time", EcommApplication.getDate(ltime, "dd.MM.yyyy HH:mm"));
								//Add or update to ServerNotification table
								String where = "id=?";
								String[] whereArg = new String[] {id};
								ContentResolver contentResolver = getContentResolver();
								int count = contentResolver.update(ServerNotification.CONTENT_URI,lValues,where,whereArg);
								if(count == 0) {
									contentResolver.insert(ServerNotification.CONTENT_URI,lValues);
								}
							}
						}
						else {
							JSONObject result_itemjson_object = json.getJSONObject("result");
							String errCode = result_itemjson_object.getString("error");	
							bundleNotify.putString("error", errCode);	
							intentErrorNotify.putExtras(bundleNotify);
							sendBroadcast(intentErrorNotify);
						}
					}				
				} catch (JSONException e) {
					// A malformed or unexpected reply, including a missing required key, reports
					// the parsing error message.
					e.printStackTrace();
					bundleNotify.putString("error", getResources().getString(R.string.error_parsing));	
					intentErrorNotify.putExtras(bundleNotify);
					sendBroadcast(intentErrorNotify);
				}
				catch (Exception e) {
					// Every other exception reports the internet error message, including failures
					// from content provider calls and date parsing.
					e.printStackTrace();
					bundleNotify.putString("error", getResources().getString(R.string.error_internet));	
					intentErrorNotify.putExtras(bundleNotify);
					sendBroadcast(intentErrorNotify);
				}
	}
	//Update permission for documents in AgentDocument table
	private void updateAgentDocument(int type,int order_by, int value) {
		// Upsert keyed on document_type. Type and order_by are written too, so a row that has to
		// be inserted is complete.
		ContentValues lValues = new ContentValues();
		lValues.put("allow_flag", value);
		lValues.put("document_type", type);
		lValues.put("order_by", order_by);
		String where = "document_type=?";
		String[] whereArg = new String[] {""+type};
		ContentResolver contentResolver = getContentResolver();
		int count = contentResolver.update(AgentDocument.CONTENT_URI,lValues,where,whereArg);
		if(count == 0) {
			contentResolver.insert(AgentDocument.CONTENT_URI,lValues);
		}
	}
}
