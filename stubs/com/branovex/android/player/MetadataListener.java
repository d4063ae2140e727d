// Stand-in for the video player SDK's timed metadata listener (the host program, not rebuilt here).
package com.branovex.android.player;

import com.google.android.exoplayer2.metadata.Metadata;

import java.util.List;

public interface MetadataListener {

    void onMetadata(List<Metadata.Entry> metadata);
}
