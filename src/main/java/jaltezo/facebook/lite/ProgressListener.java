/*
 * Receives a running total of bytes read, the expected length, and whether the stream has ended.
 */
package jaltezo.facebook.lite;

public interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
