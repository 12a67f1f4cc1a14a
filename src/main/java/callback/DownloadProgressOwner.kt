package callback

/** Hears the progress of a download, in percent. */
interface DownloadProgressOwner {
    fun onProgress(progress: Int) {}
}
