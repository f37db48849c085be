/*
 * Reacts to DownloadManager completion broadcasts by checking the one download whose id is stored
 * under MANUALE_DOWNLOAD_REFERENCES, and posts a success or failure notification. The
 * notification's tap action depends on whether the file path saved under MANUALE_DOWNLOAD_FILE_URI
 * exists. On Android M and later a tap reopens the app with a deep link to PdfFragment, and on
 * older versions it opens the PDF in a viewer. With no file there is no tap action.
 */
package com.samsung.overmob.mygalaxy.receiver;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.samsung.overmob.mygalaxy.App;
import com.samsung.overmob.mygalaxy.R;
import com.samsung.overmob.mygalaxy.fragment.PdfFragment;
import com.samsung.overmob.mygalaxy.utils.L;

import java.io.File;

public class MyDownloadReceiver extends BroadcastReceiver {
    public static final String MANUALE_DOWNLOAD_REFERENCES = "MANUALE_DOWNLOAD_REFERENCES";
    public static final String MANUALE_DOWNLOAD_FILE_URI = "MANUALE_DOWNLOAD_FILE_URI";


    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String action = intent.getAction();
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The query uses only this stored id, not the id carried by the broadcast, so the stored
        // download's status decides the notification; if nothing was stored, 0 is queried.
        long enqueue = sp.getLong(MANUALE_DOWNLOAD_REFERENCES, 0);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(enqueue);
            Cursor cursor = dm.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                // Only SUCCESSFUL and FAILED post a notification, while pending, running or paused
                // statuses produce nothing. Both notifications use the same content text and
                // differ only in title.
                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                    showNotification(context, context.getResources().getString(R.string.catalogue_download_completato), context.getResources().getString(R.string.catalogue_download_completato_content));
                }
                if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)) {
                    showNotification(context, context.getResources().getString(R.string.catalogue_download_fallito), context.getResources().getString(R.string.catalogue_download_completato_content));
                }
            }
            // Closed outside the moveToFirst check so an empty cursor is released too.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showNotification(Context context, String title, String content) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher_mygalaxy)
                .setContentTitle(title)
                .setContentText(content);

        String path = App.getSharedPrefs().getString(MANUALE_DOWNLOAD_FILE_URI, "");
        File manuale = new File(path);
        if (manuale.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // These two extras form the deep link; for example, a file at /a/b.pdf gives the
                // value "PdfFragment?PDF_PATH=/a/b.pdf".
                intent.putExtra("action_extra_action", "deeplink");
                intent.putExtra("action_extra_value", PdfFragment.class.getSimpleName() + "?PDF_PATH=" + Uri.fromFile(manuale).getPath());
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this launch intent so
                // the new extras take effect, since extras are not part of intent matching.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(pIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(manuale), "application/pdf");
                // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
                mBuilder.setContentIntent(contentIntent);
            }
        } else {
            L.e("MANUALE NON TROVATO");
        }

        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new download notification replace the previous one instead of
        // adding another.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
