/* Stand-in for the ERP platform's form plugin type. */
package kd.bos.form.plugin;

public interface IFormPlugin {
}
