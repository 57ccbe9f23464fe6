/*
 * Stand-in for the app's servers (load balancer, API, CDN, notification, render and creations
 * servers), run locally on 127.0.0.1 for the app's tests and manual runs.
 */
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Plain placeholder images of one colour each, and the plain transforms that stand in for the
 * renderer (the real renderer is not rebuilt).
 */
final class Images {
    private Images() {
    }

    /** A solid image of one colour, encoded as "jpg" or "png". */
    static byte[] solid(int rgb, int width, int height, String format) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return encode(img, format);
    }

    static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    static int parseHex(String hex, int def) {
        try {
            return (int) Long.parseLong(hex.replace("#", ""), 16) & 0xFFFFFF;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A stable colour for a name that no effect owns (apps, tutorials, social photos). */
    static int colourOf(String name) {
        float hue = (name.hashCode() & 0x7fffffff) % 360 / 360f;
        return Color.HSBtoRGB(hue, 0.45f, 0.85f) & 0xFFFFFF;
    }

    /** The same colour a little darker or lighter (f below 1 darkens). */
    static int shade(int rgb, float f) {
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * f));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((rgb & 0xFF) * f));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * The renderer's stand-in: decodes the uploaded photo and applies a plain per-pixel transform
     * (grey, sepia, invert, tint, posterize, warm, cool). A mask, when sent, limits the change to
     * its bright, opaque pixels (the app paints masks red on transparent); tint takes its colour
     * from the request's first colour.
     */
    static byte[] render(byte[] photo, byte[] mask, String transform, int tint) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(photo));
        if (src == null) throw new IOException("the upload is not an image");
        BufferedImage m = mask == null ? null : ImageIO.read(new ByteArrayInputStream(mask));
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = src.getRGB(x, y) & 0xFFFFFF;
                boolean inMask = true;
                if (m != null) {
                    int mv = m.getRGB(x * m.getWidth() / w, y * m.getHeight() / h);
                    inMask = (mv >>> 24) > 127 && Math.max((mv >> 16) & 0xFF, Math.max((mv >> 8) & 0xFF, mv & 0xFF)) > 127;
                }
                out.setRGB(x, y, inMask ? pixel(rgb, transform, tint) : rgb);
            }
        }
        return encode(out, "jpg");
    }

    private static int pixel(int rgb, String transform, int tint) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int grey = (r * 299 + g * 587 + b * 114) / 1000;
        switch (transform) {
            case "invert":
                return (~rgb) & 0xFFFFFF;
            case "sepia":
                return pack(grey * 240 / 200, grey * 200 / 200, grey * 145 / 200);
            case "tint":
                return pack(grey * ((tint >> 16) & 0xFF) / 255, grey * ((tint >> 8) & 0xFF) / 255, grey * (tint & 0xFF) / 255);
            case "posterize":
                return pack(r / 64 * 85, g / 64 * 85, b / 64 * 85);
            case "warm":
                return pack(r + 30, g + 10, b - 20);
            case "cool":
                return pack(r - 20, g + 5, b + 35);
            case "grey":
            default:
                return pack(grey, grey, grey);
        }
    }

    private static int pack(int r, int g, int b) {
        r = Math.max(0, Math.min(255, r));
        g = Math.max(0, Math.min(255, g));
        b = Math.max(0, Math.min(255, b));
        return (r << 16) | (g << 8) | b;
    }
}
