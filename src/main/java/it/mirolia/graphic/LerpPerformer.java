/*
 * Callback that receives each interpolated value from AnimationUtils.lerp.
 */
package it.mirolia.graphic;

public interface LerpPerformer {
	/**
	 * Called on the "Lerp" thread, not on the Swing event thread.
	 */
	public void lerp(double value);
}
