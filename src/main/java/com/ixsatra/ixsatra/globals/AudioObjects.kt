/*
 * Holds process-wide mutable references that any caller can read or replace: an optional media
 * player, an optional canvas fragment, and two effect lists.
 */
package com.ixsatra.ixsatra.globals

import android.media.MediaPlayer

import com.ixsatra.ixsatra.interfaces.EffectClass
import com.ixsatra.ixsatra.ui.fragments.CanvasFragment

import java.util.ArrayList

object AudioObjects {

    /**
     * Starts as null and stays null until some caller assigns it, so readers must check for null.
     */
    var chooserPlayer: MediaPlayer? = null
    var canvasFragment: CanvasFragment? = null
    var allEffects: ArrayList<EffectClass> = ArrayList()
    var partialEffects: ArrayList<EffectClass> = ArrayList()
}
