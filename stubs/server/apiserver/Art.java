package apiserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the stand-in for the print API server (see README.md): draws the images it hands out,
 * product pictures in the product's colour, flags from their stripes, template art as a filled or
 * framed shape.
 */
class Art {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * A square in the product's colour with a white panel; each kind (featured, grid, detail1,
     * detail2) places the panel differently, so the pictures can be told apart.
     */
    static byte[] product(JSONObject product, String kind) throws JSONException, IOException {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(product.getString("color")));
        g.fillRect(0, 0, 400, 400);
        g.setColor(Color.WHITE);
        int inset = "featured".equals(kind) ? 40 : "grid".equals(kind) ? 80 : "detail1".equals(kind) ? 120 : 160;
        g.fillRect(inset, inset, 400 - 2 * inset, 400 - 2 * inset);
        g.dispose();
        return png(image);
    }

    static byte[] flag(JSONObject flag) throws JSONException, IOException {
        JSONArray colors = flag.getJSONArray("colors");
        boolean vertical = "vertical".equals(flag.getString("stripes"));
        BufferedImage image = new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < colors.length(); i++) {
            g.setColor(Color.decode(colors.getString(i)));
            if (vertical) {
                g.fillRect(90 * i / colors.length(), 0, 90 / colors.length() + 1, 60);
            } else {
                g.fillRect(0, 60 * i / colors.length(), 90, 60 / colors.length() + 1);
            }
        }
        g.dispose();
        return png(image);
    }

    /**
     * A "fill" is a solid rectangle; a "frame" is a border around a transparent middle.
     */
    static byte[] art(JSONObject art) throws JSONException, IOException {
        int width = art.getInt("width");
        int height = art.getInt("height");
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(art.getString("color")));
        if ("frame".equals(art.getString("shape"))) {
            int border = Math.max(4, Math.min(width, height) / 10);
            g.fillRect(0, 0, width, border);
            g.fillRect(0, height - border, width, border);
            g.fillRect(0, 0, border, height);
            g.fillRect(width - border, 0, border, height);
        } else {
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
