/*
 * Converts ExtendedData to and from text around the string mapping it extends. A read takes the
 * column's string and parses it with java.util.Properties. A write serializes the values the same
 * way and hands the text to the string mapping's marshall.
 */
package blackboard.persist.impl.mapping;

import blackboard.data.ExtendedData;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stores ExtendedData in a single text column, as its key/value pairs in properties file form.
 */
public class DbExtendedDataMapping extends DbStringMapping
{
  public DbExtendedDataMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  @Override
  public Object unmarshall(Container container, ResultSet rs, String strTableAlias) throws SQLException, PersistenceException
  {
    String value = (String)super.unmarshall(container, rs, strTableAlias);
    ExtendedData data = new ExtendedData();
    // A NULL column gives an empty ExtendedData, never null.
    if (value != null)
    {
      Properties p = new Properties();
      try
      {
        p.load(new StringReader(value));
      }
      catch (IOException e)
      {
        throw new PersistenceException(e);
      }
      for (String key : p.stringPropertyNames())
      {
        data.setValue(key, p.getProperty(key));
      }
    }
    return data;
  }

  @Override
  public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
  {
    String value = null;
    if (obj != null)
    {
      Properties p = new Properties();
      p.putAll(((ExtendedData)obj).getValues());
      StringWriter out = new StringWriter();
      try
      {
        // Properties.store writes a timestamp comment line before the pairs, which load skips. The
        // stored text therefore changes on every write, even when the values do not.
        p.store(out, null);
      }
      catch (IOException e)
      {
        throw new SQLException(e);
      }
      value = out.toString();
    }
    // A null object writes NULL through the string mapping, which reads back as an empty
    // ExtendedData and not as null.
    return super.marshall(container, stmt, nStartPos, value);
  }
}
