/*
 * Builds and sends a multipart/form-data POST through Volley. getBody writes every text param,
 * then every file part, then the closing delimiter, all separated by the one boundary that
 * getBodyContentType also announces. The reply is decoded by parseText, which WebRequest reuses
 * for its plain form calls, and is then handed to the listener. Both maps must be non-null; with
 * both empty the body is only the closing delimiter.
 */
package com.seldavo.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs a multipart/form-data body: one text part per param, one file part per DataPart. The
 * response body is handed on as text.
 */
public class VolleyMultipartRequest extends Request<String> {

    /**
     * Fixed per request so the Content-Type header and the body delimiters name the same boundary;
     * it must not occur inside any part's bytes.
     */
    private final String boundary = "seldavo-" + System.currentTimeMillis();
    private final Map<String, String> params;
    private final Map<String, DataPart> files;
    private final Response.Listener<String> listener;

    public VolleyMultipartRequest(String url, Map<String, String> params, Map<String, DataPart> files,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.files = files;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n");
        }
        for (Map.Entry<String, DataPart> e : files.entrySet()) {
            DataPart part = e.getValue();
            // Guessed from the file name's extension; when no type is known the part is sent as
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(part.fileName);
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + part.fileName
                    + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            // File bytes go in raw, not through write, so binary content is not re-encoded.
            out.write(part.content, 0, part.content.length);
            write(out, "\r\n");
        }
        // The trailing "--" after the boundary closes the multipart body.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Every header and text value is encoded as UTF-8 before it is appended.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return parseText(response);
    }

    // The body as text in the charset the server names, else UTF-8.
    static Response<String> parseText(NetworkResponse response) {
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its file name and its bytes.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
