/*
 * Declares the database loader for reviews and how to obtain it. Each method takes the object map
 * that describes the review rows, and most also take a connection; loadAllReviewsByResponseId
 * takes none. Default.getInstance asks the database persistence manager for the loader registered
 * under the name held in TYPE.
 */
package blackboard.platform.contentarea.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Review;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads Review objects from the database.
 */
public abstract interface ReviewDbLoader extends Loader
{
  /**
   * The registration name; getInstance passes the same literal, so the two must change together.
   */
  public static final String TYPE = "ReviewDbLoader";

  public abstract Review loadById(DbObjectMap map, Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract Review loadSelfReviewBySubmissionId(DbObjectMap map, Id submissionId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The generic return lets the caller choose the review subtype, and that cast is unchecked.
   */
  public abstract <T extends Review> T loadReviewBySubmissionAndReviewer(DbObjectMap map, Id submissionId, Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<? extends Review> loadReviewsBySubmissionId(DbObjectMap map, Id submissionId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<? extends Review> loadPublishedReviewsBySubmissionId(DbObjectMap map, Id submissionId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the submission lookups above, this declares no KeyNotFoundException.
   */
  public abstract List<? extends Review> loadPublishedUnreadReviewsBySubmissionId(DbObjectMap map, Id submissionId, Connection con)
    throws PersistenceException;

  /**
   * Takes a second map, entityMap, besides the review map, and no connection.
   */
  public abstract List<? extends Review> loadAllReviewsByResponseId(DbObjectMap map, DbObjectMap entityMap, Id responseId)
    throws PersistenceException;

  /**
   * Reviews are selected by eaId, with both maps and a connection.
   */
  public abstract List<? extends Review> loadAllPublishedReviews(DbObjectMap map, DbObjectMap entityMap, Id eaId, Connection con)
    throws PersistenceException;

  public abstract List<? extends Review> loadAllPublishedUnreadReviews(DbObjectMap map, DbObjectMap entityMap, Id eaId, Connection con)
    throws PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static ReviewDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The result is cast to ReviewDbLoader, so anything else registered under this name fails
      // with ClassCastException.
      return (ReviewDbLoader)pm.getLoader("ReviewDbLoader");
    }
  }
}

