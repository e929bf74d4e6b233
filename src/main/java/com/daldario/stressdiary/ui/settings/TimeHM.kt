/*
 * Holds an hour and minute pair that prints zero-padded, so TimeHM(8, 5) gives "08:05". Equality
 * and hash use both fields, so equal pairs hash the same.
 */
package com.daldario.stressdiary.ui.settings

data class TimeHM(var hh: Int=0, var mm: Int=0){
    override fun toString(): String {
        return this.hh.toString().padStart(2,'0')+":"+this.mm.toString().padStart(2,'0')
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeHM) return false

        if (hh != other.hh) return false
        if (mm != other.mm) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hh
        result = 31 * result + mm
        return result
    }
}
