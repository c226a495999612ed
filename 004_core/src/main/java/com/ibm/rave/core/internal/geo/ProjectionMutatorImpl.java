package com.ibm.rave.core.internal.geo;

import com.ibm.rave.core.geo.PointProjector;
import com.ibm.rave.core.geo.PointProjectorFactory;
import com.ibm.rave.core.geo.Projection;
import com.ibm.rave.core.geo.ProjectionMutator;

/**
 * Builds a projection from the raw projector that its factory makes; later mutate calls swap the
 * raw projector of that same projection, keeping its other settings.
 */
public class ProjectionMutatorImpl implements ProjectionMutator {

	private final PointProjectorFactory factory;
	private ProjectionImpl projection;

	private ProjectionMutatorImpl(PointProjectorFactory f) {
		factory = f;
	}

	public static ProjectionMutator newProjectionMutator(PointProjectorFactory f) {
		return new ProjectionMutatorImpl(f);
	}

	public Projection mutate(Object... p) {
		PointProjector raw = factory.create(p);
		if (projection == null) {
			projection = raw.supportInversion() ? new InvertibleProjectionImpl() : new ProjectionImpl();
		}
		return internalMutate(projection, raw);
	}

	static Projection internalMutate(ProjectionImpl p, PointProjector raw) {
		p.setPointProjector(raw);
		return p.reset();
	}
}
