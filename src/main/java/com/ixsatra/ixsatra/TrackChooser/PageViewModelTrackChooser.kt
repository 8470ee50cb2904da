/*
 * Gives PageViewModel a second name; both refer to the same class.
 */
package com.ixsatra.ixsatra.TrackChooser

import com.ixsatra.ixsatra.model.PageViewModel

typealias PageViewModelTrackChooser = PageViewModel
