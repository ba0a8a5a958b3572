/*
 * Downloads one server table for the device and hands the response body to SAXXMLParser, which
 * imports it. download posts identifying fields plus an MD5 signature that md5 computes over their
 * values and the password. It asks for gzip, unwraps the compressed body, parses it and records
 * the parser's insert count in the static inserted field. UploadService also reuses md5 to sign
 * its uploads.
 */
package ru.belroren.ecomclient;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TableDownloader {
    private static final String TAG = "DownloadSaxParser";
    /**
     * This is copied from SAXXMLParser.insertedCount after each download that gets a response
     * body. Being static, it holds the count from the most recent such download across all
     * instances.
     */
    public static int inserted;
    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";
    private Context mContext;

    public TableDownloader(Context context) {

        mContext = context;
    }

    /**
     * Returns the digest as 32 lowercase hex characters. If the MD5 algorithm is unavailable, the
     * exception is printed and an empty string is returned. The input is converted to bytes with
     * the platform default charset.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        String digest = "";
        try {
            // Create MD5 Hash
            MessageDigest digester = MessageDigest
                    .getInstance(MD5);
            byte[] bytes = s.getBytes();
            digester.update(bytes);
            byte[] messageDigest = digester.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255, so a byte of -1 gives "ff"
                // rather than "ffffffff". The loop then pads single-digit values, so 0x0a gives
                // "a", which becomes "0a".
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    /**
     * Returns the parser's result, or null when the response has no body or any exception is
     * thrown. Callers can therefore tell a failed request (null) from a parse outcome (true or
     * false).
     */
    public Boolean download(String table) {
        Boolean result;
        String url = EcommApplication.SERVER_ADDRESS + "/device/" + table + "/";
        HttpEntity httpEntity = null;
        try {
            Log.i(TAG, "url = " + url);
            DefaultHttpClient httpClient = new DefaultHttpClient();// для подготовки запроса
            HttpPost httpPost = new HttpPost(url);// строка соединения
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // valuesAll collects each posted value in posting order. The server must rebuild the
            // same string, so the add calls and the concatenations have to stay in step.
            String valuesAll = "";
            nameValuePairs.add(new BasicNameValuePair("imei", EcommApplication.getInstance().getUniqueId()));
            valuesAll = valuesAll + EcommApplication.getInstance().getUniqueId();
            nameValuePairs.add(new BasicNameValuePair("login", EcommApplication.LOGIN));
            valuesAll = valuesAll + EcommApplication.LOGIN;
            nameValuePairs.add(new BasicNameValuePair("name", "agent"));
            valuesAll = valuesAll + "agent";
            nameValuePairs.add(new BasicNameValuePair("version", EcommApplication.getInstance().getVersion()));
            valuesAll = valuesAll + EcommApplication.getInstance().getVersion();
            nameValuePairs.add(new BasicNameValuePair("xml", "1"));// параметр не null
            valuesAll = valuesAll + "1";
            // The password is appended only to the signed string and is never posted. For example,
            // the values "A", "L", "agent", "V", "1" plus the password "P" give the string
            // "ALagentV1P" to sign.
            valuesAll = valuesAll + EcommApplication.PASSWORD;
            String valuesMd5 = md5(valuesAll);
            nameValuePairs.add(new BasicNameValuePair("sign", valuesMd5));
            Log.i(TAG, "sign = " + valuesMd5);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            httpPost.setHeader("Accept-Encoding", "gzip");
            // обращаемся к Интернет ресурсу
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // получаем ответ от сервера
            httpEntity = httpResponse.getEntity();
            // getUngzippedContent decompresses the body when the response declares gzip content
            // encoding, and otherwise returns the plain stream.
            InputStream stream = AndroidHttpClient.getUngzippedContent(httpEntity);
            if (stream != null) {
                result = SAXXMLParser.parse(stream, mContext, table);
                TableDownloader.inserted = SAXXMLParser.insertedCount;
            } else {
                result = null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

}
