/*
 * Stand-in for the app's backend server, which can't be had: the endpoints of the replacement
 * server. Each answers the path, method, parameters and JSON keys one of the app's request
 * classes uses, working on the in-memory Store. Only the JDK is used.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubs.server.MatchServer.Req;
import stubs.server.MatchServer.Resp;
import stubs.server.Store.Event;
import stubs.server.Store.Member;
import stubs.server.Store.Message;
import stubs.server.Store.Photo;

/**
 * Answers each request of the replacement server from the shared in-memory Store. handle chooses
 * by host: image bytes for img, HTML pages for web (or a bare /subscribe/ path), and JSON for the
 * old g3 host (route) and the api host (apiRoute); any other host gets a 404. Before routing, it
 * maps the sign-in token to r.me and stamps lastSeen. It refuses with 403 7777 unless the resource
 * is open: the OPEN set on the old host, auth on the api host, or spotlight with usecmsspotlight
 * or userid. Handlers read and change the Store's members, messages, photos, events and logs, and
 * reply through json, ok, error or apiError.
 */
final class Handlers {

    static final String JSON = "application/json; charset=utf-8";

    /** Old-host resources answered without a sign-in token. */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("login", "register", "password",
            "emailcapture", "usernamecheck", "analytics", "tracking", "debuglog", "session", "region",
            "xml/spotlight", "tipsntricks"));

    private final Store s;
    private final SecureRandom random = new SecureRandom();

    Handlers(Store store) {
        s = store;
    }

    // ---- answers --------------------------------------------------------------------------

    static Resp json(int status, Object... lines) {
        StringBuilder sb = new StringBuilder();
        for (Object line : lines) {
            sb.append(Json.write(line)).append('\n');
        }
        return new Resp(status, JSON, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Resp ok(Object payload) {
        return json(200, Json.obj("Payload", payload));
    }

    static Resp error(int status, int number, String message) {
        return json(status, Json.obj("Error", Json.obj("Number", number, "Details", message, "Message", message,
                "MessageEN", message)));
    }

    static Resp apiError(int status, int number, String message) {
        return json(status, Json.obj("error", Json.obj("Number", number, "details", message, "message", message,
                "messageEN", message)));
    }

    static Resp text(int status, String type, String body) {
        return new Resp(status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static <T> List<T> page(List<T> all, long page, long size) {
        int from = (int) Math.max(0, page) * (int) Math.max(1, size);
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, (int) Math.min(all.size(), from + Math.max(1, size))));
    }

    /** MiniProfileBase rows for a page of members, NumberOfResults carrying the total. */
    List<Object> minis(List<Member> all, Member viewer, long page, long size) {
        List<Object> rows = new ArrayList<Object>();
        for (Member m : page(all, page, size)) {
            Map<String, Object> o = s.mini(m, viewer);
            o.put("NumberOfResults", all.size());
            rows.add(o);
        }
        return rows;
    }

    static boolean bool(String v) {
        return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes"));
    }

    // ---- dispatch ---------------------------------------------------------------------------

    Resp handle(Req r) {
        if ("img".equals(r.host)) {
            return image(r);
        }
        if ("web".equals(r.host) || r.host == null && r.rawPath.startsWith("/subscribe/")) { // purchase pages
            return web(r);
        }
        boolean api = "api".equals(r.host);
        if (!api && !"g3".equals(r.host)) {
            return text(404, "text/plain; charset=utf-8", "not found");
        }
        String token = MatchServer.token(r.authorization);
        Long id = token == null ? null : s.tokens.get(token);
        r.me = id == null ? null : s.member(id);
        if (r.me != null) {
            r.me.lastSeen = s.now();
        }
        String res = r.resource;
        boolean open = api ? res.equals("auth") : OPEN.contains(res)
                || (res.equals("spotlight") && (r.get("usecmsspotlight") != null || r.get("userid") != null));
        if (!open && r.me == null) {
            return api ? apiError(403, 7777, "Authentication key expired. Please sign in again.")
                    : error(403, 7777, "Authentication key expired. Please sign in again.");
        }
        return api ? apiRoute(r) : route(r);
    }

    private Resp route(Req r) {
        String m = r.method;
        switch (r.resource) {
            case "login": return login(r);
            case "register": return register(r);
            case "user": {
                Map<String, Object> user = s.user(r.me);
                user.put("AuthToken", MatchServer.token(r.authorization));
                return ok(user);
            }
            case "password": return password(r);
            case "emailcapture": return emailCheck(r.get("email"), true);
            case "usernamecheck": return emailCheck(r.f("email"), false);
            case "abtest": return ok(s.tests(r.me));
            case "activity": return activity(r.me);
            case "analytics": case "tracking": case "debuglog": return log(r);
            case "session": return ok(Json.obj("SessionId", Long.toHexString(random.nextLong())));
            case "event": return sessionEvent(r);
            case "region": return regions(r);
            case "profile":
                if ("PUT".equals(m)) {
                    return updateProfile(r);
                }
                if ("DELETE".equals(m)) {
                    return block(r);
                }
                if (r.rawQuery != null && r.rawQuery.startsWith("data=")) {
                    return myMatches(r);
                }
                if (r.get("handle") != null) {
                    return byHandle(r);
                }
                if (r.get("type") != null) {
                    return viewedOrFavoredMe(r);
                }
                return profile(r);
            case "profilelist": return profileList(r);
            case "search": return hideFromSearch(r);
            case "profilesearch": return mutualOrReverse(r);
            case "editprofilesurvey": return ok(Survey.build(r.me));
            case "profilewizard": return profileWizard(r);
            case "spotlight": return spotlight(r);
            case "daily5": return daily5(r);
            case "yml": return mixer(r);
            case "news": return news(r);
            case "photostream": return photoStream(r);
            case "likes": return photoLikes(r);
            case "photocomment": return photoComment(r);
            case "likessent": return likesSent(r);
            case "wink": return wink(r);
            case "nothanks": return noThanks(r);
            case "favorite": return favorite(r);
            case "connections2": return connections(r);
            case "report": return report(r);
            case "mailfolders": return folders(r.me);
            case "conversationusers": return conversationUsers(r);
            case "emailthread": return thread(r);
            case "email": return email(r);
            case "photo": return photo(r);
            case "certification": return certification(r);
            case "subscribe": return subscription(r.me);
            case "subscription/transaction/detail": return rffDetail(r);
            case "mobilepushnotificationtype": return notificationTypes();
            case "mobilepushnotifications": return notificationMask(r);
            case "pushnotifications": return pushSettings(r);
            case "xml/spotlight": return Legacy.spotlight(s, r);
            case "xml/photos": return Legacy.photos(s, r);
            case "xml/alerts": return Legacy.alerts(s, r);
            case "tipsntricks": return Legacy.tips(s, r);
            default: return error(404, 404, "Unknown path " + r.rawPath);
        }
    }

    private Resp apiRoute(Req r) {
        switch (r.resource) {
            case "auth": return changePassword(r);
            case "applicationeventtracking": return log(r);
            case "profile/self/visibility": return visibility(r);
            case "search/handlesearch": return handleSearch(r);
            case "like/received": return likesReceived(r.me);
            case "subscription/canpurchase/replyforfree":
                return text(200, "text/plain; charset=utf-8", String.valueOf(r.me.paid && !r.me.rff));
            case "topspot/status": return topSpotStatus(r);
            case "topspot/impression": return topSpotImpressions(r);
            case "topspot/activation": return json(200, activation(r.me));
            default: return apiError(404, 404, "Unknown path " + r.rawPath);
        }
    }

    // ---- account ------------------------------------------------------------------------

    private Resp login(Req r) {
        String handle = r.f("handle");
        Member m = s.byHandle(handle);
        if (m == null) {
            m = s.byEmail(handle);
        }
        if (m == null || !m.password.equals(r.f("password"))) {
            return error(403, 1005, "The username or password you entered is incorrect.");
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        s.tokens.put(token, m.id);
        m.lastLogin = s.now();
        m.lastSeen = m.lastLogin;
        if (r.f("clientappversion") != null) {
            m.clientVersion = r.f("clientappversion");
        }
        Map<String, Object> user = s.user(m);
        user.put("AuthToken", token);
        return ok(user);
    }

    private Resp register(Req r) {
        String email = r.f("Email");
        String handle = r.f("Handle");
        String password = r.f("Password");
        String gender = Store.genderOfCode(r.f("Gender"));
        String seeking = Store.genderOfCode(r.f("Seeking"));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || s.byEmail(email) != null) {
            return error(400, 1004, "This email address is invalid or already registered.");
        }
        if (handle == null || !handle.matches("[A-Za-z0-9_]{4,20}") || s.byHandle(handle) != null) {
            return error(400, 1003, "This username is invalid or already taken.");
        }
        Store.City city = r.f("Postal") != null && !r.f("Postal").isEmpty() ? Store.cityByPostal(r.f("Postal"))
                : Store.cityByCodes((int) r.num("Country", 0), (int) r.num("StateCode", 0), (int) r.num("CityCode", 0));
        if (city == null) {
            return error(400, 1002, "Please enter a valid postal code.");
        }
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(r.f("Bday"));
        } catch (Exception e) {
            birthday = null;
        }
        if (password == null || password.length() < 4 || gender == null || seeking == null || birthday == null) {
            return error(400, 1001, "Please fill in every registration field.");
        }
        Member m = new Member();
        m.id = s.nextMember++;
        m.handle = handle;
        m.password = password;
        m.email = email.trim();
        m.gender = gender;
        m.seeking = seeking;
        m.birthday = birthday;
        m.city = city;
        m.mailMe = "1".equals(r.f("MailMe"));
        m.brandId = r.num("BrandId", 1);
        m.siteCode = (int) r.num("sitecode", 1);
        m.created = s.now();
        m.lastLogin = m.created;
        int age = Store.age(m);
        m.attrs.put("LAge", String.valueOf(Math.max(18, age - 10)));
        m.attrs.put("UAge", String.valueOf(Math.min(99, age + 10)));
        m.attrs.put("Miles", "50");
        s.members.put(m.id, m);
        s.event("Welcome", m, m, 0);
        return ok(Json.obj("UserId", m.id, "Handle", m.handle, "selected_offer", "basic",
                "landing_url", s.base + "/web/landing"));
    }

    private Resp password(Req r) {
        Member m = s.byEmail(r.get("email"));
        if (m == null) {
            return error(404, 1006, "We could not find that email address.");
        }
        s.logs.add(mapOf("type", "passwordreminder", "to", m.email));
        return ok(true);
    }

    private Resp emailCheck(String email, boolean capture) {
        boolean valid = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") && s.byEmail(email) == null;
        if (capture && valid) {
            s.logs.add(mapOf("type", "emailcapture", "email", email));
        }
        return ok(valid);
    }

    private Resp changePassword(Req r) {
        String[] creds = MatchServer.basicCredentials(r.authorization);
        Member m = creds == null ? null : s.byHandle(creds[0]) != null ? s.byHandle(creds[0]) : s.byEmail(creds[0]);
        if (m == null || !m.password.equals(creds[1])) {
            return apiError(403, 1005, "The current password is incorrect.");
        }
        String next = r.f("newPassword");
        if (next == null || next.length() < 4) {
            return apiError(400, 1008, "The new password is too short.");
        }
        m.password = next;
        return ok(s.user(m));
    }

    private Resp log(Req r) {
        Map<String, String> entry = new LinkedHashMap<String, String>(r.form());
        entry.put("type", r.resource);
        if (r.contentType != null && r.contentType.contains("json")) {
            entry.put("json", new String(r.body, StandardCharsets.UTF_8));
        }
        s.logs.add(entry);
        return ok(true);
    }

    static Map<String, String> mapOf(String... kv) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private Resp sessionEvent(Req r) {
        Member viewed = s.member(r.num("useridviewed", 0));
        if (viewed != null) {
            view(r.me, viewed);
        }
        s.logs.add(mapOf("type", "session", "page", String.valueOf(r.f("pagename")), "member", "" + r.me.id));
        return ok(true);
    }

    /** A profile view: shows in the viewed member's who-viewed-me list unless the viewer is private. */
    private void view(Member viewer, Member viewed) {
        if (viewer.id == viewed.id || "PrivateMode".equalsIgnoreCase(viewer.visibility)
                || s.blockedEitherWay(viewer, viewed)) {
            return;
        }
        viewed.viewedBy.put(viewer.id, s.now());
        s.event("View", viewer, viewed, 0);
    }

    private Resp activity(Member me) {
        int received = 0;
        int receivedUnfiltered = 0;
        int sent = 0;
        long lastSent = 0;
        for (Message msg : s.messages.values()) {
            if (msg.to == me.id && msg.toFolder != 0) {
                received++;
                if (msg.toFolder != 99) {
                    receivedUnfiltered++;
                }
            }
            if (msg.from == me.id && msg.fromFolder == 2) {
                sent++;
                lastSent = Math.max(lastSent, msg.sent);
            }
        }
        int sentWinks = 0;
        for (Member o : s.members.values()) {
            sentWinks += o.winksFrom.containsKey(me.id) ? 1 : 0;
        }
        int favoredMe = 0;
        for (Member o : s.members.values()) {
            favoredMe += o.favorites.containsKey(me.id) ? 1 : 0;
        }
        Photo p = s.primary(me, me);
        Map<String, Object> user = s.user(me);
        return ok(Json.obj("UserId", me.id, "IsValid", true, "BlockedProfiles", me.blocked.size(),
                "RemovedProfiles", me.hidden.size(), "Connections", connectionRows(me).size(),
                "Favorites", me.favorites.size(), "NewDaily5Picks", s.unratedPicks(me),
                "NewDaily5Interests", s.theyLike(me).size(), "NewMatchTalks", 0, "NewPhotoLikes", likesOnPhotosOf(me),
                "PrimaryPhotoStatus", p == null ? 0 : p.approved ? 2 : 1, "ProfileAprovalStatus",
                me.approved ? 2 : s.submitted(me) ? 1 : 0, "WhoFavoredMe", favoredMe, "WhoViewedMe", me.viewedBy.size(),
                "UnreadEmails", s.unread(me, 1) + s.unread(me, 99), "UnreadFilteredEmails", s.unread(me, 99),
                "UnreadEmailsExcludingFilteredMessages", s.unread(me, 1), "EmailReceived", received,
                "EmailReceivedExcludingFilteredMessages", receivedUnfiltered, "EmailSent", sent, "UnreadVIP", 0,
                "LastEmailSentOn", "/Date(" + lastSent + "+0000)/", "NewWinks", user.get("NewWinks"),
                "WinksSent", sentWinks, "WinksReceived", me.winksFrom.size(), "EmailReceivedReplyForFree", 0,
                "UnreadEmailsReplyForFree", 0, "ReplyForFreeConversations", 0, "UnreadReplyForFreeConversations", 0));
    }

    private int likesOnPhotosOf(Member m) {
        int n = 0;
        for (Photo p : s.photosOf(m, false)) {
            n += p.likes.size();
        }
        return n;
    }

    private Resp regions(Req r) {
        long country = r.num("countrycode", 0);
        long state = r.num("statecode", 0);
        List<Object> rows = new ArrayList<Object>();
        Set<String> seen = new HashSet<String>();
        if (country == 0) {
            for (Object[] c : Store.COUNTRIES) {
                rows.add(Json.obj("Code", c[0], "Name", c[1], "Abbreviation", c[2], "HasSubRegions", true, "Iso2", c[3]));
            }
        } else {
            for (Store.City c : Store.CITIES) {
                if (c.country() != country) {
                    continue;
                }
                if (state == 0 && seen.add("s" + c.state())) {
                    rows.add(Json.obj("Code", c.state(), "Name", c.stateName(), "Abbreviation", c.stateAbv(),
                            "HasSubRegions", true, "Iso2", ""));
                } else if (state == c.state()) {
                    rows.add(Json.obj("Code", c.code(), "Name", c.name(), "Abbreviation", c.postal(),
                            "HasSubRegions", false, "Iso2", ""));
                }
            }
        }
        return ok(rows);
    }

    // ---- profiles and search ------------------------------------------------------------

    /** Lower-cased form names of the profile edit and the Profile keys they fill. */
    private static final Map<String, String> PROFILE_FIELDS = new HashMap<String, String>();

    static {
        for (String k : Store.INT_KEYS) {
            PROFILE_FIELDS.put(k.toLowerCase(Locale.US), k);
        }
        for (String k : Store.TEXT_KEYS) {
            PROFILE_FIELDS.put(k.toLowerCase(Locale.US), k);
        }
        String[][] aliases = {{"edu", "Education"}, {"haskids", "HaveKids"}, {"haspets", "HavePets"},
            {"intro", "EssayText"}, {"seekethnicity", "SeekEthnic"}, {"seeklheightft", "LHeightFt"},
            {"seeklheightin", "LHeightIn"}, {"seekuheightft", "UHeightFt"}, {"seekuheightin", "UHeightIn"},
            {"seeklheightcm", "LHeightCm"}, {"seekuheightcm", "UHeightCm"}};
        for (String[] a : aliases) {
            PROFILE_FIELDS.put(a[0], a[1]);
        }
    }

    private void applyProfile(Member m, Map<String, String> form) {
        for (Map.Entry<String, String> e : form.entrySet()) {
            String v = e.getValue();
            switch (e.getKey()) {
                case "gender":
                    m.gender = Store.genderOfCode(v) != null ? Store.genderOfCode(v) : m.gender;
                    break;
                case "seeking":
                    m.seeking = Store.soughtOfSeekCode(v) != null ? Store.soughtOfSeekCode(v) : m.seeking;
                    break;
                case "profileon":
                    m.profileOn = bool(v);
                    break;
                default:
                    String key = PROFILE_FIELDS.get(e.getKey());
                    if (key != null) {
                        m.attrs.put(key, v);
                    }
            }
        }
        m.lastSubmit = s.now();
    }

    private Resp updateProfile(Req r) {
        Member target = s.byAnyId(r.get("userid"));
        if (target == null || target.id != r.me.id) {
            return error(403, 1007, "You can only change your own profile.");
        }
        applyProfile(r.me, r.form());
        return ok(true);
    }

    private Resp profileWizard(Req r) {
        applyProfile(r.me, r.form());
        if (bool(r.get("submitforapproval"))) {
            if (r.me.firstSubmit == 0) {
                r.me.firstSubmit = s.now();
            }
            r.me.approved = true;
        }
        return ok(true);
    }

    private Resp block(Req r) {
        Member other = s.byHandle(r.get("handle"));
        if (other == null) {
            return error(404, 3000, "No such member.");
        }
        if ("A".equalsIgnoreCase(r.get("action"))) {
            r.me.blocked.add(other.id);
        } else {
            r.me.blocked.remove(other.id);
        }
        return ok(true);
    }

    private Resp hideFromSearch(Req r) {
        long id = r.num("userid", 0);
        if (s.member(id) == null) {
            return error(404, 3000, "No such member.");
        }
        if ("DELETE".equals(r.method)) {
            r.me.hidden.add(id);
        } else {
            r.me.hidden.remove(id);
        }
        return ok(true);
    }

    private Resp profile(Req r) {
        Member m = s.byAnyId(r.get("userid"));
        Member me = r.me;
        if (m == null || (m.id != me.id && (m.blocked.contains(me.id) || !s.submitted(m)))) {
            return error(404, 3000, "This profile is not available.");
        }
        if (m.id == me.id) {
            return ok(Collections.singletonList(s.profile(m, bool(r.get("viewselfpublicprofile")) ? null : me)));
        }
        if (!bool(r.get("bypasssessioncalls"))) {
            view(me, m);
        }
        return ok(Collections.singletonList(s.profile(m, me)));
    }

    private Resp profileList(Req r) {
        List<Object> rows = new ArrayList<Object>();
        String ids = r.get("useridlist");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            Member m = s.byAnyId(id);
            if (m != null && (m.id == r.me.id || (!m.blocked.contains(r.me.id) && s.submitted(m)))) {
                rows.add(s.profile(m, r.me));
            }
        }
        return ok(rows);
    }

    private Resp byHandle(Req r) {
        Member m = s.byHandle(r.get("handle"));
        if (m == null || !s.listable(m, r.me)) {
            return error(404, 3000, "No member with this username.");
        }
        return ok(s.mini(m, r.me));
    }

    /** Search answer filters: the search parameter and the Profile key it checks. */
    private static final String[][] FILTERS = {{"marital", "Marital"}, {"bodytype", "BodyType"},
        {"ethnic", "Ethnic"}, {"edu", "Education"}, {"income", "Income"}, {"drink", "Drink"}, {"smoke", "Smoke"},
        {"religion", "Religion"}, {"haskids", "HaveKids"}, {"wantkids", "WantKids"},
        {"politicalview", "PoliticalView"}, {"exercisefrequency", "ExerciseHabits"}};

    private Resp myMatches(Req r) {
        Member me = r.me;
        String sought = Store.soughtOfSeekCode(r.get("seeking"));
        String wanted = sought != null ? sought : me.seeking;
        long low = r.num("lage", 0) > 0 ? r.num("lage", 0) : s.lowAge(me);
        long high = r.num("uage", 0) > 0 ? r.num("uage", 0) : s.highAge(me);
        Store.City origin = Store.cityByPostal(r.get("postal"));
        if (origin == null) {
            origin = me.city;
        }
        long state = r.num("statecode", 0);
        // The sites without postal codes search the picked region, not a distance from home.
        double miles = state > 0 ? 0 : r.dbl("miles");
        long cityCode = r.num("citycode", 0);
        long country = r.num("countrycode", 0);
        int fromInches = (int) (r.num("fromfeet", 0) * 12 + Math.max(0, r.num("frominch", 0)));
        int toInches = (int) (r.num("tofeet", 0) * 12 + Math.max(0, r.num("toinch", 0)));
        List<Member> found = new ArrayList<Member>();
        for (Member m : s.members.values()) {
            int age = Store.age(m);
            int height = s.attr(m, "HeightFt") * 12 + s.attr(m, "HeightIn");
            if (!s.listable(m, me) || me.hidden.contains(m.id) || !wanted.equalsIgnoreCase(m.gender)
                    || age < low || age > high) {
                continue;
            }
            if (m.city == null || (origin != null && miles > 0 && Store.miles(m, origin.lat(), origin.lon()) > miles)
                    || (country > 0 && r.get("statecode") != null && m.city.country() != country)
                    || (state > 0 && m.city.state() != state) || (cityCode > 0 && m.city.code() != cityCode)) {
                continue;
            }
            // A member who gave no height is not filtered out by the height range.
            if ((bool(r.get("photo")) && s.photosOf(m, true).isEmpty()) || (bool(r.get("online")) && !s.online(m))
                    || (height > 0 && r.num("fromfeet", 0) > 0 && height < fromInches)
                    || (height > 0 && r.num("tofeet", 0) > 0 && height > toInches)) {
                continue;
            }
            boolean pass = true;
            for (String[] f : FILTERS) {
                String want = r.get(f[0]);
                if (Store.anyValue(want) && !Store.overlaps(want, m.attrs.get(f[1]))) {
                    pass = false;
                }
            }
            if (pass) {
                found.add(m);
            }
        }
        sort(found, r.get("orderby"), me, origin);
        return ok(minis(found, me, r.num("page", 0), r.num("pagesize", 50)));
    }

    private void sort(List<Member> list, String order, Member me, Store.City origin) {
        String o = order == null ? "" : order.toLowerCase(Locale.US);
        Comparator<Member> c;
        if (o.equals("age")) {
            c = Comparator.comparingInt(Store::age);
        } else if (o.equals("distance") && origin != null) {
            c = Comparator.comparingDouble(m -> Store.miles(m, origin.lat(), origin.lon()));
        } else if (o.startsWith("photo")) {
            c = Comparator.comparingInt(m -> -s.photosOf(m, true).size());
        } else if (o.equals("newestfirst") || o.equals("profilecreatedt")) {
            c = Comparator.<Member>comparingLong(m -> -m.created).thenComparingLong(m -> -m.id);
        } else if (o.equals("username") || o.equals("handle")) {
            c = Comparator.comparing(m -> m.handle.toLowerCase(Locale.US));
        } else if (o.contains("rank") || o.contains("match")) {
            c = Comparator.comparingInt(m -> -s.percentMatch(me, m));
        } else {
            c = Comparator.comparingLong(m -> -m.lastLogin);
        }
        Collections.sort(list, c);
    }

    /** The members of id-to-time pairs, latest first, without those blocked either way. */
    private List<Member> latestFirst(Member me, Map<Long, Long> when) {
        List<Member> list = new ArrayList<Member>();
        for (Long id : when.keySet()) {
            Member m = s.member(id);
            if (m != null && !s.blockedEitherWay(me, m)) {
                list.add(m);
            }
        }
        Collections.sort(list, Comparator.comparingLong(m -> -when.get(m.id)));
        return list;
    }

    private Resp viewedOrFavoredMe(Req r) {
        Member me = r.me;
        boolean viewed = "viewedme".equalsIgnoreCase(r.get("type"));
        Map<Long, Long> when = new HashMap<Long, Long>();
        for (Member o : s.members.values()) {
            Long t = viewed ? me.viewedBy.get(o.id) : o.favorites.get(me.id);
            if (t != null && !me.hidden.contains(o.id) && o.profileOn) {
                when.put(o.id, t);
            }
        }
        List<Member> list = latestFirst(me, when);
        String order = r.get("orderby");
        if (order != null && !order.isEmpty()) {
            sort(list, order, me, me.city);
        }
        return ok(minis(list, me, r.num("page", 0), r.num("pagesize", 50)));
    }

    private Resp mutualOrReverse(Req r) {
        Member me = r.me;
        boolean mutual = !"reversematch".equalsIgnoreCase(r.get("searchtype"));
        List<Member> list = new ArrayList<Member>();
        for (Member m : s.members.values()) {
            if (s.listable(m, me) && !me.hidden.contains(m.id) && s.seeks(m, me) && (!mutual || s.seeks(me, m))) {
                list.add(m);
            }
        }
        String order = r.get("sortby");
        sort(list, order == null || order.isEmpty() ? (mutual ? "MutualMatchRank" : "ReverseMatchRank") : order,
                me, me.city);
        List<Object> rows = minis(list, me, r.num("page", 0), r.num("pagesize", 50));
        for (Object row : rows) {
            @SuppressWarnings("unchecked")
            Map<String, Object> o = (Map<String, Object>) row;
            Member m = s.member((Long) o.get("UserId"));
            o.put("Rank", s.percentMatch(me, m));
            o.put("ReverseRank", s.percentMatch(m, me));
        }
        return ok(rows);
    }

    private Resp spotlight(Req r) {
        Member viewer = r.me;
        if (r.get("userid") != null && r.get("usecmsspotlight") == null) {
            Member m = s.byAnyId(r.get("userid"));
            if (m == null || !s.listable(m, viewer)) {
                return error(404, 3000, "This profile is not available.");
            }
            return ok(Collections.singletonList(s.profile(m, viewer)));
        }
        String gender = r.get("usecmsspotlight") != null ? Store.genderOfCode(r.get("gender"))
                : Store.soughtOfSeekCode(r.get("gendergenderseek"));
        double lat = r.dbl("latitude");
        double lon = r.dbl("longitude");
        if (lat == 0 && lon == 0 && viewer != null && viewer.city != null) {
            lat = viewer.city.lat();
            lon = viewer.city.lon();
        }
        List<Member> list = new ArrayList<Member>();
        for (Member m : s.members.values()) {
            if (s.listable(m, viewer) && (gender == null || gender.equalsIgnoreCase(m.gender))
                    && !s.photosOf(m, true).isEmpty()) {
                list.add(m);
            }
        }
        final double la = lat;
        final double lo = lon;
        Collections.sort(list, Comparator.comparingDouble(m -> Store.miles(m, la, lo)));
        long size = r.num("maxresults", 20);
        return ok(minis(list, viewer, r.num("page", 0), size));
    }

    // ---- daily matches, mixer, news, stream ------------------------------------------------

    private Resp daily5(Req r) {
        Member me = r.me;
        long other = r.num("matcheduserid", 0);
        if ("PUT".equals(r.method)) {
            String answer = r.get("interest") == null ? "" : r.get("interest").toUpperCase(Locale.US);
            Member o = s.member(other);
            if (o == null || !Arrays.asList("Y", "N", "M").contains(answer)) {
                return error(400, 1001, "Unknown match or answer.");
            }
            me.ratings.put(other, answer);
            if ("Y".equals(answer)) {
                s.event("DailyMatchYes", me, o, 0);
            }
            return ok(true);
        }
        String type = r.get("picktype") == null ? "D" : r.get("picktype").toUpperCase(Locale.US);
        if ("DELETE".equals(r.method)) {
            me.picksRemoved.add(type + ":" + other);
            return ok(true);
        }
        if ("X".equals(type)) {
            List<Long> today = s.todaysPicks(me);
            int theirMaybe = 0;
            for (Member o : s.members.values()) {
                theirMaybe += "M".equals(o.ratings.get(me.id)) ? 1 : 0;
            }
            int total = 0;
            for (List<Long> l : me.picks.values()) {
                total += l.size();
            }
            return ok(Json.obj("TodaysCount", today.size(), "TodaysUnratedCount", s.unratedPicks(me),
                    "TotalCount", total, "MaybeCount", s.rated(me, "M", "M").size(),
                    "YouAreInterestedCount", s.rated(me, "Y", "Y").size(),
                    "TheyAreInterestedCount", s.theyLike(me).size(), "TheirMaybeCount", theirMaybe));
        }
        List<Member> list = new ArrayList<Member>();
        if ("D".equals(type)) {
            for (Long id : s.todaysPicks(me)) {
                list.add(s.member(id));
            }
        } else if ("Z".equals(type)) {
            list = s.theyLike(me);
        } else {
            list = s.rated(me, "Y".equals(type) ? "Y" : "M", type);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Member m : page(list, r.num("page", 0), 20)) {
            Map<String, Object> o = s.mini(m, me);
            String rating = me.ratings.get(m.id);
            o.put("NumberOfResults", list.size());
            o.put("ProfileStatus", rating == null ? "Unrated" : rating.equals("Y") ? "Yes" : rating.equals("N") ? "No" : "Maybe");
            o.put("MatchingReason1", "Age " + Store.age(m) + ", in your age range");
            o.put("MatchingReason2", "Lives in " + s.location(m));
            o.put("MatchingReason3", s.seeks(m, me) ? "Looking for someone like you" : "");
            rows.add(o);
        }
        return ok(rows);
    }

    private Resp mixer(Req r) {
        Member me = r.me;
        if ("POST".equals(r.method)) {
            long owner = r.get("nolikeuserid") != null ? r.num("nolikeuserid", 0) : r.num("photoownerid", 0);
            Member o = s.member(owner);
            if (o == null) {
                return error(404, 3000, "No such member.");
            }
            boolean like = r.get("nolikeuserid") == null;
            me.mixer.put(owner, like);
            Photo p = s.photos.get((int) r.num("photoid", 0));
            if (like && p != null && p.owner == owner) {
                likePhoto(me, p);
            }
            return ok(true);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Member m : s.members.values()) {
            Photo p = s.primary(m, me);
            if (rows.size() < r.num("maxcount", 20) && s.listable(m, me) && s.seeks(me, m) && p != null
                    && !me.mixer.containsKey(m.id)) {
                rows.add(Json.obj("__type", "MixerProfile", "UserId", m.id, "Handle", m.handle, "Age", Store.age(m),
                        "ImageUrl", s.photoUrl(p), "Location", s.location(m), "PhotoCount", s.photosOf(m, true).size(),
                        "ProfilePhotoGuid", p.guid, "ProfilePhotoId", p.id,
                        "ConnectionType", Boolean.TRUE.equals(m.mixer.get(me.id)) ? 1 : 0));
            }
        }
        return ok(rows);
    }

    private static final Map<String, String> NEWS_TYPES = new HashMap<String, String>();

    static {
        String[][] types = {{"View", "WhosViewedYouNews"}, {"Favorite", "WhosFavoritedYouNews"},
            {"Email", "EmailNews"}, {"PhotoLiked", "PhotoLikedNews"}, {"Wink", "WinkNews"},
            {"PhotoApproved", "PhotoApprovedNews"}, {"Welcome", "Welcome"}};
        for (String[] t : types) {
            NEWS_TYPES.put(t[0], t[1]);
        }
    }

    private Resp news(Req r) {
        Member me = r.me;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Event e : s.events) {
            Member other = s.member(e.from());
            String type = NEWS_TYPES.get(e.type());
            if (e.to() != me.id || type == null || other == null || (e.from() != me.id && s.blockedEitherWay(me, other))) {
                continue;
            }
            boolean self = e.from() == me.id;
            Photo their = s.primary(other, me);
            Photo approved = "PhotoApproved".equals(e.type()) ? s.photos.get((int) e.ref()) : null;
            String text = self ? ("Welcome".equals(e.type()) ? "Welcome, " + me.handle + "!" : "Your photo was approved.")
                    : other.handle + " " + newsVerb(e.type());
            items.add(Json.obj("NewsType", type, "NewsText", text, "SortDate", Store.date(e.time()),
                    "TheirUserId", (int) other.id, "TheirUserName", other.handle, "TheirPhotoId", their == null ? 0 : their.id,
                    "TheirPhotoUrl", s.photoUrl(their), "ImagePath", s.photoUrl(their), "Gender", Store.genderCode(other.gender),
                    "IsFavoredByMe", me.favorites.containsKey(other.id), "IsResponse", false, "ProfileOn", other.profileOn,
                    "UpdatedPhoto", approved != null, "UpdatedProfile", false,
                    "ApprovedPhotoId", approved == null ? 0 : approved.id, "ApprovedPhotoUrl", s.photoUrl(approved),
                    "Percentage", self ? 0 : s.percentMatch(me, other)));
        }
        if (s.photosOf(me, false).isEmpty()) {
            items.add(Json.obj("NewsType", "AddPrimPhoto", "NewsText", "Add a photo to get noticed.",
                    "SortDate", Store.date(s.now()), "TheirUserId", (int) me.id, "TheirUserName", me.handle,
                    "Gender", Store.genderCode(me.gender), "ProfileOn", me.profileOn));
        }
        Collections.sort(items, Comparator.comparing(o -> (String) o.get("SortDate"), Comparator.reverseOrder()));
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> o : page(items, r.num("page", 0), r.num("pagesize", 50))) {
            o.put("NumberOfResults", items.size());
            rows.add(o);
        }
        return ok(rows);
    }

    private static String newsVerb(String type) {
        switch (type) {
            case "View": return "viewed your profile.";
            case "Favorite": return "added you as a favorite.";
            case "Email": return "sent you a message.";
            case "PhotoLiked": return "liked your photo.";
            default: return "winked at you.";
        }
    }

    private Resp photoStream(Req r) {
        Member me = r.me;
        double lat = r.dbl("latitude");
        double lon = r.dbl("longitude");
        if (lat == 0 && lon == 0 && me.city != null) {
            lat = me.city.lat();
            lon = me.city.lon();
        }
        List<Member> list = new ArrayList<Member>();
        for (Member m : s.members.values()) {
            if (s.listable(m, me) && s.seeks(me, m) && !s.photosOf(m, true).isEmpty()) {
                list.add(m);
            }
        }
        final double la = lat;
        final double lo = lon;
        Collections.sort(list, Comparator.comparingDouble(m -> Store.miles(m, la, lo)));
        long secondary = Math.max(0, r.num("secondaryphotosperprofile", 1));
        List<Object> rows = new ArrayList<Object>();
        for (Member m : list) {
            Photo primary = s.primary(m, me);
            Map<String, Object> info = Json.obj("primaryPhoto", photoDetail(primary));
            for (Photo p : s.photosOf(m, true)) {
                if (p != primary && secondary > 0) {
                    info.put("secondaryPhoto", photoDetail(p));
                    break;
                }
            }
            s.impression(m, me);
            rows.add(Json.obj("userId", String.valueOf(m.id), "handle", m.handle, "age", Store.age(m),
                    "city", m.city == null ? "" : m.city.name(), "state", m.city == null ? "" : m.city.stateAbv(),
                    "totalPhotoCount", s.photosOf(m, true).size(), "photoInfo", info));
        }
        return ok(rows);
    }

    private Map<String, Object> photoDetail(Photo p) {
        int[] size = Images.size(p.data);
        return Json.obj("photoUrl", s.photoUrl(p), "photoGuid", p.guid, "width", size[0], "height", size[1]);
    }

    // ---- likes and comments -------------------------------------------------------------

    private void likePhoto(Member me, Photo p) {
        Member owner = s.member(p.owner);
        if (owner != null && !p.likes.containsKey(me.id) && me.id != owner.id) {
            p.likes.put(me.id, s.now());
            s.event("PhotoLiked", me, owner, p.id);
        }
    }

    private Photo photoByGuid(String guid) {
        for (Photo p : s.photos.values()) {
            if (p.guid.equalsIgnoreCase(guid == null ? "" : guid.trim())) {
                return p;
            }
        }
        return null;
    }

    private Resp photoLikes(Req r) {
        Photo p = photoByGuid(r.get("photoguid"));
        if (p == null) {
            return error(404, 3001, "No such photo.");
        }
        if ("POST".equals(r.method)) {
            if (s.blockedEitherWay(r.me, s.member(p.owner))) {
                return error(403, 2001, "You can't contact this member.");
            }
            likePhoto(r.me, p);
            return ok(true);
        }
        List<Object> rows = new ArrayList<Object>();
        for (Map.Entry<Long, Long> e : p.likes.entrySet()) {
            rows.add(Json.obj("EntityOwnerId", p.owner, "ExternalId", p.guid, "SenderId", e.getKey(),
                    "SentOn", Store.date(e.getValue()), "SentWithComment", commented(e.getKey(), p),
                    "ViewedOn", Store.date(0)));
        }
        return ok(rows);
    }

    private boolean commented(long sender, Photo p) {
        for (Message m : s.messages.values()) {
            if (m.from == sender && p.guid.equals(m.photoGuid)) {
                return true;
            }
        }
        return false;
    }

    private Resp photoComment(Req r) {
        if ("POST".equals(r.method)) {
            Photo p = photoByGuid(r.f("photoGuid"));
            String text = r.f("comment");
            if (p == null || text == null || text.trim().isEmpty()) {
                return error(400, 3001, "No such photo or empty comment.");
            }
            Resp refused = deliverable(r.me, s.member(p.owner));
            if (refused != null) {
                return refused;
            }
            Message msg = newMessage(r.me, s.member(p.owner), "Comment on your photo", text, 0, (int) r.num("originType", 0));
            msg.commType = "PhotoComment";
            msg.photoGuid = p.guid;
            return ok(true);
        }
        String guid = r.get("photoguid");
        List<Message> list = new ArrayList<Message>();
        for (Message m : s.messages.values()) {
            if (guid != null && guid.equalsIgnoreCase(m.photoGuid) && (m.to == r.me.id || m.from == r.me.id
                    || m.to == r.num("owneruserid", 0))) {
                list.add(m);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Message m : list) {
            rows.add(Json.obj("EmailHeaderId", m.id, "HasRecipientRead", m.read > 0, "NumberOfResults", list.size(),
                    "PhotoGuid", m.photoGuid, "RecipientUserId", m.to, "SendDate", Store.date(m.sent),
                    "SenderUserId", m.from, "Text", m.body));
        }
        return ok(rows);
    }

    private Resp likesReceived(Member me) {
        List<Object> rows = new ArrayList<Object>();
        for (Photo p : s.photosOf(me, false)) {
            if (p.likes.isEmpty()) {
                continue;
            }
            List<Object> likes = new ArrayList<Object>();
            long last = 0;
            for (Map.Entry<Long, Long> e : p.likes.entrySet()) {
                Member liker = s.member(e.getKey());
                if (liker == null || s.blockedEitherWay(me, liker)) {
                    continue;
                }
                last = Math.max(last, e.getValue());
                likes.add(Json.obj("likeId", p.id * 100000L + liker.id, "handle", liker.handle,
                        "encryptedUserId", Store.encrypted(liker), "userId", liker.id,
                        "photoUrl", s.imageUrl(liker, me)));
            }
            if (!likes.isEmpty()) {
                rows.add(Json.obj("photo", Json.obj("url", s.photoUrl(p), "guid", p.guid, "caption", p.caption),
                        "lastLikeDate", Store.date(last), "likes", likes));
            }
        }
        return json(200, rows);
    }

    private Resp likesSent(Req r) {
        Member me = r.me;
        Map<Long, List<Object>> byOwner = new LinkedHashMap<Long, List<Object>>();
        for (Photo p : s.photos.values()) {
            Long t = p.likes.get(me.id);
            Member owner = s.member(p.owner);
            if (t != null && owner != null && !s.blockedEitherWay(me, owner)) {
                byOwner.computeIfAbsent(p.owner, k -> new ArrayList<Object>())
                        .add(Json.obj("PhotoGuid", p.guid, "PhotoUrl", s.photoUrl(p), "LikeDate", Store.date(t)));
            }
        }
        List<Object> results = new ArrayList<Object>();
        List<Long> owners = new ArrayList<Long>(byOwner.keySet());
        for (Long id : page(owners, Math.max(0, r.num("page", 1) - 1), r.num("pagesize", 15))) {
            results.add(Json.obj("Profile", s.mini(s.member(id), me), "Likes", byOwner.get(id)));
        }
        return ok(Json.obj("Results", results, "NumberOfResults", owners.size()));
    }

    // ---- winks, favourites, connections, reports ----------------------------------------

    /** Refuses contact with a member who is gone or has blocked the sender. */
    private Resp deliverable(Member from, Member to) {
        if (to == null || to.id == from.id) {
            return error(404, 3000, "No such member.");
        }
        if (to.blocked.contains(from.id)) {
            return error(403, 2001, "You can't contact this member.");
        }
        return null;
    }

    private Resp wink(Req r) {
        Member me = r.me;
        if ("POST".equals(r.method)) {
            Member to = s.member(r.num("toid", 0));
            Resp refused = deliverable(me, to);
            if (refused != null) {
                return refused;
            }
            if (!to.winksFrom.containsKey(me.id)) {
                to.winksFrom.put(me.id, s.now());
                s.event("Wink", me, to, 0);
            }
            return ok(true);
        }
        if ("DELETE".equals(r.method)) {
            me.winksFrom.remove(r.num("otheruserid", 0));
            return ok(true);
        }
        boolean sent = "S".equalsIgnoreCase(r.get("winktype"));
        Map<Long, Long> when = new HashMap<Long, Long>();
        for (Member o : s.members.values()) {
            Long t = sent ? o.winksFrom.get(me.id) : me.winksFrom.get(o.id);
            if (t != null) {
                when.put(o.id, t);
            }
        }
        List<Object> rows = minis(latestFirst(me, when), me, r.num("page", 0), r.num("pagesize", 50));
        for (Object row : rows) {
            @SuppressWarnings("unchecked")
            Map<String, Object> o = (Map<String, Object>) row;
            long id = (Long) o.get("UserId");
            o.put("WinkReceivedDt", Store.date(when.get(id)));
            o.put("NotInterested", me.winksNotInterested.contains(id));
        }
        if (!sent) {
            me.winksSeen = s.now();
        }
        return ok(rows);
    }

    private Resp noThanks(Req r) {
        Member me = r.me;
        Member other = s.member(r.num("touserid", 0));
        if (other == null) {
            return error(404, 3000, "No such member.");
        }
        if ("email".equalsIgnoreCase(r.get("interactiontype"))) {
            Message msg = s.messages.get(r.num("emailheaderid", 0));
            if (msg == null || msg.to != me.id) {
                return error(404, 3002, "No such message.");
            }
            msg.noThanks = true;
            String reason = r.get("rejectiontype");
            if (deliverable(me, other) == null) {
                newMessage(me, other, "No thanks", reason == null || reason.isEmpty() ? "No thanks." : reason, msg.id, 0);
                msg.replied = true;
            }
        } else {
            me.winksNotInterested.add(other.id);
        }
        return ok(true);
    }

    private Resp favorite(Req r) {
        Member me = r.me;
        if ("GET".equals(r.method)) {
            return ok(minis(latestFirst(me, me.favorites), me, r.num("page", 0), 50));
        }
        Member other = s.member(r.num("otherid", 0));
        if (other == null || other.id == me.id) {
            return error(404, 3000, "No such member.");
        }
        if ("DELETE".equals(r.method)) {
            me.favorites.remove(other.id);
        } else if (!me.favorites.containsKey(other.id)) {
            me.favorites.put(other.id, s.now());
            s.event("Favorite", me, other, 0);
        }
        return ok(true);
    }

    /** Per other member, the last event between the two, for members not removed from connections. */
    private Map<Long, Event> connectionRows(Member me) {
        Map<Long, Event> last = new LinkedHashMap<Long, Event>();
        for (Event e : s.events) {
            long other = e.from() == me.id ? e.to() : e.to() == me.id ? e.from() : 0;
            Member o = s.member(other);
            if (other != 0 && other != me.id && o != null && !me.hiddenConnections.contains(other)
                    && !s.blockedEitherWay(me, o) && !"View".equals(e.type())) {
                last.put(other, e);
            }
        }
        return last;
    }

    private Resp connections(Req r) {
        Member me = r.me;
        if ("DELETE".equals(r.method)) {
            me.hiddenConnections.add(r.num("otherid", 0));
            return ok(true);
        }
        Map<Long, Event> last = connectionRows(me);
        List<Member> list = new ArrayList<Member>();
        for (Long id : last.keySet()) {
            list.add(s.member(id));
        }
        String order = r.get("orderby") == null ? "" : r.get("orderby").toLowerCase(Locale.US);
        Comparator<Member> recent = Comparator.comparingLong(m -> -last.get(m.id).time());
        if (order.equals("username")) {
            Collections.sort(list, Comparator.comparing(m -> m.handle.toLowerCase(Locale.US)));
        } else if (order.equals("myturn") || order.equals("theirturn")) {
            boolean mine = order.equals("myturn");
            Collections.sort(list, Comparator.comparing((Member m) -> (last.get(m.id).from() == me.id) == mine)
                    .thenComparing(recent));
        } else {
            Collections.sort(list, recent);
        }
        List<Object> rows = minis(list, me, r.num("page", 0), 50);
        for (Object row : rows) {
            @SuppressWarnings("unchecked")
            Map<String, Object> o = (Map<String, Object>) row;
            Member other = s.member((Long) o.get("UserId"));
            Event e = last.get(other.id);
            boolean mine = e.from() == me.id;
            String action = e.type();
            o.put("LastActivityTypeAction", action);
            o.put("Subjective", mine ? "You" : other.handle);
            o.put("Objective", mine ? other.handle : "you");
            o.put("LastActivityText", (mine ? "You" : other.handle) + " " + connectionVerb(action) + " "
                    + (mine ? other.handle : "you"));
            o.put("YouActedLast", mine);
            o.put("IsYourTurn", !mine);
            o.put("HasVipEmail", false);
            o.put("IsReconnect", false);
        }
        return ok(rows);
    }

    private static String connectionVerb(String type) {
        switch (type) {
            case "Wink": return "winked at";
            case "Favorite": return "favorited";
            case "Email": return "emailed";
            case "PhotoLiked": return "liked a photo of";
            default: return "said yes to";
        }
    }

    private Resp report(Req r) {
        Member reported = s.byAnyId(r.f("reportedID"));
        if (reported == null) {
            return error(404, 3000, "No such member.");
        }
        Map<String, String> entry = new LinkedHashMap<String, String>(r.form());
        entry.put("reporter", String.valueOf(r.me.id));
        s.reports.add(entry);
        return ok(true);
    }

    // ---- messages ----------------------------------------------------------------------

    private Message newMessage(Member from, Member to, String subject, String body, long parent, int origin) {
        Message msg = new Message();
        msg.id = s.nextMessage++;
        msg.from = from.id;
        msg.to = to.id;
        msg.subject = subject == null ? "" : subject;
        msg.body = body == null ? "" : body;
        msg.parent = parent;
        msg.origin = origin;
        msg.sent = s.now();
        msg.fromFolder = 2;
        msg.toFolder = s.seeks(to, from) ? 1 : 99;
        s.messages.put(msg.id, msg);
        s.event("Email", from, to, msg.id);
        Message p = s.messages.get(parent);
        if (p != null && p.to == from.id) {
            p.replied = true;
        }
        return msg;
    }

    private Map<String, Object> message(Message msg, Member me, int total) {
        boolean received = msg.to == me.id;
        Member other = s.member(received ? msg.from : msg.to);
        Photo photo = msg.photoGuid == null ? null : photoByGuid(msg.photoGuid);
        Photo otherPhoto = other == null ? null : s.primary(other, me);
        int folder = Store.folderOf(msg, me);
        return Json.obj("EmailHeaderId", msg.id, "ParentEmailHeaderId", msg.parent, "SenderId", msg.from,
                "RecipientId", msg.to, "OtherUserId", other == null ? 0 : (int) other.id,
                "OtherHandle", other == null ? "" : other.handle, "Subject", msg.subject, "Body", msg.body,
                "SendDate", Store.date(msg.sent), "EmailReadDate", Store.date(msg.read),
                "EmailReadString", msg.read > 0 ? "Read" : "Unread",
                "EmailType", String.valueOf(folder == 4 ? 4 : received ? 1 : 2), "CommType", msg.commType,
                "EmailAreaId", msg.origin, "HasRead", msg.read > 0, "HasReplied", msg.replied, "HasResent", false,
                "IsPlatinum", false, "IsVIP", false, "NoThanks", msg.noThanks,
                "OnlineNow", other != null && s.online(other), "NumberOfResults", total,
                "PhotoId", otherPhoto == null ? 0 : otherPhoto.id, "ImageUrl", s.photoUrl(otherPhoto),
                "ExternalUrl", s.photoUrl(photo), "Gender", other == null ? "" : other.gender,
                "Age", other == null ? 0 : Store.age(other), "OtherUsersAge", other == null ? "" : "" + Store.age(other),
                "OtherUsersCity", other == null || other.city == null ? "" : other.city.name(),
                "OtherUsersState", other == null || other.city == null ? "" : other.city.stateAbv(),
                "OtherUsersDaysAgo", other == null ? "" : s.daysAgo(other),
                "OtherUsersHeadline", other == null ? "" : other.attrs.getOrDefault("Headline", ""));
    }

    private Resp folders(Member me) {
        Object[][] folders = {{1, "Messages"}, {99, "Filtered Mail"}, {4, "Drafts"}, {3, "Trash"}, {100, "Reply for Free"}};
        List<Object> rows = new ArrayList<Object>();
        int order = 0;
        for (Object[] f : folders) {
            int id = (Integer) f[0];
            if (id != 100 || me.rff) {
                rows.add(Json.obj("FolderId", id, "Name", f[1], "Count", s.folderCount(me, id),
                        "NewCount", s.unread(me, id), "OrderId", ++order));
            }
        }
        return ok(rows);
    }

    private Resp conversationUsers(Req r) {
        Member me = r.me;
        int folder = (int) r.num("folderid", 1);
        Map<Long, List<Message>> byOther = new LinkedHashMap<Long, List<Message>>();
        for (Message msg : s.messages.values()) {
            int f = Store.folderOf(msg, me);
            if (f == folder || (folder == 1 && f == 2)) {
                byOther.computeIfAbsent(msg.from == me.id ? msg.to : msg.from, k -> new ArrayList<Message>()).add(msg);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Long, List<Message>> e : byOther.entrySet()) {
            Member other = s.member(e.getKey());
            if (other == null || (folder == 1 && !hasReceived(e.getValue(), me))) {
                continue;
            }
            Message last = e.getValue().get(e.getValue().size() - 1);
            int fresh = 0;
            for (Message msg : e.getValue()) {
                fresh += msg.to == me.id && msg.read == 0 ? 1 : 0;
            }
            rows.add(Json.obj("UserId", (int) other.id, "Handle", other.handle, "PhotoUrl", s.imageUrl(other, me),
                    "LastMessageReceived", Store.date(last.sent), "NewCount", fresh, "TotalCount", e.getValue().size(),
                    "IsSender", last.from == me.id, "EmailType", last.to == me.id ? 1 : 2));
        }
        if ("username".equalsIgnoreCase(r.get("sortfilter"))) {
            Collections.sort(rows, Comparator.comparing(o -> ((String) o.get("Handle")).toLowerCase(Locale.US)));
        } else {
            Collections.sort(rows, Comparator.comparing(o -> (String) o.get("LastMessageReceived"), Comparator.reverseOrder()));
        }
        return ok(rows);
    }

    private static boolean hasReceived(List<Message> list, Member me) {
        for (Message msg : list) {
            if (msg.to == me.id) {
                return true;
            }
        }
        return false;
    }

    private Resp thread(Req r) {
        Member me = r.me;
        long other = r.num("otheruserid", 0);
        int folder = (int) r.num("folderid", 1);
        List<Message> list = new ArrayList<Message>();
        for (Message msg : s.messages.values()) {
            int f = Store.folderOf(msg, me);
            boolean between = (msg.from == me.id && msg.to == other) || (msg.to == me.id && msg.from == other);
            if (between && f != 0 && (f == folder || (f == 2 && folder != 3 && folder != 4)
                    || (f == 99 && folder == 1))) {
                list.add(msg);
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Message msg : list) {
            if (msg.to == me.id && msg.read == 0 && folder != 3) {
                msg.read = s.now();
            }
            rows.add(message(msg, me, list.size()));
        }
        return ok(rows);
    }

    private Resp email(Req r) {
        Member me = r.me;
        if ("POST".equals(r.method)) {
            return send(r);
        }
        if ("DELETE".equals(r.method)) {
            Message msg = s.messages.get(r.num("emailheaderid", 0));
            int target = (int) r.num("folderid", 3);
            if (msg == null || Store.folderOf(msg, me) == 0) {
                return error(404, 3002, "No such message.");
            }
            int now = Store.folderOf(msg, me);
            int next = now == 3 && target == 3 ? 0 : target;
            if (msg.to == me.id && msg.toFolder != 0) {
                msg.toFolder = next;
            } else {
                msg.fromFolder = next;
            }
            return ok(true);
        }
        if (r.get("emailheaderid") != null) {
            Message msg = s.messages.get(r.num("emailheaderid", 0));
            if (msg == null || Store.folderOf(msg, me) == 0) {
                return error(404, 3002, "No such message.");
            }
            if (msg.to == me.id && msg.read == 0 && !bool(r.get("excludeemailread"))) {
                msg.read = s.now();
            }
            return ok(Collections.singletonList(message(msg, me, 1)));
        }
        int folder = (int) r.num("folderid", 1);
        List<Message> list = new ArrayList<Message>();
        for (Message msg : s.messages.values()) {
            if (Store.folderOf(msg, me) == folder) {
                list.add(msg);
            }
        }
        Collections.sort(list, Comparator.comparingLong(m -> -m.sent));
        List<Object> rows = new ArrayList<Object>();
        for (Message msg : page(list, r.num("page", 0), r.num("pagesize", 50))) {
            rows.add(message(msg, me, list.size()));
        }
        return ok(rows);
    }

    private Resp send(Req r) {
        Member me = r.me;
        long toId = r.num("toid", 0);
        Message replyTo = r.get("emailheaderid") != null ? s.messages.get(r.num("emailheaderid", 0)) : null;
        if (toId == 0 && replyTo != null && replyTo.to == me.id) {
            toId = replyTo.from;
        }
        Member to = s.member(toId);
        String body = r.form().get("message");
        long parent = r.num("parentheaderid", 0);
        if (parent == 0 && replyTo != null && replyTo.to == me.id) {
            parent = replyTo.id;
        }
        Message draft = s.messages.get(Req.toLong(r.form().get("emailheaderid"), 0));
        if (draft != null && (draft.from != me.id || draft.fromFolder != 4)) {
            draft = null;
        }
        if ("4".equals(r.form().get("folderid"))) {
            if (to == null) {
                return error(404, 3000, "No such member.");
            }
            if (draft == null) {
                draft = new Message();
                draft.id = s.nextMessage++;
                draft.from = me.id;
                draft.fromFolder = 4;
                s.messages.put(draft.id, draft);
            }
            draft.to = to.id;
            draft.subject = r.form().getOrDefault("subject", "");
            draft.body = body == null ? "" : body;
            draft.parent = parent;
            draft.sent = s.now();
            return ok(true);
        }
        Resp refused = deliverable(me, to);
        if (refused != null) {
            return refused;
        }
        if (body == null || body.trim().isEmpty()) {
            return error(400, 1009, "Please write a message.");
        }
        if (draft != null) {
            s.messages.remove(draft.id);
        }
        newMessage(me, to, r.form().get("subject"), body, parent, (int) r.num("origintype", 0));
        return ok(true);
    }

    // ---- photos ------------------------------------------------------------------------

    private Resp photo(Req r) {
        Member me = r.me;
        if ("POST".equals(r.method)) {
            if (r.num("userid", me.id) != me.id || Images.size(r.body)[0] == 0) {
                return error(400, 3003, "Please upload a JPEG, PNG or GIF image of your own.");
            }
            Photo p = new Photo();
            p.id = s.nextPhoto++;
            p.guid = Long.toHexString(random.nextLong()).toUpperCase(Locale.US);
            p.owner = me.id;
            p.data = r.body;
            p.created = s.now();
            p.primary = s.photosOf(me, false).isEmpty();
            s.photos.put(p.id, p);
            return ok(Collections.singletonList(Json.obj("PhotoImageId", p.guid, "UserId", me.id, "PhotoId", p.id)));
        }
        if ("GET".equals(r.method)) {
            Member owner = s.member(r.num("userid", me.id));
            if (owner == null || s.blockedEitherWay(owner, me)) {
                return error(404, 3000, "No such member.");
            }
            Member viewer = s.member(r.num("userid2", me.id)) == null ? me : s.member(r.num("userid2", me.id));
            boolean own = owner.id == me.id;
            boolean approvedCaptions = bool(r.get("approvedonlycaptions")) || !own;
            List<Object> rows = new ArrayList<Object>();
            for (Photo p : s.photosOf(owner, !own)) {
                String caption = !approvedCaptions || p.captionApproved ? p.caption : "";
                rows.add(Json.obj("PhotoId", p.id, "PhotoGuid", p.guid, "PhotoImageId", p.guid, "UserId", p.owner,
                        "PhotoUrl", s.photoUrl(p), "Caption", caption,
                        "CaptionStatus", p.caption.isEmpty() ? "" : p.captionApproved ? "Approved" : "Pending",
                        "IsApproved", p.approved, "IsCaptionApproved", p.captionApproved, "IsPrimary", p.primary,
                        "IsPrimaryCapable", p.approved && !p.primary, "LikesCount", p.likes.size(),
                        "CommentCount", comments(p), "IsPhotoLikedByUser", p.likes.containsKey(viewer.id)));
            }
            return ok(rows);
        }
        Photo p = s.photos.get((int) (r.get("photoid") != null ? r.num("photoid", 0) : r.num("PhotoId", 0)));
        if (p == null && r.f("photoGuid") != null) {
            p = photoByGuid(r.f("photoGuid"));
        }
        if (p == null || p.owner != me.id) {
            return error(404, 3001, "No such photo.");
        }
        if ("DELETE".equals(r.method)) {
            s.photos.remove(p.id);
            if (p.primary) {
                for (Photo o : s.photosOf(me, false)) {
                    o.primary = true;
                    break;
                }
            }
            return ok(true);
        }
        if (bool(r.get("deletecaption"))) {
            p.caption = "";
            p.captionApproved = false;
        } else if (r.get("userid") != null) {
            String caption = r.form().get("caption") != null ? r.form().get("caption") : r.get("caption");
            p.caption = caption == null ? "" : MatchServer.decode(caption, true);
            p.captionApproved = false;
        } else {
            if (!p.approved) {
                return error(400, 3004, "Only approved photos can be your primary photo.");
            }
            for (Photo o : s.photosOf(me, false)) {
                o.primary = o == p;
            }
        }
        return ok(true);
    }

    private int comments(Photo p) {
        int n = 0;
        for (Message m : s.messages.values()) {
            n += p.guid.equals(m.photoGuid) ? 1 : 0;
        }
        return n;
    }

    private Resp certification(Req r) {
        boolean ok = r.num("userid", 0) == r.me.id && Images.size(r.body)[0] > 0;
        if (ok) {
            r.me.certification = r.body;
        }
        return ok(ok);
    }

    private Resp image(Req r) {
        if (r.resource.startsWith("tips/")) {
            Resp tip = Legacy.tipImage(r.resource);
            return tip != null ? tip : text(404, "text/plain; charset=utf-8", "no such image");
        }
        if (r.resource.matches("mobile/sthumbnail_(man|woman)80\\.png")) { // a member without photos
            return Legacy.tipImage("tips/" + (r.resource.contains("woman") ? "FEMALE" : "MALE") + "/80/1.png");
        }
        Photo p = null;
        try {
            p = s.photos.get(Integer.parseInt(r.resource));
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null) {
            return text(404, "text/plain; charset=utf-8", "no such image");
        }
        return new Resp(200, Images.type(p.data), p.data);
    }

    // ---- subscription, top spot, visibility, handle search ------------------------------

    private Resp subscription(Member me) {
        if (!me.paid) {
            return error(200, 4001, "There is no subscription on this account.");
        }
        return ok(Json.obj("BaseFeatureDays", 30, "ConfirmationNumber", (int) (me.id * 10 + 7), "FreeTrialDays", 0,
                "ISOCurrencyCode", "USD", "OrderCreateDt", Store.date(me.subscribedAt), "OrderPromoID", "",
                "PaidThroughDate", Store.date(me.subscribedAt + 30 * Store.DAY), "PromoOfferType", 0,
                "RenewalAmountInclTax", 2999L, "RenewalTaxAmount", 0L, "RenewalText", "Renews monthly.",
                "SalesAmountInclTax", 2999L, "SalesTaxAmount", 0L));
    }

    private Resp rffDetail(Req r) {
        Member me = r.me;
        if (!me.paid || !("T" + me.id).equals(r.get("trxid"))) {
            return error(404, 4004, "No such transaction.");
        }
        return json(200, Json.obj("transactionId", "T" + me.id, "confirmationNumber", String.valueOf(me.id * 10 + 7),
                "last4OfCreditCard", "", "transactionDate", Store.date(me.subscribedAt),
                "paidThrough", Store.date(me.subscribedAt + 30 * Store.DAY), "renewalAmountIncludingTax", 29.99,
                "totalAmountIncludingTax", 29.99, "renewalTax", 0.0, "isFreeTrial", false, "paymentMethodType", "CreditCard"));
    }

    private Map<String, Object> activation(Member me) {
        if (me.topSpotStart == 0) {
            return Json.obj();
        }
        long t = s.now();
        return Json.obj("isFree", me.topSpotFreeUsed, "expirationDate", Store.date(me.topSpotEnd),
                "startDate", Store.date(me.topSpotStart), "endDate", Store.date(me.topSpotEnd),
                "isRunning", t >= me.topSpotStart && t < me.topSpotEnd, "hasRun", t >= me.topSpotEnd);
    }

    private Resp topSpotStatus(Req r) {
        Member me = r.me;
        long t = s.now();
        if ("POST".equals(r.method) && !(t < me.topSpotEnd)) {
            if (me.topSpotFree > 0) {
                me.topSpotFree--;
                me.topSpotFreeUsed = true;
            } else if (me.topSpotPurchased > 0) {
                me.topSpotPurchased--;
                me.topSpotFreeUsed = false;
            } else {
                return apiError(402, 5001, "You have no Top Spot to activate.");
            }
            me.topSpotStart = t;
            me.topSpotEnd = t + 30 * Store.MINUTE;
            me.impressions.clear();
        }
        return json(200, Json.obj("remainingFree", me.topSpotFree, "remainingPurchased", me.topSpotPurchased,
                "mostRecentActivation", me.topSpotStart == 0 ? null : activation(me)));
    }

    private Resp topSpotImpressions(Req r) {
        long since = Store.parseDate(r.get("sincedate"));
        List<Object> rows = new ArrayList<Object>();
        for (long[] imp : r.me.impressions) {
            Member viewer = s.member(imp[0]);
            if (viewer != null && imp[1] > since) {
                Photo p = s.primary(viewer, r.me);
                rows.add(Json.obj("encryptedUserId", Store.encrypted(viewer), "impressionDate", Store.date(imp[1]),
                        "photoGuid", p == null ? "" : p.guid, "photoUrl", p != null ? s.photoUrl(p)
                        : s.base + "/img/mobile/sthumbnail_" + ("Female".equals(viewer.gender) ? "woman" : "man") + "80.png"));
            }
        }
        return json(200, rows);
    }

    private Resp visibility(Req r) {
        Member me = r.me;
        if ("PUT".equals(r.method)) {
            String status = r.f("status");
            if (!Arrays.asList("visible", "privatemode", "hidden").contains(String.valueOf(status).toLowerCase(Locale.US))) {
                return apiError(400, 1010, "Unknown visibility.");
            }
            if ("PrivateMode".equalsIgnoreCase(status) && !me.paid) {
                return apiError(402, 4002, "Private mode needs a subscription.");
            }
            me.visibility = status.equalsIgnoreCase("privatemode") ? "PrivateMode"
                    : status.equalsIgnoreCase("hidden") ? "Hidden" : "Visible";
        }
        return json(200, Json.obj("status", me.visibility, "isPrivateModeSubscriber", me.paid));
    }

    private Resp handleSearch(Req r) {
        Member me = r.me;
        String text = r.get("handle") == null ? "" : r.get("handle").trim().toLowerCase(Locale.US);
        double lat = r.dbl("latitude");
        double lon = r.dbl("longitude");
        if (lat == 0 && lon == 0 && me.city != null) {
            lat = me.city.lat();
            lon = me.city.lon();
        }
        List<Member> list = new ArrayList<Member>();
        for (Member m : s.members.values()) {
            if (!text.isEmpty() && m.handle.toLowerCase(Locale.US).contains(text) && s.listable(m, me)) {
                list.add(m);
            }
        }
        final double la = lat;
        final double lo = lon;
        Collections.sort(list, Comparator.comparing((Member m) -> !m.handle.equalsIgnoreCase(text))
                .thenComparingDouble(m -> Store.miles(m, la, lo)));
        List<Object> rows = new ArrayList<Object>();
        for (Member m : page(list, 0, r.num("maxresults", 100))) {
            Photo p = s.primary(m, me);
            rows.add(Json.obj("userId", String.valueOf(m.id), "gender", String.valueOf(Store.genderCode(m.gender)), "handle", m.handle,
                    "age", String.valueOf(Store.age(m)), "headline", m.attrs.getOrDefault("Headline", ""),
                    "cityName", m.city == null ? "" : m.city.name(), "stateAbv", m.city == null ? "" : m.city.stateAbv(),
                    "countryAbv", m.city == null ? "" : Store.countryAbv(m.city.country()),
                    "photoId", p == null ? "0" : String.valueOf(p.id), "imageUrl", s.photoUrl(p),
                    "activityStatus", s.daysAgo(m), "secondaryPhotoCount",
                    String.valueOf(Math.max(0, s.photosOf(m, true).size() - 1))));
        }
        return json(200, rows);
    }

    // ---- notification settings --------------------------------------------------------

    private static final Object[][] NOTIFICATION_TYPES = {{"New messages", 1, 1}, {"Winks", 2, 2},
        {"Favorites", 4, 3}, {"Who viewed me", 8, 4}, {"Daily matches", 16, 5}, {"Photo likes", 32, 6}};

    private Resp notificationTypes() {
        List<Object> rows = new ArrayList<Object>();
        for (Object[] t : NOTIFICATION_TYPES) {
            rows.add(Json.obj("Descr", t[0], "MobileNotificationBitval", t[1], "PushTypeID", t[2]));
        }
        return ok(rows);
    }

    private Resp notificationMask(Req r) {
        Member me = r.me;
        if ("POST".equals(r.method)) {
            if (r.f("n") != null) {
                me.notificationMask = (int) r.num("n", me.notificationMask);
            }
            me.pushToken = r.f("t") == null ? me.pushToken : r.f("t");
            me.pushChannel = r.f("externalid") == null ? me.pushChannel : r.f("externalid");
            return ok(true);
        }
        me.pushToken = r.get("t") == null ? me.pushToken : r.get("t");
        me.pushChannel = r.get("eid") == null ? me.pushChannel : r.get("eid");
        return ok(Json.obj("notificationmask", me.notificationMask));
    }

    private Resp pushSettings(Req r) {
        Member me = r.me;
        if ("POST".equals(r.method)) {
            if (r.get("winkson") != null) {
                me.winksOn = bool(r.get("winkson"));
            }
            if (r.get("emailon") != null) {
                me.emailOn = bool(r.get("emailon"));
            }
            if (r.f("token") != null) {
                me.pushToken = r.f("token");
            }
            return ok(true);
        }
        return ok(Json.obj("userid", me.id, "winkson", me.winksOn, "emailon", me.emailOn, "token", me.pushToken));
    }

    // ---- web pages --------------------------------------------------------------------

    private Resp web(Req r) {
        String body;
        if (r.resource.startsWith("login/forgotemail_mobileapp")) {
            Member m = s.byHandle(r.f("handle"));
            String answer = r.f("handle") == null ? "" : m == null ? "<p>No member has that username.</p>"
                    : "<p>The email on file is " + Json.xml(mask(m.email)) + "</p>";
            body = "<h1>Forgot your email?</h1>" + answer + "<form method='post'><input name='handle'>"
                    + "<button type='submit'>Look up</button></form>";
        } else if (r.resource.startsWith("subscribe/confirmation")) {
            // Reached from a completed purchase only: the member behind the page's token holds a subscription.
            Long id = s.tokens.get(String.valueOf(r.get("mobiletoken")));
            if (id == null || !s.member(id).paid) {
                return text(403, "text/html; charset=utf-8", "<h1>No subscription on this account</h1>");
            }
            body = "<h1>Thank you</h1><p>Your subscription is active.</p>";
        } else if (r.resource.startsWith("subscribe")) {
            body = "<h1>Subscribe</h1><p>Purchases are not available here. Your account stays a free account.</p>";
        } else if (r.resource.startsWith("landing")) {
            body = "<h1>Welcome</h1><p>Your account is ready. Sign in to see your matches.</p>";
        } else if (r.resource.startsWith("help")) {
            body = "<h1>Help</h1><p>Questions about your account? Use Settings in the app.</p>";
        } else {
            return text(404, "text/html; charset=utf-8", "<h1>Not found</h1>");
        }
        return text(200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static String mask(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }
}
