/*
 * Describes a paged mutual-matches search. The static helper packs sort order, page and page size
 * into a GET intent with the mutual-matches category and the given flags. The handler reads the
 * page and the page size back from those extras, defaulting to 0 and 50.
 */
package com.zentafen.android.matchcore.sync;

import android.content.Context;
import android.content.Intent;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestBase;

public class ProfileSearchService extends MatchService {
    private static final String TAG = ProfileSearchService.class.getSimpleName();
    private static final String GET_PATH = "/profilesearch/searchType=%s";

    /**
     * The intent is addressed to SearchService.class, so that class receives it rather than this
     * one.
     */
    public static void getMutualMatches(final Context context, final String orderBy, final int page, final int pageSize, final int flags) {
        final Intent intent = new Intent(context, SearchService.class);
        intent.setAction("com.zentafen.intent.action.GET");
        intent.addCategory("com.zentafen.intent.category.CATEGORY_MUTUAL_MATCHES_SEARCH");
        intent.putExtra("com.zentafen.intent.extra.ORDER_BY", orderBy);
        intent.putExtra("com.zentafen.intent.extra.PAGE", page);
        intent.putExtra("com.zentafen.intent.extra.PAGESIZE", pageSize);
        intent.setFlags(flags);
        context.startService(intent);
    }

    /**
     * This is the only constructor declared, and the name is passed to MatchService.
     */
    public ProfileSearchService(String name) {
        super(name);
    }

    @Override
    protected void doHandleIntent(Intent intent, Intent responseIntent) throws MatchException {
        final RequestBase.Method method = RequestBase.Method.GET;

        final int page = intent.getIntExtra("com.zentafen.intent.extra.PAGE", 0);
        // Defaults to 50 when the extra is absent.
        final int pageSize = intent.getIntExtra("com.zentafen.intent.extra.PAGESIZE", 50);

    }

}
