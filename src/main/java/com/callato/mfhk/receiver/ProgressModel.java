/*
 * Pairs bytes read so far with the expected total, passed as one message payload.
 */
package com.callato.mfhk.receiver;

/**
 * 进度模型
 */
class ProgressModel {

    ProgressModel(long currentBytesRead, long totalBytes) {

        this.currentBytesRead = currentBytesRead;
        this.totalBytes = totalBytes;
    }

    long currentBytesRead;
    long totalBytes;
}
