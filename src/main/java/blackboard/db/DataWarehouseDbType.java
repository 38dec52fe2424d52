/*
 * Describes a data warehouse database type that wraps an ordinary DbType and serves as its own
 * properties and DML views. The code that returns values covers driver, key and case handling,
 * building the JDBC URL from the platform configuration and the connection settings, and a
 * validation query that aligns the database user's time zone with the JVM's. The wrapped type is
 * kept only so callers can reach it through getUnderlyingDbType.
 */
package blackboard.db;

import blackboard.db.schema.DbSchema;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.util.StringUtil;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Calendar;
import java.util.Collection;
import java.util.Properties;

public class DataWarehouseDbType implements DbType, DbTypeDML, DbTypeProperties
{
  /**
   * Set once in the constructor, which does not check it for null, and returned as is by
   * getUnderlyingDbType.
   */
  private final DbType _nonDwDbType;

  public DataWarehouseDbType(DbType nonDwDbType)
  {
    _nonDwDbType = nonDwDbType;
  }

  @Override
  public String getTypeName()
  {
    return "snowflake";
  }

  /**
   * Both this view and getDML return the same object, so properties and DML calls land on this
   * class's own methods.
   */
  @Override
  public DbTypeProperties getProperties()
  {
    return this;
  }

  @Override
  public DbTypeDML getDML()
  {
    return this;
  }

  @Override
  public DbTypeStatements getStatements()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public DbTypeFunctions getFunctions()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public DbTypeLimit getLimit()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public DbTypeSQLExceptions getSQLExceptions()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getCodeSchemaName()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean requiresIdentityInsert(String columnName)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getDriverClassName()
  {
    return "com.snowflake.client.jdbc.SnowflakeDriver";
  }

  @Override
  public boolean usesAutoIncrementPrimaryKeys()
  {
    return true;
  }

  @Override
  public boolean isCaseSensitive()
  {
    return true;
  }

  @Override
  public boolean usesDeadRowVersions()
  {
    return false;
  }

  @Override
  public String getCaseSensitiveCollation()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean zeroLengthVarcharEquivalentToNull()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean supportsNonBlockingTransactionIsolation()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getNonBlockingTransactionSetStatement()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public Class<? extends DbSchema> getSchemaClass()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Callers must pass DataWarehouseConnectionSettings, because a plain DbConnectionSettings fails
   * the cast. The account and domain come from the global configuration properties, while the
   * user, database and schema come from the settings.
   */
  @Override
  public String getJdbcUrl(DbConnectionSettings connectionSettings)
  {
    final DbConnectionSettings.DataWarehouseConnectionSettings settings = (DbConnectionSettings.DataWarehouseConnectionSettings) connectionSettings;
    final Properties props = ConfigurationServiceFactory.getInstance().getBbProperties();

    // The DDL-specific account takes priority. The general account property is used only when
    // StringUtil.isEmpty reports the DDL one as blank.
    String dwDbAccount = props.getProperty("bbconfig.database.dw.ddl.account");
    if (StringUtil.isEmpty(dwDbAccount))
    {
      dwDbAccount = props.getProperty("bbconfig.database.dw.account");
    }

    final String dwDbDomain = props.getProperty("bbconfig.database.dw.domain");

    // The properties and settings values are passed as they are, with no encoding, to the static
    // builder at the end of this class.
    final String url = DataWarehouseDbType.getJdbcUrl(dwDbAccount, dwDbDomain,
        settings.getUserName(), settings.getDatabaseName(),
        settings.getSchemaName());

    return url;
  }

  @Override
  public boolean isValidColumnName(String columnName)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean allowNextSeqInReadOnlyTransaction()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean supportsCrossDatabaseAccess()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Reads the JVM default time zone each time it is called and quotes its ID into the statement.
   * For example, America/New_York yields ALTER USER SET TIMEZONE = 'America/New_York', so running
   * the query also sets the user's time zone to match the application server.
   */
  @Override
  public String getValidationQuery()
  {
    final String timeZoneId = Calendar.getInstance().getTimeZone().getID();
    return "ALTER USER SET TIMEZONE = '" + timeZoneId + "'";
  }

  @Override
  public boolean supportsReleaseSavepoint()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public int getInExpressionParameterLimit()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public int getDefaultInExpressionParameterLimit()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public int getMaximumParametersAllowed()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean requiresTableNameForPseudocolumnSelect()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getPseudocolumnSelectTable()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getUnicodeLikeStatement()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean requiresNonStandardLikeForLobColumns()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getLikeStatementForLobColumn(String value, String columnName, boolean requiresLowerCase)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getLikeValueForLobColumn(String value)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getColumnInLowerCase(String columnName)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String escapeLikeWildcards(String value)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String escapeLikeWildcards(String value, char escapeCharacter)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String like(String columnName)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String like(String columnName, boolean requiresLowerCase, boolean useUnicodeLike, boolean includeEscape)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String like(String columnName, boolean requiresLowerCase, boolean useUnicodeLike, boolean includeEscape,
      Optional<Character> escapeCharacter)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean supportsSequences()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String sequenceNextVal(String sequenceName)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String sequenceNextVal(String sequenceName, boolean includeSuffix)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String selectSequenceNextVal(String sequenceName)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String selectSequenceNextVal(String sequenceName, boolean includeSuffix)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String selectSequenceNextVal(String sequenceName, boolean includeSuffix, Optional<String> alias)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String insert(String tableName, Collection<String> fieldNames, String selectStatement)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String insert(String tableName, Collection<String> fieldNames)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String insert(String tableName, Collection<String> fieldNames, Collection<Object> values)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String insert(String tableName, Collection<String> fieldNames, Collection<Object> values,
      boolean includePrimaryKey, boolean includeSequenceSuffix)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean supportsRecursiveCTE()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getRecursiveCTEWithStatement()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getCTEWithStatement()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean sortsNullsLast()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getNullsFirstStatement()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getOrderByForColumnStatement(String column, boolean isAscending, Boolean nullsLast)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public boolean requiresGetGeneratedKeyManually()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public String getGeneratedKeyManually()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * Returns null rather than a statement, so this type supplies no schema search path SQL whatever
   * codeFirst is.
   */
  @Override
  public String getSchemaPathSql(boolean codeFirst)
  {
    return null;
  }

  @Override
  public String getSchemaPathSqlPrefix()
  {
    return null;
  }

  @Override
  public String getSchemaPathOption(boolean codeFirst)
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  @Override
  public DbType getUnderlyingDbType()
  {
    return this._nonDwDbType;
  }

  /**
   * Only the exact lowercase string image is rejected. Any other value, including null or IMAGE,
   * is reported as supported because the comparison is case-sensitive.
   */
  @Override
  public boolean isSupportedColumnType(String dataType)
  {
    return !("image".equals(dataType));
  }

  @Override
  public String getCTEWithStatementMaterializeHint()
  {
    throw new UnsupportedOperationException("Not implemented");
  }

  /**
   * A null table name throws NullPointerException through Preconditions.checkNotNull. Any other
   * name gets back an empty statement text, so no statistics update SQL is produced for this type.
   */
  @Override
  public String getUpdateStatisticsSql(String tableName)
  {
    Preconditions.checkNotNull(tableName);
    return "";
  }

  /**
   * The host is the full account, then a dot, then the domain, while the account query parameter
   * keeps only the text before the first dot. For example, account acct.region with domain dom
   * gives host acct.region.dom and account=acct. An account with no dot is used whole in both
   * places.
   */
  public static final String getJdbcUrl(String dwDbAccount, String dwDbDomain, String dwDbUser, String dwDbName,
      String dwSchemaName)
  {
    final String dwDbAccountName = dwDbAccount.split("\\.")[0];
    return "jdbc:snowflake://" + dwDbAccount + "." + dwDbDomain + "/?account=" + dwDbAccountName + "&user=" + dwDbUser
        + "&db=" + dwDbName + "&schema=" + dwSchemaName;
  }
}
