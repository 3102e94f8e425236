/*
 * Stand-in for the qrom environments. Each environment's server address is a setting, the
 * system property "qrom.wup.server.<name>", that defaults to this machine.
 */
package qrom.component.wup.base;

public enum RunEnvType {
	IDC("http://localhost:8080/"),
	Gamma("http://localhost:8081/");

	private final String defaultServer;

	RunEnvType(String defaultServer) {
		this.defaultServer = defaultServer;
	}

	public String getServerUrl() {
		return System.getProperty("qrom.wup.server." + name(), defaultServer);
	}
}
