/*
 * Unchecked wrapper that lets an IOException propagate without a throws declaration.
 */
package com.torrorex.leto;

import java.io.IOException;

public class HostException extends RuntimeException {
    private static final long serialVersionUID = 3589264847881174997L;
    public HostException(IOException cause) {
        super(cause);
    }
}
