/*
 * Picks sample captions and photo paths at random from fixed arrays. It builds TopSpotImpression
 * objects whose photo URL is random, while the user id, impression date and photo guid are the
 * same on each call.
 */
package com.zentafen.android.matchcore.provider;

import com.zentafen.android.matchcore.dto.TopSpotImpression;

public class MockDataProvider {
    static boolean sIsMockData = false;
    static int mMockUrilIndex = 0;
    static final String[] mMockCaptions = {"Now is the time for all good men to come to the aid of all man kind",
            "My trip to Europe", "", "Having a great time in the Bahamas", "Wishing you were here!", "Taking a walk on the boulevard... the dirty boulevard",
            "This is a super long text line that is wayyyy over the text limit. We don't even allow captions this long"};
    static final String[] mMockPhotoUrls = {"/63/00/176196300Z.jpeg", "/69/65/164056965Z.jpeg", "/63/57/151916357Z.jpeg", "/25/02/165852502Z.jpeg", "/36/13/70873613X.jpeg",
            "/14/30/94541430A.jpeg", "/62/70/165866270Z.jpeg", "/19/14/176481914Z.jpeg", "/04/24/155700424V.jpeg", "/60/76/158786076A.jpeg",
            "/30/10/46343010U.jpeg", "/37/82/168603782X.jpeg", "/08/86/158920886S.jpeg"};

    public static String getRandomMockCaption() {
        // Math.random()*100 lies in [0,100), and taking the remainder by the length keeps the
        // index in range: 53.7 % 7 is 4.7, giving index 4.
        int index = (int) (Math.random() * 100 % mMockCaptions.length);
        return mMockCaptions[index];
    }

    public static String getRandomMockPhotoUrl() {
        // Same scheme over thirteen paths: 53.7 % 13 is 1.7, giving index 1.
        int index = (int) (Math.random() * 100 % mMockPhotoUrls.length);
        return mMockPhotoUrls[index];
    }

    public static TopSpotImpression getMockTSImpression() {
        // Each call returns a new object.
        TopSpotImpression imp = new TopSpotImpression();
        imp.setPhotoUrl(getRandomMockPhotoUrl());
        imp.setEncryptedUserId("2YoCjp23uGfHgdSs0evvaQ==");
        imp.setImpressionDate("2014-10-08T10:27:46.397Z");
        imp.setPhotoGuid("8f18a106-0e10-42e9-8e4f-241c4b927b15");
        return imp;
    }
}
