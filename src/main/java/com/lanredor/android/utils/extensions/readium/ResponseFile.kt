/*
 * Pairs an HTTP response with a file, keeping both together.
 */
package com.lanredor.android.utils.extensions.readium

import java.io.File

import org.readium.r2.shared.util.http.HttpResponse

class ResponseFile(
	val response: HttpResponse,
	val file: File
)
