/*
 * Implements the evidence-area service: most loads, searches and deletes go to the evidence-area
 * DB loaders and persisters, with their checked persistence and validation exceptions turned into
 * runtime exceptions. Saving an artifact runs through performPersistTransaction. It checks that an
 * existing artifact may still be resubmitted, then persists the artifact and its text and file
 * content, copies template rubric associations onto new artifacts, records rubric results and the
 * review, and can then submit. Submission stamps the live artifact, persists a separate copy with
 * its content, files and rubric associations, then validates and registers the deployment
 * response. Reviews pass access and published-state checks before they are written in one database
 * transaction with their rubric member results.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.Review;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.ResponseManager;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaPickerSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailView;
import blackboard.platform.evidencearea.service.EvidenceAreaSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaSubmissionSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaView;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.portfolio.service.impl.RegistrationException;
import blackboard.platform.portfolio.service.impl.ResponseValidationException;
import blackboard.platform.rubric.GradedRubricRequest;
import blackboard.platform.rubric.RubricAssociationFactory;
import blackboard.platform.rubric.RubricAssociationManager;
import blackboard.platform.rubric.RubricGradingHelper;
import blackboard.platform.rubric.RubricMemberResultFactory;
import blackboard.platform.rubric.RubricMemberResultManager;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricResultContainer;
import blackboard.platform.security.AccessException;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no fields: every method fetches its loaders, persisters, DAOs and managers from their
 * singletons on each call.
 */
public class EvidenceAreaManagerImpl
    implements EvidenceAreaManagerEx
{
  public EvidenceAreaManagerImpl() {
  }

  /**
   * A persistence failure is logged and swallowed rather than thrown, so callers get no signal
   * when the deployment's draft reviews could not be removed.
   */
  public void deleteDraftReviews (Id deploymentId)
  {
    try
    {
      EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();

      eaPersister.deleteDraftReviews (deploymentId);
    }
    catch (PersistenceException exp)
    {
      LogService logSvc = LogServiceFactory.getInstance ();
      logSvc.logError ("Error clearing draft reviews", exp);
    }
  }

  @Override
  public EvidenceArea loadById (Id id) throws AccessException, KeyNotFoundException
  {
    // KeyNotFoundException is caught ahead of the general PersistenceException handler so that a
    // missing id reaches the caller as a checked exception instead of being wrapped in a
    // RuntimeException.
    try
    {
      EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();

      return eaLoader.loadById(id);
    }
    catch (KeyNotFoundException e)
    {
      throw e;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void deleteById (Id id)
  {
    try
    {
      EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();

      eaPersister.deleteById(id);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * deleteChildren is passed straight to the persister; the one-argument overload leaves that
   * choice to the persister's own overload.
   */
  @Override
  public void deleteById (Id id, boolean deleteChildren)
  {
    try
    {
      EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();

      eaPersister.deleteById(id, deleteChildren);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaContent> getContent (Id eaId)
  {
    // Reads the content rows keyed by artifact id straight from the content DAO; the copy logic
    // below also uses this to find the rows it must duplicate.
    return EvidenceAreaContentDao.getInstance().getByArtifactId(eaId);
  }

  /**
   * A PersistenceException, including file-system and IO failures that performCopyTransaction
   * rewraps, surfaces as PersistenceRuntimeException; a validation failure surfaces as a plain
   * RuntimeException.
   */
  @Override
  public EvidenceArea copy (EvidenceArea source)
  {
    try
    {
      return performCopyTransaction(source);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds a new artifact from source and writes the source's content rows, texts, attachment
   * records, files and rubric associations again under the new id. The content objects loaded from
   * the source are reused: clearing their ids makes the DAOs insert new rows instead of updating
   * the source's.
   */
  private EvidenceArea performCopyTransaction (EvidenceArea source)
      throws PersistenceException, ValidationException
  {
    EvidenceArea target = source.unpersistedShallowCopy();
    Id sourceId = source.getId();
    Id parentId = source.getParentId();

    // When the source has no set parent, the source becomes the copy's parent, so copying live
    // artifact A yields a copy whose parent id is A. When the source already has a parent, this
    // step is skipped.
    if ((parentId == null) || !parentId.isSet())
    {
      target.setParentId(sourceId);
    }

    // An unset id makes the persister insert a new row and assign a fresh id, which targetId below
    // reads back.
    target.setId(Id.UNSET_ID);

    EvidenceAreaDbPersister.Default.getInstance().persist(target);

    Id targetId = target.getId();
    EvidenceAreaContentDao contentDAO = EvidenceAreaContentDao.getInstance();
    EvidenceAreaTextDao textDAO = EvidenceAreaTextDao.getInstance();
    EvidenceAreaFileDao fileDAO = EvidenceAreaFileDao.getInstance();

    try
    {
      FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(EvidenceArea.DATA_TYPE);

      File sourceRoot = fm.getRootDirectory(sourceId);

      for (EvidenceAreaContent content : getContent(sourceId))
      {
        // 1. content
        content.setId(Id.UNSET_ID);
        content.setArtifactId(targetId);

        // After this insert, content.getId() is the new row's id, and the text and attachment
        // records below are linked to it rather than to the source's content.
        contentDAO.persist(content);

        // 2. text
        EvidenceAreaText text = content.getText();

        // Text content is optional; only content that carries text gets a text row copied.
        if (text != null)
        {
          text.setId(Id.UNSET_ID);
          text.setArtifactContentId(content.getId());
          textDAO.persist(text);
        }

        // 3. files
        for (Attachment attachment : content.getAttachments())
        {
          // Points each attachment at its physical file under the source root, using the encoded
          // file name, before Attachment.copy builds the record persisted for the copy. The file
          // bytes themselves are moved by the directory copy that follows.
          attachment.setFile(new File(sourceRoot, FileUtil.encodeFileName(attachment.getFileName())));

          Attachment newAttachment = Attachment.copy(attachment, Attachment.CopyMode.DO_NOT_COPY_LOCAL_FILE);

          fileDAO.persist(newAttachment, targetId, content.getId());
        }

        // Copies every file in the source root directory into the target's root directory. This
        // runs inside the content loop, once for each content item.
        FileUtil.copyDirectoryFiles(sourceRoot, fm.getRootDirectory(targetId));
      }
    }
    catch (FileSystemException e)
    {
      // File-system and IO errors are rewrapped as PersistenceException so copy() translates them
      // the same way as database errors.
      throw new PersistenceException(e);
    }
    catch (IOException e)
    {
      throw new PersistenceException(e);
    }

    // 4. copy rubric associations

    List<BaseRubricAssocComposite> rl = RubricAssociationFactory.getInstance().getBaseRubricAssocCompositeByEntityObjectId(sourceId, true);
    // Uses the true flag here, where createRubricAssociations uses false. Each association found
    // is recreated on the copy with the same rubric, visibility and sub-association id; a null or
    // empty list adds none.
    if (rl != null && !rl.isEmpty())
    {
      RubricAssociationManager ram = RubricAssociationManager.getInstance();
      for (BaseRubricAssocComposite brac : rl)
      {
        ram.createNewRubricAssociation(brac.getRubric().getId(), targetId, brac.getRubricAssociation().getRubricVisible(), brac.getRubricAssociation().getSubRubricAssociationId());
      }
    }

    return target;
  }

  /**
   * Overload for callers grading with a GradedRubricRequest. Only the checked ValidationException
   * is converted to RuntimeException; registration, response-validation and persistence exceptions
   * propagate to the caller.
   */
  public void persist (EvidenceArea ea,
      EvidenceAreaReview review,
      List<ArtifactDataContainer> content,
      GradedRubricRequest gradedRubric,
      String comment,
      boolean saveSubmission)
      throws RegistrationException, ResponseValidationException,
      PersistenceException, RuntimeException
  {
    try
    {
      performPersistTransaction (ea, review, content, gradedRubric, comment, saveSubmission);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Same flow as the GradedRubricRequest overload, but rubric scores arrive as per-reviewer result
   * containers that are turned into member results here.
   */
  public void persist (EvidenceArea ea,
      EvidenceAreaReview review,
      List<ArtifactDataContainer> content,
      List<RubricResultContainer> rubricResults,
      String comment,
      boolean saveSubmission)
      throws RegistrationException, ResponseValidationException,
      PersistenceException, RuntimeException
  {
    try
    {
      performPersistTransaction (ea, review, content, rubricResults, comment, saveSubmission);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Convenience form with no comment and saveSubmission false, so submitForReview is never reached
   * from this path; a PersistenceException is rethrown as PersistenceRuntimeException.
   */
  @Override
  public void persist (EvidenceArea ea,
      EvidenceAreaReview review,
      List<ArtifactDataContainer> content,
      List<RubricResultContainer> rubricResults)
  {
    try
    {
      persist (ea, review, content, rubricResults, null, false);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * rubricResults must be non-null; an empty list only skips the evaluation lookup. review may be
   * null, in which case the member results are still built but never saved, because only
   * persistReview writes them.
   */
  private void performPersistTransaction (EvidenceArea ea,
      EvidenceAreaReview review,
      List<ArtifactDataContainer> content,
      List<RubricResultContainer> rubricResults,
      String comment,
      boolean saveSubmission)
      throws PersistenceException, ValidationException, RegistrationException, ResponseValidationException
  {
    // Validate
    boolean isAdd = PersistUtil.willRequireInsert(ea.getId());

    // An id that still requires an insert marks a new artifact. Only existing artifacts are
    // checked against the template's resubmit rule, so a first save is never blocked.
    if (!isAdd)
    {
      // Check for active evaluation
      validateSubmission(ea);
    }

    // Save artifact
    EvidenceAreaDbPersister.Default.getInstance().persist(ea);
    // Read after persisting because a new artifact only gets its id from the persister; the
    // review, the content rows, the rubric associations and the evaluation lookup all use this id.
    Id eaId = ea.getId();

    if (review != null)
    {
      review.setEvidenceAreaId(eaId);
    }

    // Save artifact content
    saveContent(content, eaId);

    // If artifact is new, copy rubric associations from template
    createRubricAssociations(isAdd, ea);

    Id evalId = null;
    // The evaluation entity id is only looked up when there are results to attach; with an empty
    // list evalId stays null and the loop below does not run.
    if (!rubricResults.isEmpty())
    {
      evalId = RubricAssociationFactory.getInstance().getEvaluationEntity(eaId).getId();
    }

    // Update the rubric evaluation
    RubricMemberResultFactory rmrFactory = RubricMemberResultFactory.getInstance();
    List<RubricMemberResult> results = new ArrayList<RubricMemberResult>();

    for (RubricResultContainer rrc : rubricResults)
    {
      Id reviewerId = rrc.getReviewerId();
      Id respondentId = rrc.getRespondentId();
      // Fetches the stored member result for this rubric, evaluation, association, grader and
      // respondent. When it carries no evaluation yet, a new one is created and tagged with the
      // same grader and respondent.
      RubricMemberResult result = rmrFactory.getRubricMemberResult(rrc.getRubricId(),
          evalId,        // entity object id - could be null if not fully persisted
          rrc.getSogAssociationId(),
          reviewerId,    // grader user id
          respondentId); // respondent user id
      RubricEvaluation re = result.getRubricEvaluation();

      if (re == null)
      {
        result.setRubricEvaluation(re = new RubricEvaluation());
        re.setReviewerUserId(reviewerId);
        re.setRespondentUserId(respondentId);
      }

      // Comments are always replaced, while the override and total scores are only set when
      // supplied, so a null manual score leaves an override already held by a loaded evaluation
      // untouched.
      re.setComments(FormattedText.toFormattedText(rrc.getComments()));

      // overridden score
      Float manualScore = rrc.getManualScore();
      if (manualScore != null)
      {
        re.setOverrideValue(manualScore);
      }

      // total score
      Float calculatedScore = rrc.getCalculatedScore();
      if (calculatedScore != null)
      {
        re.setTotalValue(calculatedScore);
      }

      // The per-row cell evaluations from the container replace the map on the result before it is
      // queued for saving with the review.
      result.setRowIdToCellEvaluationMap(rrc.getCellEvaluation());
      results.add(result);
    }

    // Save artifact review
    if (review != null)
    {
      persistReview(review, results);
    }

    // Submission runs last, after the artifact, content and review are saved, because the
    // submitted copy reloads the content from the database through getContent.
    if (saveSubmission)
    {
      submitForReview(ea, comment);
    }
  }

  /**
   * Unlike the list-based variant, review must be non-null here: its evidence area id is set
   * unconditionally and its reviewer is passed as both user arguments to RubricGradingHelper.
   * Rubric data is saved by that helper, so persistReview gets an empty result list and writes
   * only the review.
   */
  private void performPersistTransaction (EvidenceArea ea,
          EvidenceAreaReview review,
          List<ArtifactDataContainer> content,
          GradedRubricRequest grr,
          String comment,
          boolean saveSubmission)
      throws PersistenceException, ValidationException, RegistrationException, ResponseValidationException
  {
    // Validate
    boolean isAdd = PersistUtil.willRequireInsert(ea.getId());

    if (!isAdd)
    {
      // Check for active evaluation
      validateSubmission(ea);
    }

    // Save artifact
    EvidenceAreaDbPersister.Default.getInstance().persist(ea);
    Id eaId = ea.getId();

    review.setEvidenceAreaId(eaId);

    // Save artifact content
    saveContent(content, eaId);

    // If artifact is new, copy rubric associations from template
    createRubricAssociations(isAdd, ea);

    // Persist rubric data using common service
    RubricGradingHelper.persistRubricEvaluationWithUserData(grr, null, ea.getId(), review.getReviewer(), review.getReviewer());

    List<RubricMemberResult> results = new ArrayList<RubricMemberResult>();
    // Save artifact review
    persistReview(review, results);

    if (saveSubmission)
    {
      submitForReview(ea, comment);
    }
  }

  /**
   * Only new artifacts receive associations, copied from the artifact's template id; this needs
   * the artifact's id, so it must run after the artifact has been persisted.
   */
  private void createRubricAssociations(boolean isAdd, EvidenceArea ea)
          throws PersistenceException
  {
    if (isAdd)
    {
      // If artifact is new, copy rubric associations from template
      List<BaseRubricAssocComposite> rubricAssociations = RubricAssociationFactory.getInstance().getBaseRubricAssocCompositeByEntityObjectId(ea.getEvidenceAreaTemplateId(), false);
      // A null association list is treated as no associations; an empty list simply loops zero
      // times.
      if (rubricAssociations != null)
      {
        for (BaseRubricAssocComposite assocObject : rubricAssociations)
        {
          // create the rubric association for this artifact
          RubricAssociationManager.getInstance().createNewRubricAssociation(assocObject.getRubric().getId(), ea
                  .getId(), assocObject.getRubricAssociation().getRubricVisible(), assocObject.getRubricAssociation().getSubRubricAssociationId());
        }
      }
    }
  }

  /**
   * Each container's content row is persisted under eaId first, so its id exists for the text or
   * attachment rows that link to it.
   */
  private void saveContent(List<ArtifactDataContainer> content, Id eaId) throws PersistenceException
  {
    EvidenceAreaContentDao contentDAO = EvidenceAreaContentDao.getInstance();
    EvidenceAreaTextDao textDAO = EvidenceAreaTextDao.getInstance();
    EvidenceAreaFileDao fileDAO = EvidenceAreaFileDao.getInstance();

    for (ArtifactDataContainer container : content)
    {
      EvidenceAreaContent eac = container.getContent();

      eac.setArtifactId(eaId);

      contentDAO.persist(eac);

      Id eacId = eac.getId();

      // Only TEXT and FILE are handled. Any other type throws IllegalArgumentException, after that
      // container's content row has already been persisted.
      switch (eac.getType())
      {
        case TEXT:
        {
          EvidenceAreaText eat = eac.getText();

          if (eat != null)
          {
            eat.setArtifactContentId(eacId);
            textDAO.persist(eat);
          }

          break;
        }
        case FILE:
        {
          Attachment attachment;

          for (BbFile file : container.getAdditions())
          {
            // A BbFile with no local File becomes a content-system attachment; one that has a
            // local File becomes a local attachment. Both are linked to the artifact and the
            // content row.
            if (file.getFile() == null)
            {
              attachment = Attachment.newCSInstance(file);
            }
            else
            {
              attachment = Attachment.newLocalInstance(file);
            }

            fileDAO.persist(attachment, eaId, eacId);
          }

          for (Id aId : container.getRemovals())
          {
            // Each removal id is rebuilt as an Attachment-typed id from its external string before
            // deletion, so an id of another data type with the same external value still addresses
            // the attachment row.
            fileDAO.deleteByAttachmentId(Id.generateId(Attachment.DATA_TYPE, aId.getExternalString()));
          }

          break;
        }
        default:
          throw new IllegalArgumentException();
      }
    }
  }

  /**
   * Throws PersistenceException when isSubmissionAllowed rejects another save of this artifact
   * under its template's resubmit rule.
   */
  private void validateSubmission(EvidenceArea ea)
      throws KeyNotFoundException, PersistenceException
  {
    if (!isSubmissionAllowed(ea))
    {
      throw new PersistenceException("Cannot resubmit after artifact has been evaluated");
    }
  }

  @Override
  public EvidenceArea submitForReview (EvidenceArea ea)
  {
    // Resubmits using the comment already stored on the artifact, so the comment is unchanged.
    return submitForReview (ea, ea.getSubmissionComment());
  }

  /**
   * Sets the comment, the current time and the submitted flag on the live artifact in memory, then
   * returns the persisted copy made by performSubmissionTransaction. The live artifact itself is
   * not persisted here.
   */
  public EvidenceArea submitForReview (EvidenceArea ea, String comment)
      throws RegistrationException, ResponseValidationException
  {
    ea.setSubmissionComment(comment);
    ea.setSubmittedDate(Calendar.getInstance());
    ea.setSubmitted(true);

    return performSubmissionTransaction(ea);
  }

  @Override
  public List<Comment> loadComments (Id id) throws AccessException
  {
    try
    {
      EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();

      return eaLoader.loadComments(id);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void deleteCommentById (Id id)
  {
    try
    {
      EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();

      eaPersister.deleteComment(id);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void persistComment (Id eaId, Comment comment) throws AccessException
  {
    try
    {
      EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();

      eaPersister.persistComment(eaId, comment);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean isReviewerEntitled ()
  {
    // Checks the current user's review entitlement; isReviewPublisherEntitled does the same for
    // the publish entitlement.
    return Entitlement.REVIEW.isEntitled();
  }

  @Override
  public boolean isReviewPublisherEntitled ()
  {
    return Entitlement.PUBLISH.isEntitled();
  }

  @Override
  public List<EvidenceAreaView> search (EvidenceAreaSearch query)
      throws AccessException
  {
    try
    {
      EvidenceAreaDbLoaderEx eaLoader = EvidenceAreaDbLoaderEx.Default.getInstance();

      return eaLoader.search (query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaView> pickerSearch (EvidenceAreaPickerSearch query)
      throws AccessException
  {
    try
    {
      EvidenceAreaDbLoaderEx eaLoader = EvidenceAreaDbLoaderEx.Default.getInstance();

      return eaLoader.pickerSearch (query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaView> versionpickerSearch (UnmarshallSelectQuery query)
      throws AccessException
  {
    try
    {
      EvidenceAreaDbLoaderEx eaLoader = EvidenceAreaDbLoaderEx.Default.getInstance();

      return eaLoader.versionpickerSearch (query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaView> searchSubmission (EvidenceAreaSubmissionSearch query)
      throws AccessException
  {
    try
    {
      EvidenceAreaDbLoaderEx eaLoader = EvidenceAreaDbLoaderEx.Default.getInstance();

      return eaLoader.searchSubmission (query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * The copy is persisted first and returned only when the deployment response named by the
   * source's response id validates and then registers. A result other than Success throws
   * ResponseValidationException or RegistrationException carrying that result. The response
   * manager is chosen by the evidence-area instrument type key.
   */
  private EvidenceArea performSubmissionTransaction (EvidenceArea sourceEa)
    throws ResponseValidationException, RegistrationException
  {
    // Persist a copy
    EvidenceArea submittedEa = copy(sourceEa);

    // Get the Response Manager
    ResponseManager responseManager = ResponseManagerFactory.getInstance (EvidenceAreaInstrumentType.getInstrumentType().getKey());

    // Validate the user's submission
    Response response = responseManager.getResponse (sourceEa.getResponseId());

    ResponseManager.ValidationResult result = responseManager.validateResponse (response, null);
    if (result != ResponseManager.ValidationResult.Success)
    {
      throw new ResponseValidationException (result);
    }

    // Register it

    ResponseManager.RegistrationResult regResult = responseManager.registerResponse (sourceEa.getResponseId(), null);

    if (regResult != ResponseManager.RegistrationResult.Success)
    {
      throw new RegistrationException (regResult);
    }

    return submittedEa;
  }

  @Override
  public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery query)
  {
    try
    {
      EvidenceAreaDbLoaderEx eaLoader = EvidenceAreaDbLoaderEx.Default.getInstance();
      return eaLoader.searchSubmissionDetail(query);
    }
    catch(PersistenceException pe)
    {
      throw new RuntimeException(pe);
    }
  }

  @Override
  public EvidenceAreaReview loadReviewById (Id reviewId) throws AccessException
  {
    try
    {
      EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();
      return eaLoader.loadReviewById(reviewId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaReview> loadReviews (Id eaId)
  {
    try
    {
      EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();
      return eaLoader.loadReviews(eaId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaReview> loadPublishedReviews (Id eaId) throws AccessException
  {
    try
    {
      EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();
      return eaLoader.loadPublishedReviews(eaId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public EvidenceAreaReview loadSelfReview (Id eaId) throws AccessException
  {
    try
    {
      EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();
      return eaLoader.loadSelfReview(eaId);
    }
    catch (KeyNotFoundException e)
    {
      // A missing self review is reported as null rather than as an exception.
      return null;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public EvidenceAreaReview loadReview (Id eaId, Id userId) throws KeyNotFoundException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadReview(eaId, userId);
    }
    catch (KeyNotFoundException e)
    {
      throw e;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns the user's existing review of the artifact. When none exists, a new draft owned by
   * userId is created and persisted, so the caller always gets a stored review to edit.
   */
  public EvidenceAreaReview loadReviewForEdit(Id eaId, Id userId)
  {
    try
    {
      EvidenceAreaReview review;
      EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();

      try
      {
        review = eaLoader.loadReview(eaId, userId);
      }
      catch (KeyNotFoundException kife)
      {
        review = new EvidenceAreaReview();

        review.setEvidenceAreaId(eaId);
        review.setReviewerId(userId);
        review.setStatus(Review.Status.DRAFT);

        persistReview(review);
      }

      return review;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void deleteReview (EvidenceAreaReview review)
    throws AccessException
  {
    try
    {
      Context context = ContextManagerFactory.getInstance().getContext();

      // Deleting one's own review needs the REVIEW entitlement, while deleting another user's
      // needs PUBLISH. Published reviews cannot be deleted; this is checked after the entitlement
      // and raises IllegalStateException.
      if (context.getUserId().equals(review.getReviewerId()))
      {
        Entitlement.REVIEW.checkEntitlement();
      }
      else
      {
        Entitlement.PUBLISH.checkEntitlement();
      }

      if (review.isPublished())
      {
        throw new IllegalStateException();
      }

      EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();
      eaPersister.deleteReviewById(review.getId());
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void persistReview (EvidenceAreaReview review, List<RubricMemberResult> rubricResults)
      throws AccessException
  {
    // Takes the checked, transactional path with no caller-supplied connection.
    persistReview(review, rubricResults, null);
  }

  @Override
  public void persistReview(EvidenceAreaReview review) throws AccessException
  {
    try
    {
      EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();
      // Writes directly through the persister, without the self-review, entitlement and
      // published-state checks of the three-argument version.
      eaPersister.persistReview(review, null);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

  private void persistReview(final EvidenceAreaReview review, final List<RubricMemberResult> rubricResults, Connection con)
      throws AccessException
  {
    // A self review may only be saved by its own reviewer, compared against the current context
    // user; any other review needs the REVIEW entitlement.
    if (review.isSelfReview())
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();

      if (!review.getReviewerId().equals(ctx.getUserId()))
      {
        throw new AccessException(
            LocalizationUtil.getBundleString("common", "common.accessdenied.text"),
            Entitlement.REVIEW.getUid());
      }
    }
    else
    {
      Entitlement.REVIEW.checkEntitlement();
    }

    try
    {
      Id reviewId = review.getId();

      // For an existing review, the stored published flag must match the incoming one, and a new
      // review may not start out published. Publishing instead goes through publishReview, which
      // sets the PUBLISHED status and writes through the persister.
      if ((reviewId != null) && reviewId.isSet())
      {
        EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();
        EvidenceAreaReview ear = eaLoader.loadReviewById(reviewId, con);
        if (ear.isPublished() != review.isPublished())
        {
          throw new IllegalStateException();
        }
      }
      else if (review.isPublished())
      {
        throw new IllegalStateException();
      }

      String txName = "persistReview(EvidenceAreaReview, List<RubricMemberResult>, Connection)";

      // The review and each rubric member result are written with the same connection inside one
      // DatabaseTransaction; the run parameter con shadows the method's con argument.
      // rubricResults must be non-null, though it may be empty.
      ConnectionManager.getDefaultInstance().performTransaction(
          new DatabaseTransaction(txName)
          {
            @Override
            public void run(Connection con) throws PersistenceException, ValidationException
            {
              EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();
              eaPersister.persistReview(review, con);

              RubricMemberResultManager rmrm = RubricMemberResultManager.getInstance();

              for (RubricMemberResult rmr : rubricResults)
              {
                rmrm.saveRubricMemberResult(rmr, con);
              }
            }
          },
          con);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void publishReview (EvidenceAreaReview review)
      throws AccessException
  {
    // Only the PUBLISH entitlement is checked, and the status is changed on the caller's object
    // before it is written.
    Entitlement.PUBLISH.checkEntitlement();

    try
    {
      EvidenceAreaDbPersister eap = EvidenceAreaDbPersister.Default.getInstance();

      review.setStatus(Review.Status.PUBLISHED);
      eap.persistReview(review);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Get the collection of submitted evidence areas for given evidence area id.
   */
  @Override
  public List<EvidenceArea> getSubmissions(Id eaId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadSubmissionsById(eaId);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaReview> loadAllPublishedReviews(Id eaId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadAllPublishedReviews(eaId);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaReview> loadAllPublishedUnreadReviews(Id eaId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadAllPublishedUnreadReviews(eaId);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public List<EvidenceAreaReview> loadPublishedUnreadReviews(Id eaId)
      throws AccessException
  {
    try
    {
      EvidenceAreaDbLoader eaLoader = EvidenceAreaDbLoader.Default.getInstance();
      return eaLoader.loadPublishedUnreadReviews(eaId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void updateReviewStatus(Id reviewId, boolean status)
  {
    try
    {
      // The boolean sets the review's read flag, not its Review.Status.
      EvidenceAreaReview review = EvidenceAreaDbLoaderEx.Default.getInstance().loadReviewById(reviewId);
      review.setRead(status);
      EvidenceAreaDbPersister.Default.getInstance().persistReview(review);
    }
    catch(ValidationException ve)
    {
      throw new RuntimeException(ve);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public List<List<?>> getArtifactInfo(Id id)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadArtifactInfo(id);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Loads a collection of evidence areas with the specified template ID and user ID.
   *
   * @param templateId - the template ID
   * @param userId - the user ID
   *
   * @return a list of evidence areas
   */
  @Override
  public List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(Id templateId, Id userId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadLiveArtifactsForPortfolioTemplate(templateId, userId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public void persistInstantSubmissions (Id deploymentId, Connection conn) throws KeyNotFoundException, PersistenceException
  {
    EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();
    eaPersister.persistInstantSubmissions (deploymentId, conn);
  }

  @Override
  public int getContentAreaCountForLoggedOnUser() throws Exception
  {
    // Counts through the factory's manager instance rather than through this object, using a
    // search for the current context user; a null result counts as zero.
    Id userId = ContextManagerFactory.getInstance().getContext().getUserId();

    EvidenceAreaSearch query = new EvidenceAreaSearch(userId);
    List<EvidenceAreaView> viewList = EvidenceAreaManagerExFactory.getInstance().search(query);

    if(viewList == null)
    {
      return 0;
    }

    return viewList.size();
  }

  @SuppressWarnings("deprecation")
  @Override
  public EvidenceArea loadByResponse(Id eatId, Id responseId, Id userId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadByResponse(eatId, responseId, userId);
    }
    catch (KeyNotFoundException e)
    {
      // A missing artifact for the template, response and user is reported as null rather than as
      // an exception.
      return null;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public boolean canView(User user, EvidenceArea ea)
  {
    // Both arguments are required; a null user or artifact throws IllegalArgumentException instead
    // of returning false.
    if (user != null && ea != null)
    {
      Id userId = user.getId();

      // check against the artifact's user id
      boolean isAllowedAccess = false;
      if (!isAllowedAccess)
      {
        // Only the artifact's owner may view it. Ids are compared by their external strings, so
        // two Id objects with the same external value match.
        isAllowedAccess = userId.getExternalString().equals(ea.getUserId().getExternalString());
      }

      return isAllowedAccess;
    }

    throw new IllegalArgumentException();
  }

  @Override
  public boolean isSubmissionAllowed(EvidenceArea ea) throws PersistenceException
  {
    // Loads the artifact's template to read its resubmit rule; with Always the reviews are never
    // consulted.
    Id eatId = ea.getEvidenceAreaTemplateId();
    EvidenceAreaTemplate eat = EvidenceAreaTemplateManagerExFactory.getInstance().loadById(eatId);

    if (eat.getResubmitRule() == EvidenceAreaTemplate.ResubmitRule.Always)
    {
      // Never block resubmission
      return true;
    }

    EvidenceAreaDbLoaderEx loader = EvidenceAreaDbLoaderEx.Default.getInstance();
    List<EvidenceAreaReview> allReviews = loader.loadReviews(ea.getId());

    // Self reviews are skipped and draft reviews never block. Under UntilEvaluationPublished only
    // a published review blocks, while under any other rule every non-draft review blocks. For
    // example, under UntilEvaluationPublished, reviews in the order self, unpublished, published
    // return false at the third; under another rule, one unpublished non-draft review is enough to
    // return false.
    for (EvidenceAreaReview review : allReviews)
    {
      if (review.isSelfReview())
      {
        // Reviewer's self review always ignored
        continue;
      }

      if (
          ( eat.getResubmitRule() == EvidenceAreaTemplate.ResubmitRule.UntilEvaluationPublished ) &&
          ! review.isPublished()
         )
      {
        // Resubmission allowed while evaluation is not published
          continue;
      }
      else if ( review.getStatus() == Review.Status.DRAFT )
      {
        // Resubmission always allowed if evaluation is a draft
        continue;
      }
      else
      {
        // Resubmission disallowed if a non-draft, non-self review is found
        return false;
      }
    }
    // Reached when no review blocked, including when the artifact has no reviews at all.
    return true;
  }
}
