/*
 * Runs one HTTP GET or POST off the main thread and reports the status code and response text to
 * onResult on the main thread. doInBackground takes the request, calls doRequest once, then
 * retries after a fixed pause while attempts fail, up to maxRetries times. Each attempt builds the
 * query string or JSON body from getRequestData, installs a default TLS socket factory, sends, and
 * on HTTP 200 replaces the shared response buffer with the body. The code field keeps the status
 * of the last answered attempt for onPostExecute.
 */
package jaldalix.optional.cloudgame;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpTask extends AsyncTask<HttpRequest, Integer, String> {
    private static final String TAG = "message-HttpUtils";
    private static final String CHARSET_NAME = "UTF-8";
    /**
     * Status of the latest attempt that got an answer; stays 0 when every attempt threw before a
     * status arrived.
     */
    private int code = 0;
    private int retryIntervalMillis = 1000;
    private int timeoutMillis = 5000;

    @Override
    public String doInBackground(HttpRequest... params) {
        // Only the first request is used; any further ones are ignored.
        HttpRequest request = params[0];
        StringBuilder response = new StringBuilder();
        int retries = 0;
        boolean result = false;
        try {
            result = doRequest(null, request, response);
            // At most maxRetries retries after the first attempt, so maxRetries 0 gives 1 attempt
            // and maxRetries 2 gives 3.
            while (!result && retries < request.maxRetries) {
                // An interrupt during this pause leaves through the catch below, returning
                // whatever text the buffer holds so far.
                Thread.sleep(retryIntervalMillis);
                retries++;
                result = doRequest(null, request, response);
                SdkLogger.e(TAG, "retry = " + retries);
            }
            // Only a 200 clears the buffer, so after failures it holds each attempt's exception
            // text in order, e.g. two timeouts give both messages followed by this marker.
            if (!result)
                response.append(" + Retry failed ");
        } catch (Exception ignored) {

        }
        return response.toString();
    }

    @Override
    public void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs on the main thread; code is the last status seen and s is either the body or the
        // collected error text.
        onResult(code, s);
    }

    /**
     * Returns true only for HTTP 200. The urlConnection argument is always passed as null and
     * serves as a local so finally can disconnect it. A non-200 status still sets code but leaves
     * the buffer as it was.
     */
    private boolean doRequest(HttpURLConnection urlConnection, HttpRequest request, StringBuilder response) {
        boolean result = false;
        byte[] data = null;
        URL url;
        try {
            if (request.getMethod() == HttpRequest.METHOD_GET) {
                String json = getRequestData();
                String urlStr = request.getUrl() + "?" + getRequestData();
                url = new URL(urlStr);
                SdkLogger.d(TAG, "request GET data = " + json);
            } else {
                url = new URL(request.getUrl());
                String json = getRequestData();
                data = json.getBytes(CHARSET_NAME);
                SdkLogger.d(TAG, "request POST data = post = " + json);
            }
            SdkLogger.d(TAG, "url = " + url);
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers: use the platform's default certificate validation
            sc.init(null, null, new SecureRandom());
            // This sets the default factory for every HttpsURLConnection later opened in the
            // process, not just this one.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            urlConnection = (HttpURLConnection) url.openConnection();
            // A GET must not ask for output, or the platform sends it as a POST.
            urlConnection.setDoOutput(request.getMethod() != HttpRequest.METHOD_GET);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.setRequestMethod(request.getMethod() == HttpRequest.METHOD_GET ? "GET" : "POST");
            urlConnection.setReadTimeout(timeoutMillis);
            urlConnection.setConnectTimeout(timeoutMillis);
            urlConnection.connect();

            // data is set only on the POST branch, so a GET never writes a body; the body is
            // written after connect.
            if (data != null && request.getMethod() != HttpRequest.METHOD_GET) {
                OutputStream outputStream = urlConnection.getOutputStream();
                DataOutputStream dataOut = new DataOutputStream(outputStream);
                dataOut.write(data);
                dataOut.flush();
                dataOut.close();
                outputStream.close();
            }
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Drops error text from earlier failed attempts so the result holds only this
                // body.
                response.delete(0, response.length());
                BufferedReader bf = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                // readLine strips line breaks, so a multi-line body comes back joined into one
                // string.
                while ((line = bf.readLine()) != null) {
                    response.append(line);
                }
                result = true;
            }
            // Recorded even for non-200 answers, so onResult can see the failing status.
            code = responseCode;
            SdkLogger.d(TAG, "onResponse : responseCode = " + code + " & response = " + response);
        } catch (Exception e) {
            response.append(e.toString());
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    public String getRequestData() {
        return null;
    }

    public byte[] getRequestBytes() {
        return null;
    }

    /**
     * Called from onPostExecute with the final status and text; does nothing here.
     */
    public void onResult(int code, String data) {

    }

}
