/*
 * REST transfer object for one attempt file. The AttemptFile constructor copies the id, file type,
 * name and link name into serializable wrappers and keeps the source file. A later call to
 * setupAccessUrls asks the assignment manager, with the current context's course, for view and
 * download URLs and a viewing-time estimate. Unknown JSON properties are ignored on input.
 * getSampleObject builds a fresh instance filled for either input or output documentation. The
 * protected URL fields let subclasses fill them in their own setupAccessUrls.
 */
package blackboard.platform.rest.attempt;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.rest.content.CoreBaseTORest;
import blackboard.platform.rest.documentation.SelfDocumenting;
import blackboard.platform.rest.util.IdTORest;
import blackboard.platform.rest.util.RawText;
import blackboard.platform.rest.util.SingleFileTORest;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.plugin.assignment.api.AssignmentManager;
import blackboard.plugin.assignment.api.AttemptFileInlineView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Represents basic attempt file information for REST service consumers
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class AttemptFileTORest extends CoreBaseTORest
{

  private IdTORest _id;
  private AttemptFile.FileType _fileType;
  private RawText _name;
  private RawText _linkName;

  /**
   * Source file read by setupAccessUrls; it stays null when the no-argument constructor was used.
   */
  private AttemptFile _attemptFile;

  /**
   * These three fields are protected so subclasses that override setupAccessUrls can set them, and
   * all of them stay null until setupAccessUrls runs.
   */
  protected RawText _viewUrl;
  protected RawText _downloadUrl;
  protected Long _estimatedTimeToView;

  private SingleFileTORest _file;

  public AttemptFileTORest()
  {
  }

  public AttemptFileTORest(AttemptFile af)
  {
    _attemptFile = af;
    this.initId(new IdTORest(af.getId()));
    this.setFileType(af.getFileType());
    this.setName(new RawText(af.getName()));
    this.setLinkName(new RawText(af.getLinkName()));
  }


  public IdTORest getId()
  {
    return _id;
  }

  protected void initId(IdTORest id)
  {
    _id = id;
  }

  public AttemptFile.FileType getFileType()
  {
    return _fileType;
  }

  public void setFileType(AttemptFile.FileType fileType)
  {
    _fileType = fileType;
  }

  public RawText getName()
  {
    return _name;
  }

  public void setName(RawText name)
  {
    _name = name;
  }

  public RawText getLinkName()
  {
    return _linkName;
  }

  public void setLinkName(RawText name)
  {
    _linkName = name;
  }

  public RawText getViewUrl()
  {
    return _viewUrl;
  }

  public Long getEstimatedTimeToView()
  {
    return _estimatedTimeToView;
  }

  public RawText getDownloadUrl()
  {
    return _downloadUrl;
  }

  /**
   * Needs a course in the current context and an instance built from an AttemptFile; call it
   * before reading the view URL, the download URL or the time estimate.
   */
  public void setupAccessUrls() throws BbSecurityException
  {

    Course course = ContextManagerFactory.getInstance().getContext().getCourse();

    AttemptFileInlineView urls = AssignmentManager.Factory.getInstance().processInlineView(_attemptFile,  course);
    
    _viewUrl = new RawText(urls.getViewUrl());

    _downloadUrl = new RawText(urls.getDownloadUrl());

    _estimatedTimeToView = urls.getTimeEstimate();
  }

  public SingleFileTORest getFile()
  {
    return _file;
  }

  public void setFile(SingleFileTORest file)
  {
    _file = file;
  }

  @Override
  public AttemptFileTORest getSampleObject(String sampleType, Integer intention)
  {
    // The sample is a new object, so this instance's own fields stay as they are.
    AttemptFileTORest sample = new AttemptFileTORest();
    sample.fillSample(intention);
    return sample;
  }

  private void fillSample(Integer intention)
  {
    // Only the INPUT intention code gets the upload-style sample; any other value, output
    // included, falls through to the output sample with an id, a file type and an existing file
    // reference.
    if (SelfDocumenting.SampleObjectIntention.INPUT.getValue() == intention.intValue())
    {
      // The input sample has only a file with a name, a MIME type and an upload location, with no
      // id or file type.
      _file = new SingleFileTORest();
      _file.internalSetFileName(new RawText("foo.txt"), "text/plain");
      _file.setFileLocation(new RawText("BB%3FBB_mn5p8Cwks2IxZIum3YfMgBk09lCq%2B0Keot1ny4Hl%2BaJ/WDZu7KMttvwhMb2V2Z33CkBgvZEPFUedQBtEWobkkqVxBB9u/CCcnCxu/Lz4o697vg5Gt1esaXlkVBGQTCnND8vIkZEqjXw%3D"));
    } else
    {
      //output
      _id = new IdTORest("_2_1", true);
      _fileType = AttemptFile.FileType.STUDENT;
      _file = new SingleFileTORest("/bbcswebdav/pid-5927-dt-content-rid-3401_1/xid-3401_1");
      _file.internalSetFileName(new RawText("foo.txt"), "text/plain");
      _file.setExistingFileReference("_3_1");
    }
  }

}
