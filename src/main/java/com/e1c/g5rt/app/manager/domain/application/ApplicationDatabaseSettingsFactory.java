/*
 * Parses a JDBC connection string into ApplicationDatabaseSettings for the database type found by
 * the given id. File and SQLite strings yield only a database name, which is resolved against the
 * instance held by the factory. Postgres and SQL Server strings are split into host, port,
 * instance, database name and credentials. Any failure while parsing reaches the caller as an
 * IllegalArgumentException that wraps the cause, and a type with no branch ends in
 * UnsupportedOperationException.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.app.manager.domain.database.DatabaseType;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * A factory helps to create a database settings from a connection string. This database settings are suitable
 * for application creation on application manager.
 */
public class ApplicationDatabaseSettingsFactory {

	private final ApplicationsInstance instance;

	public ApplicationDatabaseSettingsFactory(ApplicationsInstance instance) {
		this.instance = instance;
	}

	//region Deprecated

	@Deprecated(since = "2020.4")
	@Nonnull
	public ApplicationDatabaseSettings createDatabaseSettings(String connectionString, String databaseTypeId) {
		DatabaseType databaseType = DatabaseType.findById(databaseTypeId);

		//region file database support
		if (databaseType == DatabaseType.FILE) {
			if (!connectionString.startsWith("jdbc:dbeng8:")) {
				throw new IllegalArgumentException("Unsupported connection string format: " + connectionString);
			}
			if (!connectionString.endsWith("Database.1CD")) {
				throw new IllegalArgumentException("Unsupported connection string format: " + connectionString);
			}
			if (!connectionString.contains("databases")) {
				throw new IllegalArgumentException("Unsupported connection string format: " + connectionString);
			}
			try {
				// The name is the text between the last "databases" and "Database.1CD", with one
				// separator dropped on each side; for example,
				// "jdbc:dbeng8:/data/databases/app1/Database.1CD" gives "app1".
				int begin = connectionString.lastIndexOf("databases") + "databases".length() + 1;
				int end = connectionString.indexOf("Database.1CD") - 1;

				String databaseName = connectionString.substring(begin, end);
				return FileDatabaseSettings.create(instance, databaseName);
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to parse the file connection string " + connectionString, e);
			}
		}
		//endregion

		//region sql lite database support
		if (databaseType == DatabaseType.SQLITE) {
			if (!connectionString.startsWith("jdbc:sqlite:")) {
				throw new IllegalArgumentException("Unsupported connection string format: " + connectionString);
			}
			if (!connectionString.endsWith("database.db")) {
				throw new IllegalArgumentException("Unsupported connection string format: " + connectionString);
			}
			if (!connectionString.contains("databases")) {
				throw new IllegalArgumentException("Unsupported connection string format: " + connectionString);
			}
			try {
				// The same scheme is used with the lowercase marker, so
				// "jdbc:sqlite:/x/databases/app1/database.db" gives "app1".
				int begin = connectionString.lastIndexOf("databases") + "databases".length() + 1;
				int end = connectionString.indexOf("database.db") - 1;

				String databaseName = connectionString.substring(begin, end);
				return SqlLiteSettings.create(instance, databaseName);
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to parse the sqllite connection string " + connectionString, e);
			}
		}

		//endregion

		//region postgres server database support
		if (databaseType == DatabaseType.POSTGRES) {
			if (!connectionString.startsWith("jdbc:postgresql://")) {
				throw new IllegalArgumentException("Expected a connection string starting with jdbc:postgresql://" + connectionString);
			}

			try {
				String postgreString = connectionString.replaceFirst("jdbc:postgresql://", "");
				String hostAndPort = postgreString.substring(0, postgreString.indexOf('/'));
				String host = hostAndPort.substring(0, hostAndPort.indexOf(':'));
				int port = Integer.parseInt(hostAndPort.substring(hostAndPort.indexOf(':') + 1));

				// A string without '?' fails here, because the query part is mandatory.
				String databaseName = postgreString.substring(postgreString.indexOf('/') + 1,
						postgreString.indexOf('?'));

				String[] userAndPassword = postgreString.substring(postgreString.indexOf('?') + 1).split("&");
				String user = null;
				String password = null;

				for (String next : userAndPassword) {
					// Keys are matched with contains, so any pair that includes user= counts as
					// the user. A later match overwrites an earlier one. Values are URL-decoded.
					if (next.contains("user=")) {
						user = URLDecoder.decode(next.replaceFirst("user=", ""), StandardCharsets.UTF_8);
					} else if (next.contains("password=")) {
						password = URLDecoder.decode(next.replaceFirst("password=", ""), StandardCharsets.UTF_8);
					}
				}

				// Both credentials are required; an empty value after "user=" still counts as set.
				if (user == null || password == null) {
					throw new IllegalArgumentException("Unsupported connection string format: " + postgreString);
				}

				return PostgresSettings.builder().setUser(user)
									   .setHost(host).setPort(port).setPassword(password).setDatabaseName(databaseName)
									   .build();
			} catch (Exception e) {
				// The IllegalArgumentException from the credentials check is caught here too, so
				// it reaches the caller wrapped a second time.
				throw new IllegalArgumentException("Failed to parse the postgres connection string " + connectionString, e);
			}
		}
		//endregion

		//region sql server database support
		if (databaseType == DatabaseType.SQL_SERVER) {
			if (!connectionString.startsWith("jdbc:sqlserver://")) {
				throw new IllegalArgumentException("Expected a connection string starting with jdbc:sqlserver://" + connectionString);
			}

			try {
				String sqlServerString = connectionString.replaceFirst("jdbc:sqlserver://", "");
				// The segment before the first ';' holds host, host:port, host:port\instance or
				// host\instance; for example, "sql:1433\inst" gives host sql, port 1433 and
				// instance inst. A string with no ';' makes substring throw.
				String hostInstancePort = sqlServerString.substring(0, sqlServerString.indexOf(';'));

				String inst = null;
				String host = null;
				Integer port = null;
				if (hostInstancePort.contains(":")) {
					host = hostInstancePort.substring(0, hostInstancePort.indexOf(':'));

					String instancePort = hostInstancePort.substring(hostInstancePort.indexOf(':') + 1);
					if (instancePort.contains("\\")) {
						port = Integer.valueOf(instancePort.substring(0, instancePort.indexOf('\\')));
						inst = instancePort.substring(instancePort.indexOf('\\') + 1);
					} else {
						port = Integer.valueOf(instancePort);
					}
				} else if (hostInstancePort.contains("\\")) {
					host = hostInstancePort.substring(0, hostInstancePort.indexOf('\\'));
					inst = hostInstancePort.substring(hostInstancePort.indexOf('\\') + 1);
				} else if (hostInstancePort.length() > 0) {
					host = hostInstancePort;
				}

				SqlServerSettings.Builder builder = SqlServerSettings.builder();
				if (host != null) {
					builder.setHost(host);
				}
				if (port != null) {
					builder.setPort(port);
				}
				if (inst != null) {
					builder.setInstance(inst);
				}

				// The properties are applied after the address segment, so any server, port,
				// instance, database, user or password key overrides what the address gave, and
				// later keys override earlier ones. Unlike the Postgres branch, values are not
				// URL-decoded, and unrecognised keys are ignored.
				for (String next : sqlServerString.split(";")) {
					if (next.contains("server=")) {
						builder.setHost(next.replaceFirst("server=", ""));
					} else if (next.contains("serverName=")) {
						builder.setHost(next.replaceFirst("serverName=", ""));
					} else if (next.contains("port=")) {
						builder.setPort(Integer.parseInt(next.replaceFirst("port=", "")));
					} else if (next.contains("portNumber=")) {
						builder.setPort(Integer.parseInt(next.replaceFirst("portNumber=", "")));
					} else if (next.contains("instance=")) {
						builder.setInstance(next.replaceFirst("instance=", ""));
					} else if (next.contains("instanceName=")) {
						builder.setInstance(next.replaceFirst("instanceName=", ""));
					} else if (next.contains("database=")) {
						builder.setDatabaseName(next.replaceFirst("database=", ""));
					} else if (next.contains("databaseName=")) {
						builder.setDatabaseName(next.replaceFirst("databaseName=", ""));
					} else if (next.contains("user=")) {
						builder.setUser(next.replaceFirst("user=", ""));
					} else if (next.contains("password=")) {
						builder.setPassword(next.replaceFirst("password=", ""));
					}
				}

				return builder.build();
			} catch (Exception e) {
				throw new IllegalArgumentException("Failed to parse the sqlserver connection string " + connectionString, e);
			}
		}
		//endregion

		throw new UnsupportedOperationException("Unsupported database type " + databaseType);
	}
	//endregion
}
