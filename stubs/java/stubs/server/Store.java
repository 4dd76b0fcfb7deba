/*
 * Stand-in for the app's backend server, which can't be had: the in-memory state of the
 * replacement server (members, photos, messages, events, a small fixed region list) and the
 * matching rules and JSON shapes shared by its endpoints. Only the JDK is used.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {

    static final long MINUTE = 60000L;
    static final long DAY = 24 * 60 * MINUTE;

    /** A place members live in: country, state and city codes as /region hands them out. */
    record City(int country, int state, String stateName, String stateAbv, int code, String name, String postal,
                double lat, double lon) {
    }

    /** Countries: code, name, abbreviation, ISO-2. */
    static final Object[][] COUNTRIES = {
        {1, "United States", "USA", "US"},
        {2, "Canada", "CAN", "CA"},
        {13, "Australia", "AUS", "AU"},
        {109, "Japan", "JPN", "JP"},
    };

    static final List<City> CITIES = Arrays.asList(
        new City(1, 35, "New York", "NY", 1001, "New York", "10001", 40.7506, -73.9972),
        new City(1, 14, "Illinois", "IL", 1002, "Chicago", "60601", 41.8858, -87.6229),
        new City(1, 5, "California", "CA", 1003, "San Francisco", "94103", 37.7725, -122.4147),
        new City(1, 5, "California", "CA", 1008, "Los Angeles", "90001", 33.9731, -118.2479),
        new City(1, 44, "Texas", "TX", 1004, "Dallas", "75201", 32.7876, -96.7994),
        new City(1, 48, "Washington", "WA", 1005, "Seattle", "98101", 47.6114, -122.3305),
        new City(1, 10, "Florida", "FL", 1006, "Miami", "33101", 25.7791, -80.1978),
        new City(1, 22, "Massachusetts", "MA", 1007, "Boston", "02108", 42.3576, -71.0636),
        new City(2, 9, "Ontario", "ON", 2001, "Toronto", "M5H", 43.6500, -79.3800),
        new City(2, 11, "Quebec", "QC", 2002, "Montreal", "H2X", 45.5100, -73.5700),
        new City(13, 2, "New South Wales", "NSW", 3001, "Sydney", "2000", -33.8688, 151.2093),
        new City(109, 54, "Tokyo", "TK", 4001, "Tokyo", "100-0001", 35.6812, 139.7671));

    static final class Member {
        long id;
        String handle, password, email, gender, seeking;
        LocalDate birthday;
        City city;
        boolean mailMe;
        long brandId;
        int siteCode = 1;
        long created, lastLogin, lastSeen, firstSubmit, lastSubmit;
        boolean approved, profileOn = true;
        String visibility = "Visible";
        final Map<String, String> attrs = new HashMap<String, String>();
        boolean paid, rff, emailAlerts = true, smsAlerts, winksOn = true, emailOn = true;
        String mobile = "", pushToken = "", pushChannel = "", clientVersion = "";
        int notificationMask = 63;
        final Map<Long, Long> favorites = new LinkedHashMap<Long, Long>();
        final Set<Long> blocked = new LinkedHashSet<Long>(), hidden = new LinkedHashSet<Long>();
        final Set<Long> hiddenConnections = new HashSet<Long>(), winksNotInterested = new HashSet<Long>();
        final Map<Long, Long> viewedBy = new HashMap<Long, Long>(), winksFrom = new LinkedHashMap<Long, Long>();
        long winksSeen;
        final Map<Long, String> ratings = new HashMap<Long, String>();
        final Map<String, List<Long>> picks = new HashMap<String, List<Long>>();
        final Set<String> picksRemoved = new HashSet<String>();
        final Map<Long, Boolean> mixer = new HashMap<Long, Boolean>();
        int topSpotFree, topSpotPurchased;
        long topSpotStart, topSpotEnd, subscribedAt;
        boolean topSpotFreeUsed;
        final List<long[]> impressions = new ArrayList<long[]>();
        byte[] certification;
    }

    static final class Photo {
        int id;
        String guid, caption = "";
        long owner, created;
        byte[] data;
        boolean captionApproved, approved, primary;
        final Map<Long, Long> likes = new LinkedHashMap<Long, Long>();
    }

    static final class Message {
        long id, parent, from, to, sent, read;
        String subject = "", body = "", commType = "Email", photoGuid;
        boolean replied, noThanks;
        int fromFolder, toFolder, origin;
    }

    /** Something one member did to another; the news feed and the connections are built from these. */
    record Event(String type, long from, long to, long time, long ref) {
    }

    String base = "";
    final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    final Map<String, Long> tokens = new HashMap<String, Long>();
    final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
    final Map<Long, Message> messages = new LinkedHashMap<Long, Message>();
    final List<Event> events = new ArrayList<Event>();
    final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
    long nextMember = 1001;
    int nextPhoto = 1;
    long nextMessage = 1;

    long now() {
        return System.currentTimeMillis();
    }

    // ---- dates and codes -------------------------------------------------------------------

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static long parseDate(String s) {
        if (s == null) {
            return 0;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(s.replace("Z", "")).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String genderOfCode(String code) {
        if ("1".equals(code)) {
            return "Male";
        }
        return "2".equals(code) ? "Female" : null;
    }

    /** The gender sought by a seeking code (1 M-M, 2 M-F, 3 F-F, 4 F-M). */
    static String soughtOfSeekCode(String code) {
        if ("1".equals(code) || "4".equals(code)) {
            return "Male";
        }
        return "2".equals(code) || "3".equals(code) ? "Female" : null;
    }

    static int genderCode(String gender) {
        return "Male".equalsIgnoreCase(gender) ? 1 : "Female".equalsIgnoreCase(gender) ? 2 : 0;
    }

    static City cityByPostal(String postal) {
        if (postal == null) {
            return null;
        }
        String p = postal.trim();
        for (City c : CITIES) {
            if (c.postal().equalsIgnoreCase(p)) {
                return c;
            }
        }
        return null;
    }

    static City cityByCodes(int country, int state, int city) {
        City first = null;
        for (City c : CITIES) {
            if (c.country() == country && (c.state() == state || state <= 0)) {
                if (c.code() == city) {
                    return c;
                }
                if (first == null) {
                    first = c;
                }
            }
        }
        return city <= 0 ? first : null;
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double miles(Member a, double lat, double lon) {
        return a.city == null ? Double.MAX_VALUE : miles(a.city.lat(), a.city.lon(), lat, lon);
    }

    // ---- member facts ------------------------------------------------------------------------

    Member member(long id) {
        return members.get(id);
    }

    Member byHandle(String handle) {
        if (handle == null) {
            return null;
        }
        for (Member m : members.values()) {
            if (m.handle.equalsIgnoreCase(handle.trim())) {
                return m;
            }
        }
        return null;
    }

    Member byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Member m : members.values()) {
            if (m.email.equalsIgnoreCase(email.trim())) {
                return m;
            }
        }
        return null;
    }

    /** Accepts a plain user id or the encrypted form this server hands out. */
    Member byAnyId(String id) {
        if (id == null) {
            return null;
        }
        try {
            return member(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            for (Member m : members.values()) {
                if (encrypted(m).equals(id.trim())) {
                    return m;
                }
            }
            return null;
        }
    }

    static String encrypted(Member m) {
        return "E" + Long.toString(m.id * 7919L + 104729L, 36).toUpperCase(Locale.US);
    }

    static int age(Member m) {
        return m.birthday == null ? 0 : Period.between(m.birthday, LocalDate.now(ZoneOffset.UTC)).getYears();
    }

    int attr(Member m, String key) {
        try {
            return Integer.parseInt(m.attrs.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int lowAge(Member m) {
        int v = attr(m, "LAge");
        return v > 0 ? v : 18;
    }

    int highAge(Member m) {
        int v = attr(m, "UAge");
        return v > 0 ? v : 99;
    }

    boolean submitted(Member m) {
        return m.firstSubmit > 0;
    }

    boolean online(Member m) {
        return now() - m.lastSeen < 10 * MINUTE;
    }

    List<Photo> photosOf(Member m, boolean approvedOnly) {
        List<Photo> list = new ArrayList<Photo>();
        for (Photo p : photos.values()) {
            if (p.owner == m.id && (p.approved || !approvedOnly)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The primary photo shown to the viewer: others only see approved photos. */
    Photo primary(Member m, Member viewer) {
        boolean own = viewer != null && viewer.id == m.id;
        Photo best = null;
        for (Photo p : photosOf(m, !own)) {
            if (best == null || p.primary) {
                best = p;
            }
        }
        return best;
    }

    String photoUrl(Photo p) {
        return p == null ? "" : base + "/img/" + p.id;
    }

    String imageUrl(Member m, Member viewer) {
        return photoUrl(primary(m, viewer));
    }

    String location(Member m) {
        return m.city == null ? "" : m.city.name() + ", " + m.city.stateAbv();
    }

    String daysAgo(Member m) {
        if (online(m)) {
            return "Online now";
        }
        long days = (now() - m.lastLogin) / DAY;
        return days <= 0 ? "Active today" : days == 1 ? "Active 1 day ago" : "Active " + days + " days ago";
    }

    boolean blockedEitherWay(Member a, Member b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    boolean interacted(Member a, Member b) {
        for (Event e : events) {
            if ((e.from() == a.id && e.to() == b.id) || (e.from() == b.id && e.to() == a.id)) {
                return true;
            }
        }
        return false;
    }

    /** Whether m may appear in lists and searches the viewer gets. */
    boolean listable(Member m, Member viewer) {
        if (viewer != null && (m.id == viewer.id || blockedEitherWay(m, viewer))) {
            return false;
        }
        if (!submitted(m) || !m.profileOn || "Hidden".equalsIgnoreCase(m.visibility)) {
            return false;
        }
        return !"PrivateMode".equalsIgnoreCase(m.visibility) || (viewer != null && interacted(m, viewer));
    }

    /** a's criteria accept b: the gender a seeks and a's age range. */
    boolean seeks(Member a, Member b) {
        int age = age(b);
        return b.gender != null && b.gender.equalsIgnoreCase(a.seeking) && age >= lowAge(a) && age <= highAge(a);
    }

    /** Share of the viewer's criteria (gender, age, each seek answer set) that m meets. */
    int percentMatch(Member viewer, Member m) {
        int total = 2;
        int met = 0;
        if (m.gender != null && m.gender.equalsIgnoreCase(viewer.seeking)) {
            met++;
        }
        int age = age(m);
        if (age >= lowAge(viewer) && age <= highAge(viewer)) {
            met++;
        }
        for (String[] pair : SEEK_PAIRS) {
            String want = viewer.attrs.get(pair[0]);
            if (!anyValue(want)) {
                continue;
            }
            total++;
            if (overlaps(want, m.attrs.get(pair[1]))) {
                met++;
            }
        }
        return met * 100 / total;
    }

    /** Seek answer key of a member and the answer key it is compared with. */
    static final String[][] SEEK_PAIRS = {
        {"SeekBodyType", "BodyType"}, {"SeekDrink", "Drink"}, {"SeekEducation", "Education"},
        {"SeekEthnic", "Ethnic"}, {"SeekEyeColor", "EyeColor"}, {"SeekHairColor", "HairColor"},
        {"SeekHaveKids", "HaveKids"}, {"SeekIncome", "Income"}, {"SeekJob", "Job"},
        {"SeekLanguages", "Languages"}, {"SeekMarital", "Marital"}, {"SeekPoliticalView", "PoliticalView"},
        {"SeekReligion", "Religion"}, {"SeekSmoke", "Smoke"}, {"SeekWantKids", "WantKids"},
        {"SeekExerciseHabits", "ExerciseHabits"},
    };

    static boolean anyValue(String list) {
        if (list == null) {
            return false;
        }
        for (String s : list.split("[,|;]")) {
            String t = s.trim();
            if (!t.isEmpty() && !t.equals("0") && !t.equalsIgnoreCase("null") && !t.equals("-1")) {
                return true;
            }
        }
        return false;
    }

    static boolean overlaps(String wanted, String have) {
        if (have == null) {
            return false;
        }
        Set<String> w = new HashSet<String>();
        for (String s : wanted.split("[,|;]")) {
            w.add(s.trim());
        }
        for (String s : have.split("[,|;]")) {
            String t = s.trim();
            if (!t.isEmpty() && !t.equals("0") && w.contains(t)) {
                return true;
            }
        }
        return false;
    }

    int unread(Member m, int folder) {
        int n = 0;
        for (Message msg : messages.values()) {
            if (msg.to == m.id && msg.toFolder == folder && msg.read == 0) {
                n++;
            }
        }
        return n;
    }

    int folderCount(Member m, int folder) {
        int n = 0;
        for (Message msg : messages.values()) {
            if (folderOf(msg, m) == folder) {
                n++;
            }
        }
        return n;
    }

    /** The folder a message sits in for one of its two members (0 = not there). */
    static int folderOf(Message msg, Member m) {
        if (msg.to == m.id && msg.toFolder != 0) {
            return msg.toFolder;
        }
        return msg.from == m.id ? msg.fromFolder : 0;
    }

    void event(String type, Member from, Member to, long ref) {
        events.add(new Event(type, from.id, to.id, now(), ref));
    }

    /** Records that viewer saw m in a list while m's Top Spot runs. */
    void impression(Member m, Member viewer) {
        long t = now();
        if (viewer != null && viewer.id != m.id && m.topSpotStart <= t && t < m.topSpotEnd) {
            m.impressions.add(new long[] {viewer.id, t});
        }
    }

    // ---- JSON shapes -----------------------------------------------------------------------

    /** The keys of the MiniProfileBase parser. */
    Map<String, Object> mini(Member m, Member viewer) {
        impression(m, viewer);
        Photo p = primary(m, viewer);
        return Json.obj("UserId", m.id, "Handle", m.handle, "Age", age(m),
                "AgeRange", lowAge(m) + "-" + highAge(m), "Gender", m.gender, "Seeking", m.seeking,
                "Headline", m.attrs.getOrDefault("Headline", ""), "ImageUrl", photoUrl(p),
                "Location", location(m), "PhotoCount", photosOf(m, true).size(),
                "LoginDate", date(m.lastLogin), "OnlineNow", online(m), "ProfileOn", m.profileOn,
                "DaysAgo", daysAgo(m), "EncryptedUserId", encrypted(m));
    }

    /** Profile keys read with getInt. */
    static final Set<String> INT_KEYS = new HashSet<String>(Arrays.asList("AstrologicalSign", "BodyType",
            "Drink", "Education", "EyeColor", "HairColor", "HaveKids", "HeightCm", "HeightFt", "HeightIn",
            "Income", "Job", "LAge", "LHeightCm", "LHeightFt", "LHeightIn", "Marital", "NumKids",
            "PoliticalView", "Religion", "SeekDistance", "Smoke", "UAge", "UHeightCm", "UHeightFt",
            "UHeightIn", "WantKids", "DiscloseLocationStatusId"));

    /** Profile keys read as strings that a member's edits fill. */
    static final List<String> TEXT_KEYS = Arrays.asList("Headline", "EssayText", "CollegeAttended", "Ethnic",
            "EthnicEssay", "ExerciseHabits", "FavoriteHotSpots", "FavoriteThings", "ForFun", "HavePets",
            "LikePets", "Interests", "Languages", "MyEducation", "PetsEssay", "ReligionEssay", "JobEssay",
            "SportsAndExercise", "Miles", "OrderBy", "PhotoOnly", "UseCurrentLocation", "SeekBodyType",
            "SeekDrink", "SeekEducation", "SeekEthnic", "SeekExerciseHabits", "SeekEyeColor", "SeekHairColor",
            "SeekHaveKids", "SeekIncome", "SeekJob", "SeekLanguages", "SeekLocation", "SeekMarital",
            "SeekOnlineNow", "SeekPoliticalView", "SeekPostalCode", "SeekReligion", "SeekSmoke", "SeekWantKids");

    /** The keys of the Profile parser, as the viewer may see them. */
    Map<String, Object> profile(Member m, Member viewer) {
        boolean self = viewer != null && viewer.id == m.id;
        Photo p = primary(m, viewer);
        Map<String, Object> o = Json.obj("UserId", m.id, "Handle", m.handle, "Gender", m.gender,
                "Seeking", m.seeking, "Age", age(m), "BirthDay", m.birthday == null ? date(0)
                        : date(m.birthday.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()),
                "Status", m.approved ? "Approved" : submitted(m) ? "Pending" : "New", "Approved", m.approved,
                "ProfileOn", m.profileOn, "FirstSubmitDate", date(m.firstSubmit),
                "LastSubmitDate", date(m.lastSubmit), "CreateDate", date(m.created), "SignupDt", date(m.created),
                "LoginDate", date(m.lastLogin), "ImageUrl", photoUrl(p), "PhotoID", p == null ? 0 : p.id,
                "PhotoCount", photosOf(m, true).size(),
                "PendingPhotoCount", self ? photosOf(m, false).size() - photosOf(m, true).size() : 0,
                "EncryptedUserId", encrypted(m), "ProfileVisibility", visibilityCode(m.visibility),
                "OnlineNow", online(m), "AvailableForIM", online(m), "DiscloseLocation", true,
                "DaysAgo", daysAgo(m), "IsPlatnium", false);
        for (String k : TEXT_KEYS) {
            o.put(k, m.attrs.getOrDefault(k, ""));
        }
        for (String k : INT_KEYS) {
            o.put(k, attr(m, k));
        }
        int ft = attr(m, "HeightFt");
        int in = attr(m, "HeightIn");
        o.put("HeightCm", attr(m, "HeightCm") > 0 ? attr(m, "HeightCm") : (int) Math.round((ft * 12 + in) * 2.54));
        o.put("DisplayHeight", ft + "'" + in + "\"");
        o.put("LAge", lowAge(m));
        o.put("UAge", highAge(m));
        if (m.city != null) {
            o.put("CountryCode", m.city.country());
            o.put("StateCode", m.city.state());
            o.put("CityCode", m.city.code());
            o.put("CityName", m.city.name());
            o.put("StateName", m.city.stateName());
            o.put("StateAbv", m.city.stateAbv());
            o.put("CountryAbv", countryAbv(m.city.country()));
            o.put("PostalCode", m.city.postal());
            o.put("Latitude", (int) Math.round(m.city.lat()));
            o.put("Longitude", (int) Math.round(m.city.lon()));
        }
        if (self) {
            o.put("Email", m.email);
            o.put("IsViewerPrivateModeSubscriber", m.paid);
        }
        if (viewer != null && !self) {
            Long viewed = viewer.viewedBy.get(m.id);
            Long winkIn = viewer.winksFrom.get(m.id);
            Long winkOut = m.winksFrom.get(viewer.id);
            o.put("IsFavorite", viewer.favorites.containsKey(m.id));
            o.put("TheyFavoritedYou", m.favorites.containsKey(viewer.id));
            o.put("BlockedFromContact", viewer.blocked.contains(m.id));
            o.put("BlockedFromSearch", viewer.hidden.contains(m.id));
            o.put("HasSentWink", winkOut != null);
            o.put("HasReceivedWink", winkIn != null);
            o.put("WinkAllowed", winkOut == null && !m.blocked.contains(viewer.id));
            o.put("WinkSentDt", date(winkOut == null ? 0 : winkOut));
            o.put("WinkReceivedDt", date(winkIn == null ? 0 : winkIn));
            o.put("WhoViewedMeDt", date(viewed == null ? 0 : viewed));
            boolean theyMailed = mailed(m, viewer);
            o.put("HasEmailedYou", theyMailed);
            o.put("TheyEmailedYou", theyMailed);
            o.put("YouEmailedThem", mailed(viewer, m));
            o.put("IsConnection", interacted(m, viewer));
            o.put("PercentMatch", percentMatch(viewer, m));
            o.put("IsViewerPrivateModeSubscriber", viewer.paid);
        }
        return o;
    }

    boolean mailed(Member from, Member to) {
        for (Message msg : messages.values()) {
            if (msg.from == from.id && msg.to == to.id && msg.toFolder != 0) {
                return true;
            }
        }
        return false;
    }

    static int visibilityCode(String v) {
        return "Visible".equalsIgnoreCase(v) ? 0 : "PrivateMode".equalsIgnoreCase(v) ? 1 : 2;
    }

    static String countryAbv(int code) {
        for (Object[] c : COUNTRIES) {
            if ((Integer) c[0] == code) {
                return (String) c[2];
            }
        }
        return "";
    }

    static final String[] AB_TESTS = {"android.profilematerial", "android.profilecapture",
        "android.emailthreading", "android.whatsnext"};

    /** A member's A/B test groups: a fixed split by member id and test name. */
    List<Object> tests(Member m) {
        List<Object> list = new ArrayList<Object>();
        for (String t : AB_TESTS) {
            boolean in = Math.floorMod(t.hashCode() + m.id, 2) == 0;
            list.add(Json.obj("Name", t, "IsInTest", in ? "true" : "false"));
        }
        return list;
    }

    /** The keys of the User parser (sign-in and /user). */
    Map<String, Object> user(Member m) {
        int newWinks = 0;
        for (Long t : m.winksFrom.values()) {
            if (t > m.winksSeen) {
                newWinks++;
            }
        }
        int sentWinks = 0;
        for (Member o : members.values()) {
            if (o.winksFrom.containsKey(m.id)) {
                sentWinks++;
            }
        }
        return Json.obj("UserId", m.id, "Handle", m.handle, "Email", m.email, "Gender", m.gender,
                "SeekingGender", m.seeking, "Age", age(m),
                "Birthday", m.birthday == null ? "" : m.birthday.toString(), "LAge", lowAge(m), "UAge", highAge(m),
                "Postal", m.city == null ? "" : m.city.postal(), "Country", m.city == null ? "" : countryAbv(m.city.country()),
                "Latitude", m.city == null ? 0 : (int) Math.round(m.city.lat()),
                "Longitude", m.city == null ? 0 : (int) Math.round(m.city.lon()),
                "SiteCode", m.siteCode, "BrandId", m.brandId, "IsSubscribed", m.paid, "BasicSub", m.paid,
                "IsUserInMobileSubWindow", m.paid, "IsPromoEligible", false, "PromoId", "",
                "HasProfile", submitted(m), "ProfileOnce", submitted(m), "MailMe", m.mailMe, "Blocked", false,
                "Mobile", m.mobile, "SmsAlerts", m.smsAlerts, "EmailAlerts", m.emailAlerts,
                "NewWinks", newWinks, "ReceivedWink", m.winksFrom.size(), "SentWink", sentWinks,
                "NewMailCount", unread(m, 1), "NewFilteredMailCount", unread(m, 99),
                "hasFilteredInbox", folderCount(m, 99) > 0, "InboxCount", folderCount(m, 1),
                "SentCount", folderCount(m, 2), "TrashCount", folderCount(m, 3), "FavCount", m.favorites.size(),
                "WhoViewedMe", m.viewedBy.size(), "NewDaily5Picks", unratedPicks(m),
                "NewDaily5Interests", theyLike(m).size(), "NewMatchTalks", 0,
                "DiscloseLocation", true, "EnableMap", true, "ShowInAppAdvertising", !m.paid,
                "AppVersion", m.clientVersion, "UpdateAppLink", base + "/web/help",
                "FreeTrialLink", base + "/web/subscribe", "OneClickAddOnLink", base + "/web/subscribe",
                "LandingUrl", base + "/web/landing", "SubscriptionConfirmationPage", base + "/web/subscribe/confirmation",
                "CustomerCareFAQLink", base + "/web/help", "CallUsNumber", "",
                "ProfileCompleteNagInterval", 5, "PromptforReviewNagInterval", 10, "Tests", tests(m),
                "ERN", false);
    }

    // ---- daily matches --------------------------------------------------------------------

    /** Today's picks: up to five listable members both ways matching, kept for the day. */
    List<Long> todaysPicks(Member m) {
        String day = LocalDate.now(ZoneOffset.UTC).toString();
        List<Long> list = m.picks.computeIfAbsent(day, k -> new ArrayList<Long>());
        if (list.size() < 5) {
            Set<Long> earlier = new HashSet<Long>();
            for (List<Long> l : m.picks.values()) {
                earlier.addAll(l);
            }
            for (Member o : members.values()) {
                if (list.size() < 5 && listable(o, m) && seeks(m, o) && seeks(o, m) && !earlier.contains(o.id)) {
                    list.add(o.id);
                }
            }
        }
        List<Long> shown = new ArrayList<Long>();
        for (Long id : list) {
            if (!m.picksRemoved.contains("D:" + id) && members.containsKey(id)) {
                shown.add(id);
            }
        }
        return shown;
    }

    int unratedPicks(Member m) {
        int n = 0;
        for (Long id : todaysPicks(m)) {
            if (!m.ratings.containsKey(id)) {
                n++;
            }
        }
        return n;
    }

    /** Members who answered yes to m. */
    List<Member> theyLike(Member m) {
        List<Member> list = new ArrayList<Member>();
        for (Member o : members.values()) {
            if ("Y".equals(o.ratings.get(m.id)) && !m.picksRemoved.contains("Z:" + o.id) && !blockedEitherWay(o, m)) {
                list.add(o);
            }
        }
        return list;
    }

    List<Member> rated(Member m, String answer, String type) {
        List<Member> list = new ArrayList<Member>();
        for (Map.Entry<Long, String> e : m.ratings.entrySet()) {
            Member o = member(e.getKey());
            if (o != null && answer.equals(e.getValue()) && !m.picksRemoved.contains(type + ":" + o.id)) {
                list.add(o);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(a.id, b.id));
        return list;
    }
}
