/*
 * The four execute arguments arrive untyped and are cast in order: URL string, method string, map
 * of string headers, then any object whose toString is the body. A wrong type throws inside the
 * try and ends as the empty result.
 */
package com.qq.e.union.tools.net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * execute(url, method, headers, body) sends body's text as UTF-8 off the main thread and hands the
 * response text to callback on the main thread. Any failure hands on an empty text.
 */
public class JsonPostTask extends AsyncTask<Object, Void, String> {
  /**
   * Must be set before execute, because onPostExecute calls it without a check.
   */
  public ResultCallback callback;

  public interface ResultCallback {
    void onResult(String resultString);
  }

  @Override
  protected String doInBackground(Object... params) {
    try {
      HttpURLConnection connection =
          (HttpURLConnection) new URL((String) params[0]).openConnection();
      connection.setRequestMethod((String) params[1]);
      for (Map.Entry<?, ?> header : ((Map<?, ?>) params[2]).entrySet()) {
        connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
      }
      connection.setDoOutput(true);
      // Closing the stream ends the request body before the response is read.
      try (OutputStream out = connection.getOutputStream()) {
        out.write(params[3].toString().getBytes(StandardCharsets.UTF_8));
      }
      // HttpURLConnection throws here for error statuses, so those also end as the empty result.
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
          text.write(buffer, 0, n);
        }
        // Decoding once at the end keeps a multi-byte character whole even when it is split across
        // two reads.
        return text.toString("UTF-8");
      }
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  @Override
  protected void onPostExecute(String result) {
    callback.onResult(result);
  }
}
