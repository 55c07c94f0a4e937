/* Stand-in for the ERP platform's multi-language text: language -> text, zh_CN by default. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

/**
 * Texts are kept by language code. getLocaleValue falls back to the first stored text when no
 * zh_CN is held, so {en: Hi} gives Hi.
 */
public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {
    public LocaleString() {
    }

    public LocaleString(String value) {
        if (value != null) {
            put("zh_CN", value);
        }
    }

    @Override
    public String getLocaleValue() {
        return containsKey("zh_CN") || isEmpty() ? get("zh_CN") : values().iterator().next();
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public String getLocaleValue_zh_TW() {
        return get("zh_TW");
    }

    @Override
    public String getLocaleValue_en() {
        return get("en");
    }

    public void setLocaleValue(String value) {
        put("zh_CN", value);
    }

    @Override
    public void setLocaleValue_zh_CN(String value) {
        put("zh_CN", value);
    }

    @Override
    public void setLocaleValue_zh_TW(String value) {
        put("zh_TW", value);
    }

    @Override
    public void setLocaleValue_en(String value) {
        put("en", value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
