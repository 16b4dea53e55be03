/*
 * Wraps another request body so that each chunk written out is counted and reported to an upload
 * listener on the Android main thread. Content type and length are delegated to the wrapped body;
 * writeTo routes it through a counting sink and flushes. The optional position is handed back with
 * each report so one listener can follow several uploads.
 */
package com.draleria.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;

    private final UploadProgressListener progressListener;

    private BufferedSink bufferedSink;

    /**
     * Stays -1 when the two-argument constructor is used; it is only passed back to the listener.
     */
    private int position = -1;

    public ProgressRequestBody(RequestBody requestBody, UploadProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    public ProgressRequestBody(RequestBody requestBody, UploadProgressListener progressListener, int position) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
        this.position = position;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Wrapped anew on each call: the body may be written more than once (the logging
        // interceptor writes it into a buffer before the network write).
        bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);

        // Okio's buffer holds bytes until flushed; without this the tail of the body, and its last
        // progress report, would not reach the outer sink before writeTo returns.
        bufferedSink.flush();

    }

    private Sink sink(Sink sinknew) {
        return new ForwardingSink(sinknew) {
            long writtenBytesCount = 0L;
            // The counters live in each new sink, so each write pass starts again from zero and a
            // body written twice gives the listener two passes.
            long totalBytesCount = 0L;

            @Override public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                writtenBytesCount += byteCount;
                if (totalBytesCount == 0) {
                    // The length is read on the first write; an unknown length of -1 is then no
                    // longer 0, so it stays -1.
                    totalBytesCount = contentLength();
                }
                // Example: a 20000-byte body written as 8192, 8192 and 3616 bytes reports 8192,
                // 16384 and 20000 of 20000. The report is posted to the main thread and reads the
                // counters when it runs, so a late delivery shows the newest count.
                Observable.just(writtenBytesCount)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Long>() {
                            @Override public void call(Long aLong) {
                                progressListener.onProgress(writtenBytesCount, totalBytesCount,
                                        position);
                            }
                        });
            }
        };
    }
}
