/*
 * Checks the discard checks for attendance files, run through AttFileJobs over the seed data, with
 * the results as message lists per file id.
 */
package kd.wtc.wtp.business.attfile;

import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;

class AttFileDiscardCheckServiceTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    @SuppressWarnings("unchecked")
    void anAlreadyDiscardedFileStopsTheOtherChecks() throws Throwable {
        Map<Long, List<String>> result = (Map<Long, List<String>>) run("attfile.AttFileDiscardCheckService#checkDiscardFile", "check-discard");

        // File 1001 passes with an empty list. File 1002, already discarded, gets that single
        // message and no others.
        assertEquals(List.of(), result.get(1001L));
        assertEquals(List.of("档案已废弃。"), result.get(1002L));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theLicenceRefusalIsToldForEveryFileWhenTheLeaverKeepsAnotherFile() throws Throwable {
        // Adds a stopped earlier file 1003 for person 501, so that the person keeps another file
        // besides those being discarded.
        Launcher.load("{\"wtp_attfilebase\":[{\"id\":1003,\"boid\":1003,\"number\":\"F003\",\"iscurrentversion\":true,\"usablestatus\":\"0\","
                + "\"attperson\":{\"id\":501},\"employee\":{\"id\":601},\"startdate\":\"2023-01-01\",\"enddate\":\"2023-12-31\"}]}");

        Map<Long, List<String>> result = (Map<Long, List<String>>) run("attfile.AttFileDiscardCheckService#checkDiscardFile", "check-discard-licence");

        assertEquals(1, result.get(1001L).size());
        // File 1001 gets the licence refusal as its only entry, and the entry starts with the
        // refusal text and VALIDATORANDAPPLYCHECK.
        assertTrue(result.get(1001L).get(0).startsWith("licence refused: VALIDATORANDAPPLYCHECK"));
    }
}
