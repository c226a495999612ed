/*
 * Vector and coordinate helpers for the geo code: conversion between radian [λ, φ] and unit
 * 3-vectors, dot and cross products, in-place add and normalize, and a great-circle distance
 * taking degrees.
 */
package com.ibm.rave.core.internal.geo;

import static com.ibm.rave.core.internal.math.Trigonometry.radians;
import static com.ibm.rave.core.internal.math.Trigonometry.ε;

import com.ibm.rave.core.internal.math.Trigonometry;

/**
 * Spherical helpers shared by the geo classes; angles are in radians unless a method says
 * otherwise.
 */
public final class SphericalUtil {

	private SphericalUtil() {
	}

	/**
	 * Great-circle distance in radians between two [longitude, latitude] points given in degrees.
	 */
	public static double calculateDistance(double[] a, double[] b) {
		// Takes atan2 of the sine and cosine of the arc, which stays accurate for tiny and
		// near-antipodal distances; e.g. [0, 0] to [90, 0] gives x = 1, y = 0, so π/2.
		double Δλ = (b[0] - a[0]) * radians, φ0 = a[1] * radians, φ1 = b[1] * radians,
				sinΔλ = Math.sin(Δλ), cosΔλ = Math.cos(Δλ), sinφ0 = Math.sin(φ0), cosφ0 = Math.cos(φ0),
				sinφ1 = Math.sin(φ1), cosφ1 = Math.cos(φ1), x = cosφ1 * sinΔλ,
				y = cosφ0 * sinφ1 - sinφ0 * cosφ1 * cosΔλ;
		return Math.atan2(Math.sqrt(x * x + y * y), sinφ0 * sinφ1 + cosφ0 * cosφ1 * cosΔλ);
	}

	static double[] cartesian(double λ, double φ) {
		double cosφ = Math.cos(φ);
		// Unit vector for radian [λ, φ]; e.g. (0, 0) gives [1, 0, 0].
		return new double[] { cosφ * Math.cos(λ), cosφ * Math.sin(λ), Math.sin(φ) };
	}

	static double[] spherical(double[] c) {
		// Inverse of cartesian for unit vectors.
		return new double[] { Math.atan2(c[1], c[0]), Trigonometry.asin(c[2]) };
	}

	static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2],
				a[0] * b[1] - a[1] * b[0] };
	}

	/**
	 * Modifies a in place.
	 */
	static void add(double[] a, double[] b) {
		a[0] += b[0];
		a[1] += b[1];
		a[2] += b[2];
	}

	static double[] scale(double[] a, double k) {
		return new double[] { a[0] * k, a[1] * k, a[2] * k };
	}

	static void normalize(double[] a) {
		// A zero vector divides by zero and yields NaN components.
		double l = Math.sqrt(dot(a, a));
		a[0] /= l;
		a[1] /= l;
		a[2] /= l;
	}

	static boolean equal(double[] a, double[] b) {
		// Compares only the first two components, each within ε.
		return Math.abs(a[0] - b[0]) < ε && Math.abs(a[1] - b[1]) < ε;
	}
}
