package com.zentafen.android.matchcore.cache;

import android.content.Context;

import com.zentafen.android.matchcore.restmethod.RequestImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * On-disk cache of successful GET responses, one file per URL in the app's cache directory.
 * Freshness follows the response headers: Cache-Control max-age (no-cache and no-store mean none),
 * else Expires, else a tenth of the time since Last-Modified; a response with none of these is
 * stale at once and is only served when a new download fails.
 */
public class HttpCache {

    private static final String DIRECTORY = "http";
    private static final int FORMAT_VERSION = 1;
    /** flush trims the cache to this many bytes, removing the least recently written entries. */
    private static final long MAX_SIZE = 4L * 1024 * 1024;

    private final File mDirectory;
    private boolean mClosed;

    private HttpCache(File directory) {
        mDirectory = directory;
    }

    public static HttpCache open(Context context) throws IOException {
        File directory = new File(context.getCacheDir(), DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        return new HttpCache(directory);
    }

    /**
     * @return the stored response for a GET request, or null when none is stored or it cannot be
     *         read
     */
    public synchronized Response get(HttpUriRequest request) {
        checkOpen();
        if (!isCacheable(request)) {
            return null;
        }
        String url = request.getURI().toString();
        File file = fileFor(url);
        if (!file.isFile()) {
            return null;
        }
        try {
            Response response = read(file);
            // Two URLs with the same hash: the entry belongs to the other one.
            return url.equals(response.mUrl) ? response : null;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    /**
     * Stores a successful response of a GET request. The response body is read completely; the
     * returned data holds it again for the caller.
     */
    public synchronized RequestImpl.ResponseData put(HttpUriRequest request, HttpResponse httpResponse,
            RequestImpl.ResponseData data) throws IOException {
        checkOpen();
        if (!isCacheable(request) || httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return data;
        }
        return store(request.getURI().toString(), httpResponse, data);
    }

    /**
     * Replaces a stored entry with a new download of it. A response that is not a success leaves
     * the entry as it was.
     */
    public synchronized RequestImpl.ResponseData update(Response cached, HttpResponse httpResponse,
            RequestImpl.ResponseData data) throws IOException {
        checkOpen();
        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return data;
        }
        return store(cached.mUrl, httpResponse, data);
    }

    /** Trims the cache to its maximum size, removing the oldest entries first. */
    public synchronized void flush() throws IOException {
        checkOpen();
        File[] files = mDirectory.listFiles();
        if (files == null) {
            throw new IOException("Cannot list cache directory " + mDirectory);
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > MAX_SIZE; i++) {
            size -= files[i].length();
            if (!files[i].delete()) {
                throw new IOException("Cannot delete cache entry " + files[i]);
            }
        }
    }

    /** Flushes and closes; the cache cannot be used afterwards. */
    public synchronized void close() throws IOException {
        if (!mClosed) {
            flush();
            mClosed = true;
        }
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("HttpCache is closed");
        }
    }

    private static boolean isCacheable(HttpUriRequest request) {
        return "GET".equalsIgnoreCase(request.getMethod());
    }

    private RequestImpl.ResponseData store(String url, HttpResponse httpResponse, RequestImpl.ResponseData data)
            throws IOException {
        byte[] body = readAll(data.inputStream);
        long expires = System.currentTimeMillis() + getFreshness(httpResponse);
        File file = fileFor(url);
        File temp = new File(mDirectory, file.getName() + ".tmp");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(temp));
        try {
            out.writeInt(FORMAT_VERSION);
            out.writeUTF(url);
            out.writeLong(expires);
            out.writeUTF(data.charset == null ? "" : data.charset);
            out.writeInt(body.length);
            out.write(body);
        } finally {
            out.close();
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot write cache entry " + file);
        }
        return new RequestImpl.ResponseData(new ByteArrayInputStream(body), body.length, data.charset);
    }

    private static Response read(File file) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            if (in.readInt() != FORMAT_VERSION) {
                throw new IOException("Unknown cache entry format");
            }
            String url = in.readUTF();
            long expires = in.readLong();
            String charset = in.readUTF();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            return new Response(url, expires, charset.length() == 0 ? null : charset, body);
        } finally {
            in.close();
        }
    }

    /** @return how long, in milliseconds, the response may be served without asking again */
    private static long getFreshness(HttpResponse response) {
        for (Header header : response.getHeaders("Cache-Control")) {
            for (String directive : header.getValue().split(",")) {
                String d = directive.trim().toLowerCase();
                if (d.equals("no-cache") || d.equals("no-store")) {
                    return 0;
                }
                if (d.startsWith("max-age=")) {
                    try {
                        return Math.max(0, Long.parseLong(d.substring("max-age=".length()).trim()) * 1000);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }
            }
        }
        long now = headerDate(response, "Date", System.currentTimeMillis());
        long expires = headerDate(response, "Expires", -1);
        if (expires != -1) {
            return Math.max(0, expires - now);
        }
        long lastModified = headerDate(response, "Last-Modified", -1);
        if (lastModified != -1 && lastModified < now) {
            return (now - lastModified) / 10;
        }
        return 0;
    }

    private static long headerDate(HttpResponse response, String name, long defaultValue) {
        Header header = response.getFirstHeader(name);
        if (header == null) {
            return defaultValue;
        }
        try {
            Date date = DateUtils.parseDate(header.getValue());
            return date.getTime();
        } catch (DateParseException e) {
            return defaultValue;
        }
    }

    private File fileFor(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            return new File(mDirectory, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * A stored response.
     */
    public static class Response {
        private final String mUrl;
        private final long mExpires;
        private final Body mBody;

        Response(String url, long expires, String charset, byte[] body) {
            mUrl = url;
            mExpires = expires;
            mBody = new Body(body, charset);
        }

        public boolean isExpired() {
            return System.currentTimeMillis() >= mExpires;
        }

        public Body getBody() {
            return mBody;
        }
    }

    /**
     * The stored body; each getResponseData call gives a fresh stream over it.
     */
    public static class Body {
        private final byte[] mBytes;
        private final String mCharset;

        Body(byte[] bytes, String charset) {
            mBytes = bytes;
            mCharset = charset;
        }

        public RequestImpl.ResponseData getResponseData() {
            return new RequestImpl.ResponseData(new ByteArrayInputStream(mBytes), mBytes.length, mCharset);
        }
    }
}
