/*
 * Identifies an action's target either as a form field by name or as a PDF object by object and
 * generation number. The name-only constructor sets both numbers to zero.
 */
package com.pspdfkit.internal.annotations.actions

class AnnotationReference(val fieldName: String?, val objectNumber: Int, val generationNumber: Int) {
    constructor(objectNumber: Int, generationNumber: Int) : this(null, objectNumber, generationNumber)
    constructor(fieldName: String) : this(fieldName, 0, 0)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnnotationReference) {
            return false
        }

        if (objectNumber != other.objectNumber) return false
        if (fieldName != other.fieldName) return false

        return true
    }

    /**
     * Hashes only objectNumber and fieldName, the same fields equals compares, so equal references
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = objectNumber
        result = 31 * result + (fieldName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return fieldName?.let { "FormElement(fieldName=$it)" } ?: "Annotation(objectNumber=$objectNumber,generationNumber=$generationNumber)"
    }
}
