/*
 * Builds easing curves from names such as "quad-in-out". The ease method splits the name into a
 * curve type and a mode. It picks a base curve for the type and wraps it with reverse and/or
 * reflect for the mode. It then wraps the result in clamp so that inputs at or beyond 0 and 1 map
 * exactly to 0 and 1. The base curves are shared static instances or come from small factories.
 * DEFAULT is cubicInOut, which does its own clamping.
 */
package com.ibm.rave.core.ease;

import com.ibm.rave.codegenerator.annotations.FunctionClass;
import com.ibm.rave.core.nativeImpl.util.ObjectConverter;

@FunctionClass("ease")
public final class Easing	{
	
	public static final Easing INSTANCE = new Easing();
	
	private Easing()	{
		super();
	}
	
	private static final double HALF_PI = Math.PI / 2;
	private static final double PI_2 = Math.PI * 2.0;
	
	/**
	 * Only the first dash separates type from mode, so "cubic-out-in" gives type "cubic" and mode
	 * "out-in". A name with no dash gets mode "in", which leaves the base curve as it is.
	 */
	public EasingFunction ease(String type, Object...opts)	{
		int i = type.indexOf("-");
		String t = i >= 0 ? type.substring(0, i) : type,
			   m = i >= 0 ? type.substring(i + 1) : "in";
		// An unrecognised type, or elastic with more than two options or back with more than one,
		// leaves the identity curve in place.
		EasingFunction e = identity;
		if ("poly".equals(t))	{
			// poly reads opts[0] without checking it, so "poly" needs at least one option.
			e = poly(ObjectConverter.asDouble(opts[0]));
		}
		else if ("quad".equals(t))	{
			e = quad;
		}
		else if ("cubic".equals(t))	{
			e = cubic;
		}
		else if ("sin".equals(t))	{
			e = sin;
		}
		else if ("exp".equals(t))	{
			e = exp;
		}
		else if ("circle".equals(t))	{
			e = circle;
		}
		else if ("elastic".equals(t))	{
			if (opts == null || opts.length == 0)	{
				e = elastic();
			}
			else if (opts.length == 1)	{
				// With one option it is the amplitude a, and the period defaults to .45. With two
				// options they are the amplitude and the period.
				e = elastic(ObjectConverter.asDouble(opts[0]).doubleValue());
			}
			else if (opts.length == 2)	{
				e = elastic(ObjectConverter.asDouble(opts[0]).doubleValue(), ObjectConverter.asDouble(opts[1]).doubleValue());
			}
		}
		else if ("back".equals(t))	{
			if (opts == null || opts.length == 0)	{
				e = back();
			}
			else if (opts.length == 1)	{
				e = back(ObjectConverter.asDouble(opts[0]).doubleValue());
			}
		}
		else if ("bounce".equals(t))	{
			e = bounce;
		}

		if ("out".equals(m))	{
			// Any mode other than "out", "in-out" or "out-in" keeps the base curve unchanged.
			e = reverse(e);
		}
		else if ("in-out".equals(m))	{
			e = reflect(e);
		}
		else if ("out-in".equals(m))	{
			e = reflect(reverse(e));
		}
		return clamp(e);
	}
	
	private static EasingFunction identity = new EasingFunction()	{
		public double ease(double k)	{
			return k;
		}
	};
	
	private static EasingFunction clamp(final EasingFunction f)	{
		return new EasingFunction()	{
			public double ease(double k)	{
				// The bounds are fixed here, not by the wrapped curve. For example, exp at k=0
				// would give 2^-10, but the clamped result is exactly 0.
				return k <= 0 ? 0 : k >= 1 ? 1 : f.ease(k);
			}
		};
	}
	
	private static EasingFunction reverse(final EasingFunction f)	{
		return new EasingFunction()	{
			public double ease(double k)	{
				// Mirrors the curve through the point (0.5, 0.5). For example, quad-out at k=0.5
				// gives 1 - 0.25 = 0.75.
				return 1 - f.ease(1 - k);
			}
		};
	}
	
	private static EasingFunction reflect(final EasingFunction f)	{
		return new EasingFunction()	{
			public double ease(double k)	{
				// Runs the curve at double speed on each half and mirrors the second half. For
				// quad, k=0.25 gives .5*quad(0.5) = 0.125, and k=0.75 gives .5*(2 - quad(0.5)) =
				// 0.875.
				return .5 * (k < .5 ? f.ease(2 * k) : (2 - f.ease(2 - 2 * k)));
			}
		};
	}
	
	private static EasingFunction quad = new EasingFunction()	{
		public double ease(double k)	{
			return k * k;
		}
	};
	
	private static EasingFunction cubic = new EasingFunction()	{
		public double ease(double k)	{
			return k * k * k;
		}
	};
	
	private static EasingFunction cubicInOut = new EasingFunction()	{
		public double ease(double k)	{
			if (k <= 0)	{
				return 0;
			}
			else if (k >= 1)	{
				return 1;
			}
			double t2 = k * k, t3 = t2 * k;
			// At k=0.5 the second branch gives 3*(0.5-0.25) + 0.125 - 0.75 = 0.125, times 4 = 0.5,
			// so the two halves meet at the midpoint.
			return 4 * (k < .5 ? t3 : 3 * (k - t2) + t3 - .75);
		}
	};
	
	private static EasingFunction poly(double e)	{
		return new EasingFunction()	{
			public double ease(double k)	{
				return Math.pow(k, e);
			}
		};
	}
	
	private static EasingFunction sin = new EasingFunction()	{
		public double ease(double k)	{
			return 1 - Math.cos(k * HALF_PI);
		}
	};
	
	private static EasingFunction exp = new EasingFunction()	{
		public double ease(double k)	{
			return Math.pow(2, 10 * (k - 1));
		}
	};
	
	private static EasingFunction circle = new EasingFunction()	{
		public double ease(double k)	{
			return 1 - Math.sqrt(1 - k * k);
		}
	};
	
	private static EasingFunction elastic()	{
		// The phase .45/4 is what the three-argument rule below gives for a=1: asin(1) = PI/2, so
		// s = p/(2*PI)*PI/2 = p/4.
		return elastic(1, .45, .45 / 4);
	}
	
	private static EasingFunction elastic(double a)	{
		return elastic(a, .45);
	}
	
	private static EasingFunction elastic(double a, double p)	{
		// The phase offset s is derived from the amplitude and period, so that the sine term lines
		// up for the given a.
		return elastic(a, p, p / PI_2 * Math.asin(1 / a));
	}
	
	private static EasingFunction elastic(final double a, final double p, final double s)	{
		return new EasingFunction()	{
			public double ease(double k)	{
				// The 2^(-10k) factor shrinks the oscillation around 1 as k grows.
				return 1 + a * Math.pow(2, -10 * k) * Math.sin((k - s) * PI_2 / p);
			}
		};
	}
	
	private static EasingFunction back()	{
		return back(1.70158);
	}
	
	private static EasingFunction back(final double s)	{
		return new EasingFunction()	{
			public double ease(double k)	{
				// The factor (s+1)k - s is negative for k < s/(s+1), so the curve first dips below
				// 0 before rising to 1 at k=1.
				return k * k * ((s + 1) * k - s);
			}
		};
	}
	
	private static EasingFunction bounce = new EasingFunction()	{
		public double ease(double k)	{
			// The four branches are parabolic arcs chosen by range of k. Each arc subtracts its
			// segment offset from k, then adds its own base height.
			return  k < (1 / 2.75) ? 7.5625 * k * k
			: k < (2 / 2.75) ? 7.5625 * (k -= (1.5 / 2.75)) * k + 0.75
			: k < (2.5 / 2.75) ? 7.5625 * (k -= (2.25 / 2.75)) * k + 0.9375
			: 7.5625 * (k -= (2.625 / 2.75)) * k + 0.984375;
		}
	};
	
	/**
	 * cubicInOut clamps its own input, so DEFAULT needs no clamp wrapper.
	 */
	public static final EasingFunction DEFAULT = cubicInOut;
}
