/*
 * Caches classpath images by key: add loads and registers them, get looks them up, and getResized
 * builds scaled copies on demand and stores them in the same map.
 */
package it.mirolia.utils;

import java.awt.Image;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ResourceLoader {

	private static Map<String, ImageIcon> resMap = new HashMap<>();

	/**
	 * An unknown key gets a fresh "/missing.png" icon that is not cached. If loading that image
	 * fails too, the result is null.
	 */
	public static ImageIcon get(final String key) {
		if (!resMap.containsKey(key))
			try {
				return new ImageIcon(ImageIO.read(ResourceLoader.class.getResource("/missing.png")));
			} catch (final IOException e) {
				e.printStackTrace();
			}
		return resMap.get(key);
	}

	private static String getResizedKey(final String key, final int width, final int height) {
		// For example, "bin" at 32×32 becomes "32:32_bin".
		return width + ":" + height + "_" + key;
	}

	public static ImageIcon getResized(final String key, final int width, final int height) {
		if (resMap.containsKey(getResizedKey(key, width, height)))
			return get(getResizedKey(key, width, height));
		// An unknown key scales the placeholder image, and that result is cached under the resized
		// key.
		final ImageIcon img = new ImageIcon(get(key).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
		resMap.put(getResizedKey(key, width, height), img);
		return img;
	}

	/**
	 * Returns false, without replacing anything, when the key is already present or the image
	 * fails to load.
	 */
	public static boolean add(final String key, final String path) {
		if (!resMap.containsKey(key))
			try {
				final ImageIcon image = new ImageIcon(ImageIO.read(ResourceLoader.class.getResource(path)));
				resMap.put(key, image);
				return true;
			} catch (final Exception e) {
				e.printStackTrace();
				return false;
			}
		return false;
	}
}
