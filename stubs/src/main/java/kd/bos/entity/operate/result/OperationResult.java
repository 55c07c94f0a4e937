/* Stand-in for the ERP platform's operation result: success, the ids written, the error messages and who raised them. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success;
    private String message;
    private String sponsor;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    @Override
    public String toString() {
        List<String> texts = new ArrayList<>();
        errors.forEach(error -> texts.add(error.getMessage()));
        return "OperationResult{success=" + success + ", successPkIds=" + successPkIds + ", errors=" + texts + "}";
    }
}
