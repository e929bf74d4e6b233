/*
 * View models implementing this expose LiveData carrying single-use ToastEvent messages.
 */
package com.daldario.stressdiary

import androidx.lifecycle.LiveData

interface ViewModelWithMessage {
    val message: LiveData<ToastEvent>
}
