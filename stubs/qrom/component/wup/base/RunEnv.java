/*
 * Stand-in for the qrom environment holder: the environment whose server receives the requests.
 */
package qrom.component.wup.base;

public class RunEnv {
	private static final RunEnv INSTANCE = new RunEnv();

	private volatile RunEnvType envType = RunEnvType.IDC;

	public static RunEnv get() {
		return INSTANCE;
	}

	public void setEnvType(RunEnvType envType) {
		this.envType = envType;
	}

	public RunEnvType getEnvType() {
		return envType;
	}
}
