/*
 * A JLabel that also carries an integer id, so a listener can tell which record the label belongs
 * to.
 */
package it.mirolia.graphic.components;

import javax.swing.JLabel;

public class JParametizedLabel extends JLabel {

	private static final long serialVersionUID = -412526949933901547L;
	/**
	 * Stays 0 until setID is called.
	 */
	private int id = 0;

	public JParametizedLabel(final String text, final int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	public JParametizedLabel(){
		super();
	}

	public void setID(final int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

}
