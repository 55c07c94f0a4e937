package kd.wtc.wtp.business.coordination;

/**
 * Coordinations that write the attendance person's own data rather than new file versions.
 */
public interface IAttendPersonCoordination extends ICoordination {
}
