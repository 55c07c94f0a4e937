/*
 * Checks the licence lists that AttFileCertService computes, calling each method through
 * AttFileJobs.run with a "class#method" string and a case key. Every test starts from the data
 * that AttFileJobs.seed loads.
 */
package kd.wtc.wtp.business.attfile.cert;

import static kd.wtc.wtp.business.attfile.AttFileJobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtp.business.attfile.AttFileJobs;

class AttFileCertServiceTest {
    @BeforeEach
    void seed() throws Exception {
        AttFileJobs.seed();
    }

    @Test
    void onlyPersonsWithoutAnAttendingFileNeedALicence() throws Throwable {
        // The result is compared as a List, so both order and count matter: exactly one id, 503,
        // must come back.
        assertEquals(List.of(503L), run("attfile.cert.AttFileCertService#getAddCertDealId", "cert"));
    }

    @Test
    void stoppingThePersonsOnlyAttendingVersionFreesItsLicence() throws Throwable {
        // Map equality needs both keys present, so an empty add list must still appear while only
        // 501 is released.
        assertEquals(Map.of("add", List.of(), "delete", List.of(501L)), run("attfile.cert.AttFileCertService#getUpdateCertDealId", "cert-update"));
    }
}
