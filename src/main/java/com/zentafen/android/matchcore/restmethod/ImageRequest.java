/*
 * Downloads image bytes with a GET that needs no token and wraps them in an Image, together with
 * the url and type they were requested with. doCreateHttpRequest picks the final url, and doCall
 * reads the whole response stream into memory.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;

import com.zentafen.android.matchcore.dto.Image;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.ByteArrayBuffer;

public class ImageRequest extends RequestBase<Image> {
    private static final String TAG = ImageRequest.class.getSimpleName();

    private String mUrl;
    private int mType;

    public ImageRequest(Context context, String url) {
        // Type -1 makes the url be used exactly as given.
        this(context, url, -1);
    }

    /**
     * Get an image for a given profile type
     * @param type The type of image to retrieve, or -1 to use the url as is
     */
    public ImageRequest(Context context, String urlPrefix, int type) {
        super(context, Method.GET);
        mUrl = urlPrefix;
        mType = type;
    }

    @Override
    protected HttpUriRequest doCreateHttpRequest() {
        String url = null;
        // For any type other than -1, ServerData builds the url from the prefix. With type -1, a
        // full url is requested exactly as passed in.
        if(-1 == mType) {
            url = mUrl;
        }
        else {
            url = ServerData.getImageUrlWithType(mUrl, mType);
        }
        return new HttpGet(url);
    }

    @Override
    protected boolean getUseNewMatchApiFlag() {
    	return false;
    }
    
    @Override
    protected Image doCall(RequestImpl request) throws MatchException {
        InputStream is = null;
        BufferedInputStream in = null;
        ByteArrayBuffer baf = null;

        try
        {
            is = request.getResponseStream();

            in = new BufferedInputStream(is, 50000);
            baf = new ByteArrayBuffer(50000);

            int current;
            // Reads one byte at a time through the 50000-byte buffered stream. The ByteArrayBuffer
            // starts with room for 50000 bytes and grows as needed.
            while((current = in.read()) != -1)
            {
                baf.append(current);
            }
            Image image = new Image();

            image.mImageBytes = baf.toByteArray();
            // Stores the prefix passed in, not the url built from it when mType is not -1.
            image.mUrl = mUrl;
            image.mType = mType;

            return image;
        }
        catch(IOException e)
        {
            // A read failure is logged, and the method then falls through to return null.
            MatchLog.Error(TAG, "Failed to retreive image.", e);
        }
        finally
        {
            // Cleanup runs on success as well as on failure. The buffered stream is closed first
            // and then the raw stream, and a failure to close either is only logged.
            if(in != null) {
                try {
                    in.close();
                }
                catch(IOException e) {
                    MatchLog.Error(TAG, "Failed to close stream.", e);
                }
            }

            // Clearing happens only after toByteArray has produced the image's bytes.
            if(baf != null) baf.clear();
            if(is != null) {
                try {
                    is.close();
                }
                catch(IOException e) {
                    MatchLog.Error(TAG, "Failed to close stream.", e);
                }
            }
        }
        return null;
    }

    
    @Override
    protected boolean requiresToken() {
        // Image urls are fetched without an auth token.
        return false;
    }
}
