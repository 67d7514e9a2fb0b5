// Stand-in for the RecordButton library, which no registry serves: told when a press-and-hold
// recording starts, is released early, or is held to its end.
package com.emrekose.recordbutton;

public interface OnRecordListener {
    void onRecord();

    void onRecordCancel();

    void onRecordFinish();
}
