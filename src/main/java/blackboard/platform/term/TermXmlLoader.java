package blackboard.platform.term;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Loads {@link Term}s from their XML representation.
 */
public interface TermXmlLoader extends Loader
{
  /**
   * Constant identifying this loader type.
   */
  public static final String TYPE = "TermXmlLoader";

  /**
   * Loads a {@link Term} from an XML DOM element. 
   * @return the loaded {@link Term}
   * @param xml the XML of the {@link Term} as a DOM element
   */
  public Term load(Element xml) throws IllegalArgumentException,
      PersistenceException;
  
  /**
   * Loads a {@link Term} from an XML stream.
   * @return the loaded {@link Term}
   * @param xml the XML of the {@link Term} as a stream
   */
  public Term load(InputStream xml) throws IllegalArgumentException,
      PersistenceException;
  
  /**
   * List counterparts of the load methods, with the same declared failures.
   */
  public List<Term> loadList(Element xml) throws IllegalArgumentException,
      PersistenceException;
  
  public List<Term> loadList(InputStream xml) throws IllegalArgumentException,
      PersistenceException;
}
