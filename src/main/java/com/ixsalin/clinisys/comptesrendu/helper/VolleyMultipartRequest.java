/*
 * Builds a multipart/form-data body for Volley and hands the raw network response to the caller's
 * listener. getBodyContentType announces a boundary fixed when the request object is created, and
 * getBody writes every part between copies of that same boundary, so the header and the body
 * always agree. The text parts from getParams are written first, then the file parts from
 * getByteData, then the closing delimiter. parseNetworkResponse wraps the response with cache
 * headers parsed from it, and deliverResponse passes it on unchanged.
 */
package com.ixsalin.clinisys.comptesrendu.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request posting multipart/form-data: the text parts of getParams() and the file parts
 * of getByteData(), which subclasses override. The listener gets the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Multipart framing: each part opens with two hyphens, the boundary and CRLF, and the closing
     * line adds two more hyphens after the boundary.
     */
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Set once per instance from the clock, so the header and the body of one request share it; a
     * request built at millisecond 123456 uses "apiclient-123456".
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The file parts, by field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null result makes getBody skip the file loop; subclasses return a map keyed by form
        // field name.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The part headers and boundary lines are written as UTF-8, while text values use
        // getParamsEncoding.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // A null params map skips the text parts, so the body may hold only file parts or just
            // the closing line.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(body, TWO_HYPHENS + boundary + CRLF);
                    writeText(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
                    writeText(body, "Content-Type: text/plain; charset=" + getParamsEncoding() + CRLF);
                    writeText(body, CRLF);
                    // getBytes is called directly on each value, so every value in the params map
                    // must be non-null.
                    body.write(entry.getValue().getBytes(getParamsEncoding()));
                    writeText(body, CRLF);
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    writeText(body, TWO_HYPHENS + boundary + CRLF);
                    // The field name and the file name are put between quotes as given.
                    writeText(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + CRLF);
                    writeText(body, "Content-Type: " + part.getType() + CRLF);
                    writeText(body, CRLF);
                    body.write(part.getContent());
                    writeText(body, CRLF);
                }
            }

            // Written even when both maps are empty, in which case the body is only this closing
            // line.
            writeText(body, TWO_HYPHENS + boundary + TWO_HYPHENS + CRLF);
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so an IOException from writing or from an
            // unknown parameter encoding is wrapped in one.
            throw new AuthFailureError("Corps multipart impossible à écrire", e);
        }
        return body.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole response becomes the result, and its cache entry is built from the response
        // headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * Every framing string goes through here as UTF-8.
     */
    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One file part: its name and bytes.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        /**
         * Fixed for every part, whatever the file name says.
         */
        public String getType() {
            return "application/octet-stream";
        }
    }
}
