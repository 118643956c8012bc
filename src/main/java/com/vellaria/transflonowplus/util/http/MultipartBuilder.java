/*
 * Frames each file part with the boundary, its part headers and a blank line, then copies the
 * file's bytes unchanged; only header text is encoded with the charset given to the constructor.
 * The same boundary string goes into the Content-Type header and into every delimiter, so both
 * must come from one builder.
 */
package com.vellaria.transflonowplus.util.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Writes a multipart/form-data body to an HttpURLConnection. addContentTypeHeader goes before
 * connect(); then init, the parts, and finish, which closes the body. Reading the response is left
 * to the caller.
 */
public class MultipartBuilder {

    /**
     * Multipart framing requires CRLF line ends, not a bare newline.
     */
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private OutputStream outputStream;

    public MultipartBuilder(String charset) {
        this.charset = charset;
        this.boundary = "===" + System.currentTimeMillis() + "===";
    }

    public void addContentTypeHeader(HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public void init(HttpURLConnection connection) throws IOException {
        // Until this runs the stream is null, so addFilePart and finish both need init first.
        outputStream = connection.getOutputStream();
    }

    public void addFilePart(String name, File file) throws IOException {
        String fileName = file.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            // Used when the file name's extension maps to no known type.
            contentType = "application/octet-stream";
        }
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + LINE_FEED);
        write("Content-Type: " + contentType + LINE_FEED);
        write("Content-Transfer-Encoding: binary" + LINE_FEED);
        // The blank line ends the part headers; the file bytes follow it directly.
        write(LINE_FEED);

        InputStream inputStream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } finally {
            inputStream.close();
        }
        // Ends the file bytes, so the next delimiter starts on its own line.
        write(LINE_FEED);
    }

    public void finish() throws IOException {
        // The trailing two dashes mark this as the last delimiter of the body.
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.flush();
        outputStream.close();
    }

    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }
}
