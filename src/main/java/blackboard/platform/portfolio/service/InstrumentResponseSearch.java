/*
 * Wraps an InstrumentResponseQuery and adds title or description filters to it. The search type
 * chosen at construction sends each filter to the portfolio template alias, the evidence area
 * template alias, or both joined with OR. Criteria must be added before the query prepares its
 * statement, because prepareStatement reads them when it builds the SQL.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

public class InstrumentResponseSearch
{
  
  private final InstrumentResponseQuery _query;
  /**
   * Kept so addCriteria targets only the aliases that the query actually joined for this type.
   */
  private final InstrumentResponseQuery.QueryType _searchType;
  
	public SelectQuery getQuery()
	{
	  return this._query;
	}
	
	/**
	 * Repeats the query's argument checks, so invalid input fails here before any query is built.
	 */
	public InstrumentResponseSearch(InstrumentResponseQuery.QueryType searchType, Id userId)
	{
	  if (searchType == null || userId == null || !userId.isSet())
	    throw new IllegalArgumentException();
	  
    this._searchType = searchType;
    this._query = new InstrumentResponseQuery(this._searchType, userId);
	}
	
	/**
	 * For PORTFOLIO or EVIDENCE_AREA, the filter applies to the one template alias that was
	 * joined. For ALL, addOrCriteria lets a row pass when either template's column matches, since
	 * the query outer-joins both templates.
	 */
	public void addCriteria(SearchField field, SearchOperator operator, Object value)
	{
	  Criteria c = this._query.getCriteria();
	  
	  switch (this._searchType)
	  {
	  case PORTFOLIO:
	    SearchUtil.addCriteria(c, c.createBuilder(InstrumentResponseQuery.PORTFOLIO_TEMPLATE_ALIAS), field.getEPortfolioTemplateSearchDefinition(), operator, value);
	    break;
	  case EVIDENCE_AREA:
	    SearchUtil.addCriteria(c, c.createBuilder(InstrumentResponseQuery.EVIDENCE_AREA_TEMPLATE_ALIAS), field.getEvidenceAreaTemplateSearchDefinition(), operator, value);
      break;
	  case ALL:
	    SearchUtil.addOrCriteria(c, field.getEPortfolioTemplateSearchDefinition(), c.createBuilder(InstrumentResponseQuery.PORTFOLIO_TEMPLATE_ALIAS)
	        , field.getEvidenceAreaTemplateSearchDefinition(), c.createBuilder(InstrumentResponseQuery.EVIDENCE_AREA_TEMPLATE_ALIAS), operator, value);
	    break;
	  default:
      throw new IllegalArgumentException();
	  }
	}

	/**
	 * Each constant holds one column definition per template type. addCriteria resolves each
	 * definition against its own alias.
	 */
	public static enum SearchField
	{
		TITLE("title", SearchUtil.SearchFieldDefinition.DataType.STRING,
	      "title", SearchUtil.SearchFieldDefinition.DataType.STRING),
	  DESCRIPTION("description", SearchUtil.SearchFieldDefinition.DataType.STRING,
        "description", SearchUtil.SearchFieldDefinition.DataType.STRING);
		
	  private SearchUtil.SearchFieldDefinition _ePortfolioTemplateSearchDefinition;
	  private SearchUtil.SearchFieldDefinition _evidenceAreaTemplateSearchDefinition;

		/**
		 * Builds both definitions once, when the enum constant is created, pairing each column
		 * name with its data type.
		 */
		private SearchField(String ePortfolioTemplateDef, SearchUtil.SearchFieldDefinition.DataType _ePortfolioTemplateDataType,
		                    String evidenceAreaTemplateDef, SearchUtil.SearchFieldDefinition.DataType _evidenceAreaTemplateDataType)
		{
		  _ePortfolioTemplateSearchDefinition = new SearchUtil.SearchFieldDefinition(ePortfolioTemplateDef, _ePortfolioTemplateDataType);
		  _evidenceAreaTemplateSearchDefinition = new SearchUtil.SearchFieldDefinition(evidenceAreaTemplateDef, _evidenceAreaTemplateDataType);
		}

		private SearchUtil.SearchFieldDefinition getEPortfolioTemplateSearchDefinition()
		{
			return _ePortfolioTemplateSearchDefinition;
		}
		
		private SearchUtil.SearchFieldDefinition getEvidenceAreaTemplateSearchDefinition()
		{
		  return _evidenceAreaTemplateSearchDefinition;
		}
	}
}
