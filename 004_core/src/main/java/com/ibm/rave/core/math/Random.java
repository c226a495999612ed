/*
 * Supplies random-number generators that all draw uniform numbers from one source kept in the
 * current RaveContext, with Math.random as the fallback. Each derived generator looks the source
 * up again on every sample, so a source installed later through randomizer(Randomizer) also
 * changes generators created earlier. Normal samples use the polar method, log-normal
 * exponentiates them, and Bates divides an Irwin–Hall sum by its count.
 */
package com.ibm.rave.core.math;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.codegenerator.annotations.InlineStringConstant;
import com.ibm.rave.codegenerator.annotations.SwiftClosure;
import com.ibm.rave.core.context.RaveContextManager;

public final class Random {

	@FunctionClass("randomize")
	@SwiftClosure("randomize")
	public interface Randomizer {
		public double randomize();
	}

	@InlineStringConstant
	private static final String RANDOMIZER_KEY = "RANDOMIZER_KEY";

	private void setRandomizerFunc(Randomizer randomizer) {
		RaveContextManager.INSTANCE.getRaveContext().putData(RANDOMIZER_KEY, randomizer);
	}

	/**
	 * With no context the default is returned without being stored; otherwise the default is
	 * stored on first use, so later lookups in that context find it.
	 */
	private Randomizer getRandomizerFunc() {
		if (RaveContextManager.INSTANCE.getRaveContext() == null) {
			return defaultRandomizerFunc;
		}
		Randomizer ret = (Randomizer) RaveContextManager.INSTANCE.getRaveContext().getData(RANDOMIZER_KEY);
		if (ret == null) {
			ret = defaultRandomizerFunc;
			RaveContextManager.INSTANCE.getRaveContext().putData(RANDOMIZER_KEY, ret);
		}
		return ret;
	}

	/**
	 * Default source: uniform values in [0, 1) from Math.random.
	 */
	private final Randomizer defaultRandomizerFunc = new Randomizer() {
		@Override
		public double randomize() {
			return Math.random();
		}
	};

	public static final Random INSTANCE = new Random();

	private Random() {
	}

	public Randomizer randomizer() {
		return getRandomizerFunc();
	}

	public Randomizer randomizer(Randomizer randomizer) {
		setRandomizerFunc(randomizer);
		return randomizer;
	}

	public Randomizer normal() {
		return normal(0d, 1d);
	}

	public Randomizer normal(double mean) {
		return normal(mean, 1d);
	}

	/**
	 * Polar method: draws points in the square [-1,1)² until one lies inside the unit circle and
	 * off the origin, where log(r) is finite and negative; e.g. y = 0.5, r = 0.5 gives
	 * 0.5·sqrt(-2·ln 0.5 / 0.5) ≈ 0.83 before scaling.
	 */
	public Randomizer normal(final double mean, final double deviation) {
		return new Randomizer() {

			@Override
			public double randomize() {
				double y, x, r;
				do {
					x = (INSTANCE.getRandomizerFunc().randomize() * 2d - 1d);
					y = (INSTANCE.getRandomizerFunc().randomize() * 2d - 1d);
					r = (x * x + y * y);
				} while (r == 0d || r > 1d);
				return (mean + deviation * y * Math.sqrt(-2d * Math.log(r) / r));
			}

		};
	}

	public Randomizer logNormal() {
		return logNormal(0d, 1d);
	}

	public Randomizer logNormal(double mean) {
		return logNormal(mean, 1d);
	}

	public Randomizer logNormal(final double mean, final double deviation) {
		final Randomizer random = normal(mean, deviation);
		return new Randomizer() {
			@Override
			public double randomize() {
				return Math.exp(random.randomize());
			}
		};
	}

	public Randomizer bates(final int count) {
		final Randomizer random = irwinHall(count);
		return new Randomizer() {

			@Override
			public double randomize() {
				return random.randomize() / count;
			}
		};
	}

	/**
	 * Sums count draws, so with the default source results lie in [0, count); a count of zero or
	 * less returns 0.
	 */
	public Randomizer irwinHall(final int count) {
		return new Randomizer() {

			@Override
			public double randomize() {
				double s = 0d;
				for (int j = 0; j < count; j++)
					s += INSTANCE.getRandomizerFunc().randomize();
				return s;
			}
		};
	}
}
