/* Stand-in for the ERP platform's ways to show a form. */
package kd.bos.form;

public enum ShowType {
    InContainer, Modal, MainNewTabPage
}
