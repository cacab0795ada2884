/*
 * Stand-in for the Umeng social SDK (not served).
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
    public SocializeException(String message) {
        super(message);
    }
}
