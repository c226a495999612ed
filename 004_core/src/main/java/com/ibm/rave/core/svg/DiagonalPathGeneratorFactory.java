/*
 * Creates path generators: getValue builds a DiagonalPathGenerator with the JSONPoint-to-Point
 * projection, and radial delegates to RadialDiagonalPathGenerator.
 */
package com.ibm.rave.core.svg;

import com.ibm.rave.codegenerator.annotations.FunctionClass;

@FunctionClass("getValue")
public class DiagonalPathGeneratorFactory {

    public DiagonalPathGeneratorFactory() {
    }

    public DiagonalPathGenerator getValue() {
        return new DiagonalPathGenerator(DiagonalPathGenerator.r2_svg_diagonalProjection);
    }

    public RadialDiagonalPathGenerator radial() {
        return RadialDiagonalPathGenerator.createRadialAreaGenerator();
    }

}
