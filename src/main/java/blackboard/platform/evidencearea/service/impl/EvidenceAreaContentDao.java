/*
 * Loads the content items of one artifact in a single query, each with its attachments and text,
 * ordered by display order. The query left-outer-joins the content rows to attachments and text.
 * getByArtifactId builds a new ContentQuery on every call, so the map that merges rows only lasts
 * for that one load. One content item can match several attachment rows, so transformRow folds
 * each repeat row into the first instance it saw and returns null for the repeats.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.impl.AttachmentDbMap;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvidenceAreaContentDao extends SimpleDAO<EvidenceAreaContent>
{
  /**
   * Singleton: the constructor is private, so getInstance is the only way to reach this DAO.
   */
  private static final EvidenceAreaContentDao INSTANCE = new EvidenceAreaContentDao();
  /**
   * Mapping built from the annotations on EvidenceAreaContent; ContentQuery uses it as its root
   * table, alias "a".
   */
  protected static final DbObjectMap MAP = AnnotationMappingFactory.getMap(EvidenceAreaContent.class);

  public static final EvidenceAreaContentDao getInstance()
  {
    return INSTANCE;
  }

  private EvidenceAreaContentDao()
  {
    super(EvidenceAreaContent.class);
  }

  public List<EvidenceAreaContent> getByArtifactId(Id artifactId)
  {
    SimpleJoinQuery q = new ContentQuery(artifactId);
    return getDAOSupport().loadList(q);
  }
  
  protected interface Def extends IdentifiableDef
  {
     String TEMPLATE_CONTENT_ID = "templateContentId";
     String ARTIFACT_ID = "artifactId";
  }
  
  private static final class ContentQuery extends SimpleJoinQuery
  {
    /**
     * Keyed by each content item's external id string. The value is the first instance seen for
     * that item, and it gathers the attachments from every row of the item.
     */
    private Map<String, EvidenceAreaContent> _map = new HashMap<String, EvidenceAreaContent>();
    
    private ContentQuery(Id artifactId)
    {
      super(MAP, "a");
        // Join chain: "a" to the file link "b", "b" to attachment "c" through b.attachmentId, and
        // "a" to text "d". Every join is outer, so content with no files or no text still comes
        // back, with nulls in those slots.
        addJoin(JoinType.LeftOuter, EvidenceAreaDbMap.FILE_MAP, "b", "entityId", "id", false);
        addJoin(JoinType.LeftOuter, AttachmentDbMap.MAP, "c", "id", "b", "attachmentId", true);
        addJoin(JoinType.LeftOuter, EvidenceAreaTextDao.MAP, "d", "artifactContentId", "id", true);
        
        // Only content belonging to the given artifact; rows are ordered by the content's
        // displayOrder, lowest first.
        Criteria c = getCriteria();
        c.add(c.createBuilder("a").equal(Def.ARTIFACT_ID, artifactId));
        
        OrderBy o = getOrderBy();
        o.add(o.createBuilder("a").ascending("displayOrder"));
    }
    
    @Override
    protected Object transformRow(List<Object> objects)
    {
      // The casts assume this row layout: index 0 is the content, 1 is the attachment from "c", 2
      // is the text from "d"; the file link "b" is never read.
      EvidenceAreaContent eac = (EvidenceAreaContent) objects.get(0);
      String eacId = eac.getId().getExternalString();
      // Example: content X with attachments A and B yields two rows. Row one: X is new, gets an
      // empty list, adds A and is returned. Row two: the map gives back the first X, B is added to
      // it and null is returned. X therefore appears once, holding [A, B].
      boolean existing = _map.containsKey(eacId);
      if (existing)
      {
        eac = _map.get(eacId);
      }
      else
      {
        // The list is created only the first time an item is seen, so later rows append to it
        // rather than replace it.
        eac.setAttachments(new ArrayList<Attachment>());
        _map.put(eacId, eac);
      }
      
      Attachment file = (Attachment) objects.get(1);
      if (file != null)
      {
        eac.getAttachments().add(file);
      }
      
      EvidenceAreaText text = (EvidenceAreaText) objects.get(2);
      // Text is set on every row that carries it, so when an item spans several rows the last
      // non-null text wins.
      if (text != null)
      {
        eac.setText(text);
      }
      
      return existing ? null : eac;
    }
  }
}
