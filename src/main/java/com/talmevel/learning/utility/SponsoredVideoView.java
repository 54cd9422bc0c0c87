/*
 * Adds nothing to VideoView: a separate type with identical behaviour.
 */
package com.talmevel.learning.utility;

import com.talmevel.learning.webengine.VideoView;

public class SponsoredVideoView extends VideoView {
}
