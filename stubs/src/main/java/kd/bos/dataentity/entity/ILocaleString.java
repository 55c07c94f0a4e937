/* Stand-in for the ERP platform's multi-language text. */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();

    String getLocaleValue_zh_CN();

    String getLocaleValue_zh_TW();

    String getLocaleValue_en();

    void setLocaleValue_zh_CN(String value);

    void setLocaleValue_zh_TW(String value);

    void setLocaleValue_en(String value);
}
