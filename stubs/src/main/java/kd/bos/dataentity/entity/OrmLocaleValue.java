/* Stand-in for the ERP platform's multi-language value of a data object's text field. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }

    public void setLocaleValue(String value) {
        setLocaleValue_zh_CN(value);
    }
}
