/*
 * Uploads a document's photos to the server one image row at a time, on the IntentService worker
 * thread. onHandleIntent picks the image table and column names from the document type in the
 * intent and queries the rows that belong to that document. For each row not yet marked as
 * uploaded, it scales, rotates and JPEG-compresses the photo and posts it as a signed multipart
 * request. A reply of "ok" sets the row's upload column to "1", so later runs skip it. Any other
 * reply, or an exception, broadcasts the error action that StatisticResultActivity's receiver
 * shows as a toast.
 */
package ru.belroren.ecomclient;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import ru.belroren.ecomclientdata.Answer;
import ru.belroren.ecomclientdata.ReportImage;

public class UploadService extends IntentService {
    private static final String TAG = "UploadService";

    /**
     * The system needs the no-argument constructor below to create a service declared in the
     * manifest. This one only lets a caller choose the worker thread's name.
     */
    public UploadService(String name) {
        super(name);
    }

    public UploadService() {
        super("UploadService");
    }

    /**
     * Only the three pure rotation codes map to degrees. Every other EXIF orientation, including
     * the mirrored ones and ORIENTATION_NORMAL, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "service starting...");
        String table = null;
        Uri image_table_uri = null;
        String column_upload = null;
        String column_link = null;
        String param_document_rowid = null;
        String column_doc_rowid = null;
        String[] projection = new String[]{"*"};
        String selection = null;
        String sortOrder = null;
        // The intent must carry "document_android_id", "document_datetime" and "document_type".
        // The id serves both as the query argument and as a posted field.
        Bundle bundle = intent.getExtras();
        String document_android_id = bundle.getString("document_android_id");
        String document_datetime = bundle.getString("document_datetime");
        int document_type = bundle.getInt("document_type");
        String[] selectionArg = {document_android_id};

        // Type 4 targets answer images, limited to answers of type 6, and posts the id as
        // "document_android_id". Type 6 targets report images and posts the id as
        // "report_android_id". Both use the "upload" column as the done flag.
        switch (document_type) {
            case 4:// Опрос: изображения в ответах
                table = "device/interview/image/add";
                image_table_uri = Answer.CONTENT_URI;
                column_upload = "upload";
                column_link = "answer";
                column_doc_rowid = "interview_rowid";
                param_document_rowid = "document_android_id";
                selection = column_doc_rowid + "=? AND type=6";
                break;
            case 6:// Отчет
                table = "device/report/image/add";
                image_table_uri = ReportImage.CONTENT_URI;
                column_upload = "upload";
                column_link = "link";
                column_doc_rowid = "report_rowid";
                param_document_rowid = "report_android_id";
                selection = column_doc_rowid + "=?";
                break;
        }
        Cursor cursor = getContentResolver().query(image_table_uri, projection, selection, selectionArg, sortOrder);

        // Each row is handled on its own, and failures are caught inside the loop, so one bad
        // image does not stop the remaining rows.
        if (cursor.moveToFirst()) {
            do {
                // Rows already marked "1" are skipped, so starting the service again resends only
                // the images that failed or were never sent.
                if (!cursor.getString(cursor.getColumnIndex(column_upload)).equals("1")) {

                    try {
                        HttpClient httpClient = new DefaultHttpClient();// для подготовки запроса
                        HttpPost httpPost = new HttpPost(EcommApplication.SERVER_ADDRESS + "/" + table + "/");// строка соединения

                        final MultipartEntityBuilder entityBuilder = MultipartEntityBuilder
                                .create();
                        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                        Bitmap sourceBitmap = null, bmp = null;

                        String file = cursor.getString(cursor.getColumnIndex(column_link));
                        // Without a link, no file part is added, but the text fields and the
                        // signature are still posted.
                        if (file != null) {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize is PREF_SIZE clamped to 1..10. For example, 4 decodes a
                            // 4000x3000 photo at about 1000x750, while 0 becomes 1 (full size) and
                            // 15 becomes 10.
                            if (EcommApplication.PREF_SIZE < 1) {
                                options.inSampleSize = 1;
                            } else if (EcommApplication.PREF_SIZE > 10) {
                                options.inSampleSize = 10;
                            } else {
                                options.inSampleSize = EcommApplication.PREF_SIZE;
                            }
                            sourceBitmap = BitmapFactory.decodeFile(file.replace("file://", ""), options);


                            ExifInterface exif = new ExifInterface(file.replace("file://", ""));
                            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL);
                            int rotationInDegrees = exifToDegrees(rotation);

                            Matrix matrix = new Matrix();

                            // rotation holds the raw EXIF code, not degrees. For
                            // ORIENTATION_NORMAL this branch runs with 0 degrees, which leaves the
                            // matrix unchanged.
                            if (rotation != 0f) {
                                matrix.preRotate(rotationInDegrees);
                            }

                            // Applying the matrix to the whole bitmap stores the pixels upright,
                            // so a 90-degree turn of a 1000x750 image gives 750x1000. Passing true
                            // smooths the resampling.
                            bmp = Bitmap.createBitmap(sourceBitmap, 0, 0,
                                    sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // The JPEG quality comes from PREF_COMPRESSION, on the 0..100 scale.
                            // The bytes are wrapped in a stream so they are sent as a binary part
                            // named "file".
                            bmp.compress(Bitmap.CompressFormat.JPEG, EcommApplication.PREF_COMPRESSION, bos);         // обеспечиваем передачу как файла
                            InputStream in = new ByteArrayInputStream(bos.toByteArray());
                            entityBuilder.addBinaryBody("file", in);
                        }
                        // The row's _id is posted as image_id. Later, together with the document
                        // id, it selects the row to mark as uploaded.
                        String image_id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
                        entityBuilder.addTextBody("image_id", image_id);
                        entityBuilder.addTextBody("imei", EcommApplication.getInstance().getUniqueId());
                        entityBuilder.addTextBody("login", EcommApplication.LOGIN);
                        entityBuilder.addTextBody("name", "agent");
                        entityBuilder.addTextBody(param_document_rowid, document_android_id);
                        // sign = md5 of the values in the order posted, then the password
                        String valuesAll = image_id + EcommApplication.getInstance().getUniqueId()
                                + EcommApplication.LOGIN + "agent" + document_android_id;
                        // Only type 4 also posts and signs question_template_id. It sits between
                        // the document id and the datetime in the signed string, matching the
                        // order in which the parts are added.
                        if (document_type == 4) {
                            String questionTemplateId = cursor.getString(cursor.getColumnIndex("question_template_id"));
                            entityBuilder.addTextBody("question_template_id", questionTemplateId);
                            valuesAll = valuesAll + questionTemplateId;
                        }
                        entityBuilder.addTextBody("android_datetime", document_datetime);
                        entityBuilder.addTextBody("sign", TableDownloader.md5(valuesAll + document_datetime + EcommApplication.PASSWORD));

                        final HttpEntity entity = entityBuilder.build();
                        httpPost.setEntity(entity);  // передаем данные файла
                        HttpResponse httpResponse = httpClient.execute(httpPost);

                        String result = EntityUtils.toString(httpResponse.getEntity());

                        // Recycling both bitmaps frees their pixel memory before the next row
                        // decodes another photo.
                        if (sourceBitmap != null) {
                            sourceBitmap.recycle();
                        }
                        if (bmp != null) {
                            bmp.recycle();
                        }
                        // Any body other than "ok", in any letter case, counts as a failure. The
                        // row then stays unmarked, and the generic photo upload error is
                        // broadcast.
                        if (!result.toLowerCase().equals("ok")) {
                            Intent intentErrorNotify = new Intent("ru.belroren.ecomzakaz.ERROR_CODE");
                            Bundle bundleNotify = new Bundle();
                            bundleNotify.putString("error", getResources().getString(R.string.foto_upload_error));
                            intentErrorNotify.putExtras(bundleNotify);
                            sendBroadcast(intentErrorNotify);
                        } else {
                            ContentValues v = new ContentValues();
                            v.put(column_upload, "1");
                            // Matching on both _id and the document row id limits the update to
                            // this document's row for the image just sent.
                            int l_update = getContentResolver().update(image_table_uri, v, "_id=?" + " AND " + column_doc_rowid + "=?", new String[]{image_id, document_android_id});
                            if (l_update > 0) {
                                Log.i(TAG, "Table with Image updated");
                            }
                        }
                        Log.i("result upload", result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intentErrorNotify = new Intent("ru.belroren.ecomzakaz.ERROR_CODE");
                        intentErrorNotify.putExtra("error", getResources().getString(R.string.foto_upload_error));
                        sendBroadcast(intentErrorNotify);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
