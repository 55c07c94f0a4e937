/*
 * Contract for refreshing downstream records from a list of attendance-file adjustment models.
 */
package kd.wtc.wtp.business.attfile.adjust;

import java.util.List;

import kd.wtc.wtp.common.model.file.AttFileAdjustModel;

public interface IAttFileAdjustUpdateService {

    void refreshDownBusinessData(List<AttFileAdjustModel> attFileAdjustModels);
}
