package blackboard.platform.deployment;

import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;

import java.sql.Connection;
import java.util.List;

/**
 *
 * The interface allowing instruments to participate in the deployment process.
 *
 */


public interface DeployableInstrument extends Instrument
{
  /**
   * This enum is used to specifiy what options the user may change when deploying an instrument
   */
  static public enum DeploymentOptions
  {
    /**
     * These are the options an instrument may return from getDeploymentOptions. Per the interface
     * contract, an option an instrument leaves out is not offered to the user when deploying.
     */
    ForbidAnonymousResponses,
    /**
     * The instrument only declares which options apply. The deployment keeps its own settings
     * separately, for example Deployment.getIsAnonymous and getIsEmailDeployment.
     */
    ForbidEmailLists,
    /**
     * Keep these constant names stable. Enum name() and valueOf(String) depend on them, so any
     * name that was stored or compared as text would stop resolving after a rename.
     */
    RequireUserAccount,
    /**
     * A constant added here widens the set every DeployableInstrument implementation may return.
     * Arrays that existing implementations already return are not affected.
     */
    AllowMultipleSubmissions,
    /**
     * Declaration order fixes ordinal() and the order of values(). Reordering or inserting
     * constants changes any use that relies on position rather than on name.
     */
    InstantSubmissions
  }

  /**
   * This enum is used to for dupliation checking, possible values are Person - which checks persons for duplicaiton and Entity which checks
   * entities for duplicates
   */
  static public enum DuplicationTolerance {Person, Entity}


  /**
   * Gets the Web Path to retrieve the HTML content for a preview of the DeployableInstrument.
   * The Web Path should be relative from the webapp context and begin with a "/".
   *
   * <p>
   * The returned path is used to retrieve an HTML fragment that is
   * included when an instructor views a deployment in preview mode.
   *
   * <p>
   * If <code>null</code> is returned, the preview page will not contain
   * any information specific to the DeployableInstrument.
   *
   * @return
   *    web path to an HTML page that can be
   *    embedded in the views instructors see when viewing a
   *    preview of this Deployable.
   */
  public String getInstrumentPreviewPath();



  /**
   * Gets the Web Path to retrieve the HTML content for a preview of the DeployableInstrument for a specific deployment.
   * The Web Path should be relative from the webapp context and begin with a "/".
   *
   * <p>
   * If <code>null</code> is returned, the preview page will not contain
   * any information specific to the DeployableInstrument.
   *
   * @return
   *    web path to an HTML page that can be
   *    embedded in the views instructors see when viewing a
   *    preview of this Deployable.
   */
  public String getInstrumentPreviewPath(Deployment deployment);

  /**
   * Gets the Web Path to the HTML page that will render the details of an instrument submission,
   * i.e. a particular response to an instrument.
   * The Web Path should be a relative path from the webapp context and begin with a "/".
   *
   * The submission path is typically to a policy Url, as the breaker needs it to determine if a user
   * has entitlement to view the details of the submission.
   *
   * @return
   *  web path to the HTML page that will render the details of an instrument submission,
   **/
  String getSubmissionDetailsPath(Deployment deployment);

  /**
   * Gets the Reporting Web Path that will be used by the Reporting framework to determine if entitlement
   * exists.
   * The Web Path should be a relative path from the webapp context and begin with a "/".
   *
   * The reporting path is typically to a policy Url, as the breaker needs it to determine if a user
   * has entitlement to view the reporting content.
   *
   * @return
   *  web path to the HTML page that will replace all other reporting
   **/
  String getReportingUrl();

  /**
   * Gets the Web Path to retrieve the HTML page
   * to fill out the submission for this DeployableInstrument.
   * The Web Path should be a relative path from the webapp context and begin with a "/".
   *
   * The submission path is typically to a policy Url, as the breaker needs it to determine if a user
   * has entitlement to respond to the instrument.
   *
   * @param deployment
   *    deployment to get submission path for
   *
   * @return
   *  web path to an page that can be used to fill out a submission.
   **/
  String getSubmissionPath(Deployment deployment);


  /**
   * Gets the options for this DeployableInstrument as noted in the <code>DeploymentOptions</code> enum.
   *
   * @return
   *         The deployment options for this DeployableInstrument.
   */
   DeploymentOptions[] getDeploymentOptions();

  /**
   * Handles the creation of a Deployment
   * @param deployment
   */
  void handleDeploymentCreate(Deployment deployment, Connection connection);

  /**
   * Handles the start of a Deployment
   * @param deployment
   */
  void handleDeploymentStart(Deployment deployment, Connection connection);

  /**
   * Handles the end of a Deployment
   * @param deployment
   */
  void handleDeploymentEnd(Deployment deployment, Connection connection);

  /**
   * Handles the copy of a Deployment
   * @param deployment
   */
  void handleDeploymentCopy(Deployment deployment, Connection connection);

  /**
   * Handles the removal of a Deployment
   * @param deployment
   */
  void handleDeploymentRemove(Deployment deployment, Connection connection);


  /**
   * Returns the DuplicationTolerance for this DeployableInstrument, as noted in the <code>DuplicationTolerance</code> enum.
   */
  DuplicationTolerance getDuplicationTolerance();

  /**
   * Gets id of Context defining context of this DeployableInstrument.
   */
  Id getWorkContextId();

  /**
   * Returns whether or not the deployment can be copied.
   *
   * @return
   *    true if the DeployableInstrument type can be copied...  false otherwise
   */
  public boolean isCopyAllowed();

  /**
   * Returns whether or not deployment from proxy context is allowed.
   *
   * @return
   *   true if proxy deployment is allowed for the DeployableINstrument... false otherwise
   */
  public boolean isProxyDeploymentAllowed();


  /**
   * Gets the default Course Announcement message to use for this DeployableInstrument.
   * The default announcement message will be used when a deployment is created.
   */
  public String getAnnouncement();

  /**
   * Gets the default Email subject to use for this DeployableInstrument.
   * The default email subject will be used when a deployment is created.
   */
  public String getEmailSubject();

  /**
   * Gets the default Email message to use for this DeployableInstrument.
   * The default announcement message will be used when a deployment is created.
   */
  public String getEmailMessage();

  /**
   * Gets the default Course Announcement subject to use for this DeployableInstrument.
   * The default announcement subject will be used when a deployment is created.
   */
  public String getCourseAnnouncementSubject();

  /**
   * Gets the default System Announcement subject to use for this DeployableInstrument.
   * The default announcement subject will be used when a deployment is created.
   */
  public String getSystemAnnouncementSubject();

    /**
     * Returns the resource bundle associated with the DeployableInstrument.
     *
     * @return
     *    The resource bundle associated with the DeployableInstrument.
     */
    BbResourceBundle getResourceBundle();

  /**
   * Get the entitlement id for the viewing results link on the 360 view page. This link should be left hidden if null is reurned.
   */
  String get360ViewEntitlement();

    /**
     * This method retrieves any child instruments that may formally be part of this instrument.
     * A null value is equivalent to an empty list of children.
     * 
     * @return List of children.
     */
    List<DeployableInstrument> getChildInstruments();

}
