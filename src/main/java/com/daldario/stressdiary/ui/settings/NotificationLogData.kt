/*
 * Records a net enable or disable since the last clear: an Enable after a Disable, or the reverse,
 * cancels back to both flags false, so these methods never leave both flags true.
 */
package com.daldario.stressdiary.ui.settings

public class NotificationLogData()
{
    var wasEnabled: Boolean = false
    var wasDisabled: Boolean = false
    fun clear()
    {
        wasEnabled = false
        wasDisabled = false
    }
    fun Enable()
    {
        if(wasDisabled) clear()
        else wasEnabled = true
    }
    fun Disable()
    {
        if(wasEnabled) clear()
        else wasDisabled = true
    }
}
