/*
 * Unchecked exception that sorts client failures into three kinds through static factories: HTTP
 * errors with a decoded backend error body, network I/O failures, and everything else. The private
 * constructor keeps kind and body consistent, since only http attaches a BackendError and the
 * other two leave it null. Callers branch on getKind and read getBackendError for HTTP details.
 */
package eu.syrelio.api.client.taxibackend;

import eu.syrelio.api.model.BackendError;

import java.io.IOException;

public class RetrofitException extends RuntimeException {

    public static RetrofitException http(BackendError backendError, Throwable throwable) {
        // The message is taken from the error body's text, so backendError must be non-null or
        // this call throws NullPointerException.
        return new RetrofitException(backendError.getErrorText(), backendError, ErrorKind.HTTP, throwable);
    }

    public static RetrofitException network(IOException exception) {
        return new RetrofitException(exception.getMessage(), null, ErrorKind.NETWORK, exception);
    }

    public static RetrofitException unexpected(Throwable throwable) {
        return new RetrofitException(throwable.getMessage(), null, ErrorKind.UNEXPECTED, throwable);
    }

    /**
     * Marked transient, so Java serialization of the exception skips the body and a deserialized
     * copy reads it back as null.
     */
    private final transient BackendError backendError;
    private final ErrorKind kind;

    private RetrofitException(String message, BackendError backendError, ErrorKind kind, Throwable cause) {
        super(message, cause);
        this.backendError = backendError;
        this.kind = kind;
    }

    /**
     * Deserialized error body of the response, if applicable.
     */
    @org.jetbrains.annotations.Nullable
    public BackendError getBackendError() {
        return backendError;
    }

    public ErrorKind getKind() {
        return kind;
    }

    public enum ErrorKind {
        NETWORK, HTTP, UNEXPECTED
    }

}
