/*
 * Time-based interpolation helpers: lerp steps a value from start to end on a background thread
 * and hands each step to a LerpPerformer, shaped by the easing curves below.
 */
package it.mirolia.graphic;

public class AnimationUtils {
	// Shared by all animation threads so that only one animation runs at a time
	private static Object lock = new Object();

	public static  void lerp(final long slowness, final double startValue, final double endValue, final LerpPerformer performer) {
		new Thread(()->{
			synchronized (lock) {
				// About one hundred eased steps, each followed by a sleep of slowness
				// milliseconds, so the whole run takes roughly 100 × slowness ms.
				for (double i = 0; i < 1; i += 0.01) {
					final double t = easeOutQuad(i);
					performer.lerp((endValue - startValue) * t + startValue);
					try {
						Thread.sleep(slowness);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Step accumulation stops just short of 1, so this last call makes sure the exact
				// end value is delivered.
				performer.lerp(endValue);
			}
		}, "Lerp").start();
	}

	/**
	 * Eases in then out; for example, 0.25 gives 0.125 and 0.75 gives 0.875.
	 */
	public static double inOutQuadBlend(double t) {
		if (t <= 0.5)
			return 2.0 * t * t;
		t -= 0.5;
		return 2.0 * t * (1.0 - t) + 0.5;
	}

	/**
	 * Fast start, slow finish; for example, 0.5 gives 0.75.
	 */
	public static double easeOutQuad(final double x) {
		return 1 - (1 - x) * (1 - x);
	}
}
