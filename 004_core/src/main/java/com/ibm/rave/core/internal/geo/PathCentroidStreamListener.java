/*
 * Accumulates sums from which a planar centroid can be derived, by swapping the point, line-start
 * and line-end delegates as the stream moves between bare points, lines and polygon rings. Every
 * point adds to the X0/Y0/Z0 sums and count. Each line or ring segment adds its length-weighted
 * midpoint to X1/Y1/Z1, and each ring segment also adds cross-product terms to X2/Y2/Z2.
 * polygonStart routes line starts to ring handling and polygonEnd restores all three line
 * delegates, so line and polygon calls must arrive in nested begin/end order.
 */
package com.ibm.rave.core.internal.geo;

final class PathCentroidStreamListener extends DelegatingStreamListener {

	// For simple points.
	private double centroidX0, centroidY0, centroidZ0;

	// For lines.
	private double centroidX1, centroidY1, centroidZ1;

	// For polygons.
	private double centroidX2, centroidY2, centroidZ2;

	/**
	 * Previous vertex of the current line or ring, plus the ring's first vertex (x00, y00), which
	 * is kept for closing the ring.
	 */
	private double lineStart_x0, lineStart_y0,

			ringStart_x00, ringStart_y00, ringStart_x0, ringStart_y0;

	PathCentroidStreamListener() {
		final PathCentroidStreamListener self = this;

		StreamPointStateHandler centroidPoint = new StreamPointStateHandler() {
			public void handle(double x, double y, double z) {
				self.centroidX0 += x;
				self.centroidY0 += y;
				++self.centroidZ0;
			}
		};

		final StreamPointStateHandler centroidPoint2 = centroidPoint;

		// Adds the segment length z times the segment midpoint; from (0,0) to (3,4), z = 5, X1 +=
		// 7.5, Y1 += 10 and Z1 += 5.
		StreamPointStateHandler centroidLineStart_nextPoint = new StreamPointStateHandler() {
			public void handle(double x, double y, double z_ignored) {
				double z = Math.sqrt((x - self.lineStart_x0) * (x - self.lineStart_x0)
						+ (y - self.lineStart_y0) * (y - self.lineStart_y0));

				self.centroidX1 += z * (self.lineStart_x0 + x) / 2;
				self.centroidY1 += z * (self.lineStart_y0 + y) / 2;
				self.centroidZ1 += z;
				// Also counts the vertex as a point, then makes it the previous vertex for the
				// next segment.
				centroidPoint2
						.handle(self.lineStart_x0 = x, self.lineStart_y0 = y, Double.NaN);
			}
		};
		final StreamPointStateHandler centroidLineStart_nextPoint2 = centroidLineStart_nextPoint;

		StreamPointStateHandler centroidLineStart_point = new StreamPointStateHandler() {
			public void handle(double x, double y, double z) {
				// The first vertex has no segment yet, so it only records itself and hands later
				// points to the segment handler.
				self.setPointDelegate(centroidLineStart_nextPoint2);
				centroidPoint2.handle(self.lineStart_x0 = x, self.lineStart_y0 = y, Double.NaN);
			}
		};
		final StreamPointStateHandler centroidLineStart_point2 = centroidLineStart_point;

		StreamStateHandler centroidLineStart = new StreamStateHandler() {
			public void handle() {
				self.lineStart_x0 = self.lineStart_y0 = 0.0;
				self.setPointDelegate(centroidLineStart_point2);
			}
		};
		final StreamStateHandler centroidLineStart2 = centroidLineStart;

		StreamStateHandler centroidLineEnd = new StreamStateHandler() {
			public void handle() {
				self.setPointDelegate(centroidPoint2);
			}
		};
		final StreamStateHandler centroidLineEnd2 = centroidLineEnd;

		StreamPointStateHandler centroidRingStart_nextPoint = new StreamPointStateHandler() {
			public void handle(double x, double y, double z_ignored) {
				double z = Math.sqrt((x - self.ringStart_x0) * (x - self.ringStart_x0)
						+ (y - self.ringStart_y0) * (y - self.ringStart_y0));

				self.centroidX1 += z * (self.ringStart_x0 + x) / 2;
				self.centroidY1 += z * (self.ringStart_y0 + y) / 2;
				self.centroidZ1 += z;
				// Cross product of the previous and current vertex; summed over a closed ring it
				// is twice the signed area up to sign, so Z2 ends at six times that area and
				// X2/Z2, Y2/Z2 give the area centroid.
				z = self.ringStart_y0 * x - self.ringStart_x0 * y;
				self.centroidX2 += z * (self.ringStart_x0 + x);
				self.centroidY2 += z * (self.ringStart_y0 + y);
				self.centroidZ2 += z * 3;
				centroidPoint2
						.handle(self.ringStart_x0 = x, self.ringStart_y0 = y, Double.NaN);
			}
		};
		final StreamPointStateHandler centroidRingStart_nextPoint2 = centroidRingStart_nextPoint;

		StreamPointStateHandler centroidRingStart_point = new StreamPointStateHandler() {
			public void handle(double x, double y, double z) {
				self.setPointDelegate(centroidRingStart_nextPoint2);
				centroidPoint2
						.handle(self.ringStart_x00 = self.ringStart_x0 = x, self.ringStart_y00 =
								self.ringStart_y0 = y, Double.NaN);
			}
		};
		final StreamPointStateHandler centroidRingStart_point2 = centroidRingStart_point;

		StreamStateHandler centroidRingStart_lineEnd = new StreamStateHandler() {
			// Closes the ring by feeding its first vertex again as a final segment, which also
			// counts that vertex a second time in Z0.
			public void handle() {
				centroidRingStart_nextPoint2.handle(self.ringStart_x00, self.ringStart_y00,
						Double.NaN);
			}
		};
		final StreamStateHandler centroidRingStart_lineEnd2 = centroidRingStart_lineEnd;

		StreamStateHandler centroidRingStart = new StreamStateHandler() {
			public void handle() {
				// Each ring reinstalls the first-point handler, because the ring's line end leaves
				// the segment handler in place.
				self.ringStart_x00 = self.ringStart_y00 = self.ringStart_x0 = self.ringStart_y0 =
						0.0;
				self.setPointDelegate(centroidRingStart_point2);
				self.setLineEndDelegate(centroidRingStart_lineEnd2);
			}
		};
		final StreamStateHandler centroidRingStart2 = centroidRingStart;

		StreamStateHandler polygonStart = new StreamStateHandler() {
			public void handle() {
				self.setLineStartDelegate(centroidRingStart2);
			}
		};

		StreamStateHandler polygonEnd = new StreamStateHandler() {
			public void handle() {
				self.setPointDelegate(centroidPoint2);
				self.setLineStartDelegate(centroidLineStart2);
				self.setLineEndDelegate(centroidLineEnd2);
			}
		};

		setPointDelegate(centroidPoint);
		setLineStartDelegate(centroidLineStart);
		setLineEndDelegate(centroidLineEnd);
		setPolygonStartDelegate(polygonStart);
		setPolygonEndDelegate(polygonEnd);
	}

	final double getCentroidX0() {
		return centroidX0;
	}

	final double getCentroidY0() {
		return centroidY0;
	}

	final double getCentroidZ0() {
		return centroidZ0;
	}

	final double getCentroidX1() {
		return centroidX1;
	}

	final double getCentroidY1() {
		return centroidY1;
	}

	final double getCentroidZ1() {
		return centroidZ1;
	}

	final double getCentroidX2() {
		return centroidX2;
	}

	final double getCentroidY2() {
		return centroidY2;
	}

	final double getCentroidZ2() {
		return centroidZ2;
	}

}
