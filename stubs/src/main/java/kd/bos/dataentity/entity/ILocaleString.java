/* Stand-in for the ERP platform's multi-language text; from JSON it is read as a LocaleString. */
package kd.bos.dataentity.entity;

import java.lang.reflect.Type;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

@JSONType(deserializer = ILocaleString.Reader.class)
public interface ILocaleString {
    String getLocaleValue();

    String getLocaleValue_zh_CN();

    String getLocaleValue_zh_TW();

    String getLocaleValue_en();

    void setLocaleValue_zh_CN(String value);

    void setLocaleValue_zh_TW(String value);

    void setLocaleValue_en(String value);

    /** Stand-in internal: reads {"zh_CN": text, ...} as a LocaleString. */
    class Reader implements ObjectDeserializer {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
            return (T) parser.parseObject(LocaleString.class);
        }

        @Override
        public int getFastMatchToken() {
            return JSONToken.LBRACE;
        }
    }
}
