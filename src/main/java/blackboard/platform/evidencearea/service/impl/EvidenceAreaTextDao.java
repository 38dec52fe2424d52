/*
 * Singleton data access object for EvidenceAreaText, built on the generic SimpleDAO for that
 * class; it also exposes an annotation-derived column map and a nested definition holding the
 * content-id property name.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

public class EvidenceAreaTextDao extends SimpleDAO<EvidenceAreaText>
{
  public static final EvidenceAreaTextDao getInstance()
  {
    return INSTANCE;
  }

  private EvidenceAreaTextDao()
  {
    super(EvidenceAreaText.class);
  }

  /**
   * The constructor never reads MAP, so creating this instance before MAP is initialized causes no
   * problem.
   */
  private static final EvidenceAreaTextDao INSTANCE = new EvidenceAreaTextDao();

  protected static final DbObjectMap MAP = AnnotationMappingFactory.getMap(EvidenceAreaText.class);

  protected interface Def extends IdentifiableDef
  {
    public static final String CONTENT_ID = "artifactContentId"; //$NON-NLS-1$
  }

}
