/*
 * Stand-in for the qrom log component's configuration base. The app names its log package and
 * mode in qrom.component.config.QRomLogConfig; QRomComponentWupManager loads it by that name.
 */
package qrom.component.log;

public abstract class QRomLogBaseConfig {
	public abstract String getPackageName();

	/** 0 turns the log off. */
	public abstract int getLogMode();
}
