/*
 * Unchecked exception with an optional message and cause, so callers can throw it without
 * declaring it.
 */
package kz.bravevan.agent.exceptions;

public class AAException extends RuntimeException {

    public AAException() {
        super();
    }


    public AAException(String detailMessage) {
        super(detailMessage);
    }


    public AAException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
