/*
 * Recomputes per-item weights for every weighted category in a course. Category weights are loaded
 * first; if the course has any, all item weights in the course are cleared, then each category's
 * per-item weight is written. The single-argument entry point opens its own connection with
 * auto-commit off, commits only after both steps succeed, rolls back on any failure, and always
 * releases the connection. The three-argument form runs on a caller's connection and leaves commit
 * and rollback to that caller.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.WeightedCategory;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class OutcomeDefinitionCategoryWeightUpdater
{
  public static void recomputeOutcomeDefinitionWeights(Id courseId) throws PersistenceException
  {
    BbPersistenceManager pm =
      PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    BbDatabase bbDatabase =
      ((DatabaseContainer)pm.getContainer()).getBbDatabase();
  	ConnectionManager conMgr =
  	  bbDatabase.getConnectionManager();      	  
    
    Connection con = null;  
    try
    {
      con = conMgr.getConnection();
      // Auto-commit is turned off so that the clear and the updates commit together. A failure
      // between them therefore never leaves a course with cleared weights.
      con.setAutoCommit(false);
      recomputeOutcomeDefinitionWeights(courseId, pm, con);
     	con.commit();
    }
    catch (PersistenceException e)
    {
      DbUtil.rollbackConnection(con);
      // A PersistenceException is rethrown as is after rollback. Any other failure is wrapped in a
      // new PersistenceException.
      throw e;
    }     
    catch (Throwable t)
    {
    	DbUtil.rollbackConnection(con);
    	throw new PersistenceException("Error while recomputing item weights: ", t);
    }
    finally
    {
      if (conMgr != null)
      {      	
      	conMgr.releaseConnection(con);
      }
    }
  }
  
  public static void recomputeOutcomeDefinitionWeights(Id courseId, 
  		BbPersistenceManager pm, Connection con) throws PersistenceException
  {
  	CategoryItemWeightsLoader loader = new CategoryItemWeightsLoader(pm);
  	List<WeightedCategory> categories = loader.loadCategoryWeights(courseId, con);
  		
		//update weights only if there are any categories in this course
  	if (categories.size() != 0)
  	{
  		try
  		{
	  		//update table - delegate to helper methods
	  		clearWeights(courseId, con);
	  		// The order matters: items whose category gets no update keep the cleared value
	  		// instead of a stale weight.
	  		updateWeights(courseId, con, categories);
  		}
  		catch (SQLException e)
      {
  		  throw new PersistenceException("Error while recomputing item weights: ", e);
      }
  	}	
  }
  
  /**
   * Clears all weight assignments for the items in a course
   */
  private static void clearWeights(Id courseId, Connection con) throws SQLException
  {
  	PreparedStatement clearStmt = null;
  	try
  	{
	  	//clear all item weights for this course
	  	UpdateCategoryWeightClearQuery clearWeightQuery =
	  		new UpdateCategoryWeightClearQuery();
	  	clearStmt = (PreparedStatement)clearWeightQuery.prepareStatement(con);  	
	  	// The clear statement takes one parameter, the course id.
	  	Bb5Util.setId(clearStmt, 1, courseId);
	  	clearStmt.executeUpdate();
  	}
  	finally
  	{
  		DbUtil.closeStatement(clearStmt);
  	}
  }
  
  /**
   * Updates weights for multiple categories in a course
   */
  private static void updateWeights(Id courseId, Connection con, 
  		List<WeightedCategory> categories) throws SQLException
  {
  	//update all item weights for this course
	  UpdateCategoryWeightQuery setWeightQuery = 
  		new UpdateCategoryWeightQuery();
  	
  	PreparedStatement updateStmt = null;
  	try
  	{
	  	updateStmt = 
	  		(PreparedStatement)setWeightQuery.prepareStatement(con);
	  	
	  	// iterate over the weighted categories
	  	for (Iterator<WeightedCategory> iter = categories.iterator(); iter.hasNext();)
	  	{
	  		WeightedCategory wc = iter.next();
	  		// The statement's parameters are 1 for the per-item weight, 2 for the course id and 3
	  		// for the category id as an int. The same statement is reused for each category, with
	  		// parameters rebound before each executeUpdate.
	  		updateStmt.setFloat(1, wc.getWeightPerOutcomeDefinition());
	  		Bb5Util.setId(updateStmt, 2, courseId);
	  		updateStmt.setInt(3, wc.getCategoryId());
	  		updateStmt.executeUpdate();
	  	}
  	}
  	finally
  	{
  		DbUtil.closeStatement(updateStmt);
  	}
  }
}
