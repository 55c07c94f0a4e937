/* Stand-in for the ERP platform's operation result: one error or validation message of an operation. */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}
