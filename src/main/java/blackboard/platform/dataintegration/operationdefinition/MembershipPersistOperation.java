package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;
import blackboard.platform.validation.constraints.Length;

import java.util.List;

/**
 * MembershipPersistOperation extends {@link BatchUIDOperation}
 * <p>
 * and it is the operation definition for a user's membership in a course.
 * 
 * It is directly consumed by {@link MembershipPersistOperationHandler} to add a user membership to a course.
 * 
 */
public class MembershipPersistOperation extends BatchUIDOperation {

  private MembershipPersistOperationHandler _handler = new MembershipPersistOperationHandler();

  @Attribute(
      value = "username", 
      bundle = "user", 
      dependency = true, 
      bundleKey = "enroll.user.name")
  private SettableValue<String> _username = new SettableValue<String>();

  /**
   * Together with courseBatchUid, one of the two locked fields required for insert.
   */
  @Attribute(
      value = "userBatchUid", 
      locked = true, 
      dependency = true, 
      requiredForInsert = true, 
      bundle = "user", 
      bundleKey = "enroll.user.batchuid")
  private SettableValue<String> _userBatchUid = new SettableValue<String>();

  /**
   * Identifies the course for the membership; courseId is a separate, optional field.
   */
  @Attribute(
      value = "courseBatchUid", 
      locked = true, 
      dependency = true, 
      requiredForInsert = true, 
      bundle = "course", 
      bundleKey = "props.batchuid.course.label")
  private SettableValue<String> _courseBatchUid = new SettableValue<String>();

  @Attribute(
      value = "courseId", 
      bundle = "course", 
      dependency = true, 
      bundleKey = "props.id.course.label")
  private SettableValue<String> _courseId = new SettableValue<String>();
  
  /**
   * Required for insert but not locked, unlike the user and course batch uids.
   */
  @Attribute(
      value = "dataSourceBatchUid", 
      requiredForInsert = true, 
      bundle = "data_integration", 
      bundleKey = "sis.field.data.source")
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

  /**
   * Declared not nullable, so a set value may not be null.
   */
  @Attribute(
      value = "role", 
      nullable = false, 
      bundle = "user_enrollment", 
      bundleKey = "user.enrollment.role.label")
  private SettableValue<String> _role = new SettableValue<String>();

  /**
   * Link names and URLs are limited to 100 characters and descriptions to 255, by the Length
   * constraints on their getters.
   */
  @Attribute(value = "link1Name", bundle = "user", bundleKey = "course.user.renderer.site.1.title")
  private SettableValue<String> _link1Name = new SettableValue<String>();
  @Attribute(value = "link1Url", bundle = "user", bundleKey = "course.user.renderer.site.1.url")
  private SettableValue<String> _link1Url = new SettableValue<String>();
  @Attribute(value = "link1Description", bundle = "user", bundleKey = "course.user.renderer.site.1.description")
  private SettableValue<String> _link1Description = new SettableValue<String>();
  @Attribute(value = "link2Name", bundle = "user", bundleKey = "course.user.renderer.site.2.title")
  private SettableValue<String> _link2Name = new SettableValue<String>();
  @Attribute(value = "link2Url", bundle = "user", bundleKey = "course.user.renderer.site.2.url")
  private SettableValue<String> _link2Url = new SettableValue<String>();
  @Attribute(value = "link2Description", bundle = "user", bundleKey = "course.user.renderer.site.2.description")
  private SettableValue<String> _link2Description = new SettableValue<String>();
  @Attribute(value = "link3Name", bundle = "user", bundleKey = "course.user.renderer.site.3.title")
  private SettableValue<String> _link3Name = new SettableValue<String>();
  @Attribute(value = "link3Url", bundle = "user", bundleKey = "course.user.renderer.site.3.url")
  private SettableValue<String> _link3Url = new SettableValue<String>();
  @Attribute(value = "link3Description", bundle = "user", bundleKey = "course.user.renderer.site.3.description")
  private SettableValue<String> _link3Description = new SettableValue<String>();
  /**
   * Limited to 500 characters by the constraint on getPhotoLink.
   */
  @Attribute(value = "photoLink", bundle = "user", bundleKey = "course.user.renderer.picture.url")
  private SettableValue<String> _photoLink = new SettableValue<String>();
  /**
   * Introduction, notes and personal information carry no length constraint here.
   */
  @Attribute(value = "introduction", bundle = "user", bundleKey = "course.user.renderer.intro.message")
  private SettableValue<String> _introduction = new SettableValue<String>();
  
  
  /**
   * The availability, email and roster flags are Boolean holders declared not nullable, so a set
   * value must be true or false.
   */
  @Attribute(value = "isAvailable", nullable = false, bundle = "user", bundleKey = "user.course.availability")
  private SettableValue<Boolean> _isAvailable = new SettableValue<Boolean>();
  @Attribute(value = "receiveEmail", nullable = false, bundle = "user", bundleKey = "userpref.privacy.email.receive")
  private SettableValue<Boolean> _receiveEmail = new SettableValue<Boolean>();
  @Attribute(value = "includedInRoster", nullable = false, bundle = "user", bundleKey = "userprev.privary.roster.include")
  private SettableValue<Boolean> _includedInRoster = new SettableValue<Boolean>();

  /**
   * Boolean row status, declared not nullable.
   */
  @Attribute(value="rowStatus", nullable=false, bundle = "data_integration", bundleKey = "sis.field.row.status")
  private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();
  
  @Attribute(value = "notes", bundle = "user", bundleKey = "course.user.renderer.notes")
  private SettableValue<String> _notes = new SettableValue<String>();

  @Attribute(value = "personalInfo", bundle = "user", bundleKey = "course.user.renderer.other.information")
  private SettableValue<String> _personalInfo = new SettableValue<String>();
  
  /**
   * Optional and hidden from the field listing by the tag on its getter.
   */
  @Attribute(value="overwriteCrosslist", bundle="data_integration", bundleKey="sis.field.overwrite.crosslist")
  private SettableValue<Boolean> _overwriteCrosslist = new SettableValue<Boolean>();

  public MembershipPersistOperation() {
    super( MembershipPersistOperation.class.getSimpleName());
  }

  /**
   * The username.
   * 
   * @return the username property value holder
   */
  public SettableValue<String> getUsername() {
    return _username;
  }

  /**
   * The batch uid of the user.
   * 
   * @return the userBatchUid property value holder
   */
  public SettableValue<String> getUserBatchUid() {
    return _userBatchUid;
  }

  /**
   * The batch uid of the course (not the course id).
   * 
   * @return the courseBatchUid property value holder
   */
  public SettableValue<String> getCourseBatchUid() {
    return _courseBatchUid;
  }
  
  /**
   * The course id, as opposed to the batch uid. Not required for insert.
   */
  public SettableValue<String> getCourseId() {
    return _courseId;
  }
  
  /**
   * The unique identifier assigned to the data source of this record.
   * 
   * @return the dataSourceBatchUid property value holder
   */
  @Override
  public SettableValue<String> getDataSourceBatchUid() {
    return _dataSourceBatchUid;
  }

  /**
   * The membership role of the user in the course.
   * 
   * @return the role property value holder
   */
  public SettableValue<String> getRole() {
    return _role;
  }

  /**
   * The first link name of the user.
   * 
   * @return the link1Name property value holder
   */
  @Length(max= 100, bundle="data_integration", message="di.error.membership.linkName1.length")
  public SettableValue<String> getLink1Name() {
    return _link1Name;
  }

  /**
   * The first link URL of the user.
   * 
   * @return the link1Url property value holder
   */
  @Length(max= 100, bundle="data_integration", message="di.error.membership.url1.length")
  public SettableValue<String> getLink1Url() {
    return _link1Url;
  }

  /**
   * The description of the first link.
   * 
   * @return the link1Description property value holder
   */
  @Length(max= 255, bundle="data_integration", message="di.error.membership.desc1.length")
  public SettableValue<String> getLink1Description() {
    return _link1Description;
  }

  /**
   * The second link name of the user.
   * 
   * @return the link2Name property value holder
   */
  @Length(max= 100, bundle="data_integration", message="di.error.membership.linkName2.length")
  public SettableValue<String> getLink2Name() {
    return _link2Name;
  }

  /**
   * The second link URL of the user.
   * 
   * @return the link2Url property value holder
   */
  @Length(max= 100, bundle="data_integration", message="di.error.membership.url2.length")
  public SettableValue<String> getLink2Url() {
    return _link2Url;
  }

  /**
   * The description of the second link.
   * 
   * @return the link2Description property value holder
   */
  @Length(max= 255, bundle="data_integration", message="di.error.membership.desc2.length")
  public SettableValue<String> getLink2Description() {
    return _link2Description;
  }

  /**
   * The third link name of the user.
   * 
   * @return the link3Name property value holder
   */
  @Length(max= 100, bundle="data_integration", message="di.error.membership.linkName3.length")
  public SettableValue<String> getLink3Name() {
    return _link3Name;
  }

  /**
   * The third link URL of the user.
   * 
   * @return the link3Url property value holder
   */
  @Length(max= 100, bundle="data_integration", message="di.error.membership.url3.length")
  public SettableValue<String> getLink3Url() {
    return _link3Url;
  }

  /**
   * The description of the third link.
   * 
   * @return the link3Description property value holder
   */
  @Length(max= 255, bundle="data_integration", message="di.error.membership.desc3.length")
  public SettableValue<String> getLink3Description() {
    return _link3Description;
  }

  /**
   * The user's picture URL.
   * 
   * @return the photoLink property value holder
   */
  @Length(max= 500, bundle="data_integration", message="di.error.membership.photoLink.length")
  public SettableValue<String> getPhotoLink() {
    return _photoLink;
  }

  /**
   * The user's introduction text.
   * 
   * @return the introduction property value holder
   */
  public SettableValue<String> getIntroduction() {
    return _introduction;
  }

  /**
   * Whether the user is accessible, can be true or false.
   * 
   * @return the isAvailable property value holder
   */
  public SettableValue<Boolean> getIsAvailable() {
    return _isAvailable;
  }

  /**
   * Whether the user's email can be received, can be true or false.
   * 
   * @return the receiveEmail property value holder
   */
  public SettableValue<Boolean> getReceiveEmail() {
    return _receiveEmail;
  }

  /**
   * Whether the user information can be included in roster, can be true or false.
   * 
   * @return the includedInRoster property value holder
   */
  public SettableValue<Boolean> getIncludedInRoster() {
    return _includedInRoster;
  }

  /**
   * The row status. 
   *
   * @return the rowStatus property value holder
   * @sis.hidden
   */
  public SettableValue<Boolean> getRowStatus()
  {
    return _rowStatus;
  }

  /**
   * The user's notes.
   * 
   * @return the notes property value holder
   */
  public SettableValue<String> getNotes() {
    return _notes;
  }

  /**
   * The user's personal information.
   * 
   * @return the personalInfo property value holder
   */
  public SettableValue<String> getPersonalInfo() {
    return _personalInfo;
  }
  

  /**
   * Whether to overwrite the cross list.
   * 
   * @return the overwriteCrosslist property value holder
   * @sis.hidden
   */
  public SettableValue<Boolean> getOverwriteCrosslist() {
    return _overwriteCrosslist;
  }

  /**
   * Runs through this operation's own handler.
   */
  @Override
  public void execute(Log log) {
    _handler.handleOperation(this, log);
  }
  
  /**
   * Returns the handler's warnings for this operation; an empty list means none were found.
   */
  @Override
  public List<ValidationWarning> validate() {
   return _handler.validateOperation(this);
  }
}
