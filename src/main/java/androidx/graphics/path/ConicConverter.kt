package androidx.graphics.path

/**
 * A class to handle the conversion of Conics into Quadratics. Call convertConic and then
 * nextQuadratic to get the Quadratic Bezier control and end points.
 */
internal class ConicConverter {
    // Initial buffer for the quadratic points, grown when a conversion needs more room
    private var quadPoints = FloatArray(130)

    private external fun internalConicToQuadratics(
        points: FloatArray,
        pointIndex: Int,
        quads: FloatArray,
        w: Float,
        tol: Float
    ): Int

    private var _quadCount: Int = 0
    val quadCount: Int
        get() = _quadCount
    var quadIndex = 0

    /**
     * Converts the weighted conic into a series of quadratic Bezier curves.
     * The quadratic Bezier points can be retrieved with [nextQuadratic] until it returns false.
     *
     * @param points The array of 3 (x,y) points that represent the conic
     * @param weight The weight of the conic
     * @param tol The maximum error tolerance of the approximations
     * @param pointIndex The index of the first (x,y) pair for the conic points
     */
    fun convertConic(points: FloatArray, weight: Float, tol: Float, pointIndex: Int = 0) {
        _quadCount = internalConicToQuadratics(points, pointIndex, quadPoints, weight, tol)
        // Each quadratic adds 4 floats (control and end) after the shared 2-float start point, so
        // the buffer needs quadCount * 4 + 2. The initial 130 floats fit 32 quadratics. When more
        // are needed, the buffer is regrown and the conversion runs again.
        if (quadCount * 4 + 2 > quadPoints.size) {
            quadPoints = FloatArray(quadCount * 4 + 2)
            _quadCount = internalConicToQuadratics(points, pointIndex, quadPoints, weight, tol)
        }
        // Restart iteration so nextQuadratic begins at the first quadratic of this conic.
        quadIndex = 0
    }

    /**
     * Writes the next quadratic bezier points to [points] starting at [pointIndex].
     * This method returns false when no further quadratics exist for the conic. The order
     * of the points written is control point followed by end point.
     *
     * @param points The array of Bezier points received from the conic
     * @param pointIndex The index of the first (x,y) pair for the quadratic points
     */
    fun nextQuadratic(points: FloatArray, pointIndex: Int = 0): Boolean {
        return if (quadIndex < quadCount) {
            // Reads six floats from index to index + 5. The last point of one quadratic is the
            // first point of the next, so quadIndex 1 reads 4..9. Callers need room for pointIndex
            // + 6.
            val index = 4 * quadIndex
            points[pointIndex] = quadPoints[index]
            points[pointIndex + 1] = quadPoints[index + 1]
            points[pointIndex + 2] = quadPoints[index + 2]
            points[pointIndex + 3] = quadPoints[index + 3]
            points[pointIndex + 4] = quadPoints[index + 4]
            points[pointIndex + 5] = quadPoints[index + 5]
            quadIndex++
            true
        } else {
            false
        }
    }
}
