/*
 * Stand-in for the app's backend server, which can't be had: image helpers of the replacement
 * server (format and size of uploaded photos, and the tips-and-tricks pictures it serves, drawn
 * as plain placeholder shapes). Only the JDK is used.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Images {

    private Images() {
    }

    /** Width and height of a PNG, GIF or JPEG image; {0, 0} when the bytes are none of these. */
    static int[] size(byte[] b) {
        if (b == null || b.length < 24) {
            return new int[] {0, 0};
        }
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[] {int32(b, 16), int32(b, 20)};
        }
        if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return new int[] {(b[6] & 0xff) | (b[7] & 0xff) << 8, (b[8] & 0xff) | (b[9] & 0xff) << 8};
        }
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
                int marker = b[i + 1] & 0xff;
                int length = (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    return new int[] {(b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff), (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff)};
                }
                i += 2 + length;
            }
        }
        return new int[] {0, 0};
    }

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    static String type(byte[] b) {
        if (b.length > 3 && b[1] == 'P') {
            return "image/png";
        }
        return b.length > 3 && b[0] == 'G' ? "image/gif" : "image/jpeg";
    }

    /** Colours of the tips pictures, one per picture of a set. */
    private static final Color[] TIP_COLORS = {new Color(0x1e88e5), new Color(0x43a047), new Color(0xfb8c00)};

    static int tipCount() {
        return TIP_COLORS.length;
    }

    /** Tips picture number n (1-based) of a set: a solid shape scaled to the screen density. */
    static byte[] tip(String set, int density, int n) throws IOException {
        int scale = Math.max(1, Math.min(4, density / 160));
        BufferedImage img = new BufferedImage(160 * scale, 240 * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor("MALE".equalsIgnoreCase(set) ? new Color(0xe3f2fd) : new Color(0xfce4ec));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(TIP_COLORS[(n - 1) % TIP_COLORS.length]);
        g.fillOval(img.getWidth() / 4, img.getHeight() / 3, img.getWidth() / 2, img.getWidth() / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
