/*
 * Builds a multipart/form-data body for a Volley request and gives the raw network response back
 * unparsed. getBody writes one text part for each entry of getParams, then one file part for each
 * entry of getByteData, and closes with the final boundary line. getBodyContentType announces the
 * same per-instance boundary, so the header and the body always agree. Subclasses supply the parts
 * by overriding those two methods, and a null map from either adds no parts. parseNetworkResponse
 * only works out cache headers, and deliverResponse passes the response to the listener given at
 * construction.
 */
package ir.garvorio.bahar.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request whose body is multipart/form-data: one text part per entry of getParams() and one
 * file part per entry of getByteData(). The raw NetworkResponse is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    /**
     * Fixed once per instance from the clock, so the Content-Type header and every delimiter
     * written by getBody use the same text.
     */
    private final String boundary = "bahar-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole body is built in memory, so each file part's bytes are copied into this buffer
        // before the request is sent.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is the delimiter line, a Content-Disposition header naming
                    // the field, a blank line and then the value, each ended by CRLF; for example,
                    // field "a" with value "1" gives "--bahar-<millis>", the header, an empty line
                    // and "1".
                    write(bos, TWO_HYPHENS + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + LINE_END + entry.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // A file part's headers also carry the filename; the Content-Type line is left
                    // out when the part's type is null, but the blank line that ends the headers
                    // is always written.
                    write(bos, TWO_HYPHENS + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END
                            + (part.getType() != null ? "Content-Type: " + part.getType() + LINE_END : "")
                            + LINE_END);
                    // The content goes in as raw bytes, while all header text passes through write
                    // and is encoded as UTF-8.
                    bos.write(part.getContent());
                    // The CRLF after the content keeps the next delimiter on its own line.
                    write(bos, LINE_END);
                }
            }
            // The closing delimiter has two hyphens on both sides and is written even when there
            // are no parts, so an empty form is a body holding just this line.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // On an IOException, whatever was written so far is still returned below.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Encodes header and delimiter text as UTF-8, so non-ASCII field names and values keep their
     * characters.
     */
    private static void write(ByteArrayOutputStream bos, String text) throws IOException {
        bos.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The file parts, keyed by form field name; none by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null here makes getBody write no file parts.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Success carries the whole response, body and headers, unchanged; any exception while
            // reading cache headers becomes a ParseError for the error listener.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /**
     * One file of the form: its name, its bytes and its MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        /**
         * Stores the array as given, so later changes to it before getBody runs end up in the
         * upload; a null type leaves out the part's Content-Type line.
         */
        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
