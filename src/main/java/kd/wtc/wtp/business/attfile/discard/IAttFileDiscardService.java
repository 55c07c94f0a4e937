/*
 * Declares discarding attendance files from a check model, both as a handler that returns a list
 * of ids and as a plain call.
 */
package kd.wtc.wtp.business.attfile.discard;

import java.util.List;

import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

/**
 * 作废考勤档案.
 */
public interface IAttFileDiscardService {

    List<Long> discardAttFileHandler(AttFileDiscardCheckModel attFileDiscardCheckModel);

    void discardAttFile(AttFileDiscardCheckModel attFileDiscardCheckModel);
}
