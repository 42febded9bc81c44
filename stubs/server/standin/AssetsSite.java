/*
 * Stand-in for the asset host (assets.example) that serves the house-ad wall buttons' images,
 * which can't be had here. Its inventory is wall_button/common/<ja|en>/<name>.png for the names in
 * it, each a plain placeholder image drawn once in one solid colour (the normal and tap states
 * apart); any other path is not found.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public final class AssetsSite {
    private static AssetsSite instance;

    /** The images served, by file name. */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();

    /** The site, registered on the shared stand-in server on first use. */
    public static synchronized AssetsSite get() {
        if (instance == null) {
            instance = new AssetsSite();
            StandInServer.get().site("assets.example", instance::serve);
        }
        return instance;
    }

    private AssetsSite() {
        images.put("icon_normal.png", png(new Color(0x1565C0)));
        images.put("icon_tap.png", png(new Color(0x0D47A1)));
        images.put("pro_normal.png", png(new Color(0xEF6C00)));
        images.put("pro_tap.png", png(new Color(0xBF360C)));
    }

    private synchronized MockResponse serve(StandInServer.Call call) {
        String[] path = call.url.encodedPath().split("/");
        boolean wallButton = path.length == 5 && path[1].equals("wall_button") && path[2].equals("common")
                && (path[3].equals("ja") || path[3].equals("en"));
        byte[] image = wallButton ? images.get(path[4]) : null;
        if (image == null) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 80; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
