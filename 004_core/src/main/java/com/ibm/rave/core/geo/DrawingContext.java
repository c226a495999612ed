/*
 * Receives 2D path commands: beginPath starts a path, moveTo and lineTo add points, arc adds an
 * arc, and closePath closes the path.
 */
package com.ibm.rave.core.geo;

/**
 * 2D path drawing context
 *
 */
public interface DrawingContext {
    public void beginPath();

    public void moveTo(double x, double y);

    public void lineTo(double x, double y);

    public void arc(double x, double y, double sweepRadius, double sweepStart, double sweepEnd);

    public void closePath();
}
