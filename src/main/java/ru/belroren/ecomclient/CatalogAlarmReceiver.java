/*
 * On each catalog alarm broadcast, and only when a login is set, it starts DownloadService if
 * automatic checks are on, the service is not already running and no manual download is flagged.
 * Settings and self requests are then sent whether or not a download began.
 */
package ru.belroren.ecomclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CatalogAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_CHECK_CATALOG_ALARM = "ru.belroren.ecomzakaz.ACTION_CHECK_CATALOG_ALARM";

    public CatalogAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!EcommApplication.LOGIN.equals("")) {
            if (EcommApplication.PREF_AUTO_CHECK_DOWNLOAD != 0) {
                if (!EcommApplication.getInstance().isDownloadServiceRunning()) {
                    if (!EcommApplication.mManualDownloadsFlg) {
                        Intent update = new Intent(context, DownloadService.class);
                        context.startService(update);
                    }
                }
            }

            EcommApplication.getInstance().askForSettings();
            EcommApplication.getInstance().askForSelf();
        }

    }
}
