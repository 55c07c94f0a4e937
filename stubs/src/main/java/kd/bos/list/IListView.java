/* Stand-in for the ERP platform's list view: a form view that can reload its rows. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    void refresh();
}
