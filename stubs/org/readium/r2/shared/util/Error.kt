/*
 * Stand-in for Readium's Error (org.readium.kotlin-toolkit, which no registry serves): an error with
 * a message and the error that caused it, written from the app's callers.
 */
package org.readium.r2.shared.util

interface Error {
    val message: String
    val cause: Error?
}
