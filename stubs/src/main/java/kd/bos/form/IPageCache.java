/* Stand-in for the ERP platform's page cache: text values by key, kept for one page. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
