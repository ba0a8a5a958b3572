/*
 * An IntentService that compares the server's per-table update times with the local UpdateTable
 * records and downloads the tables that are newer, one at a time on the service's worker thread. A
 * newer "settings" entry marks every table after it in the server list for reload. When automatic
 * download is not enabled (PREF_AUTO_CHECK_DOWNLOAD other than 2), or a download fails, it raises
 * the new-data flag and a notification and stops the loop. The settings time is stored only if the
 * loop reached the end of the list.
 */
package ru.belroren.ecomclient;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.belroren.ecomclientdata.UpdateTable;

public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    private EcommApplication mApp;

    private void init() {
        mApp = EcommApplication.getInstance();
    }

    public DownloadService() {
        super("DownloadService");
        init();
    }

    public DownloadService(String name) {
        super(name);
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "service starting");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null response means the request failed; nothing is changed and the service ends.
        JSONObject json = EcommApplication.getInstance().getJsonFromServerUpdate();
        if (json == null) {
            Log.i(TAG, "error in request");
            return;
        }

        try {
            JSONArray rows = json.getJSONArray("list");
            int countTables = rows.length();

            // Set once a newer "settings" entry is seen, so only tables listed after it are forced
            // to download.
            boolean updateAllTableFlag = false;
            long settingServerTime = 0;
            // Declared outside the loop so the check after it can tell a full pass (i ==
            // countTables) from an early break.
            int i = 0;
            for (; i < countTables; i++) {
                JSONObject jObj = rows.getJSONObject(i);
                String serverTableName = jObj.getString("name");
                long serverUpdateTime = jObj.getLong("update_time");

                Log.i(TAG, "check table " + serverTableName);
                ContentResolver contentResolver = getContentResolver();
                String[] projection = new String[] {"*"};
                String selection = "name=?";
                String[] selectionArg = new String[]{serverTableName};
                Cursor cursor = contentResolver.query(UpdateTable.CONTENT_URI,
                        projection, selection, selectionArg, null);
                // Tables with no local UpdateTable row are skipped entirely.
                if (cursor.moveToFirst()) {
                    long updateTime = cursor.getLong(cursor.getColumnIndex("updated_time"));
                    if (serverTableName.equals("settings")) {
                        if (updateTime < serverUpdateTime) {
                            updateAllTableFlag = true;
                            settingServerTime = serverUpdateTime;
                        }
                    } else {
                        if ((updateTime < serverUpdateTime) || updateAllTableFlag) {
                            // Unless auto-download is enabled, the first table needing an update
                            // raises the new-data flag and notification and ends the loop, so no
                            // table is downloaded and settings time is not saved.
                            if (EcommApplication.PREF_AUTO_CHECK_DOWNLOAD != 2) {
                                EcommApplication.setCatalogsNewFlag(true);
                                EcommApplication.getInstance().playNotification();
                                EcommApplication.getInstance().showNotification(112,
                                        getBaseContext().getResources().getString(R.string.new_data_available),
                                        getBaseContext().getResources().getString(R.string.autodownload_settings));
                                cursor.close();
                                // The cursor is closed before break because the close at the end
                                // of the loop body is skipped.
                                break;
                            }
                            Log.i(TAG, "download table " + serverTableName);
                            TableDownloader downloader = new TableDownloader(this);
                            // A null or false result is treated as a failure and stops processing
                            // the remaining tables.
                            Boolean result = downloader.download(serverTableName);
                            if ((result == null) || (!result)) {
                                EcommApplication.setCatalogsNewFlag(true);
                                EcommApplication.getInstance().playNotification();
                                EcommApplication.getInstance().showNotification(112,
                                        getBaseContext().getResources().getString(R.string.new_data_available),
                                        getBaseContext().getResources().getString(R.string.autodownload_settings));
                                cursor.close();
                                break;
                            }
                            // Each table's time is recorded right after its own download, so
                            // tables already fetched are not repeated if a later one fails.
                            EcommApplication.getInstance().setTableUpdateTime(serverTableName, serverUpdateTime);
                            EcommApplication.setCatalogsNewFlag(false);
                            EcommApplication.mLastDownloadTime = EcommApplication.getCurrDateTimeISO();
                            EcommApplication.getInstance().saveCommonPreferences();
                        }
                    }
                }
                cursor.close();
            }

            // settings time is stored only when all tables were processed
            if (updateAllTableFlag && (i == countTables)) {
                EcommApplication.getInstance().setTableUpdateTime("settings", settingServerTime);
            }

        } catch (JSONException e) {
            // A malformed response stops the pass; times already saved for earlier tables remain.
            e.printStackTrace();
        }
    }

}
