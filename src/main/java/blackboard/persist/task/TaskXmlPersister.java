/*
 * Declares the persister that turns one Task into an XML Element within the given DOM Document; it
 * has no list variant and no Default accessor.
 */
package blackboard.persist.task;

import blackboard.data.ValidationException;
import blackboard.data.task.Task;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface TaskXmlPersister extends Persister {
    public static final String TYPE = "TaskXmlPersister";

    public Element persist(Task obj, Document doc) throws ValidationException, PersistenceException;
}
