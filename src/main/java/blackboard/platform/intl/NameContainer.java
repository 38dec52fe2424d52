/*
 * Exposes each part of a person's name as its own string, leaving storage and formatting to
 * implementations.
 */
package blackboard.platform.intl;

public interface NameContainer
{
  public abstract String getTitle();

  public abstract String getGivenName();

  public abstract String getFamilyName();

  public abstract String getMiddleName();

  public abstract String getOtherName();

  public abstract String getSuffix();
}
