/*
 * Posts a JSON string over HTTP through an instrumented connection and collects the response text,
 * or any exception, into an e object that is always returned. Only a 200 reply is read, and a JSON
 * body with "en" equal to 0 calls ret.a(true). When reTry is set and ret.a() returns false, the
 * payload is passed to another component before the result is given to f.b.
 */
package com.testin.agent.d.a;

import android.text.TextUtils;

import com.mob.mobapm.instrumentation.MobInstrumented;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;
import com.testin.agent.e.f;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

@MobInstrumented
public class d extends a {
    /**
     * Decodes the bytes with the platform default charset.
     */
    private static String a(InputStream stream) throws IOException {
        return new String(b(stream));
    }

    private static byte[] b(InputStream in) throws IOException {
        // Reads in 1 KB chunks until read returns -1. Closing a ByteArrayOutputStream has no
        // effect, so toByteArray still returns all the data afterwards.
        byte[] buffer = new byte[1024];
        int readCount = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while ((readCount = in.read(buffer)) != -1) {
            out.write(buffer, 0, readCount);
        }
        out.close();
        return out.toByteArray();
    }

    /**
     * 以POST方式发送JSON数据
     */
    public synchronized e a(String path, String data, boolean reTry) {
        // synchronized, so one instance sends only one request at a time.
        e ret = new e(path, data);
        // A null payload skips both the request and the retry step.
        if (data == null) {
            ret.a(new IllegalArgumentException("null data!"));
            return ret;
        }
        // The Content-Length header below is taken from the length of these bytes.
        byte[] entity = data.getBytes();

        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
            // 1, 设置连接属性
            conn.setDoOutput(true);//使用 URL 连接进行输出
            conn.setUseCaches(false);//忽略缓存
            // Exceeding either 20-second timeout throws into the outer catch.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");//设置URL请求方法

            // 设置维持长连接
            conn.setRequestProperty("Connection", "Keep-Alive");
            // 设置文件字符集:
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
            conn.setRequestProperty("Content-Type", "application/json");

            // 设置参数
            OutputStream outStream = conn.getOutputStream();

            // The finally closes the body stream even when write fails, and the exception still
            // reaches the outer catch.
            try {
                outStream.write(entity);
            } finally {
                // 关闭
                outStream.close();
            }

            // Replies other than 200 are not read, so ret is left without response data.
            if (conn.getResponseCode() == 200) {
                // 读取返回数据：
                String responseData = a(conn.getInputStream());
                if (!TextUtils.isEmpty(responseData)) {
                    ret.a(responseData);
                    JSONObject json = new JSONObject(responseData);
                    // A reply that is not valid JSON throws into the catch, after the raw text has
                    // already been passed to ret.
                    if (json.has("en") && json.getInt("en") == 0) {
                        ret.a(true);
                    }
                }
            }
        } catch (Exception e) {
            ret.a(e);
        }
        // With reTry set, the payload is passed on whenever ret.a() returns false, including after
        // exceptions and non-200 replies.
        if (!ret.a() && reTry) {
            com.testin.agent.d.b.a.a().a(data);
        }
        f.b(ret.toString());
        return ret;
    }
}
