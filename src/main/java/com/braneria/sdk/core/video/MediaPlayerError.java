/*
 * Turns the integer codes passed to a media player error callback into named constants, with
 * UNEXPECTED covering any code that is not listed.
 */
package com.braneria.sdk.core.video;

enum MediaPlayerError {
    MEDIA_ERROR_UNKNOWN(1),  
    MEDIA_ERROR_SERVER_DIED(100),  
    MEDIA_ERROR_IO(-1004),  
    MEDIA_ERROR_MALFORMED(-1007),  
    MEDIA_ERROR_UNSUPPORTED(-1010),  
    MEDIA_ERROR_TIMED_OUT(-110),
    UNEXPECTED(Integer.MIN_VALUE);
    
    /**
     * The code each constant was built with; fromCode matches literal values instead of this
     * field, so a changed code must be changed in both places.
     */
    final int errorCode;

    private MediaPlayerError(int errorCode) {
        this.errorCode = errorCode;
    }
    
    /**
     * For example, fromCode(-1004) returns MEDIA_ERROR_IO, while fromCode(0) or any other unlisted
     * code falls through to UNEXPECTED.
     */
    public static MediaPlayerError fromCode(int errorCode) {
        switch(errorCode) {
            case 1:
                return MEDIA_ERROR_UNKNOWN;
            case 100:
                return MEDIA_ERROR_SERVER_DIED;
            case -1004:
                return MEDIA_ERROR_IO;
            case -1007:
                return MEDIA_ERROR_MALFORMED;
            case -1010:
                return MEDIA_ERROR_UNSUPPORTED;
            case -110:
                return MEDIA_ERROR_TIMED_OUT;
            default:
        }
        return UNEXPECTED;
    }

}
