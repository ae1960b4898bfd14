package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the repository database's JDBC driver and server, which can't be had. It takes
 * jdbc:oracle:thin:@<rest> URLs and connects to the H2 database jdbc:h2:<rest>, creating there on
 * connect the repository tables that the project's SQL names (repository.sql beside this class).
 */
public class OracleDriver implements Driver
{
    private static final String PREFIX = "jdbc:oracle:thin:@";

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection conn = DriverManager.getConnection("jdbc:h2:" + url.substring(PREFIX.length()), info);
        try (Statement st = conn.createStatement()) {
            // Runs the table script on every connect, which a real Oracle driver never does, so
            // the script has to work on a database that already holds the tables.
            st.execute("RUNSCRIPT FROM 'classpath:/oracle/jdbc/driver/repository.sql'");
        }
        return conn;
    }

    @Override
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion()
    {
        return 1;
    }

    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
