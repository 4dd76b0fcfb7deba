/*
 * Stand-in for the app's backend server, which can't be had: the older calls of the replacement
 * server, answered in the compact XML the app's XmlHandler reads (spotlight, own photos, text
 * alerts), and the tips-and-tricks picture sets. Only the JDK is used.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stubs.server.MatchServer.Req;
import stubs.server.MatchServer.Resp;
import stubs.server.Store.Member;
import stubs.server.Store.Photo;

final class Legacy {

    static final String XML = "text/xml; charset=utf-8";

    private Legacy() {
    }

    private static Resp xml(String body) {
        return new Resp(200, XML, ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + Json.xml(value) + "</" + name + ">";
    }

    /** Members with an approved photo, nearest to the given place first. */
    static Resp spotlight(Store s, Req r) {
        double lat = r.dbl("latitude");
        double lon = r.dbl("longitude");
        List<Member> list = new ArrayList<Member>();
        for (Member m : s.members.values()) {
            if (s.listable(m, r.me) && !s.photosOf(m, true).isEmpty()) {
                list.add(m);
            }
        }
        Collections.sort(list, Comparator.comparingDouble(m -> Store.miles(m, lat, lon)));
        StringBuilder sb = new StringBuilder("<SearchProfiles>");
        for (Member m : list.subList(0, Math.min(60, list.size()))) {
            sb.append("<SearchProfile>").append(tag("UserId", m.id)).append(tag("Handle", m.handle))
                    .append(tag("Username", m.handle)).append(tag("Age", Store.age(m)))
                    .append(tag("ImageUrl", s.imageUrl(m, r.me))).append(tag("Location", s.location(m)))
                    .append("</SearchProfile>");
        }
        return xml(sb.append("</SearchProfiles>").toString());
    }

    /** A member's photos; each carries the photo's approval, then its caption's. */
    static Resp photos(Store s, Req r) {
        Member owner = s.member(r.num("userid", r.me.id));
        if (owner == null) {
            return Handlers.error(404, 3000, "No such member.");
        }
        boolean own = owner.id == r.me.id;
        StringBuilder sb = new StringBuilder("<Photos>");
        for (Photo p : s.photosOf(owner, !own)) {
            sb.append("<Photo>").append(tag("PhotoID", p.id)).append(tag("ImageUrl", s.photoUrl(p)))
                    .append(tag("IsApproved", p.approved)).append("<Caption>").append(tag("Text", p.caption))
                    .append(tag("IsApproved", p.captionApproved)).append("</Caption></Photo>");
        }
        return xml(sb.append("</Photos>").toString());
    }

    /** Saves the email and wink alert choices and the phone number for text alerts. */
    static Resp alerts(Store s, Req r) {
        Member me = r.me;
        if (r.f("emailalerts") != null) {
            me.emailAlerts = Handlers.bool(r.f("emailalerts"));
        }
        if (r.f("winkalerts") != null) {
            me.smsAlerts = Handlers.bool(r.f("winkalerts"));
        }
        if (r.f("mobilenumber") != null) {
            String digits = r.f("mobilenumber").replaceAll("[^0-9+]", "");
            if (!digits.isEmpty() && digits.length() < 7) {
                return Handlers.error(400, 1011, "Please enter a valid mobile number.");
            }
            me.mobile = digits;
        }
        return xml("<Alerts>" + tag("MobileNumber", me.mobile) + tag("EmailAlerts", me.emailAlerts)
                + tag("SmsAlerts", me.smsAlerts) + "</Alerts>");
    }

    /** The picture URLs of one tips set; each URL's last path segment is unique within the set. */
    static Resp tips(Store s, Req r) {
        String set = r.get("genderseeking") == null ? "FEMALE" : r.get("genderseeking").toUpperCase(Locale.US);
        if (!set.equals("MALE") && !set.equals("FEMALE")) {
            return Handlers.error(400, 1001, "Unknown tips set.");
        }
        long density = Math.max(120, r.num("resolution", 160));
        List<Object> urls = new ArrayList<Object>();
        for (int n = 1; n <= Images.tipCount(); n++) {
            urls.add(s.base + "/img/tips/" + set + "/" + density + "/" + n + ".png");
        }
        return Handlers.ok(urls);
    }

    /** /img/tips/SET/density/n.png */
    static Resp tipImage(String resource) {
        String[] parts = resource.split("/");
        try {
            int n = Integer.parseInt(parts[3].replace(".png", ""));
            if (parts.length != 4 || n < 1 || n > Images.tipCount()) {
                return null;
            }
            return new Resp(200, "image/png", Images.tip(parts[1], Integer.parseInt(parts[2]), n));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
