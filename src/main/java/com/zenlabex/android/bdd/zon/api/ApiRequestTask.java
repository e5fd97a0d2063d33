/*
 * Runs one ZonRequest over HttpURLConnection on a background thread and turns every outcome into a
 * ZonResponse. A POST body is streamed in 1024-byte chunks, with a progress report per chunk. A
 * 200 response is read into a JSONObject or written to the file named by the request tag. Back on
 * the UI thread, handleResponse notifies the request, stores login session data in the client and
 * default shared preferences, sends any parent request with the api key, or rebuilds and resends
 * on a ZON_ERROR 500. Progress callbacks can cancel the transfer, and the copy loops check for
 * cancellation between chunks.
 */
package com.zenlabex.android.bdd.zon.api;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 *
 * {@code ApiRequestTask} allows requests to be performed outside the UI thread for avoiding application locking
 *
 */
@SuppressWarnings("unchecked")
class ApiRequestTask extends AsyncTask {
    /**
     * May be null, in which case performRequest returns REQUEST_ERROR and the notification calls
     * are skipped.
     */
    private ZonRequest request;
    /**
     * Supplies the isReady check, credentials and context, and sends follow-up requests.
     */
    final ZonCommunicator client;

    public ApiRequestTask(final ZonCommunicator client, final ZonRequest request) {
        this.client = client;
        this.request = request;
    }

    /**
     * Never throws: each failure is mapped to a response state by the catch blocks. Streams closed
     * explicitly are set to null so that the finally block does not close them a second time.
     */
    private ZonResponse performRequest(ZonRequest request) {
        HttpURLConnection con = null;
        InputStream is = null;
        OutputStream fos = null;
        ZonResponse zonResponse = null;

        try {
            if (request == null) {
                // A null request ends as REQUEST_ERROR through the RequestException catch.
                throw new RequestException(this);
            }

            /* creating the connection */
            URL url = new URL(request.buildUrl());
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod(request.getMethod());

            int b_length = 0;
            byte[] b = null;

            con.setConnectTimeout(request.getProgress());
            con.setReadTimeout(request.getTotal());

            /* logging the current request parameters before the connection is established */
            ZonLogger.logDebug("Communicator", "----Request----");
            ZonLogger.logDebug("Communicator", "url:" + url.toString());
            ZonLogger.logDebug("Communicator", "method:" + con.getRequestMethod());

            /* in case of POST, sets the body and logs the request properties and the body */
            if (request.isPost()) {
                // Output, content type and fixed length must all be set before connect. A POST
                // with no body is treated as a request error.
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", request.getContentType());
                b = request.getBody();
                if (b == null) {
                    throw new RequestException(this);
                }
                b_length = b.length;
                con.setFixedLengthStreamingMode(b_length);
                ZonCommunicator.logParams(con.getRequestProperties());
                ZonLogger.logDebug("Communicator", "body:" + new String(b));
            }

            /* establishing the connection */
            con.connect();

            /* in case of POST, the OutputStream is used to write the content of the body */
            if (request.isPost()) {
                // The body is written in 1024-byte chunks, so a 2500-byte body reports totals of
                // 1024, 2048 and 2500. Cancellation is checked before each write.
                int length = b_length;
                is = new ByteArrayInputStream(b);
                fos = con.getOutputStream();
                byte[] buffer = new byte[1024];
                int rlen = 0, totalRead = 0;
                boolean cancelled = false;
                while ((rlen = is.read(buffer)) != -1) {
                    if (isCancelled()) {
                        cancelled = true;
                        break;
                    }
                    fos.write(buffer, 0, rlen);
                    totalRead += rlen;
                    publishProgress(new TransferInfo[]{new TransferInfo(length, totalRead, request.getEndpointPath(), TransferDirection.UPLOAD)});
                }

                // A cancelled upload still closes both streams before CancelledException turns
                // into INTERRUPTED.
                fos.close();
                fos = null;
                is.close();
                is = null;

                if (cancelled) {
                    throw new CancelledException(this);
                }

            }

            // Any status other than 200, including other 2xx codes, becomes HTTP_ERROR carrying
            // the code.
            int status_code = con.getResponseCode();
            if (status_code == HttpURLConnection.HTTP_OK) {

                /* logging the current response parameters after the connection is established */
                ZonLogger.logDebug("Communicator", "----Response----");
                ZonLogger.logDebug("Communicator", "url:" + url.toString());
                ZonCommunicator.logParams(con.getHeaderFields());

                /* JSON content is kept in memory, any other content is written to the request's file */
                String contentType = con.getContentType();
                // If the server sends no Content-Type, startsWith fails here and the generic catch
                // returns a default ZonResponse.
                boolean isJson = contentType.startsWith("application/json");

                // getContentLength is -1 when the length is unknown, so download progress may
                // report a total of -1.
                int length = con.getContentLength();
                is = con.getInputStream();
                if (isJson) {
                    fos = new ByteArrayOutputStream();
                }
                else {
                    // Non-JSON content is written to the path held in the request tag.
                    fos = new FileOutputStream(request.getTag());
                }

                byte[] buffer = new byte[1024];
                int rlen = 0, totalRead = 0;
                boolean cannot = false;
                while ((rlen = is.read(buffer)) != -1) {
                    if (isCancelled()) {
                        cannot = true;
                        break;
                    }
                    fos.write(buffer, 0, rlen);
                    totalRead += rlen;
                    publishProgress(new TransferInfo[]{new TransferInfo(length, totalRead, request.getEndpointPath(), TransferDirection.DOWNLOAD)});
                }
                // For JSON, fos is not nulled here because its buffer is still read below.
                fos.close();
                is.close();
                is = null;

                if (cannot) {
                    throw new CancelledException(this);
                }

                // Disconnecting here and nulling con keeps the finally block from disconnecting
                // again.
                con.disconnect(); con = null;

                if (isJson) {
                    // Bytes are decoded with the platform default charset. A parse failure falls
                    // to the generic catch.
                    JSONObject jsonResponse = new JSONObject(new String(((ByteArrayOutputStream)fos).toByteArray()));
                    fos = null;
                    /* the response may carry the api key, so only its size is logged */
                    ZonLogger.logDebug("Communicator", "body: (" + jsonResponse.length() + " fields)");
                    zonResponse = new ZonResponse(status_code, contentType, jsonResponse);
                }
                else {
                    fos = null;
                    String filePath = request.getTag();
                    ZonLogger.logDebug("Communicator", "body:" + filePath);
                    zonResponse = new ZonResponse(status_code, contentType, filePath);
                }
            }
            else {
                // The response is built before the throw so the ResponseException catch can return
                // it with the status code.
                zonResponse = new ZonResponse(ResponseState.HTTP_ERROR, status_code);
                throw new ResponseException(this);
            }
            return zonResponse;
        }
        catch (MalformedURLException ex) {
            return new ZonResponse(ResponseState.REQUEST_ERROR);
        }
        catch (SocketTimeoutException ex) {
            return new ZonResponse(ResponseState.TIMEOUT_ERROR);
        }
        catch (IOException ex) {
            return new ZonResponse(ResponseState.CONNECTION_ERROR);
        }
        catch (RequestException ex) {
            return new ZonResponse(ResponseState.REQUEST_ERROR);
        }
        catch (ResponseException ex) {
            return zonResponse;
        }
        catch (CancelledException ex) {
            return new ZonResponse(ResponseState.INTERRUPTED);
        }
        catch (Exception ex) {
            // Any other exception, such as a JSON parse error, gives a ZonResponse built with no
            // arguments.
            return new ZonResponse();
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ex) { }
            }
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException ex) { }
            }
        }
    }

    /**
     * Only the first request is used, so callers must pass at least one.
     */
    protected ZonResponse performRequests(ZonRequest ... r) {
        return performRequest(r[0]);
    }

    /**
     * Runs on the UI thread from onPostExecute and does nothing while client.isReady() is true.
     */
    protected void handleResponse(ZonResponse zonResponse) {
        if (client.isReady()) {
            return;
        }

        // Kept for the retry branch, which rebuilds this request.
        ZonRequest currentRequest = request;

        // A ZON_ERROR 500 is not passed to the request, because the else branch below may retry
        // it.
        if (request != null && !(zonResponse.getState() == ResponseState.ZON_ERROR && zonResponse.getErrorCode() == 500)) {
            request.notifyResponse(zonResponse);
        }

        if (zonResponse.isCompleted()) {
            // Registration and password change store the credentials sent as request parameters.
            if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_REGISTER || request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_NEW_PASSWORD) {
                client.setMemberId(request.getParam("member_id"));
                client.setPassword(request.getParam("password"));
            }

            if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_LOGIN) {
                // optString and optInt give "" and 0 when a key is absent, so missing fields are
                // stored as empty values.
                JSONObject jsonResponse = zonResponse.getData();

                client.setApiKey(jsonResponse.optString("apiKey"));
                client.setMemberId(request.getParam("member_id"));
                client.setPassword(request.getParam("password"));
                client.setGcmRegId(request.getParam("gcm_reg_id"));

                /* update current session data in the shared preferences */
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(client.context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("api_key", jsonResponse.optString("apiKey"));
                String body = jsonResponse.optString("mail_context");
                String title = jsonResponse.optString("mail_title");
                String smsBody = jsonResponse.optString("sms_context");
                editor.putString("mail_body", body);
                editor.putString("mail_title", title);
                editor.putString("sms_body", smsBody);
                editor.putInt("refresh_interval", jsonResponse.optInt("auto_update_interval"));
                editor.putInt("status_stamp_check_interval", jsonResponse.optInt("auto_tar_check_interval"));
                editor.commit();
            }

            // The parent is sent only after a completed response, carrying the api key the client
            // now holds.
            if (request.hasParent()) {
                ZonRequest child = request.getParent();
                child.putParam("apiKey", client.getApiKey());
                client.sendRequest(child);
            }
        }
        else {
            // Retry happens only with stored credentials. Without them a 500 ends with the request
            // never notified.
            if (zonResponse.getState() == ResponseState.ZON_ERROR && zonResponse.getErrorCode() == 500) {
                if (client.hasCredentials()) {
                    client.sendRequest(client.buildRequest(currentRequest));
                }
            }
        }
    }

    /**
     * Runs on the UI thread. cancel(true) takes effect at the next chunk check in performRequest.
     */
    protected void handleProgress(TransferInfo ... infos) {
        if (client.isReady()) {
            cancel(true);
            return;
        }
        TransferInfo info = infos[0];
        // checkTransfer returning false cancels the transfer.
        if (request != null && !request.checkTransfer(info)) {
            cancel(true);
        }
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // The cast requires the task to have been started with an array whose runtime type is
        // ZonRequest[].
        return performRequests((ZonRequest[])arg0);
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after a cancel and reports INTERRUPTED to the request.
        if (!client.isReady()) {
            ZonResponse zonResponse = new ZonResponse(ResponseState.INTERRUPTED);
            if (request != null) {
                request.notifyResponse(zonResponse);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // performRequest always returns a ZonResponse, so the cast holds.
        handleResponse((ZonResponse)result);
    }

    @Override
    protected void onPreExecute() {
        // Cancelling here stops the task before any network work begins.
        if (client.isReady()) {
            cancel(true);
            return;
        }
        if (request != null) {
            request.notifyRequest();
        }
    }

    @Override
    protected void onProgressUpdate(Object... infos) {
        // publishProgress is only ever given TransferInfo arrays, which makes this cast valid.
        handleProgress((TransferInfo[])infos);
    }
}
