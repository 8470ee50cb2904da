/*
 * Holds an effect's type, bypass flag and start/end range; the array overload of process returns
 * an empty array.
 */
package com.ixsatra.ixsatra.interfaces

class EffectClass {
    var effectType = ""
    var bypass = false
    var start = 0
    var end = 0
    fun process(inArray: ShortArray): ShortArray{
        return ShortArray(0)
    }
    fun process(inFile:String,outFile:String){

    }
    fun process(inFile:String,outFile:String, start:Int, end:Int){

    }
}
