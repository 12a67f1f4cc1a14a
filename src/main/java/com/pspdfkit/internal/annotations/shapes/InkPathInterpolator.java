package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Builds a smooth cubic Bezier spline through the knots. First control points come from a
 * tridiagonal linear system per axis, and second control points are derived from them.
 */
class InkPathInterpolator {

    /**
     * Constructs an array of bezier curves from given knots. Endpoints and
     * control points will first be calculated and then the path will be added to the
     * given target path.
     *
     * @param targetPath The path to which the bezier curve is added, curve will be a sequence of cubicTo(..) calls.
     * @param knots The knot list for which we want to build the cubic bezier spline.
     */
    static void addCubicBezierToPath(@NonNull final Path targetPath, @NonNull final List<PointF> knots) {
        if (knots.size() < 2) {
            throw new IllegalArgumentException("Error building spline for ink annotation. " +
                    "At least two knot points required.");
        }

        // n is the number of segments, one cubicTo per pair of neighbouring knots.
        final int n = knots.size() - 1;

        final PointF firstKnot = knots.get(0);
        targetPath.moveTo(firstKnot.x, firstKnot.y);

        // Control points at one and two thirds of the segment keep it straight, e.g. knots (0,0)
        // and (3,0) give P1 (1,0) and P2 (2,0).
        if (n == 1) { //Special case: Bezier curve should be a straight line.
            // 3P1 = 2P0 + P3
            float P1x = (2 * knots.get(0).x + knots.get(1).x) / 3;
            float P1y = (2 * knots.get(0).y + knots.get(1).y) / 3;

            // P2 = 2P1 - P0
            float P2x = 2 * P1x - knots.get(0).x;
            float P2y = 2 * P1y - knots.get(0).y;

            final PointF secondKnot = knots.get(1);
            targetPath.cubicTo(P1x, P1y, P2x, P2y, secondKnot.x, secondKnot.y);
            return;
        }

        //Calculate first Bezier control points:
        //Right-hand side vector (X coordinates):
        double[] rhs = new double[n];
        //Internal variable used by the algorithm
        double[] internalTmp = new double[n];

        //Set right-hand side X values.
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = 4 * knots.get(i).x + 2 * knots.get(i + 1).x;
        }
        // Boundary rows differ from the middle rows. The last row is halved, which matches the 3.5
        // diagonal in the solver.
        rhs[0] = knots.get(0).x + 2 * knots.get(1).x;
        rhs[n - 1] = (8 * knots.get(n - 1).x + knots.get(n).x) / 2.0;
        //Get first control points x.
        double[] firstP1x = getFirstControlPoints(rhs, internalTmp);

        //Set right-hand side Y values.
        for (int i = 1; i < n - 1; ++i) {
            rhs[i] = 4 * knots.get(i).y + 2 * knots.get(i + 1).y;
        }
        rhs[0] = knots.get(0).y + 2 * knots.get(1).y;
        rhs[n - 1] = (8 * knots.get(n - 1).y + knots.get(n).y) / 2.0;
        //Get first control points y.
        double[] firstP1y = getFirstControlPoints(rhs, internalTmp);

        for (int i = 0; i < n; i++) {
            PointF targetKnot = knots.get(i + 1);

            float p1x = (float) firstP1x[i];
            float p1y = (float) firstP1y[i];
            float p2x;
            float p2y;

            // Mirroring the next segment's P1 around the shared knot keeps the tangent continuous
            // at that knot.
            if (i < n - 1) {
                //P2 = 2*P1 - P0
                p2x = (float) (2 * knots.get(i + 1).x - firstP1x[i + 1]);
                p2y = (float) (2 * knots.get(i + 1).y - firstP1y[i + 1]);
            } else {
                // The last segment has no next P1, so P2 is the midpoint of the end knot and this
                // segment's P1.
                p2x = (float) (knots.get(n).x + firstP1x[n - 1]) / 2;
                p2y = (float) (knots.get(n).y + firstP1y[n - 1]) / 2;
            }

            targetPath.cubicTo(p1x, p1y, p2x, p2y, targetKnot.x, targetKnot.y);
        }
    }

    /**
     * Solves a system of linear equations to get first control points of the bezier curves.
     *
     * @param rhs The right-hand side vector in a tridiagonal linear system.
     * @param tmp  Scratch space used by the algorithm.
     * @return P1 - first control points. (P2 then can be calculated if need be.)
     */
    @NonNull
    private static double[] getFirstControlPoints(@NonNull double[] rhs, @Nullable double[] tmp) {
        // Thomas algorithm with off-diagonals of 1 and a diagonal of 2 in the first row, 4 in
        // middle rows and 3.5 in the last row. tmp holds the eliminated super-diagonal factors.
        int n = rhs.length;

        //result of control points
        double[] x = new double[n];

        //Zeroth iteration, solve for X = RHS
        double b = 2.0;
        x[0] = rhs[0] / b;

        //Space to store internal calculations in.
        if (tmp == null) {
            tmp = new double[n];
        }

        // Decomposition and forward substitution
        for (int i = 1; i < n; i++) {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0 : 3.5) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        // Backsubstitution
        for (int i = 1; i < n; i++) {
            // Back substitution runs from the second-to-last entry down to 0, using the factors
            // stored in tmp.
            x[n - i - 1] -= tmp[n - i] * x[n - i];
        }
        return x;
    }

}
