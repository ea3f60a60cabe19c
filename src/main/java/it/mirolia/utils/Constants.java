/*
 * Shared application settings: the palette, the API host and ports, the window size and the
 * default font.
 */
package it.mirolia.utils;

import java.awt.Color;
import java.awt.Font;

public class Constants {
	public static enum COLORS {
		BLACK(0, 0, 0), WHITE(255, 255, 255), DARKER_WHITE(200, 200, 200), BRIGHTER_DARKER_WHITE(220, 220,
				220), DARK_GRAY(31, 31, 31), BRIGHTER_DARK_GRAY(39, 39, 39), GRAY(49, 49, 49), TRANSPARENT(new Color(0, 0, 0, 0));

		private Color color;

		COLORS(final int r, final int g, final int b) {
			color = new Color(r, g, b);
		}

		COLORS(final Color color) {
			this.color = color;
		}

		public Color getColor() {
			return color;
		}

		/**
		 * Keeps the stored RGB and only changes the opacity, which ranges from 0 to 255.
		 */
		public Color getColor(final int alpha) {
			return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
		}
	}

	/**
	 * Not final, because Main may overwrite it from the arguments.
	 */
	public static String HOSTNAME = "192.168.163.197";
	public static final int DB_PORT = 3306;
	public static final int API_PORT = 8080;
	/**
	 * Computed once when the class loads, so it keeps the default host even after HOSTNAME is
	 * reassigned.
	 */
	public static final String URL = "http://" + HOSTNAME + ":" + API_PORT;

	public static final int WINDOW_WIDTH = 800;
	public static final int WINDOW_HEIGHT = 600;

	public static final Font DEFAULT_FONT = new Font("Tahoma", Font.PLAIN, 20);
	/**
	 * Keeps the Tahoma plain style and changes only the point size.
	 */
	public static Font resizeFont(final int size) {
		return DEFAULT_FONT.deriveFont((float) size);
	}
}
