package it.mirolia;

import it.mirolia.graphic.components.MainPanel;

import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * The main window: a frame holding a MainPanel, which ends the program when it is closed.
 */
public class Window {

	private final JFrame frame;

	public Window(final String title, final int width, final int height) {
		frame = new JFrame(title);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		final MainPanel panel = new MainPanel();
		panel.setPreferredSize(new Dimension(width, height));
		frame.setContentPane(panel);
		frame.pack();
		frame.setLocationRelativeTo(null);
	}

	public void show() {
		frame.setVisible(true);
	}
}
