/*
 * Keeps a static lookup from each data class to the provider class that stores it, and forwards
 * save, purgeAll and delete calls to that provider's static methods by reflection. Each call
 * follows the same path: the object's runtime class picks the provider from the map, then the same
 * class picks the provider's overload. For example, a WhoViewedMeProfile resolves to
 * SearchProvider.save(Context, WhoViewedMeProfile). Every reflection failure, and every exception
 * the provider method throws, comes back to the caller as an UnsupportedOperationException that
 * keeps the original as its cause.
 */
package com.zentafen.android.matchcore.provider;

import android.content.Context;

import com.zentafen.android.matchcore.dto.AbTest;
import com.zentafen.android.matchcore.dto.Answer;
import com.zentafen.android.matchcore.dto.ConnectionProfile;
import com.zentafen.android.matchcore.dto.ConversationUser;
import com.zentafen.android.matchcore.dto.Credentials;
import com.zentafen.android.matchcore.dto.DailyFiveCounts;
import com.zentafen.android.matchcore.dto.DailyFiveProfile;
import com.zentafen.android.matchcore.dto.DataBase;
import com.zentafen.android.matchcore.dto.EmailFolder;
import com.zentafen.android.matchcore.dto.EmailMessage;
import com.zentafen.android.matchcore.dto.EmailThreadedMessage;
import com.zentafen.android.matchcore.dto.FavoriteProfile;
import com.zentafen.android.matchcore.dto.Image;
import com.zentafen.android.matchcore.dto.MiniProfileBase;
import com.zentafen.android.matchcore.dto.MixerProfile;
import com.zentafen.android.matchcore.dto.MutualMatchProfile;
import com.zentafen.android.matchcore.dto.NewsFeed;
import com.zentafen.android.matchcore.dto.Photo;
import com.zentafen.android.matchcore.dto.PhotoDetail;
import com.zentafen.android.matchcore.dto.Profile;
import com.zentafen.android.matchcore.dto.Question;
import com.zentafen.android.matchcore.dto.ReverseMatchProfile;
import com.zentafen.android.matchcore.dto.SearchProfile;
import com.zentafen.android.matchcore.dto.SpotlightProfile;
import com.zentafen.android.matchcore.dto.StreamProfile;
import com.zentafen.android.matchcore.dto.TopSpotImpression;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.dto.WhoFavoritedMeProfile;
import com.zentafen.android.matchcore.dto.WhoViewedMeProfile;
import com.zentafen.android.matchcore.dto.WinkProfile;
import com.zentafen.android.matchcore.dto.enums.LikesSentProfile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Maps data classes to the provider classes that store them and dispatches
 * save, purge and delete calls to the provider's static methods by reflection.
 */
public class ProviderManager {

    /**
     * Filled once in the static initializer and only read afterwards. Several keys can share one
     * provider class; that provider then tells them apart by overloading its methods on the data
     * class.
     */
    private static final HashMap<Class<? extends DataBase>, Class<? extends MatchDataProvider>> mMap;

    static
    {
        mMap = new HashMap<Class<? extends DataBase>, Class<? extends MatchDataProvider>>();

        // A key must be the exact runtime class of the objects passed in, because lookups use
        // obj.getClass(). A subclass of a listed class gets no entry of its own.
        mMap.put(Credentials.class, CredentialsProvider.class);
        mMap.put(DailyFiveCounts.class, DailyFiveProvider.class);
        mMap.put(DailyFiveProfile.class, DailyFiveProvider.class);
        mMap.put(EmailFolder.class, EmailProvider.class);
        mMap.put(EmailMessage.class, EmailProvider.class);
        mMap.put(Image.class, ImageProvider.class);
        mMap.put(MiniProfileBase.class, MiniProfileProvider.class);
        mMap.put(Photo.class, PhotosProvider.class);
        mMap.put(Profile.class, ProfileProvider.class);
        mMap.put(SearchProfile.class, SearchProvider.class);
        mMap.put(User.class, UserProvider.class);
        mMap.put(WhoFavoritedMeProfile.class, SearchProvider.class); // share provider class, with diff table
        mMap.put(WhoViewedMeProfile.class, SearchProvider.class); // share provider class, with diff table
        mMap.put(WinkProfile.class, WinkProvider.class);
        mMap.put(ConnectionProfile.class, ConnectionProvider.class);
        mMap.put(FavoriteProfile.class, FavoriteProvider.class);
        mMap.put(LikesSentProfile.class, LikesSentProvider.class);
        mMap.put(SpotlightProfile.class, SpotlightProvider.class);
        mMap.put(NewsFeed.class, NewsFeedProvider.class);
        mMap.put(MutualMatchProfile.class, MutualNReverseMatchesProvider.class); // share provider class, with diff table
        mMap.put(ReverseMatchProfile.class, MutualNReverseMatchesProvider.class); // share provider class, with diff table
        mMap.put(Question.class, ProfileWizardProvider.class); // question and answer share same provider and DB
        mMap.put(Answer.class, ProfileWizardProvider.class); // question and answer share same provider and DB
        mMap.put(AbTest.class, AbTestProvider.class);
        mMap.put(ConversationUser.class, ConversationUsersProvider.class);
        mMap.put(EmailThreadedMessage.class, EmailThreadProvider.class);
        mMap.put(MixerProfile.class, MixerProvider.class);
        mMap.put(LikesSentProfile.class, LikesSentProvider.class);
        mMap.put(TopSpotImpression.class, TopSpotImpressionProvider.class);
        mMap.put(StreamProfile.class, StreamProfileProvider.class);
        mMap.put(PhotoDetail.class, PhotoDetailProvider.class);
    }

    /**
     * Returns whatever the provider's save returns. A provider save declared void, such as
     * SearchProvider.save, makes invoke return null.
     */
    public static Object save(final Context context, final DataBase obj) {
        // With no entry for this exact class, provider is null. The getMethod call below then
        // throws a NullPointerException, which none of the catch clauses handle.
        Class<? extends MatchDataProvider> provider = mMap.get(obj.getClass());

        try {
            // getMethod needs the parameter types to match exactly. It finds only public methods,
            // inherited ones included. A provider that declares save(Context, MiniProfileBase) but
            // is handed a SpotlightProfile ends in NoSuchMethodException.
            Method meth = provider.getMethod("save", Context.class, obj.getClass());
            // The null receiver means the target must be static; an instance method would make
            // invoke throw a NullPointerException instead.
            return meth.invoke(null, context, obj);
        } catch (SecurityException e) {
            throw new UnsupportedOperationException("Provider does not support save operation.", e);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException("Provider does not support save operation.", e);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedOperationException("Wrong argument passed while trying to save.", e);
        } catch (IllegalAccessException e) {
            throw new UnsupportedOperationException("Illegal access while trying to save.", e);
        } catch (InvocationTargetException e) {
            throw new UnsupportedOperationException("Invocation failed while trying to save.", e);
        }
    }
    
    /**
     * Same dispatch as save, using the provider's purgeAll(Context, exact class). The passed
     * object mainly selects the provider and the overload, and through it the table to clear.
     */
    public static void purgeAll(final Context context, final DataBase obj) {
        Class<? extends MatchDataProvider> provider = mMap.get(obj.getClass());

        try {
            Method meth = provider.getMethod("purgeAll", Context.class, obj.getClass());
            meth.invoke(null, context, obj);
        } catch (SecurityException e) {
            throw new UnsupportedOperationException("Provider does not support purge all operation.", e);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException("Provider does not support purge all operation.", e);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedOperationException("Wrong argument passed while trying to purge all.", e);
        } catch (IllegalAccessException e) {
            throw new UnsupportedOperationException("Illegal access while trying to purge all.", e);
        } catch (InvocationTargetException e) {
            throw new UnsupportedOperationException("Invocation failed while trying to purge all.", e);
        }
    }

    /**
     * Same dispatch as save, using the provider's delete(Context, exact class). Which rows go
     * depends entirely on that overload.
     */
    public static void delete(final Context context, final DataBase obj) {
        Class<? extends MatchDataProvider> provider = mMap.get(obj.getClass());

        try {
            Method meth = provider.getMethod("delete", Context.class, obj.getClass());
            meth.invoke(null, context, obj);
        } catch (SecurityException e) {
            throw new UnsupportedOperationException("Provider does not support delete operation.", e);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException("Provider does not support delete operation.", e);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedOperationException("Wrong argument passed while trying to delete.", e);
        } catch (IllegalAccessException e) {
            throw new UnsupportedOperationException("Illegal access while trying to delete.", e);
        } catch (InvocationTargetException e) {
            throw new UnsupportedOperationException("Invocation failed while trying to delete.", e);
        }
    }
}
