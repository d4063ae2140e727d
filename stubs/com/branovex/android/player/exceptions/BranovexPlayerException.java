// Stand-in for the video player SDK's player error (the host program, not rebuilt here).
package com.branovex.android.player.exceptions;

public class BranovexPlayerException extends Exception {
}
