/*
 * Callback receiving an upload's current and total byte counts and a position index.
 */
package com.draleria.http;

public interface UploadProgressListener {
    void onProgress(long currentByte, long totalBytes, int position);
}
