/*
 * A Toast subclass built from a Context, adding nothing.
 */
package com.daldario.stressdiary

import android.content.Context
import android.widget.Toast

class ShortToast(activity: Context) : Toast(activity)
