/*
 * Maps attempt statuses between stored codes, XML names, localized bundle keys and the platform's
 * IAttempt.Status, and marks each one as graded, completed, both or neither. The lookup methods
 * scan values() in declaration order and return null when nothing matches, except
 * fromIAttemptStatus, which throws.
 */
package blackboard.platform.gradebook2;

import blackboard.data.gradebook.impl.IAttempt;
import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * The mapping lists the same codes as the constants' db values, "1" to "9", in declaration order.
 */
@EnumValueMapping(values = {"1", "2", "3", "4", "5", "6", "7", "8", "9"})
public enum AttemptStatus
{
  // Constructor arguments are the XML name, db code, bundle key, graded flag and completed flag.
  // Codes 8 and 9 reuse the bundle keys of codes 3 and 6, so they share labels and icons.
  @Deprecated
  NOT_ATTEMPTED ("Not Attempted", "1", "gradebook.not_attempted", false, false),
  @Deprecated
  ABANDONED("Abandoned", "2", "gradebook.abandoned", false, false),
  IN_PROGRESS("In Progress", "3", "gradebook.in_progress", false, false),
  @Deprecated
  SUSPENDED("Suspended", "4", "gradebook.suspended", false, false),
  @Deprecated
  CANCELED("Canceled", "5", "gradebook.canceled", false, false),
  NEEDS_GRADING("Needs Grading", "6", "gradebook.needs_grading", false, true),
  COMPLETED("Completed", "7", "gradebook.completed", true, true),
  IN_MORE_PROGRESS("In More Progress", "8", "gradebook.in_progress", true, true),
  NEEDS_MORE_GRADING("Needs more grading", "9", "gradebook.needs_grading", true, true);

  private String _xmlName;
  private String _dbValue;
  // Parsed once in the constructor from _dbValue. Every code is a plain digit, so parseInt
  // succeeds.
  private int _dbIntValue;
  private String _bundleKey;

  // granular statuses
  private boolean _graded;
  // Only NEEDS_GRADING and the last three constants are completed, and only the last three are
  // graded, so NEEDS_GRADING counts as completed but not graded.
  private boolean _completed;

  private AttemptStatus(String xmlName, String dbValue, String bundleKey, boolean graded, boolean completed)
  {
    _xmlName = xmlName;
    _dbValue = dbValue;
    _dbIntValue = Integer.parseInt(dbValue);
    _bundleKey = bundleKey;

    // set boolean values for granular status
    _graded = graded;
    _completed = completed;
  }

  public String getXmlName()
  {
    return _xmlName;
  }

  public String getDbValue()
  {
    return _dbValue;
  }

  public int getDbIntValue()
  {
    return _dbIntValue;
  }

  public String getBundleKey()
  {
    return _bundleKey;
  }

   /**
   * Returns true if this status is one that indicates that the attempt has been graded.
   * @return true if graded, false otherwise
   */
  public boolean isGraded()
  {
    return _graded;
  }

  /**
  * Returns true if this status is one that indicates that the attempt has completed.
  * @return true if completed, false otherwise
  */
  public boolean isCompleted()
  {
    return _completed;
  }

  public static AttemptStatus valueByXmlName(String xmlName)
  {
    for(AttemptStatus status : AttemptStatus.values())
    {
      // Both sides are upper-cased, so "completed" matches COMPLETED. A null xmlName throws
      // NullPointerException.
      if(status._xmlName.toUpperCase().equals(xmlName.toUpperCase()))
      {
        return status;
      } // if status match
    } // for each status defined

    return null;
  }

  public static AttemptStatus fromDbValue(String dbValue)
  {
    for (AttemptStatus status : AttemptStatus.values())
    {
      // Exact string match, so null or "06" returns null.
      if (status._dbValue.equals(dbValue))
      {
        return status;
      }
    }

    return null;
  }

  // IAttempt.Status has no SAVED counterpart here, so SAVED maps to IN_PROGRESS. Any status not
  // listed, including null, reaches the exception.
  public static AttemptStatus fromIAttemptStatus(IAttempt.Status status)
  {
    if (status == IAttempt.Status.ABANDONED)
    {
      return AttemptStatus.ABANDONED;
    }

    if (status == IAttempt.Status.CANCELED)
    {
      return AttemptStatus.CANCELED;
    }

    if (status == IAttempt.Status.COMPLETED)
    {
      return AttemptStatus.COMPLETED;
    }

    if (status == IAttempt.Status.IN_PROGRESS)
    {
      return AttemptStatus.IN_PROGRESS;
    }

    if (status == IAttempt.Status.NEEDS_GRADING)
    {
      return AttemptStatus.NEEDS_GRADING;
    }

    if (status == IAttempt.Status.NOT_ATTEMPTED)
    {
      return AttemptStatus.NOT_ATTEMPTED;
    }

    if (status == IAttempt.Status.SAVED)
    {
      return AttemptStatus.IN_PROGRESS;
    }

    if (status == IAttempt.Status.SUSPENDED)
    {
      return AttemptStatus.SUSPENDED;
    }

    throw new RuntimeException("invalid status");
  }
}
