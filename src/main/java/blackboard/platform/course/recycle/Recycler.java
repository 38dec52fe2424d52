package blackboard.platform.course.recycle;

import blackboard.platform.intl.BundleManagerFactory;

import java.util.List;

/**
 * Internal API for recycling course elements.  To use it, first queue
 * up the appropriate component handlers by invoking addComponent().
 * Then call execute() to carry out the recycle instructions.
 */
public interface Recycler
{
  /**
   * Components that can be handled.
   */
  public enum Component
  {
    /**
     * Each constant pairs a resource bundle name with a key in that bundle; getName resolves the
     * pair at call time.
     */
    ANNOUNCMENTS("course", "recycle.area.announcements"),
    CONTENT("application_label", "content.Content.label"),
    STAFF_INFORMATION("application_label", "staff_information.StaffInformation.label"),
    USERS("course", "recycle.area.users"),
    GROUPS("course", "recycle.area.groups"),
    DISCUSSION_BOARD("course", "recycle.area.discussion_board"),
    ASSESSMENT("course", "recycle.area.assessment"),
    ASSIGNMENT("application_label", "content.Assignments.label"),
    GRADE_CENTER("course", "recycle.area.gradebook"),
    STATISTICS("course", "recycle.area.statistics"),
    DROPBOX("course", "recycle.area.dropbox"),
    GLOSSARY("course", "recycle.area.glossary"),
    BLOG("course", "recycle.area.blog"),
    JOURNAL("course", "recycle.area.journal"),
    MESSAGES("course", "recycle.area.messages");

    private String _bundle;
    private String _resourceKey;

    /**
     * Constructor.
     * 
     * @param bundle      - Bundle file name
     * @param resourceKey - Bundle key for value
     */
    Component(String bundle, String resourceKey)
    {
      _bundle = bundle;
      _resourceKey = resourceKey;
    }

    /**
     * Gets the id for the component.
     * 
     * @return The id.
     */
    public String getId()
    {
      // The id is the enum constant name, so renaming a constant changes its id.
      return this.name();
    }

    /**
     * Gets the name for the component.
     * 
     * @return The name.
     */
    public String getName()
    {
      // The display name is looked up on every call, using whatever locale the bundle manager
      // supplies.
      return BundleManagerFactory.getInstance().getBundle(_bundle).getString(_resourceKey);
    }
  }

  /**
   * Adds a recycle component handler for the recycle process.
   * 
   * @param component - Component type
   * @param parameters - Parameters required by handler
   */
  void addComponent(Component component, Object... parameters);

  /**
   * Executes all recycle steps added by calling addComponent(). An empty list is 
   * returned when successful, else errors are returned.
   * 
   * @return Errors (empty list if successful)
   */
  List<RecycleError> execute();
}
