package com.callato.mfhk.receiver;

/**
 * 进度模型
 */
class ProgressModel {

    /**
     * Holds a byte count already read and the expected total of one response body.
     */
    ProgressModel(long currentBytesRead, long totalBytesRead) {

        this.currentBytesRead = currentBytesRead;
        this.totalBytesRead = totalBytesRead;
    }

    long currentBytesRead;
    long totalBytesRead;
}
