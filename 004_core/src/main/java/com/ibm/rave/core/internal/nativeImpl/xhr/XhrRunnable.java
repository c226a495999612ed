/*
 * Performs one HTTP or local-file request and passes the shared XhrResult to a callback: (null,
 * result) on success and (result, null) on error. A caller builds it with the URL and callback,
 * sets options with the chained setters, then calls start. In operational mode 1, start runs the
 * request on the calling thread and queues the callback on the Timer; in other modes it runs the
 * request on a new thread. run takes the network path for URLs that start with "http" and
 * otherwise reads the URL as a file path. Both paths sort the content type into text, image or
 * binary and fill the same result.
 */
package com.ibm.rave.core.internal.nativeImpl.xhr;

import com.ibm.rave.core.context.RaveOperationalMode;
import com.ibm.rave.core.internal.collections.OMap;
import com.ibm.rave.core.nativeImpl.timer.Timer;
import com.ibm.rave.core.nativeImpl.timer.TimerEvent;
import com.ibm.rave.core.nativeImpl.xhr.Xhr;
import com.ibm.rave.core.nativeImpl.xhr.XhrResult;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

import javax.imageio.ImageIO;

public class XhrRunnable implements Runnable {

    /**
     * Holds the worker thread that start creates outside mode 1; nothing else in this class reads
     * it.
     */
    private Thread thread;
    private final String url;
    /**
     * Extra request headers, sent after the User-Agent, so a User-Agent entry here replaces the
     * default one; headers() replaces this map rather than merging into it.
     */
    private OMap<String, String> headers = new OMap<String, String>();
    /**
     * When set, this is sent as the Accept header after the header map, so it overrides any Accept
     * entry in that map.
     */
    private String mimeType;
    /**
     * Replaced by the server's content type once an HTTP response arrives; the body is read
     * according to result.contentType, not this field.
     */
    private String responseType;
    private String method = "GET";
    /**
     * Request body; writeBytes keeps only the low byte of each char.
     */
    private String data;
    private Xhr.Callback<XhrResult> callback;

    /**
     * One result object that run and both process methods fill in place and then hand to the
     * callback.
     */
    private final XhrResult result = new XhrResult();

    /**
     * Body handling categories; TEXT is used when no content type is known.
     */
    private static final int TEXT = 0;
    private static final int IMAGE = 1;
    private static final int BINARY = 2;
    private final String DEFAULT_USER_AGENT = "Mozilla/5.0";

    @Override
    public void run() {
        try {
            if (url.toLowerCase().startsWith("http")) {
                processHttpRequest();
            } else {
                // Local reads have no status line, so 200 is set first; a file read that throws
                // afterwards still reaches the error callback with status 200.
                result.status = 200;
                processLocalRequest();
            }
        } catch (Exception e) {
            // Any exception from either path ends up here, for example a refused connection or a
            // missing file. Its message becomes both message and statusText, and the return
            // prevents a second callback from the status check below.
            result.message = result.statusText = e.getMessage();
            callback.callback(result, null);
            return;
        }

        // A 2xx status or 304 counts as success: 204 calls back with (null, result), while 404
        // calls back with (result, null).
        if ((result.status >= 200 && result.status < 300) || result.status == 304) {
            callback.callback(null, result);
        } else {
            callback.callback(result, null);
        }
    }

    /**
     * The callback must be non-null, because every path through run invokes it.
     */
    public XhrRunnable(final String url, final Xhr.Callback<XhrResult> respondCallback) {
        this.url = url;
        this.callback = respondCallback;
    }

    public XhrRunnable headers(final OMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public XhrRunnable mimeType(final String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public XhrRunnable method(final String method) {
        this.method = method;
        return this;
    }

    public XhrRunnable responseType(final String responseType) {
        this.responseType = responseType;
        return this;
    }

    /**
     * Returns the value set by the setter or, after an HTTP response, that response's content
     * type.
     */
    public String responseType() {
        return responseType;
    }

    public XhrRunnable data(final String data) {
        this.data = data;
        return this;
    }

    /**
     * In mode 1 the callback is wrapped, so the original callback gets the result from a Timer
     * event instead of from inside this call; the request itself runs synchronously. In other
     * modes run executes on a new thread, and the callback fires on that thread.
     */
    public void start() {
        if (RaveOperationalMode.MODE == 1) {
            // run the request here and hand the result back through the timer
            final Xhr.Callback<XhrResult> originalCallback = callback;
            callback = new Xhr.Callback<XhrResult>() {

                @Override
                public void callback(final XhrResult error, final XhrResult response) {
                    Timer.INSTANCE.addEvent(new TimerEvent() {

                        @Override
                        public boolean run(final double timeInNs) {
                            originalCallback.callback(error, response);
                            return true;
                        }
                    });
                }

            };
            this.run();
        } else {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Does nothing, so a request that has started still runs and calls back.
     */
    public void abort() {
        // aborting is not supported
    }

    /**
     * The method, fixed User-Agent, header map and Accept are set in that order, so a later value
     * wins for the same header name. The body is written and its stream closed before processInput
     * reads the response.
     */
    private void processHttpRequest() throws Exception {
        final URL obj = new URL(url);
        final HttpURLConnection con = (HttpURLConnection)obj.openConnection();
        con.setRequestMethod(method);
        con.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
        final Iterator<String> keys = headers.keySet().iterator();
        while (keys.hasNext()) {
            final String key = keys.next();
            con.setRequestProperty(key, headers.get(key));
        }
        if (mimeType != null) {
            con.setRequestProperty("Accept", mimeType);
        }
        if (data != null) { // Send request body
            // HttpURLConnection needs doOutput set before getOutputStream, or that call throws.
            con.setDoOutput(true);
            final DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(data);
            wr.flush();
            wr.close();
        }
        processInput(con);
    }

    @SuppressWarnings("unused")
    private void processInput(final HttpURLConnection con) throws Exception {
        // Reading the response code sends the request if it has not been sent yet.
        result.status = con.getResponseCode();
        result.statusText = con.getResponseMessage();
        responseType = result.contentType = con.getContentType();

        // Image is checked first, so "image/svg+xml" is decoded as an image; "application/json" is
        // text, "application/pdf" is binary, and a null type stays TEXT.
        int type = TEXT;
        if (result.contentType != null) {
            if (result.contentType.contains("image")) {
                type = IMAGE;
            } else if (result.contentType.contains("text") ||
                result.contentType.contains("html") ||
                result.contentType.contains("xml") ||
                result.contentType.contains("json")
            ) {
                type = TEXT;
            } else {
                type = BINARY;
            }
        }

        // The body is read only for successful responses; for an error status, statusText is
        // copied into message and the body is left unread.
        if ((result.status >= 200 && result.status < 300) || result.status == 304) {
            final InputStream stream = con.getInputStream();
            try {
                if (type == IMAGE) {
                    final BufferedInputStream in = new BufferedInputStream(stream);
                    // ImageIO.read returns a BufferedImage, or null when no registered reader
                    // recognizes the data, and that value is stored as binary.
                    result.binary = ImageIO.read(in);
                    in.close();
                } else if (type == BINARY) {
                    final BufferedInputStream in = new BufferedInputStream(stream);
                    final ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
                    int c;
                    // The buffered stream keeps this byte-by-byte copy from reading the socket one
                    // byte per call.
                    while ((c = in.read()) != -1) {
                        byteArrayOut.write(c);
                    }
                    result.binary = byteArrayOut.toByteArray();
                    in.close();
                } else {
                    // Uses the platform default charset and rejoins lines with "\n", so "a\r\nb"
                    // becomes "a\nb\n", always with a trailing newline.
                    final BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                    String inputLine;
                    StringBuilder inBuffer = new StringBuilder();
                    while ((inputLine = in.readLine()) != null) {
                        inBuffer.append(inputLine + "\n");
                    }
                    if (type == TEXT) {
                        result.responseText = inBuffer.toString();
                    }
                    in.close();
                }
            } finally {
                // The finally closes the raw stream even when decoding throws.
                stream.close();
            }
        } else {
            result.message = result.statusText;
        }
    }

    private void processLocalRequest() throws Exception {
        // The content type comes only from the file name's extension: "chart.png" gives image/png,
        // and an unknown extension gives null, so the file is read as text.
        final FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String modifiedURL = url;
        if (modifiedURL.toLowerCase().startsWith("file://")) {
            modifiedURL = url.substring(7); // remove file://
        }
        result.contentType = fileNameMap.getContentTypeFor(modifiedURL);

        int type = TEXT;
        if (result.contentType != null) {
            if (result.contentType.contains("image")) {
                type = IMAGE;
            } else if (result.contentType.contains("text") ||
                result.contentType.contains("html") ||
                result.contentType.contains("xml") ||
                result.contentType.contains("json")) {
                type = TEXT;
            } else {
                type = BINARY;
            }
        }

        final File file = new File(modifiedURL);
        // Throws for a missing or unreadable file, and run reports that through the error
        // callback.
        final FileInputStream fis = new FileInputStream(file);
        
        try {
            if (type == IMAGE) {
                final BufferedInputStream in = new BufferedInputStream(fis);
                result.binary = ImageIO.read(in);
                in.close();
            } else if (type == BINARY) {
                final BufferedInputStream in = new BufferedInputStream(fis);
                final ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != -1) {
                    byteArrayOut.write(c);
                }
                result.binary = byteArrayOut.toByteArray();
                in.close();
            } else {
                // Text is rebuilt the same way as in the HTTP path: default charset, and every
                // line ends in "\n".
                final BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                String inputLine;
                StringBuilder inBuffer = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    inBuffer.append(inputLine + "\n");
                }
                result.responseText = inBuffer.toString();
                in.close();
            }
        } finally {
            fis.close();
        }
    }
}
