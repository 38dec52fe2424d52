/*
 * Writes and deletes evidence areas, plus their comments and reviews, through the maps in
 * `EvidenceAreaDbMap` and the shared comment and review persisters. Each method without a
 * connection passes null to its connection-taking twin, which does the work. Deletion runs inside
 * one `DatabaseTransaction`: it removes file links and rubric associations before the evidence
 * area rows, for children first when asked. `persistInstantSubmissions` builds a deployment's
 * evidence areas, evaluation entities and rubric links in sequence, because each later query
 * selects rows the earlier ones inserted.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.InsertSelectQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.rubric.impl.AssociationEntityMappingFactory;
import blackboard.persist.rubric.impl.EvaluationEntityMappingFactory;
import blackboard.persist.rubric.impl.RubricAssociationMappingFactory;
import blackboard.persist.rubric.impl.RubricLinkMappingFactory;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbPersister;
import blackboard.platform.contentarea.service.ReviewDbPersister;
import blackboard.platform.deployment.service.impl.ResponseDbMap;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.evidencearea.service.EvidenceAreaDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeploymentDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Reference;
import blackboard.platform.rubric.RubricDeletionManager;

import java.sql.Connection;
import java.util.List;

public class EvidenceAreaDbPersisterImpl extends NewBaseDbPersister<EvidenceArea> implements EvidenceAreaDbPersister
{

  public EvidenceAreaDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(EvidenceArea object) throws ValidationException, PersistenceException
  {
    persist(object, null);
  }

  @Override
  public void persist(EvidenceArea object, Connection connection) throws ValidationException, PersistenceException
  {
    // Persists through the full `MAP`, so every mapped column is written, unlike the narrower
    // title and list maps.
    doPersist(EvidenceAreaDbMap.MAP, object, connection);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // This overload and the next one pass `deleteChildren` false, so rows whose `parentId` is this
    // id are not removed.
    deleteById(id, false, null);
  }

  @Override
  public void deleteById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, false, connection);
  }

  @Override
  public void deleteById(final Id id, final boolean deleteChildren) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, deleteChildren, null);
  }

  @Override
  public void deleteById(final Id id, final boolean deleteChildren, Connection connection)
      throws KeyNotFoundException, PersistenceException
  {
    // The anonymous transaction captures `id` and `deleteChildren`. Its own `connection` parameter
    // shadows the outer one, so every step uses the connection the transaction is run with.
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      @Override
      public void run(Connection connection) throws PersistenceException
      {
        EvidenceAreaFileDao fileDAO = EvidenceAreaFileDao.getInstance();
        
        // Child cleanup comes first. Each child's files and rubric associations are removed, then
        // all rows with this parent are deleted in one query, and only then is the parent handled.
        if(deleteChildren)
        {
          // Only the children returned for this id are visited here. The `parentId` delete below
          // removes those same direct children.
          List<EvidenceArea> eaList = EvidenceAreaDbLoader.Default.getInstance().loadChildrenById(id, connection);
          for(EvidenceArea ea : eaList)
          {
            fileDAO.deleteByArtifactId(ea.getId());
            RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(ea.getId(), connection);
          }
          EvidenceAreaDbPersisterImpl.this.runQuery(new DeleteByIdQuery(EvidenceAreaDbMap.MAP, "parentId", id), connection);
        }
        // The parent's rubric associations and file links are removed before its own row.
        RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(id, connection);
        fileDAO.deleteByArtifactId(id);
        EvidenceAreaDbPersisterImpl.this.runQuery(new DeleteByIdQuery(EvidenceAreaDbMap.MAP, "id", id), connection);
      }
    };

    try
    {
      // The caller's connection, possibly null, goes to `performTransaction`. A
      // `ValidationException` is wrapped in `PersistenceException`, so callers see only the
      // exceptions this method declares.
      ConnectionManager.getDefaultInstance().performTransaction(dt, connection);
    }
    catch(ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

  @Override
  public void deleteComment(Id commentId, Connection con) throws PersistenceException
  {
    // Deleting by comment id needs no evidence-area map, unlike `persistComment`.
    CommentDbPersister.Default.getInstance().deleteByCommentId(commentId, con);
  }

  @Override
  public void deleteComment(Id commentId) throws PersistenceException
  {
    deleteComment(commentId, null);
  }

  @Override
  public void persistComment(Id eaId, Comment comment, Connection con) throws PersistenceException, ValidationException
  {
    // Passing `EVIDENCE_AREA_COMMENT_MAP` makes the shared persister record `eaId` as the
    // `entityId` in the evidence area's comment link table.
    CommentDbPersister.Default.getInstance().persist(eaId, comment, EvidenceAreaDbMap.EVIDENCE_AREA_COMMENT_MAP, con);
  }

  @Override
  public void persistComment(Id eaId, Comment comment) throws PersistenceException, ValidationException
  {
    persistComment(eaId, comment, null);
  }

  @Override
  public void deleteReviewById(Id id, Connection con) throws PersistenceException
  {
    // The review map tells the shared review persister which table to delete from.
    ReviewDbPersister.Default.getInstance().deleteById(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, id, con);
  }

  @Override
  public void deleteReviewById(Id id) throws PersistenceException
  {
    deleteReviewById(id, null);
  }

  @Override
  public void persistReview(EvidenceAreaReview review, Connection con) throws ValidationException, PersistenceException
  {
    // Stored through the evidence-area review map, so `submissionId` is written to `evdnc_pk1`.
    ReviewDbPersister.Default.getInstance().persist(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP, review, con);
  }


  @Override
  public void persistReview(EvidenceAreaReview review) throws ValidationException, PersistenceException
  {
    persistReview(review, null);
  }


  @Override
  public void persistInstantSubmissions(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Create an evidence area for each response
    InsertSelectQuery query = new InsertSelectQuery(EvidenceAreaDbMap.MAP, ResponseDbMap.MAP, "dr");

    SimpleJoinQuery joinQuery = query.getSelectQuery();
    // Responses are joined to template deployment rows by `deploymentId`, then to the template
    // each of those rows names.
    joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "etd", "deploymentId", "deploymentId", false);
    joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDbMap.MAP, "et", "id", "etd", "evidenceAreaTemplateId", true);
    
    Criteria c = joinQuery.getCriteria();
    // This criterion applies to the base alias `dr`, limiting the select to this deployment's
    // responses.
    c.add(c.createBuilder().equal("deploymentId", deploymentId));
    
    // Map the fields in this object to the fields above.
    query.map("submitted", "selfEvaluationAllowed", "et");
    query.map("instantEvalInd", "instantEvalInd", "et");
    query.map("title", "title", "et");
    query.map("responseId", "id", "dr");
    query.map("evidenceAreaTemplateId", "evidenceAreaTemplateId", "etd");
    query.map("userId", "userId", "dr");

    runQuery(query, con);
    
    // Add child evidence areas linked to the user's parent evidence area
    joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaDbMap.MAP, "parent", "evidenceAreaTemplateId", "et", "id", true);
    c.add(c.equal("userId", new Reference("parent", "userId")));

    // In the second pass `submitted` comes from the template's `instantEvalInd`. `submittedDate`
    // comes from the response's `receivedDate` and `parentId` from the matched parent area.
    query.map("submitted", "instantEvalInd", "et");
    query.map("instantEvalInd", "instantEvalInd", "et");
    query.map("submittedDate", "receivedDate", "dr");
    query.map("parentId", "id", "parent");

    runQuery(query, con);
    
    // Add evaluation entities.
    ExternalModificationQuery insertQuery = ExternalQueryFactory.getInstance().loadModify("caliper/evidence_area/deployment/instant.insert.evaluation.entity.records");
    insertQuery.setValue("deploymentId", deploymentId);
    runQuery(insertQuery, con);

    // Add rubric links
    InsertSelectQuery rubricLink = new InsertSelectQuery(RubricLinkMappingFactory.getMap(), EvaluationEntityMappingFactory.getMap(), "ee");

    SimpleJoinQuery joinRubricLinkQuery = rubricLink.getSelectQuery();
    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaDbMap.MAP, "ea", "id", "evidenceAreaId", false);
    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "etd", "evidenceAreaTemplateId", "ea", "evidenceAreaTemplateId", false);
    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, ResponseDbMap.MAP, "dr", "id", "ea", "responseId", false);
    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, AssociationEntityMappingFactory.getMap(), "assocentity", "evidenceAreaTemplateId", "ea", "evidenceAreaTemplateId", false);
    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, RubricAssociationMappingFactory.getMap(), "ra", "associationEntityId", "assocentity", "id", true);

    Criteria c2 = joinRubricLinkQuery.getCriteria();
    // The deployment filter applies to the joined template deployment rows and to the responses
    // of the evidence areas, so only this deployment's evaluation entities get links.
    c2.add(c2.createBuilder("etd").equal("deploymentId", deploymentId));
    c2.add(c2.createBuilder("dr").equal("deploymentId", deploymentId));

    // The rubric, version, sub-association and visibility values are copied from the matched
    // rubric association, and `evalEntityId` takes the evaluation entity's id.
    rubricLink.map("rubricId", "rubricId", "ra");
    rubricLink.map("evalEntityId", "id", "ee");

    rubricLink.map("version", "version", "ra");
    rubricLink.map("subRubricAssociationId", "subRubricAssociationId", "ra");
    rubricLink.map("rubricVisible", "rubricVisible", "ra");

    runQuery(rubricLink, con);

  }


  @Override
  public void deleteDraftReviews(Id deploymentId) throws PersistenceException
  {
    // The shared draft-review statement receives the review and evidence area maps. It is pointed
    // at `evdnc_pk1` as the artifact key column, so it works on evidence area reviews.
    ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify("caliper/review/response/delete_draft_reviews");
    query.addMap(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP);
    query.addMap(EvidenceAreaDbMap.MAP);
    query.setVariable("artifactPkColumnName", "evdnc_pk1");
    query.setValue("deploymentPk1", deploymentId);
    // This method takes no connection and passes null.
    runQuery(query, null);
  }
}
