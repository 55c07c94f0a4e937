package kd.wtc.wtp.business.attfile;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Launcher;
import standin.Store;

/** Test support: the attendance-file example data, and its jobs run as the launcher runs them. */
public final class AttFileJobs {
    private AttFileJobs() {
    }

    /** Empties the store and loads examples/attfile.json. */
    public static void seed() throws Exception {
        Store.reset();
        Launcher.load(Files.readString(Path.of("examples/attfile.json")));
    }

    /** Runs Class#method with the args file examples/attfile/<args>.json; a refusal is thrown as its cause. */
    public static Object run(String entry, String args) throws Throwable {
        try {
            return Launcher.run("kd.wtc.wtp.business." + entry, Files.readString(Path.of("examples/attfile/" + args + ".json")));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Stored rows of an entity passing the filter, by start date. */
    public static List<DynamicObject> rows(String entity, String start, QFilter filter) {
        List<DynamicObject> rows = Store.find(entity, filter);
        rows.sort(Comparator.comparing(row -> row.getDate(start)));
        return rows;
    }

    public static String day(DynamicObject row, String field) {
        return kd.wtc.wtbs.common.util.WTCDateUtils.date2Str(row.getDate(field), "yyyy-MM-dd");
    }
}
