// Stand-in for ExoPlayer 2.9's LoadControl: the stand-in player buffers nothing, so it has no members.
package com.google.android.exoplayer2;

public interface LoadControl {
}
