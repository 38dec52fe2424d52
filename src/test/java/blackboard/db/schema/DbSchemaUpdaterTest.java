package blackboard.db.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.test.TestPlatform;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * DbSchemaUpdaterFactory picks the schema class by the database type of the default
 * installation: Oracle, else SQL Server. There is no schema class for PostgreSQL, so on this
 * installation the factory builds the SQL Server schema, whose JDBC driver is not here.
 */
class DbSchemaUpdaterTest
{
  @Test
  void onPostgresqlTheFactoryFallsBackToTheSqlServerSchemaAndFails() throws Exception
  {
    TestPlatform.start();
    assertEquals("pgsql", VirtualInstallationManagerFactory.getInstance().getDefaultVirtualInstallation().getDbType());
    List<File> dirs = List.of(new File("src/main/resources/schema"));
    ClassNotFoundException e = assertThrows(ClassNotFoundException.class, () -> DbSchemaUpdaterFactory.getInstance(dirs));
    assertEquals("com.inet.tds.TdsDriver", e.getMessage());
    assertThrows(ClassNotFoundException.class, () -> DbSchemaUpdaterFactory.getStatsInstance(dirs));
  }
}
