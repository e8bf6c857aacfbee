package unnamed;

/**
 * What a stream needs to sign in: server address, account and the connection it reports to.
 * Host, port and domain come from the JAD (see AppContext.getDomain).
 */
public class StreamConfig {
	public String host;
	public int port;
	public String domain;
	public String user;
	public String password;
	public String resource;
	public boolean compression;
	public ServerConnection connection;

	public StreamConfig(ServerConnection connection, String host, int port, String domain,
			String user, String password, String resource) {
		this.connection = connection;
		this.host = host;
		this.port = port;
		this.domain = domain;
		this.user = user;
		this.password = password;
		this.resource = resource;
	}
}
