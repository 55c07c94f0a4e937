/* Stand-in for the ERP platform's monitoring exception. */
package kd.bos.monitor.log;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
