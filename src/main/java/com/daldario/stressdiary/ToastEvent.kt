package com.daldario.stressdiary

open class ToastEvent(private val content: String) {

    var hasBeenHandled = false
        private set // Allow external read but not write

    /**
     * Returns the content and prevents its use again.
     */
    fun getContentIfNotHandled(): String? =
        if (hasBeenHandled) null
        else {
            // Marked before returning, so every later call gets null and the text is shown once.
            hasBeenHandled = true
            content
        }
}
