package blackboard.platform.blog;

import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a blog, with the given entries and their comments and files, as a BLOG element.
 */
public interface BlogXmlPersister extends Persister
{
  public static final String TYPE = "BlogXmlPersister";

  public Element persist( Blog blog, Document doc, List<BlogEntry> entries ) throws PersistenceException;
}
