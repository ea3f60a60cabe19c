/*
 * Starts the desktop client: reads an optional host from the command line, registers the image
 * resources, then builds and shows the main window.
 */
package it.mirolia;

import it.mirolia.utils.Constants;
import it.mirolia.utils.ResourceLoader;

public class Main {

	public static void main(final String[] args) {
		// The first argument replaces the default API host before any request reads it.
		if (args.length > 0)
			Constants.HOSTNAME = args[0];
		System.out.println("Current hostname: " + Constants.HOSTNAME);
		loadResources();

		final Window w = new Window("Contacts", Constants.WINDOW_WIDTH, Constants.WINDOW_HEIGHT);
		w.show();
	}

	/**
	 * Runs before the window is built, so images are registered by the time they are looked up.
	 */
	public static void loadResources() {
		ResourceLoader.add("bin", "/bin.png");
		ResourceLoader.add("bin_hover", "/bin_hover.png");
		ResourceLoader.add("cancel", "/cancel.png");
		ResourceLoader.add("profile", "/default_profile.png");
		ResourceLoader.add("add", "/add.png");
		ResourceLoader.add("search", "/search.png");
	}
}
