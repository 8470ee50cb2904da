/*
 * A plain mutable record for one library track: its source, duration text, title, and playing and
 * selected flags.
 */
package com.ixsatra.ixsatra.model

class LibraryTrack (theSrc:String="",theDur:String="",theTitle:String=""){
            var src=theSrc
            var duration=theDur
            var title:String=theTitle
            var isPlaying=false
            var trackSelected=false
}
