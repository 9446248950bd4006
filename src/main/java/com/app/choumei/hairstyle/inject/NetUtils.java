/*
 * Fetches text from HTTP endpoints on background threads and hands it back through a callback on
 * the thread that built the instance. setDataLoad is the entry point for GET: when the
 * availability check passes, it makes a fresh instance, registers the callback and calls
 * getHostJSON, which starts a NetThread that runs get; otherwise it notifies the listener and may
 * show a toast. postMessage2Host sends a multipart POST on its own thread. Both paths post either
 * the body or a failure string to the Handler, so mCallBack runs on the Handler's thread, not on
 * the network thread.
 */
package com.app.choumei.hairstyle.inject;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetUtils {
    /**
     * Used by get for both the connect timeout and the socket read timeout, in milliseconds;
     * postMessage2Host sets its own 10000 ms values instead.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    /**
     * Shared and mutable: read decodes with it, and so does the POST response reader, so changing
     * it affects both paths for every later request.
     */
    public static String charSet = "UTF-8";
    /**
     * Value delivered to the callback in place of a body when get throws.
     */
    public static String NET_FAILED = "failed";

    public interface DataLoadListener {
        public void noConnect();
    }

    /**
     * Each call builds a new NetUtils whose Handler binds to the calling thread's Looper, so call
     * this from a thread that has one, such as the main thread, or Handler construction throws.
     */
    public static void setDataLoad(Context context, String url,
            DealJsonCallBack callback, DataLoadListener loadListener,
            boolean isShowNetHint) {
        if (NetUtil.checkNetAvailable(context)) {
            NetUtils mNetUtils = new NetUtils();
            // With a null callback the request still runs, but its result is dropped.
            if (callback != null) {
                mNetUtils.setJsonDealCallBack(callback);
            }
            mNetUtils.getHostJSON(url);
        } else {
            if (loadListener != null) {
                loadListener.noConnect();
            }
            if (isShowNetHint) {
                Toast.makeText(context, R.string.msg_network_out, 1000).show();
            }
        }
    }

    public interface DealJsonCallBack {
        public void onCallBack(String resData);
    }

    /**
     * Read on the worker thread to decide whether to post, then invoked on the Handler thread; set
     * it before a request starts or the result is discarded.
     */
    DealJsonCallBack mCallBack;

    public void setJsonDealCallBack(DealJsonCallBack callback) {
        this.mCallBack = callback;
    }

    /**
     * Created with the instance, so it captures the Looper of whichever thread ran the
     * constructor, and every callback is delivered there.
     */
    private final Handler handler = new Handler();

    public void postMessage2Host(final HashMap<String, String> params,
            final String hostUrl) {
        new Thread() {
            public void run() {
                // A random UUID serves as the multipart boundary, which makes it unlikely to
                // appear inside a field value.
                String BOUNDARY = UUID.randomUUID().toString();
                HttpURLConnection conn = null;
                try {
                    String PREFIX = "--", LINE_END = "\r\n";
                    String CONTENT_TYPE = "multipart/form-data";
                    URL url = new URL(hostUrl);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Charset", "utf-8");
                    conn.setRequestProperty("connection", "keep-alive");
                    conn.setRequestProperty("Content-Type", CONTENT_TYPE
                            + ";boundary=" + BOUNDARY);
                    DataOutputStream dos = new DataOutputStream(
                            conn.getOutputStream());
                    // Each non-null value becomes one part; null values are skipped, and a null
                    // map sends an empty body. For {name=a} the body is CRLF, --B, CRLF, the
                    // Content-Disposition line naming name, a blank line, a, then CRLF --B-- CRLF,
                    // where B is the boundary.
                    if (params != null) {
                        StringBuffer strBuf = new StringBuffer();
                        Iterator<Map.Entry<String, String>> iter = params
                                .entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            String inputName = entry.getKey();
                            String inputValue = entry.getValue();
                            if (inputValue == null) {
                                continue;
                            }
                            strBuf.append(LINE_END).append(PREFIX)
                                    .append(BOUNDARY).append(LINE_END);
                            strBuf.append("Content-Disposition: form-data; name=\""
                                    + inputName + "\"\r\n\r\n");
                            strBuf.append(inputValue);
                        }
                        strBuf.append(LINE_END).append(PREFIX).append(BOUNDARY)
                                .append(PREFIX).append(LINE_END);
                        // getBytes with no argument encodes with the platform default charset, not
                        // with charSet.
                        dos.write(strBuf.toString().getBytes());
                    }
                    dos.flush();
                    dos.close();
                    int res = conn.getResponseCode();
                    // Any status other than 200 is turned into an exception, so it takes the same
                    // path as a network error and reports "failed".
                    if (res == 200) {
                        InputStream input = conn.getInputStream();
                        final StringBuffer sb1 = new StringBuffer();
                        int ss;
                        // Decoded with charSet, one char at a time.
                        InputStreamReader reader = new InputStreamReader(input,
                                charSet);
                        while ((ss = reader.read()) != -1) {
                            sb1.append((char) ss);
                        }
                        reader.close();
                        if (mCallBack != null) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCallBack.onCallBack(sb1.toString());
                                }
                            });
                        }
                    } else {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    if (mCallBack != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                mCallBack.onCallBack("failed");
                            }
                        });
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    public void getHostJSON(String url) {
        LogUtil.d("net", "get url = " + url);
        netThread = new NetThread(url);
        netThread.start();
    }

    private class NetThread extends Thread {

        private String url;

        public NetThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            super.run();
            NetUtils.this.get(url);
        }

    }

    /**
     * Holds only the most recently started NetThread; get clears it in its finally block.
     */
    private Thread netThread;

    /**
     * Runs on the NetThread. The whole body is read into a string before the callback is posted,
     * and the client's connection manager is shut down in every case, so each call uses and
     * discards its own client.
     */
    private void get(String url) {
        /* Create a new HttpClient with timeouts */

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);

        HttpClient mClient = new DefaultHttpClient(httpParameters);
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse response = mClient.execute(httpGet);
            final String result = read(response.getEntity().getContent());
            LogUtil.d("net", "get response=" + result);
            if (mCallBack != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mCallBack.onCallBack(result);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mCallBack != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mCallBack.onCallBack(NET_FAILED);
                    }
                });
            }
        } finally {
            mClient.getConnectionManager().shutdown();
            // Interrupts the thread that is running this method, which is already finishing, and
            // drops the reference.
            if (netThread != null) {
                netThread.interrupt();
                netThread = null;
            }
        }
    }

    /**
     * Codes 1 to 7 map to fixed Chinese messages; any other code, such as 0 or 8, returns the
     * default, which is the code 2 text plus a trailing tilde.
     */
    public static String dealHostErrorCode(int errorCode) {
        String s = "已无数据~";
        switch (errorCode) {
            case 1:
                s = "参数错误";
                break;

            case 2:
                s = "已无数据";
                break;

            case 3:
                s = "服务器维护";
                break;

            case 4:
                s = "用户不存在";
                break;

            case 5:
                s = "内容不存在";
                break;

            case 6:
                s = "操作已执行过";
                break;

            case 7:
                s = "图片上传失败";
                break;
        }
        return s;
    }

    /**
     * 读取网络流
     * 
     * @param in
     *            输入流
     * 
     * @return String 读取的内容
     * 
     * @throws IOException
     */
    public static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Lines are joined without separators, so a body of a, newline, b comes back as ab; 1000
        // is the reader's buffer size in characters.
        BufferedReader r = new BufferedReader(new InputStreamReader(in,
                charSet), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }
}
