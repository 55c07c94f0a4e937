/* Stand-in for the ERP platform's exception with an error code. */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    protected KDException(String message) {
        super(message);
        this.errorCode = new ErrorCode("", message);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
