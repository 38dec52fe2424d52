/*
 * Saves, deletes and repositions outcome definitions inside database transactions. Each public
 * operation comes in two forms. The form without a connection runs the work under
 * AccessController.doPrivileged inside a transaction from the connection manager, then calls the
 * connection form. The connection form does the work and, if given a null connection, hands back
 * to the wrapper. After saving or deleting, the weights of every outcome definition in the
 * affected course are recomputed on the same connection, and a save also drops the course's cached
 * item statistics.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.gradebook2.impl.CachedItemStatDAO;
import blackboard.platform.security.SecurityUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class OutcomeDefinitionDbPersisterImpl extends
      NewBaseDbPersister<OutcomeDefinition> implements OutcomeDefinitionDbPersister
{

   @Override
   public void init(BbPersistenceManager pm, AppVersion appVersion)
   {
      // The three permissions are assigned before the base init runs; of them, only
      // _deletePermission is checked in this class, in deleteById(Id, Connection).
      _createPermission = new PersistPermission("OutcomeDefinition", "create");
      _modifyPermission = new PersistPermission("OutcomeDefinition", "modify");
      _deletePermission = new PersistPermission("OutcomeDefinition", "delete");
      super.init(pm, appVersion);
   }

   public void persist(final OutcomeDefinition outcomeDefinition)
         throws ValidationException, PersistenceException
   {
      try
      {
         // doPrivileged runs the transaction with this code's own privileges rather than the
         // caller's, and any checked exception thrown inside comes back wrapped in a
         // PrivilegedActionException.
         AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() 
         {
            public Object run() throws ValidationException, PersistenceException
            {
               _bbDatabase.getConnectionManager().performTransaction(
                     new DatabaseTransaction("OutcomeDefinitionDbPersisterImpl.persist")
                     {
                        @Override
                        public void run(Connection con) throws PersistenceException, ValidationException
                        {
                           OutcomeDefinitionDbPersisterImpl.this.persist(outcomeDefinition, con);
                        }
                     });
               
               return null;
            }
         });
      }
      catch(PrivilegedActionException e)
      {
         // The wrapped cause is unwrapped so callers see the declared exception types; a
         // ValidationException or PersistenceException is rethrown as is, and any other cause
         // becomes a new PersistenceException.
         Throwable rootCause = e.getCause();
         if(rootCause instanceof ValidationException)
            throw (ValidationException)rootCause;
         
         else if(rootCause instanceof PersistenceException)
            throw (PersistenceException)rootCause;
         
         else
            throw new PersistenceException(e.getCause());
      }
   }

   public void persist(OutcomeDefinition outcomeDefinition, Connection con)
         throws ValidationException, PersistenceException
   {
      // A null connection goes to the wrapper, which opens a transaction and calls back into this
      // method with a real connection, so the branch runs at most once per call.
      if(con == null)
         persist(outcomeDefinition);
      
      else
      {
         // The row is written first so that the weight recomputation on the same connection sees
         // the new or changed definition within the same transaction.
         super.doPersist(OutcomeDefinitionDbMap.MAP, outcomeDefinition, con);
         // update weights for other outcome definitions
         Id courseId = outcomeDefinition.getCourseId();
         OutcomeDefinitionCategoryWeightUpdater.recomputeOutcomeDefinitionWeights(courseId, _pm, con);
        
        // Cached item statistics are discarded for the whole course, not just for this definition.
        CachedItemStatDAO.get().deleteByCourseId(courseId);
      }
   }

   public void deleteById(final Id id) throws KeyNotFoundException, PersistenceException
   {
      try
      {
         AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() 
         {
            public Object run() throws KeyNotFoundException, PersistenceException
            {  
               try
               {
                  _bbDatabase.getConnectionManager().performTransaction(
                     new DatabaseTransaction("OutcomeDefinitionDbPersisterImpl.deleteById")
                     {
                        @Override
                        public void run(Connection con) throws PersistenceException
                        {
                           OutcomeDefinitionDbPersisterImpl.this.deleteById(id, con);
                        }
                     });
               }
               catch(ValidationException e)
               {
                  // deleteById does not declare ValidationException, so one raised by the
                  // transaction is rethrown as a PersistenceException.
                  throw new PersistenceException(e);
               }
               
               return null;
            }
         });
      }
      catch(PrivilegedActionException e)
      {
         Throwable rootCause = e.getCause();
         // KeyNotFoundException is singled out so a missing id reaches the caller as that type
         // rather than as a general PersistenceException.
         if(rootCause instanceof KeyNotFoundException)
            throw (KeyNotFoundException)rootCause;
         
         else if(rootCause instanceof PersistenceException)
            throw (PersistenceException)rootCause;
         
         else
            throw new PersistenceException(e.getCause());
      }
   }

   public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
   {
      if(con == null)
         deleteById(id);
      
      else
      {
         // The permission is checked here, on the connection path, which the no-connection form
         // also reaches through its transaction.
         SecurityUtil.checkPermission(_deletePermission);
         
         OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader)_pm.getLoader("OutcomeDefinitionDbLoader");
         // The definition is loaded before the delete because its course id is needed afterwards
         // for the weight recomputation, and it cannot be read once the row is gone.
         OutcomeDefinition outcomeDefinition = odLoader.loadById(id, con);
         Id courseId = outcomeDefinition.getCourseId();
         
         // The row is removed by the gradebook_main_rm procedure, keyed by this id.
         DeleteByIdQuery query = new DeleteByIdQuery("gradebook_main_rm", id);
         super.runQuery(query, con);
         
         // Weights of the course's remaining outcome definitions are recomputed after the removal,
         // inside the same transaction.
         OutcomeDefinitionCategoryWeightUpdater.recomputeOutcomeDefinitionWeights(courseId, _pm, con);
      }
   }

   public void reposition(Id id, int newPosition) throws KeyNotFoundException, PersistenceException
   {
      try
      {
         AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() 
         {
            public Object run() throws KeyNotFoundException, PersistenceException
            {  
               try
               {
                  _bbDatabase.getConnectionManager().performTransaction(
                     new DatabaseTransaction("OutcomeDefinitionDbPersisterImpl.reposition")
                     {
                        @Override
                        public void run(Connection con) throws PersistenceException
                        {
                           OutcomeDefinitionDbPersisterImpl.this.reposition(id, newPosition, con);
                        }
                     });
               }
               catch(ValidationException e)
               {
                  throw new PersistenceException(e);
               }
               
               return null;
            }
         });
      }
      catch(PrivilegedActionException e)
      {
         Throwable rootCause = e.getCause();
         if(rootCause instanceof KeyNotFoundException)
            throw (KeyNotFoundException)rootCause;
         
         else if(rootCause instanceof PersistenceException)
            throw (PersistenceException)rootCause;
         
         else
            throw new PersistenceException(e.getCause());
      }
   }

   public void reposition(Id id, int newPosition, Connection con)
         throws KeyNotFoundException, PersistenceException
   {
      if(con == null)
         reposition(id, newPosition);
      
      else
      {
         // Repositioning is left entirely to the stored procedure; unlike persist and deleteById,
         // it recomputes no weights and clears no cache.
         RepositionOutcomeDefinitionQuery query = new RepositionOutcomeDefinitionQuery(id, newPosition);
         runQuery(query, con);
      }
   }

   /**
    * Calls reposition_gradebook_main with the definition's id and its new position as the two
    * input parameters.
    */
   class RepositionOutcomeDefinitionQuery extends StoredProcedureQuery
   {
      private static final String OUTCOME_DEFINITION_ID_PARAMETER = "gradebook_main_pk1";
      private static final String NEW_POSITION_PARAMETER = "new_position";
      
      private Id _outcomeDefinitionId;
      private int _newPosition;
      
      public RepositionOutcomeDefinitionQuery(Id outcomeDefinitionId, int newPosition)
      {
         super("reposition_gradebook_main");
         
         // marshallParams finds each value's position by these registered names, so the names
         // there must match the ones added here.
         addInputParameter(OUTCOME_DEFINITION_ID_PARAMETER);
         addInputParameter(NEW_POSITION_PARAMETER);
         
         _outcomeDefinitionId = outcomeDefinitionId;
         _newPosition = newPosition;
      }

      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
         Bb5Util.setId(stmt, getColumnPosition(OUTCOME_DEFINITION_ID_PARAMETER), _outcomeDefinitionId);
         DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER), _newPosition);
      }
   }
}
