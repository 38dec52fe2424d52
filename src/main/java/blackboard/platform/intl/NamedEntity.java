package blackboard.platform.intl;

/**
 * NamedEntity is an interface for values stored in a Name object.
 *
 */
public interface NamedEntity
{
  /**
   * Return the title for this NamedEntity.
   *
   * @return The title for this NamedEntity
   */
  public String getTitle();

  /**
   * Return the given name for this NamedEntity.
   *
   * @return The given name for this NamedEntity
   */
  public String getGivenName();

  /**
   * Return the family name for this NamedEntity.
   *
   * @return The family name for this NamedEntity
   */
  public String getFamilyName();

  /**
   * Return the middle name for this NamedEntity.
   *
   * @return The middle name for this NamedEntity
   */
  public String getMiddleName();

  /**
   * Return the other name for this NamedEntity.
   *
   * @return The other name for this NamedEntity
   */
  public String getOtherName();

  /**
   * Return the suffix for this NamedEntity.
   *
   * @return The suffix for this NamedEntity
   */
  public String getSuffix();
}
