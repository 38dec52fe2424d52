/*
 * Declares a Persister whose persistList turns a list of group attempt files into a DOM Element
 * made from the given Document. It reports failures as PersistenceException or
 * ValidationException.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.gradebook2.GroupAttemptFile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface GroupAttemptFileXmlPersister extends Persister
{
  public static final String TYPE = "GroupAttemptFileXmlPersister";

  public Element persistList(List<GroupAttemptFile> list, Document doc) throws PersistenceException, ValidationException;

}
