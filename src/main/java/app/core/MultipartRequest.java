/*
 * Sends a multipart/form-data POST through Volley, with the whole body built in memory. getBody
 * writes every text parameter from getParams, then every FilePart from getFileParams, then the
 * closing boundary, using the same boundary that getBodyContentType announces. The raw
 * NetworkResponse is passed unchanged to the success listener, and errors go to the error
 * listener.
 */
package app.core;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import app.click.InputHelper;

public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Set once per instance from the clock at construction, so the body and the Content-Type
     * header always carry the same boundary.
     */
    public final String boundary = "apiclient-" + System.currentTimeMillis();
    public Response.Listener<NetworkResponse> listener;
    public Response.ErrorListener errorListener;

    public MultipartRequest(String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(1, url, errorListener); // POST
        this.listener = listener;
        this.errorListener = errorListener;
    }

    // Subclasses supply the file parts
    public Map<String, FilePart> getFileParams() {
        // Without an override, throw null raises NullPointerException, which getBody does not
        // catch because it catches only IOException.
        throw null;
    }

    /**
     * Writes one text field as an opening boundary line, a Content-Disposition header, a blank
     * line, and then the value followed by CRLF. writeBytes keeps only the low byte of each char,
     * so header text such as name must be ASCII, while the value is encoded as UTF-8.
     */
    public final void writeTextPart(DataOutputStream dataOutputStream, String name, String value) throws IOException {
        dataOutputStream.writeBytes(InputHelper.buildStringBuilder("--").append(boundary).append("\r\n").toString());
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
        dataOutputStream.writeBytes("\r\n");
        dataOutputStream.write((value + "\r\n").getBytes("UTF-8"));
    }

    public final void writeFileParts(DataOutputStream dataOutputStream, Map<String, FilePart> fileParts) throws IOException {
        for (Map.Entry<String, FilePart> fileEntry : fileParts.entrySet()) {
            FilePart filePart = fileEntry.getValue();
            String paramName = fileEntry.getKey();

            dataOutputStream.writeBytes(InputHelper.buildStringBuilder("--").append(boundary).append("\r\n").toString());

            dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + filePart.fileName + "\"\r\n");
            // A null, empty or whitespace-only content type leaves out the Content-Type header for
            // this part.
            if (filePart.contentType != null && !filePart.contentType.trim().isEmpty())
                dataOutputStream.writeBytes(InputHelper.buildStringBuilder("Content-Type: ").append(filePart.contentType).append("\r\n").toString());
            dataOutputStream.writeBytes("\r\n");

            // Copies the bytes in chunks of at most 2 MB. For 5 MB of data the loop writes 2 MB, 2
            // MB and then 1 MB; available() then returns 0, the zero-length read returns 0, and
            // the loop stops. Empty data gives a zero-length buffer and writes nothing.
            final int MAX_BUFFER_SIZE = 2 * 1024 * 1024; //2MB
            ByteArrayInputStream fileInputStream = new ByteArrayInputStream(filePart.data);
            int bytesAvailable = fileInputStream.available();
            int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[bufferSize];
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dataOutputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            dataOutputStream.writeBytes("\r\n");
        }
    }

    public final void writeTextParams(DataOutputStream dataOutputStream, Map<String, String> params) throws IOException {
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                writeTextPart(dataOutputStream, entry.getKey(), entry.getValue());
            }
        } catch (UnsupportedEncodingException e) {
            // Only the encoding failure is wrapped as unchecked; any other IOException from the
            // stream propagates to getBody.
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }
    }

    @Override
    public final byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Text parts always come before file parts, and a null or empty map skips its section.
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                writeTextParams(dos, params);
            }

            Map<String, FilePart> fileParams = getFileParams();
            if (fileParams != null && fileParams.size() > 0) {
                writeFileParts(dos, fileParams);
            }

            // The closing boundary ends with two dashes and is written even when there are no
            // parts. On an IOException the stack trace is printed and the method returns null.
            dos.writeBytes("--" + boundary + "--\r\n");
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String getBodyContentType() {
        return InputHelper.buildStringBuilder("multipart/form-data;boundary=").append(boundary).toString();
    }

    @Override
    public final void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    public final Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public final void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    public final Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            // The response is passed through as it is, with a cache entry derived from its
            // headers; any exception while parsing becomes a ParseError.
            return Response.success(response, cacheEntry);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
}
