package com.pspdfkit.document;

import androidx.annotation.IntRange;

import java.util.Objects;

/**
 * Represents a destination in the document.
 */
public final class Destination {

    /**
     * Zero-based page index; the range annotation is only checked by lint, the constructor accepts
     * negatives.
     */
    @IntRange(from = 0)
    private final int pageIndex;
    private final DestinationType type;
    private final float left;
    private final float top;
    private final float width;
    private final float height;
    private final float zoom;

    /**
     * The type is compared by reference in equals, so it must be a shared instance for equal
     * destinations to match.
     */
    public Destination(@IntRange(from = 0) int pageIndex, DestinationType type, float left, float top, float width, float height, float zoom) {
        this.pageIndex = pageIndex;
        this.type = type;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Destination that = (Destination) o;
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f. This matches the
        // boxed floats hashed in hashCode, so equals and hashCode agree.
        return pageIndex == that.pageIndex && Float.compare(that.left, left) == 0 && Float.compare(that.top, top) == 0 && Float.compare(that.width, width) == 0 && Float.compare(that.height, height) == 0 && Float.compare(that.zoom, zoom) == 0 && type == that.type;
    }

    /**
     * Returns the height value of this `Destination`.
     */
    public float getHeight() {
        return height;
    }

    /**
     * Returns the left value of this `Destination`.
     */
    public float getLeft() {
        return left;
    }

    /**
     * Returns the page index for this `Destination`.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Returns the top value of this `Destination`.
     */
    public float getTop() {
        return top;
    }

    /**
     * Returns the type of this `Destination`.
     */
    public DestinationType getType() {
        return type;
    }

    /**
     * Returns the width value of this `Destination`.
     */
    public float getWidth() {
        return width;
    }

    /**
     * Returns the zoom value of this `Destination`.
     */
    public float getZoom() {
        return zoom;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, in a fixed order.
        return Objects.hash(pageIndex, type, left, top, width, height, zoom);
    }

    @Override
    public String toString() {
        return "Destination{" +
                "pageIndex=" + pageIndex +
                ", type=" + type +
                ", left=" + left +
                ", top=" + top +
                ", width=" + width +
                ", height=" + height +
                ", zoom=" + zoom +
                '}';
    }
}
