/*
 * Wraps the raw body of a gif download, keeping the array as given.
 */
package com.evrovan.feedads.data.net.loader;

public class GifResponse {
    public final byte[] data;

    public GifResponse(byte[] data) {
        this.data = data;
    }
}
