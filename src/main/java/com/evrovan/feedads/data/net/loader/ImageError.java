/*
 * Exception that carries the message of a failed image load to an ErrorListener.
 */
package com.evrovan.feedads.data.net.loader;

public class ImageError extends Exception {
    public ImageError(String message) {
        super(message);
    }
}
