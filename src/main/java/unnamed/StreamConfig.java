/*
 * A holder of the sign-in values that StreamListener reads. compression is false unless set after
 * construction, which keeps zlib negotiation off.
 */
package unnamed;

/**
 * What a stream needs to sign in: account and the connection it reports to.
 */
public class StreamConfig {
	public String user;
	public String password;
	public String resource;
	public boolean compression;
	public ServerConnection connection;

	public StreamConfig(ServerConnection connection, String host, int port, String domain,
			String user, String password, String resource) {
		this.connection = connection;
		this.user = user;
		this.password = password;
		this.resource = resource;
	}
}
