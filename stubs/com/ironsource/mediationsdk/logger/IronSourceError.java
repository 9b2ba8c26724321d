// Stand-in for the IronSource ad SDK (ad service, not rebuilt): an error code and message.
package com.ironsource.mediationsdk.logger;

/**
 * Has no getters, unlike the SDK class, which exposes getErrorCode and getErrorMessage.
 */
public class IronSourceError {
    public static final int NO_FILL = 509;

    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
