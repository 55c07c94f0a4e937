/* Stand-in for the extension SDK's formula data-provide plugin: gives the value of a formula item no provider serves. */
package kd.sdk.wtc.wtp.business.formula;

public interface FormulaDataProvideExtPlugin {
    void onDataProvide(OnDataProvideEvent event);
}
