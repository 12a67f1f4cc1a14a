package com.lanredor.android.ui.reading

import org.readium.r2.shared.publication.Publication

/** A book opened in a reader, as the reader's other screens (the table of contents) read it. */
data class ReaderState(val publication: Publication)
