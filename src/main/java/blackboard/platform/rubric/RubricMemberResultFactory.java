package blackboard.platform.rubric;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.rubric.RubricLink;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricCellEvaluationDbLoader;
import blackboard.persist.rubric.RubricEvaluationDbLoader;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Rubric factory capable of returning rich information about a user's submission.
 *
 * The factory uses DB loaders to retrieve the RubricLink, Rubric, RubricRows,
 * User, RubricEvaluation for the respondent and RubricCellEvaluation records and
 * packages them up into the common RubricMemberResult bean.
 */
public final class RubricMemberResultFactory
{
  /**
   * The private singleton instance of this factory.
   */
  private static final RubricMemberResultFactory _theInstance = new RubricMemberResultFactory();

  /**
   * The private constructor for this singleton class.
   */
  private RubricMemberResultFactory() {}

  /**
   * Return the singleton instance of this factory
   *
   * @return theInstance - The singleton instance of this factory class
   */
  public static RubricMemberResultFactory getInstance()
  {
    // The instance is created eagerly and holds no state, so a single instance is shared by all
    // callers.
    return _theInstance;
  }

  /**
   * Returns a class representing the results of the respondent,
   *  including their RubricLink, Rubric, RubricRows, reviewer user name,
   *  respondent user name, RubricEvaluation and RubricCellEvaluation.
   *
   * Note: This method will load the rubric, rubric link, reviewer,
   *       respondent, and rubric evaluation if one exists.
   *
   * @param rubricId id of the rubric
   * @param evaluationEntityId id of the entity being evaluated
   * @param reviewerId id of the reviewer (of the rubric)
   * @param respondentId id of the respondent (of the rubric)
   * @return a RubricMemberResult object, or null if the rubric is not found
   * @throws PersistenceException if one occurs
   */
  public RubricMemberResult getRubricMemberResult(Id rubricId, Id evaluationEntityId, Id reviewerId, Id respondentId)
  throws PersistenceException
  {
    // Delegates with a null sub association and a null connection.
    return getRubricMemberResult(rubricId, evaluationEntityId, null, reviewerId, respondentId, null);
  }

  /**
   * Returns a class representing the results of the respondent,
   *  including their RubricLink, Rubric, RubricRows, reviewer user name,
   *  respondent user name, RubricEvaluation and RubricCellEvaluation.
   *
   * Note: This method will load the rubric, rubric link, reviewer,
   *       respondent, and rubric evaluation if one exists.
   *
   * @param rubricId id of the rubric
   * @param evaluationEntityId id of the entity being evaluated
   * @param subAssocId id of the sub association
   * @param reviewerId id of the reviewer (of the rubric)
   * @param respondentId id of the respondent (of the rubric)
   * @return a RubricMemberResult object, or null if the rubric is not found
   * @throws PersistenceException if one occurs
   */
  public RubricMemberResult getRubricMemberResult(Id rubricId, Id evaluationEntityId, Id subAssocId, Id reviewerId, Id respondentId)
  throws PersistenceException
  {
    // Delegates with a null connection, which is passed on to every loader.
    return getRubricMemberResult(rubricId, evaluationEntityId, subAssocId, reviewerId, respondentId, null);
  }

  /**
   * Returns a class representing the results of the respondent,
   *  including their RubricLink, Rubric, RubricRows, reviewer user name,
   *  respondent user name, RubricEvaluation and RubricCellEvaluation.
   *
   * Note: This method will load the rubric, rubric link, reviewer,
   *       respondent, and rubric evaluation if one exists.
   *
   * @param rubricId id of the rubric
   * @param evaluationEntityId id of the entity being evaluated
   * @param subAssocId id of the sub association
   * @param reviewerId id of the reviewer (of the rubric)
   * @param respondentId id of the respondent (of the rubric)
   * @param con The database connection
   * @return a RubricMemberResult object, or null if the rubric is not found
   * @throws PersistenceException if one occurs
   */
  public RubricMemberResult getRubricMemberResult(Id rubricId, Id evaluationEntityId, Id subAssocId, Id reviewerId, Id respondentId, Connection con)
  throws PersistenceException
  {
    RubricMemberResult result = null;
    // A null is returned only when rubricId is null or unset, or when no definition is found. A
    // missing link still yields a result.
    if(rubricId != null && rubricId.isSet())
    {
      RubricDefinition rubricDefinition = getRubricDefinitionById(rubricId, con);
      if(rubricDefinition != null)
      {
        RubricLink rubricLink = getRubricLinkByRubricIdAndEvalEntityIdAndSubAssocId(rubricId, evaluationEntityId, subAssocId, con);
        result = getRubricMemberResult(rubricDefinition, rubricLink, reviewerId, respondentId, con);
      }
    }
    return result;
  }

  /**
   * Returns a class representing the results of the respondent,
   *  including their RubricLink, Rubric, RubricRows, reviewer user name,
   *  respondent user name, RubricEvaluation and RubricCellEvaluation.
   *
   * Note: This method will load the rubric, rubric link, reviewer,
   *       respondent, and rubric evaluation if one exists.
   *
   * @param rubricId id of the rubric
   * @param entityObjectId id of the entity object
   * @param subAssocId id of the sub association
   * @param reviewerId id of the reviewer (of the rubric)
   * @param respondentId id of the respondent (of the rubric)
   * @param con The database connection
   * @return a RubricMemberResult object, or null if the rubric is not found
   * @throws PersistenceException if one occurs
   */
  public RubricMemberResult getRubricMemberResultByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId, Id reviewerId, Id respondentId, Connection con)
  throws PersistenceException
  {
    RubricMemberResult result = null;
    // A null is returned only when rubricId is null or unset, or when no definition is found. A
    // missing link still yields a result.
    if(rubricId != null && rubricId.isSet())
    {
      RubricDefinition rubricDefinition = getRubricDefinitionById(rubricId, con);
      if(rubricDefinition != null)
      {
        RubricLink rubricLink = getRubricLinkByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subAssocId, con);
        result = getRubricMemberResult(rubricDefinition, rubricLink, reviewerId, respondentId, con);
      }
    }
    return result;
  }


  /**
   *
   * @param rubricId The id for the rubric
   * @param rubricLinkId The id for the rubric link
   * @param reviewerId The id for the reviewer
   * @param respondentId The id for the respondent
   * @param con The connection used to the database
   * @return A RubricMemberResult object, or null if the rubric is not found
   * @throws PersistenceException if one occurs
   */
  public RubricMemberResult getRubricMemberResultByRubricIdAndRubricLinkId(Id rubricId, Id rubricLinkId, Id reviewerId, Id respondentId, Connection con)
  throws PersistenceException
  {
    RubricMemberResult result = null;
    // A null is returned only when rubricId is null or unset, or when no definition is found. A
    // missing link still yields a result.
    if(rubricId != null && rubricId.isSet())
    {
      RubricDefinition rubricDefinition = getRubricDefinitionById(rubricId, con);
      if(rubricDefinition != null)
      {
        // A null or unset rubricLinkId gives a null link, and the result is still built without an
        // evaluation.
        RubricLink rubricLink = getRubricLinkById(rubricLinkId, con);
        result = getRubricMemberResult(rubricDefinition, rubricLink, reviewerId, respondentId, con);
      }
    }
    return result;
  }

  /**
   * Loads the rubric link with the given id.
   *
   * @param rubricLinkId id of the rubric link
   * @param con The database connection
   * @return the RubricLink, or null if the id is null, unset or not found
   * @throws PersistenceException if one occurs
   */
  private RubricLink getRubricLinkById(Id rubricLinkId, Connection con) throws PersistenceException
  {
    RubricLink rubricLink = null;
    // A null or unset id skips the query entirely and returns null.
    if(rubricLinkId != null && rubricLinkId.isSet())
    {
      try
      {
        rubricLink = RubricLinkDbLoader.Default.getInstance().loadById(rubricLinkId, con);
      }
      catch(KeyNotFoundException kne)
      {
        rubricLink = null;
      }
    }
    return rubricLink;
  }

  /**
   * Loads the rubric link for the given rubric, entity object and sub association.
   *
   * @param rubricId id of the rubric
   * @param entityObjectId id of the entity object
   * @param subAssocId id of the sub association
   * @param con The database connection
   * @return the RubricLink, or null if an id is null, unset or the link is not found
   * @throws PersistenceException if one occurs
   */
  private RubricLink getRubricLinkByRubricIdAndEntityObjectIdAndSubAssocId(Id rubricId, Id entityObjectId, Id subAssocId, Connection con) throws PersistenceException
  {
    RubricLink rubricLink = null;
    // subAssocId is not checked and is passed to the loader as given, which may be null.
    if(rubricId != null && rubricId.isSet() &&
       entityObjectId != null && entityObjectId.isSet())
    {
      try
      {
        // A missing link is reported through KeyNotFoundException, which is turned into null
        // below.
        rubricLink = RubricLinkDbLoader.Default.getInstance().loadByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, entityObjectId, subAssocId, con);
      }
      catch(KeyNotFoundException kne)
      {
        rubricLink = null;
      }
    }
    return rubricLink;
  }

  /**
   * Loads the rubric link for the given rubric, evaluation entity and sub association.
   *
   * @param rubricId id of the rubric
   * @param evaluationEntityId id of the entity being evaluated
   * @param subAssocId id of the sub association
   * @param con The database connection
   * @return the RubricLink, or null if an id is null, unset or the link is not found
   * @throws PersistenceException if one occurs
   */
  private RubricLink getRubricLinkByRubricIdAndEvalEntityIdAndSubAssocId(Id rubricId, Id evaluationEntityId, Id subAssocId, Connection con) throws PersistenceException
  {
    RubricLink rubricLink = null;
    // subAssocId is not checked and is passed to the loader as given, which may be null.
    if(rubricId != null && rubricId.isSet() &&
       evaluationEntityId != null && evaluationEntityId.isSet())
    {
      try
      {
        // A missing link is reported through KeyNotFoundException, which is turned into null
        // below.
        rubricLink = RubricLinkDbLoader.Default.getInstance().loadByRubricIdAndEvalEntityIdAndSubAssocId(rubricId, evaluationEntityId, subAssocId, con);
      }
      catch(KeyNotFoundException kne)
      {
        rubricLink = null;
      }
    }
    return rubricLink;
  }

  /**
   * @param rubricDefinition The rubric definition
   * @param rubricLink The rubric link
   * @param reviewerId The reviewer id
   * @param respondentId The respondent id
   * @param con The database connection
   * @return A RubricMemberResult object
   * @throws PersistenceException if one occurs
   */
  private RubricMemberResult getRubricMemberResult(RubricDefinition rubricDefinition, RubricLink rubricLink, Id reviewerId, Id respondentId, Connection con)
  throws PersistenceException
  {
    RubricMemberResult result = null;
    User reviewer = null;
    User respondent = null;

    if(rubricDefinition != null)
    {
      // Users are loaded even when there is no rubric link. The result then still carries them,
      // with a null evaluation and a null cell map.
      reviewer   = getUser(reviewerId, con);
      respondent = getUser(respondentId, con);

      List<RubricEvaluation> rubricEvaluations = null;
      RubricEvaluation rubricEvaluation = null;
      Map<Id,RubricCellEvaluation> rowIdToCellEvalMap = null;
      if(rubricLink != null)
      {
        try
        {
          // convert unset Ids to null values so they can be treated like nulls
          reviewerId = toNullIfUnsetId(reviewerId);
          respondentId = toNullIfUnsetId(respondentId);

          // Neither the exact-match loader nor a partial match can be used when an id is missing,
          // so every evaluation of the link is loaded and scanned instead. A missing reviewer or
          // respondent must match a missing one on the evaluation, not act as a wildcard.
          if (reviewerId == null || respondentId == null)
          {
            // handle the case where either the reviewer or the respondent is null;
            // note that we may not be able to find a matching eval for the provided reviewer and respondent
            rubricEvaluations    = RubricEvaluationDbLoader.Default.getInstance().loadByRubricLinkId(rubricLink.getId(), con);

            for(RubricEvaluation eval : rubricEvaluations)
            {
              // compare each eval's reviewer and respondent, treating nulls as equal
              Id evalReviewerId = toNullIfUnsetId(eval.getReviewerUserId());
              Id evalRespondentId = toNullIfUnsetId(eval.getRespondentUserId());

              // Suppose the reviewer is missing and the respondent is X. Then an evaluation with
              // no reviewer and respondent X matches, but one with reviewer Y and respondent X
              // does not.
              if ((reviewerId == null && evalReviewerId == null)||
                  (reviewerId != null && reviewerId.equals(evalReviewerId)))
              {
                // the reviewer matched..
                if ((respondentId == null && evalRespondentId == null) ||
                    (respondentId != null && respondentId.equals(evalRespondentId)))
                {
                  // if control enters this block, then we have found the matching evaluation
                  rubricEvaluation = eval;
                  // The first matching evaluation in loader order wins, and any later matches are
                  // ignored.
                  break;
                }
              }
            }
          }
          else
          {
            // handle the case where neither reviewer nor respondent is null
            rubricEvaluation = RubricEvaluationDbLoader.Default.getInstance().loadByRubricLinkIdReviewerIdAndRespondentId(rubricLink.getId(), reviewerId, respondentId, con);
          }

          // Cells are looked up only for an evaluation with a set id, so an evaluation without one
          // carries a null map.
          if (rubricEvaluation != null && rubricEvaluation.getId() != null && rubricEvaluation.getId().isSet())
          {
            rowIdToCellEvalMap = getMapOfRowIdsToCellEvals(rubricEvaluation.getId(), con);
          }
        }
        catch(KeyNotFoundException kne)
        {
          rubricEvaluation = null;
          rowIdToCellEvalMap = null;
        }
        // The user names held on the evaluation are replaced with those of the freshly loaded
        // users. This changes the loaded evaluation object itself. A name is only replaced when
        // the user was found and has a non-null name that differs.
        if(rubricEvaluation != null)
        {
          if(reviewer != null && reviewer.getUserName() != null && !StringUtil.isEqual(reviewer.getUserName(), rubricEvaluation.getReviewerUserName()))
          {
            rubricEvaluation.setReviewerUserName(reviewer.getUserName());
          }
          if(respondent != null && respondent.getUserName() != null && !StringUtil.isEqual(respondent.getUserName(), rubricEvaluation.getRespondentUserName()))
          {
            rubricEvaluation.setRespondentUserName(respondent.getUserName());
          }
        }
      }
      // The result is built whenever the definition exists, even if the link, evaluation, users or
      // cells are null.
      result = new RubricMemberResult(rubricDefinition, rubricLink, rubricEvaluation, rowIdToCellEvalMap, reviewer, respondent);
    }

    return result;
  }


  /**
   * Returns the Rubric Definition for the specified rubric ID
   *
   * @param rubricId The id for the rubric definition
   * @param con The connection for querying
   * @return The RubricDefinition for the specified rubricId
   * @throws PersistenceException if one occurs
   */
  private RubricDefinition getRubricDefinitionById(Id rubricId, Connection con)
      throws PersistenceException
  {
    RubricDefinition rubricDefinition = null;

    if (rubricId != null && rubricId.isSet())
    {
      RubricDefinitionFactory factory = RubricDefinitionFactory.getInstance();
      // Deleted rubrics are loaded too, so results can still be built for rubrics that have been
      // deleted.
      rubricDefinition = factory.getRubricDefinitionByRubricId(rubricId,
          RubricDefinitionFactory.RubricDeletedType.ANY, false, true, con);
    }

    return rubricDefinition;
  }

  /**
   * @param userId The user id for the user
   * @param con The database connection
   * @return A User object or null if not found
   * @throws PersistenceException if one occurs
   */
  private User getUser(Id userId, Connection con) throws PersistenceException
  {
    User user = null;
    // A null or unset id skips the query entirely. A user that cannot be found also gives null
    // rather than an exception.
    if(userId != null && userId.isSet())
    {
      try
      {
        user = UserDbLoader.Default.getInstance().loadById(userId, con);
      }
      catch(KeyNotFoundException kne)
      {
        user = null;
      }
    }
    return user;
  }

  /**
   * Maps the rubric row ids to the cell evaluations of a rubric evaluation.
   *
   * @param rubricEvaluationId id of the rubric evaluation
   * @param con The database connection
   * @return the map of row ids to cell evaluations, or null if there are none
   * @throws PersistenceException if one occurs
   */
  protected Map<Id,RubricCellEvaluation> getMapOfRowIdsToCellEvals(Id rubricEvaluationId, Connection con) throws PersistenceException
  {
    Map<Id,RubricCellEvaluation> rowIdToCellEvalMap = null;

    try
    {
      List<RubricCellEvaluation> cellEvalList = RubricCellEvaluationDbLoader.Default.getInstance().loadAllByRubricEvalId(rubricEvaluationId, con);
      // An empty or null list gives a null map rather than an empty one, so callers must handle
      // null.
      if(cellEvalList != null && cellEvalList.size() > 0)
      {
        rowIdToCellEvalMap = new HashMap<Id, RubricCellEvaluation>();
        for(RubricCellEvaluation cellEval : cellEvalList)
        {
          // If two cell evaluations share a row id, the later one in the list replaces the earlier
          // one.
          rowIdToCellEvalMap.put(cellEval.getRubricRowId(), cellEval);
        }
      }
    }
    catch (KeyNotFoundException knfe)
    {
      rowIdToCellEvalMap = null;
    }
    return rowIdToCellEvalMap;
  }

  /**
   * Return a null Id if the Id passed in is null or unset
   *
   * @param id the id to be converted
   * @return if the id is null or unset return a null Id otherwise return the id
   */
  private Id toNullIfUnsetId(Id id)
  {
    // Null and unset ids are treated the same, so the callers need only compare against null.
    return (id == null) || !id.isSet() ? null : id;
  }

}
