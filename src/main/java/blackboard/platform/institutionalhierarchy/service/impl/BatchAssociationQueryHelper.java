/*
 * Inserts association rows linking every given object to every given domain, each row also
 * carrying the parent domain id, using batches of at most 1000 rows. executeBatchAssociation picks
 * the Oracle or non-Oracle path from the default database. When the type supports primary
 * association, it first inserts the parent-domain rows and runs primary auto-assignment, then
 * inserts the other domains. Duplicate-key failures on the type's association primary key are
 * tolerated and any other failure becomes a PersistenceException. On Oracle, the nested
 * OracleAssociationBatchQueryHelper walks the domain-by-object grid with a cursor and, after a
 * duplicate, drops the offending object and rebuilds the batch from the failed row.
 */
package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.util.ExceptionUtil;

import java.sql.BatchUpdateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BatchAssociationQueryHelper
{

  BatchAssociationQueryHelper( List<Id> domainIds, List<Id> objectIds, Id parentDomainId, AssociatedObjectType oType )
  {
    this._domainIds = domainIds;
    this._objectIds = objectIds;
    this._parentDomainId = parentDomainId;
    this._oType = oType;
    this._supportPrimaryAssociation = this._oType.isPrimaryAssociationSupported();
  }

  void executeBatchAssociation() throws PersistenceException
  {
    // The caller's list is copied so the parent-domain removal below does not change it.
    List<Id> domaindIds = new ArrayList<Id>( this._domainIds );

    if ( this._supportPrimaryAssociation )
    {
      // List.remove drops only the first occurrence, so a parent id listed twice would still be
      // inserted again in the second pass.
      domaindIds.remove( this._parentDomainId );

      if ( BbDatabase.getDefaultInstance().isOracle() )
      {
        executeOracleAssociationBatch( Arrays.asList( this._parentDomainId),  true );
      }
      else
      {
        executeMsSqlAssociationBatch( Arrays.asList( this._parentDomainId ),  true );
      }

      // This runs after the parent-domain rows exist and before any other domain rows are
      // inserted.
      new NodeDAO().autoAssignPrimaryAssociation( this._objectIds, _oType.getObjectClass() );
    }

    if ( BbDatabase.getDefaultInstance().isOracle() )
    {
      executeOracleAssociationBatch( domaindIds, false );
    }
    else
    {
      executeMsSqlAssociationBatch( domaindIds, false );
    }
  }

  void executeMsSqlAssociationBatch( List<Id> domainIds, boolean isPrimaryEnabledDirectOnly ) throws PersistenceException
  {
    JdbcQueryHelper helper = new JdbcQueryHelper( getAssociationQuery( this._oType, isPrimaryEnabledDirectOnly ) );
    int counter = 0;
    for ( Id domainId : domainIds )
    {
      for ( Id objectId : this._objectIds )
      {
        // The parameter order of domain, object and parent matches both statement shapes built by
        // getAssociationQuery.
        helper.setId( 1, domainId );
        helper.setId( 2, objectId );
        helper.setId( 3, this._parentDomainId );
        helper.addBatch();
        counter++;

        // Every 1000th row flushes the batch; for 3 domains and 700 objects (2100 rows) flushes
        // happen at 1000 and 2000, and the last 100 rows go out after the loop.
        if ( counter % BATCH_LIMIT == 0 )
        {
          try
          {
            helper.executeAndClearBatch();
          }
          catch (Exception e)
          {
            Throwable cause = e.getCause();
            // A batch failure whose cause is a constraint violation on the association primary key
            // is ignored, and the loop goes on with the next rows.
            if ( !( cause instanceof BatchUpdateException && ExceptionUtil.isSqlConstraintViolation( cause, this._oType.getTablePkName() ) ) )
            {
              throw new PersistenceException(
                          "Error has occured while insert object association records", cause );
            }
          }
        }
      }
    }

    // A count that is an exact multiple of 1000, including zero for empty input, leaves nothing
    // pending, so nothing is executed.
    if ( counter % BATCH_LIMIT > 0 )
    {
      try
      {
        helper.executeBatch();
      }
      catch (Exception e)
      {
        Throwable cause = e.getCause();
        if ( !( cause instanceof BatchUpdateException && ExceptionUtil.isSqlConstraintViolation( cause, this._oType.getTablePkName() ) ) )
        {
          throw new PersistenceException(
                      "Error has occured while insert object association records", cause );
        }
      }
    }
  }

  void executeOracleAssociationBatch( List<Id> domainIds, boolean isPrimaryEnabledDirectOnly ) throws PersistenceException
  {
    OracleAssociationBatchQueryHelper helper = new OracleAssociationBatchQueryHelper( getAssociationQuery( this._oType, isPrimaryEnabledDirectOnly ), BATCH_LIMIT, this._parentDomainId, domainIds, this._objectIds );
    try
    {
      boolean hasMore = helper.addNewBatch();

      while ( hasMore )
      {
        try
        {
          helper.executeAndClearBatch();
          hasMore = helper.addNewBatch();
        }
        catch (Exception e)
        {
          Throwable cause = e.getCause();
          if ( cause instanceof BatchUpdateException && ExceptionUtil.isSqlConstraintViolation( cause, this._oType.getTablePkName() ))
          {
            BatchUpdateException be = (BatchUpdateException)cause;
            // updateBatch uses the per-row counts to locate the failed row, drops that object and
            // prepares the next batch starting at the failed position.
            hasMore = helper.updateBatch( be.getUpdateCounts() );
          }
          else
          {
            throw new PersistenceException(
                        "Error has occured while insert object association records", cause );
          }
        }
      }
    }
    finally
    {
      // The helper is closed on both success and failure.
      helper.close();
    }
  }

  private String getAssociationQuery( AssociatedObjectType oType, boolean isPrimaryEnabledDirectAssoc )
  {
    StringBuilder query = new StringBuilder();

    if ( isPrimaryEnabledDirectAssoc )
    {
      query.append( "INSERT INTO %1$s ( domain_pk1, %2$s, parent_domain_pk1, primary_ind ) " )
        .append( "VALUES( ?, ?, ?, 'N')");
    }
    else
    {
      query.append( "INSERT INTO %1$s ( domain_pk1, %2$s, parent_domain_pk1 ) VALUES ( ?, ?, ? )");
    }

    // %1$s becomes the association table and %2$s the object id column from the type's id mapping.
    return String.format( query.toString(), oType.getAssociationTableName(), oType.getObjectIdMapping().getName() );
  }

  private final List<Id> _domainIds;
  private final List<Id> _objectIds;
  private final Id _parentDomainId;
  private final AssociatedObjectType _oType;
  private final boolean _supportPrimaryAssociation;

  private static final int BATCH_LIMIT = 1000;

  static class OracleAssociationBatchQueryHelper
  {
    public OracleAssociationBatchQueryHelper(String query, int batchLimit, Id parentDomainId, List<Id> domainIds, List<Id> objectIds)
    {
      this( new JdbcQueryHelper( query ), batchLimit, parentDomainId, domainIds, objectIds );
    }

    OracleAssociationBatchQueryHelper( JdbcQueryHelper jdbcHelper, int batchLimit, Id parentDomainId, List<Id> domainIds, List<Id> objectIds )
    {
      _helper = jdbcHelper;
      _domainIds = domainIds;
      _parentDomainId = parentDomainId;
      // The object list is copied because updateBatch removes entries from it, and the caller's
      // list must stay unchanged.
      _objectIds = new ArrayList<Id>( objectIds );
      _batchLimit = batchLimit;
    }

    public int[] executeAndClearBatch()
    {
      return _helper.executeAndClearBatch();
    }

    public boolean addNewBatch()
    {
      // Checked first, which also keeps the modulo below from dividing by zero once every object
      // has been dropped.
      if ( isBatchComplete() )
      {
        return false;
      }

      _helper.clearBatch();

      // The From fields record where this batch starts, so that updateBatch can map a row index in
      // the results back to a grid position.
      this._dIdFrom = this._dIdTo;
      this._objIdFrom = this._objIdTo;

      // Keeps the cursor within the range of the object list.
      this._objIdTo = this._objIdTo % _objectIds.size();

      int count = 0;
      while ( count < this._batchLimit )
      {
        Id domainId = this._domainIds.get( this._dIdTo );
        Id objectId = this._objectIds.get( this._objIdTo );
        this._helper.setId( 1, domainId );
        this._helper.setId( 2, objectId );
        this._helper.setId( 3, this._parentDomainId );
        this._helper.addBatch();

        this._objIdTo++;
        count++;

        // After the last object the cursor wraps to the next domain; for 2 domains, 3 objects and
        // a limit of 4, the first batch holds (d0,o0) (d0,o1) (d0,o2) (d1,o0) and the second
        // (d1,o1) (d1,o2), which ends the grid.
        if ( this._objIdTo == _objectIds.size() )
        {
          this._dIdTo++;
          this._objIdTo = 0;

          if ( isBatchComplete() )
          {
            break;
          }
        }
      }

      // True means a non-empty batch is ready for executeAndClearBatch.
      return true;
    }

    public boolean updateBatch( int[] results )
    {
      int index = 0;
      for (; index < results.length; index++)
      {
        // the first row not inserted is treated as the duplicate and its object is dropped
        if ( results[index] != 1 )
        {
          // Example with 3 objects, dIdFrom 0 and objIdFrom 1, where row 1 fails: (1 + 1) % 3 = 2,
          // so object 2 becomes the restart point and (1 + 1) / 3 = 0 keeps the domain at 0.
          int duplicateIndex = (_objIdFrom + index) % _objectIds.size();
          this._objIdTo = duplicateIndex;

          if ( this._dIdFrom < this._dIdTo )
          {
            // The domain is recomputed only when the batch crossed a domain boundary; otherwise
            // the cursor's domain already equals the batch's start domain.
            this._dIdTo = this._dIdFrom + ((_objIdFrom + index) / _objectIds.size());
          }

          _objectIds.remove( duplicateIndex );
          // Removing the last object leaves the index one past the end, so the cursor moves to the
          // next domain at object 0; in the example, 2 objects remain and the next batch starts at
          // (d1, o0).
          if ( this._objIdTo == _objectIds.size() )
          {
            this._dIdTo++;
            this._objIdTo = 0;
          }
          break;
        }
      }

      // If every count was 1, nothing is dropped and the next batch continues from the current
      // cursor.
      return addNewBatch();
    }

    public boolean isBatchComplete()
    {
      // True once the cursor is past the last domain at object 0, or when no objects remain; empty
      // domain or object lists are therefore complete from the start.
      return (this._dIdTo == this._domainIds.size() && this._objIdTo == 0 )
        || _objectIds.size() == 0;
    }

    public void close()
    {
      this._helper.close();
    }

    private final int _batchLimit;
    private final JdbcQueryHelper _helper;

   private List<Id> _domainIds;
   private Id _parentDomainId;
   private List<Id> _objectIds;

   /**
    * The To pair is the next (domain, object) position to add, and the From pair is the start of
    * the batch most recently built.
    */
   private int _dIdFrom = 0, _dIdTo = 0, _objIdFrom = 0, _objIdTo = 0;
  }
}
