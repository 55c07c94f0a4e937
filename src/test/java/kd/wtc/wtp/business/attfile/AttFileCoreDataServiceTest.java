/*
 * Checks that the core data service builds file save data keyed by employee id from the primary
 * employments in the seed data, with the person, managing scope and agreed location filled in.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtp.common.model.file.FileSaveDto;

class AttFileCoreDataServiceTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    @SuppressWarnings("unchecked")
    void primaryEmploymentsGiveTheFileCoreDataByDepartmentEmployee() throws Throwable {
        Map<Long, FileSaveDto> result = (Map<Long, FileSaveDto>) run("attfile.AttFileCoreDataService#getFileSaveDtoMapByEmpIds", "core-data");

        FileSaveDto dto = result.get(651L);
        assertEquals(501L, dto.getPersonId());
        assertEquals(621L, dto.getManagingScopeId());
        assertEquals(61L, dto.getAgreedLocation());
        // Employee 652 has no agreed location and gets 0 rather than null.
        assertEquals(0L, result.get(652L).getAgreedLocation());
    }
}
