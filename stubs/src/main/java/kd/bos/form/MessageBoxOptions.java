/* Stand-in for the ERP platform's message box buttons. */
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo
}
