/* Stand-in for the platform's coordination extension SDK: hooks before, during and after a coordination run. */
package kd.sdk.wtc.wtp.business.coordination;

public interface CoordinationExecuteExtPlugin {
    default void beforeExecuteCoordination(BeforeCoordinationEvent event) {
    }

    default void executingCoordination(ExecutingCoordinationEvent event) {
    }

    default void afterExecuteCoordination(AfterCoordinationEvent event) {
    }
}
