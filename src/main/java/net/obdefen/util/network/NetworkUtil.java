package net.obdefen.util.network;

import android.os.AsyncTask;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

/**
 * 通信の共通処理。
 */
public class NetworkUtil {

    /**
     * GETパラメーターをURLにつけて送信し、本文を返す。
     * url must end with "?". Throws when the request fails or the status is not 200. The request
     * runs on a worker thread and this call waits for it, so it may be called from the main
     * thread, where Android forbids network I/O.
     */
    public String doGetHttp(String url, List<NameValuePair> params) throws Exception {
        final String getUrl = url + URLEncodedUtils.format(params, "UTF-8");
        Object result = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... param) {
                try {
                    HttpClient httpClient = HttpClients.createDefault();
                    HttpResponse response = httpClient.execute(new HttpGet(getUrl));
                    int status = response.getStatusLine().getStatusCode();
                    if (status != HttpStatus.SC_OK) {
                        throw new Exception("HTTP status " + status + ": " + getUrl);
                    }
                    //文字列に変換
                    return EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (Exception e) {
                    return e;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        if (result instanceof Exception) {
            throw (Exception) result;
        }
        return (String) result;
    }
}
