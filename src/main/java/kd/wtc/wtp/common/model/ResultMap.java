package kd.wtc.wtp.common.model;

/**
 * A result with its data and a message.
 */
public class ResultMap<T> {
    private T data;
    private String message;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
