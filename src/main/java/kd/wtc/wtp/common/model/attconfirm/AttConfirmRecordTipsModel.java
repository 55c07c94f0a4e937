/*
 * Immutable tip for one record that did not succeed. It is filled only through the constructor and
 * read back through getters; there are no setters. The fields are final, but the two Dates are
 * stored and returned by reference, so changing them from outside changes the tip.
 */
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Date;

/**
 * 考勤确认记录操作未成功的提示：人员、档案、日期与原因
 */
public class AttConfirmRecordTipsModel {
    private final String name;
    private final String personNum;
    private final Date startDate;
    private final Date endDate;
    private final String msg;
    private final String fileNumber;

    /**
     * Argument order is name, personNum, startDate, endDate, msg, fileNumber; all four Strings
     * share a type, so swapping two of them still compiles and goes unnoticed.
     */
    public AttConfirmRecordTipsModel(String name, String personNum, Date startDate, Date endDate, String msg, String fileNumber) {
        this.name = name;
        this.personNum = personNum;
        this.startDate = startDate;
        this.endDate = endDate;
        this.msg = msg;
        this.fileNumber = fileNumber;
    }

    public String getName() {
        return name;
    }

    public String getPersonNum() {
        return personNum;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getMsg() {
        return msg;
    }

    public String getFileNumber() {
        return fileNumber;
    }
}
