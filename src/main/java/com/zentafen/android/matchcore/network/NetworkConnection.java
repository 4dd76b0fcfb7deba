package com.zentafen.android.matchcore.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zentafen.android.matchcore.Constants;
import com.zentafen.android.matchcore.restmethod.ServerData;
import com.zentafen.android.matchcore.utility.MatchLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The legacy calls that answer in XML (parsed by XmlHandler into Bundles) or with raw image bytes.
 * Each call runs on its own thread and reports to the given Handler with one of the message codes
 * below or of Constants.
 */
public final class NetworkConnection {

    private static final String TAG = NetworkConnection.class.getSimpleName();

    /** obj: ArrayList of Integer, the positions of the spotlight profiles to show. */
    public static final int GET_SPOTLIGHT_SUCCESS = 260;
    public static final int GET_SPOTLIGHT_FAIL = 261;
    /** obj: Bundle[], one per spotlight profile (Username, Age, ImageUrl, Location, ...). */
    public static final int GET_SPOTLIGHT_CMS_PROFILES_SUCCESS = 262;
    public static final int GET_SPOTLIGHT_CMS_PROFILES_FAIL = 263;
    /** arg1: the position the image was asked for; obj: the image, a Bitmap. */
    public static final int GET_SPOTLIGHT_IMAGE_SUCCESS = 264;
    public static final int GET_SPOTLIGHT_IMAGE_FAIL = 265;

    /** getEnvironment: the server is a public host. */
    private static final int ENVIRONMENT_PRODUCTION = 0;
    /** getEnvironment: the server runs on this machine or the local network. */
    private static final int ENVIRONMENT_LOCAL = 1;

    private static final int PLATFORM_ID = 6;

    private NetworkConnection() {
    }

    /**
     * Spotlight members near the location (any location when it is null). Sends
     * GET_SPOTLIGHT_CMS_PROFILES_SUCCESS with their Bundles, then GET_SPOTLIGHT_SUCCESS with their
     * positions; GET_SPOTLIGHT_FAIL when the call fails.
     */
    public static void getSpotlight(final Handler handler, final Location location) {
        String path = "/xml/spotlight";
        if (location != null) {
            path += String.format(Locale.US, "/latitude=%f/longitude=%f", location.getLatitude(),
                    location.getLongitude());
        }
        final HttpGet request = new HttpGet(ServerData.getHostname() + path);
        addHeaders(request, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle[] profiles = executeXml(request, XmlHandler.TYPE_SPOTLIGHT).getMultiResponse();
                    ArrayList<Integer> positions = new ArrayList<Integer>();
                    for (int i = 0; i < profiles.length; i++) {
                        positions.add(i);
                    }
                    handler.obtainMessage(GET_SPOTLIGHT_CMS_PROFILES_SUCCESS, profiles).sendToTarget();
                    handler.obtainMessage(GET_SPOTLIGHT_SUCCESS, positions).sendToTarget();
                } catch (IOException | SAXException e) {
                    MatchLog.Error(TAG, "getSpotlight failed", e);
                    handler.obtainMessage(GET_SPOTLIGHT_FAIL).sendToTarget();
                }
            }
        }, TAG + ".getSpotlight").start();
    }

    /**
     * Downloads the image of the url in the picture size type (Constants.PICTURE_*). Sends
     * GET_SPOTLIGHT_IMAGE_SUCCESS with the position and the image, or GET_SPOTLIGHT_IMAGE_FAIL.
     */
    public static void getImage(final Handler handler, String url, final int position, int type) {
        final HttpGet request = new HttpGet(ServerData.getImageUrlWithType(url, type));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = execute(request);
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new IOException("Not an image: " + request.getURI());
                    }
                    handler.obtainMessage(GET_SPOTLIGHT_IMAGE_SUCCESS, position, 0, bitmap)
                            .sendToTarget();
                } catch (IOException e) {
                    MatchLog.Error(TAG, "getImage failed", e);
                    handler.obtainMessage(GET_SPOTLIGHT_IMAGE_FAIL, position, 0).sendToTarget();
                }
            }
        }, TAG + ".getImage").start();
    }

    /**
     * The photos of a member. Sends Constants.PHOTO_FINISH with one Bundle per photo (PhotoID,
     * ImageUrl, IsApproved as photo and caption approval, e.g. "truefalse") and their number in
     * arg1, or Constants.PHOTO_FAILED.
     */
    public static void getPhotos(final Handler handler, String authToken, int userId) {
        final HttpGet request = new HttpGet(ServerData.getHostname() + "/xml/photos/userid=" + userId);
        addHeaders(request, authToken);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle[] photos = executeXml(request, XmlHandler.TYPE_USER_PHOTOS).getMultiResponse();
                    handler.obtainMessage(Constants.PHOTO_FINISH, photos.length, 0, photos).sendToTarget();
                } catch (IOException | SAXException e) {
                    MatchLog.Error(TAG, "getPhotos failed", e);
                    handler.obtainMessage(Constants.PHOTO_FAILED).sendToTarget();
                }
            }
        }, TAG + ".getPhotos").start();
    }

    /**
     * Saves the text alert settings: email and wink alerts (1 on, 0 off) and the mobile number.
     * Sends Constants.UPDATE_ALERTS_SUCCESS with the stored values as a Bundle (MobileNumber,
     * EmailAlerts, SmsAlerts), or Constants.UPDATE_ALERTS_FAILED.
     */
    public static void updateAlerts(final Handler handler, String authToken, int emailAlerts, int winkAlerts,
            String mobileNumber) {
        final HttpPost request = new HttpPost(ServerData.getHostname() + "/xml/alerts");
        addHeaders(request, authToken);
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("emailalerts", Integer.toString(emailAlerts)));
        form.add(new BasicNameValuePair("winkalerts", Integer.toString(winkAlerts)));
        form.add(new BasicNameValuePair("mobilenumber", mobileNumber));
        try {
            request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        } catch (IOException e) {
            // UTF-8 is always supported.
            throw new AssertionError(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle alerts = executeXml(request, XmlHandler.TYPE_SINGLE).getResponse();
                    handler.obtainMessage(Constants.UPDATE_ALERTS_SUCCESS, alerts).sendToTarget();
                } catch (IOException | SAXException e) {
                    MatchLog.Error(TAG, "updateAlerts failed", e);
                    handler.obtainMessage(Constants.UPDATE_ALERTS_FAILED).sendToTarget();
                }
            }
        }, TAG + ".updateAlerts").start();
    }

    /**
     * @return 0 when the server is a public host, 1 when it runs on this machine or the local
     *         network (a development or test server)
     */
    public static int getEnvironment() {
        String host = Uri.parse(ServerData.getHostname()).getHost();
        if (host == null) {
            return ENVIRONMENT_PRODUCTION;
        }
        if ("localhost".equalsIgnoreCase(host)) {
            return ENVIRONMENT_LOCAL;
        }
        if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            try {
                // An address literal is not looked up.
                InetAddress address = InetAddress.getByName(host);
                if (address.isLoopbackAddress() || address.isSiteLocalAddress()) {
                    return ENVIRONMENT_LOCAL;
                }
            } catch (IOException e) {
                return ENVIRONMENT_PRODUCTION;
            }
        }
        return ENVIRONMENT_PRODUCTION;
    }

    /**
     * @return the base address of the web pages on the server, e.g. "http://host:port/web"; the
     *         server has one set of pages for every site code
     */
    public static String getWebResource(int siteCode, boolean secure) {
        Uri server = Uri.parse(ServerData.getHostname());
        String scheme = secure ? "https" : server.getScheme();
        return scheme + "://" + server.getEncodedAuthority() + "/web";
    }

    /**
     * Authorization as the other requests send it: the token when there is one, else none.
     */
    private static void addHeaders(HttpUriRequest request, String authToken) {
        if (TextUtils.isEmpty(authToken)) {
            request.addHeader("Authorization", ",YOUR_APP_KEY, 6, " + PLATFORM_ID);
        } else {
            request.addHeader("Authorization",
                    authToken + ",YOUR_APP_KEY, " + ServerData.getApiVersion() + ", " + PLATFORM_ID);
        }
    }

    private static HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpResponse response = ServerData.getHttpClient().execute(request);
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                entity.consumeContent();
            }
            throw new IOException("HTTP " + status + " for " + request.getURI());
        }
        if (response.getEntity() == null) {
            throw new IOException("No response body for " + request.getURI());
        }
        return response;
    }

    /** Runs the request and parses its XML body; type is one of XmlHandler's TYPE_* values. */
    private static XmlHandler executeXml(HttpUriRequest request, int type) throws IOException, SAXException {
        HttpResponse response = execute(request);
        XmlHandler xmlHandler = new XmlHandler();
        xmlHandler.setMultiResponse(type != XmlHandler.TYPE_SINGLE, type);
        InputStream in = response.getEntity().getContent();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(xmlHandler);
            reader.parse(new InputSource(in));
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            in.close();
        }
        return xmlHandler;
    }
}
