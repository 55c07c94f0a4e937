/* Stand-in for the HR platform's API response: success flag, message and data. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private boolean success = true;
    private String errorMessage;
    private T data;

    public static <T> HrApiResponse<T> success(T data) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.data = data;
        return response;
    }

    public static <T> HrApiResponse<T> fail(String message) {
        HrApiResponse<T> response = new HrApiResponse<>();
        response.success = false;
        response.errorMessage = message;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
