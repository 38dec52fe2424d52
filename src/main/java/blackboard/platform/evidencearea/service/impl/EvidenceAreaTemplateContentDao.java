package blackboard.platform.evidencearea.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplateContent;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.util.List;

/**
 * This component is responsible for EvidenceAreaTemplateContent persistence operations.
 *
 */
public class EvidenceAreaTemplateContentDao extends SimpleDAO<EvidenceAreaTemplateContent>
{

    /** singleton instance */
    private final static EvidenceAreaTemplateContentDao INSTANCE =
        new EvidenceAreaTemplateContentDao();

    /** db map definition */
    protected static final DbObjectMap MAP =
        AnnotationMappingFactory.getMap(EvidenceAreaTemplateContent.class);


    /**
     * @return the singleton instance of this DAO
     */
    public final static EvidenceAreaTemplateContentDao getInstance()
    {
        // Always the same eagerly created instance; the private constructor blocks others.
        return INSTANCE;
    }//getInstance


    /**
     * Constructor
     */
    private EvidenceAreaTemplateContentDao()
    {
        super(EvidenceAreaTemplateContent.class);
    }//constructor


    /**
     * Loads an ordered list of EvidenceAreaTemplateContent objects that belong to the
     * EvidenceAreaTemplate with the given id
     *
     * @param templateId the Id of the EvidenceAreaTemplate whose EvidenceAreaTemplateContent
     *                   records are to be retrieved
     * @return an ordered list of EvidenceAreaTemplateContent objects that belong to the
     *         EvidenceAreaTemplate with the given id
     */
    public List<EvidenceAreaTemplateContent> getByTemplateId(Id templateId)
    {
        // A plain select on the template content table with no joins, so attribute names need no
        // alias.
        SimpleSelectQuery q = new SimpleSelectQuery(MAP);

        Criteria c = q.getCriteria();
        // Matches on templateId only. A template with no content yields an empty list.
        c.add(c.createBuilder().equal(Def.TEMPLATE_ID, templateId));

        OrderBy o = q.getOrderBy();
        // Ascending displayOrder gives the order the caller receives. Ties between equal
        // displayOrder values have no order defined by this query.
        o.add(o.ascending(Def.DISPLAY_ORDER));

        return getDAOSupport().loadList(q);
    }//getByTemplateId


    /**
     * struct-like object that holds attribute name constants
     */
    protected interface Def extends IdentifiableDef
    {
        /** attribute name */
        public static final String TEMPLATE_ID = "templateId";
        /** attribute name */
        public static final String DISPLAY_ORDER = "displayOrder";
        /** attribute name */
        public static final String TYPE = "type";
        /** attribute name */
        public static final String LABEL = "label";
        /** attribute name */
        public static final String INSTRUCTIONS = "instructions";
        /** attribute name */
        public static final String INSTRUCTION_VISIBLE = "instructionVisible";
    }//Internal interface Def

}//blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateContentDao
