package blackboard.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.IDbLobMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Utility for updating LOB fields for Oracle databases. Updating LOB fields (BLOB/CLOB/NCLOB) for
 * insertion and updates for Oracle databases requires the LOB to be initialized using the corresponding
 * empty_lob() function, then retrieving the LOB and writing to it. This is performed utilizing the JDBC
 * API but requires being operated on by multiple queries within the same transaction.
 */
public class OracleUpdateLobUtil
{
  /**
   * Writes the LOB columns of a row that must already exist, since both steps match it by primary
   * key. First each input LOB column is set to an empty locator, then the row is selected FOR
   * UPDATE and the values are written into those locators. Any failure, SQLException included, is
   * rethrown as PersistenceException.
   */
  public static void updateLobs(DbObjectMap map, Object value, Container c, 
                                Connection con, 
                                boolean isInsertCase) 
    throws SQLException, PersistenceException
  {
    // Remembered so that only a transaction this method opened is rolled back, and autocommit is
    // switched back on only in that case.
    boolean bCommit = con.getAutoCommit();
    try
    {
      // disable autocommit to ensure that we execute both queries (empty_lob and filling the lob)
      // within the same transaction

      if( bCommit ) 
      {
        con.setAutoCommit( false );
      }

      // Populate the lob with empty_blob()/empty_clob() for all blob/clob fields
      
      emptyLobs(map, value, c, con, isInsertCase);

      // Retrieve the empty blob/clob and populate it with data

      fillLobs(map, value, c, con, isInsertCase);

      // if we are at the end we want to commit it
  
      if( bCommit )
      {
        con.commit();
      }
    }
    catch( Exception e )
    {
      // With autocommit already off, the transaction belongs to the caller, so rollback is left to
      // the caller; the commit in the try block is likewise issued only when this method opened it.
      if( bCommit)
      {
        DbUtil.rollbackConnection(con);
      }
      throw new PersistenceException( e );
    }
    finally
    {
      // restore the autocommit setting
      if( bCommit )
      {
        con.setAutoCommit( true );
      }
    }

  }
  
  /**
   * Populate blob/clob fields with empty_blob()/empty_clob() for a record.
   */

  private static void emptyLobs(DbObjectMap map, Object value, Container c, 
                                Connection con, boolean isInsertCase)
    throws SQLException, PersistenceException
  {
    List list = map.getMappingList();
    DbMapping mapping = null;
    DbMapping.Use use = null;

    // Used for retrieving BLOB/CLOB/NCLOB columns for special processing.
    String[] aColumns = null;

    // Used for controlling whitespace in sql
    boolean bAddThingy = false;
    
    // Build update sql

    StringBuffer sql = new StringBuffer();
    sql.append( "UPDATE " );
    sql.append( map.getTableName() );
    sql.append( " SET " );
    bAddThingy = false;
    for( int i = 0; i < list.size(); ++i ) 
    {
      mapping = (DbMapping) list.get(i);

      // Insert and update can mark different columns as input, so the same map yields different
      // LOB column lists per case.
      use = (isInsertCase) ? mapping.getInsertUse() : mapping.getUpdateUse();

      if( ( mapping instanceof IDbLobMapping ) && ( use == DbMapping.Use.INPUT ) )
      {
        // One mapping may span several LOB columns; each gets its own SET term.
        aColumns = ((IDbLobMapping) mapping).getLobColumns( );
        for( int j = 0; j < aColumns.length; ++j )
        {
          if( bAddThingy ) 
          {
            sql.append( ", " );
          }
          sql.append( aColumns[j] );

          // Support for Oracle empty_clob()/empty_blob().
          if( (mapping instanceof DbClobMapping) ||
              (mapping instanceof DbFormattedTextMapping ) ) 
          {
            // Only DbClobMapping and DbFormattedTextMapping get a character locator; every other
            // LOB mapping gets a binary one.
            sql.append( " = empty_clob()" );
          }
          else
          {
            sql.append( " = empty_blob()" ); 
          }
          
          bAddThingy = true;
        }
      }
    }
    
    // Build where clause

    sql.append( " WHERE " );
    bAddThingy = false;
    for( int i = 0; i < list.size(); ++i )
    {
      mapping = (DbMapping) list.get(i);
      if( mapping.getIsPrimaryKey() )
      {
        // Composite keys are matched on every column, e.g. keys id and seq give "WHERE id = ? AND
        // seq = ?".
        aColumns = mapping.getColumns( );
        for( int j = 0; j < aColumns.length; ++j )
        {
          if( bAddThingy )
          {
            sql.append( " AND " );
          }
          sql.append( aColumns[j] + " = ?" );
          bAddThingy = true;
        }
      }
    }

    // Marshall the parameters and execute the update sql

    PreparedStatement stmt = null;
    try
    {
      stmt = con.prepareStatement( sql.toString( ) );
      int nStartPos = 1;
      for( int i = 0; i < list.size( ); ++i )
      {
        mapping = (DbMapping) list.get(i);
        if( mapping.getIsPrimaryKey( ) )
        {
          // marshall returns how many placeholders it bound, so the next key starts right after;
          // binding walks the list in the same order the WHERE clause was built.
          nStartPos += mapping.marshall( c, stmt, nStartPos,
                                         map.getTargetValue( value, 
                                                             mapping.getName( ) ) );
        }
      }
      stmt.executeUpdate();
    }
    finally
    {
      if( stmt != null ) 
      {
        DbUtil.closeStatement(stmt);
      }
    }
  }
  
  /**
   * Fill the blob/clob fields for an oracle database with the mapped data.
   */
  
  private static void fillLobs(DbObjectMap map, Object value, Container c,
                               Connection con, boolean isInsertCase)
    throws SQLException, PersistenceException
  {
    List list = map.getMappingList();
    DbMapping mapping = null;
    DbMapping.Use use = null;

    // Used for retrieving BLOB/CLOB/NCLOB columns for special processing.
    String[] aColumns = null;

    // Used for controlling whitespace in sql
    boolean bAddThingy = false;

    // Build select statement
    
    StringBuffer sql = new StringBuffer();
    // Same filter and list order as the SET clause in emptyLobs, so result columns line up with
    // the fill loop below.
    sql.append( "SELECT " );
    bAddThingy = false;
    for( int i = 0; i < list.size(); ++i ) // Select the lob column(s).
    {
      mapping = (DbMapping) list.get(i);

      use = (isInsertCase) ? mapping.getInsertUse() : mapping.getUpdateUse();

      if( (mapping instanceof IDbLobMapping ) && (use == DbMapping.Use.INPUT ) )
      {
        aColumns = ((IDbLobMapping) mapping).getLobColumns( );
        for( int j = 0; j < aColumns.length; ++j )
        {
          if( bAddThingy )
          {
            sql.append( ", ");
          }
          sql.append( aColumns[j] );
          
          bAddThingy = true;
        }
      }
    }
    sql.append( " FROM " );
    sql.append( map.getTableName() );

    // Build where clause

    sql.append( " WHERE " );
    bAddThingy = false;
    for( int i = 0; i < list.size(); ++i ) 
    {
      mapping = (DbMapping) list.get(i);
      if( mapping.getIsPrimaryKey() )
      {
        aColumns = mapping.getColumns( );
        for( int j = 0; j < aColumns.length; ++j )
        {
          if( bAddThingy )
          {
            sql.append( " AND " );
          }
          sql.append( aColumns[j] + " = ?" );
          bAddThingy = true;
        }
      }
    }
    // Locks the row and makes the returned locators writable; this is why both steps must share
    // one transaction.
    sql.append( " FOR UPDATE" );

    // Marshall parameters and execute query
    
    PreparedStatement stmt = null;
    try
    {
      stmt = con.prepareStatement( sql.toString( ) );
      
      int nStartPos = 1;

      for( int i = 0; i < list.size( ); ++i )
      {
        mapping = (DbMapping) list.get(i);
        if( mapping.getIsPrimaryKey( ) )
        {
          nStartPos += mapping.marshall( c, stmt, nStartPos, 
                                         map.getTargetValue( value, 
                                                             mapping.getName( ) ) );
        }
      }

      ResultSet rst = stmt.executeQuery( );
      
      // Retrieve the blob/clob from the result set and fill it with data

      if ( rst.next( ) ) 
      {
        // Result set columns count from 1, independently of the statement parameters bound above.
        nStartPos = 1;
        for( int i = 0; i < list.size( ); ++i ) // Fill in lob(s).
        {
          mapping = (DbMapping) list.get(i);

          use = isInsertCase ? mapping.getInsertUse() : mapping.getUpdateUse();

          if( ( mapping instanceof IDbLobMapping ) && 
              ( use == DbMapping.Use.INPUT ) )
          {
            // Each mapping writes its value into the locator at nStartPos and returns how many
            // columns it consumed.
            nStartPos += ((IDbLobMapping) mapping).marshall( c, rst, nStartPos, 
                                                             map.getTargetValue( value, 
                                                                                 mapping.getName( ) ) );
          }
        }
      }
    }
    finally
    {
      if( stmt != null )
      {
        DbUtil.closeStatement(stmt);
      }
    }
  }
}
