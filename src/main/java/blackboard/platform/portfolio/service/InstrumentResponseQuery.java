/*
 * Builds and runs one SQL select that lists a user's deployment responses to portfolio template
 * deployments, evidence area template deployments or both, and turns each row into an
 * InstrumentResponseView. The constructor sets two include flags and registers the table aliases
 * that criteria resolve against. prepareStatement derives its columns, joins and bind values from
 * those same flags, and processRow reads only the columns the flags added. Bind values must be set
 * in the order their placeholders appear: two dates, one or two instrument type keys, the user id,
 * then any criteria.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateDbMap;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;
import blackboard.platform.portfolio.service.impl.EPortfolioTemplateDbMap;
import blackboard.platform.query.BindIndex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Supporting class for processing responses to Portfolio
 * Template and Evidence Area Template deployments.
 */
public class InstrumentResponseQuery extends UnmarshallSelectQuery
{

	/**
	 * Rejects a null type or a null or unset user id. The switch sets only the flags for the
	 * requested kinds, so PORTFOLIO leaves _includeEvidenceAreas false and EVIDENCE_AREA leaves
	 * _includePortfolios false.
	 */
	public InstrumentResponseQuery(QueryType searchType, Id userId) 
  {
	  if (searchType == null || userId == null || !userId.isSet())
	    throw new IllegalArgumentException();
	  
	  this._queryType = searchType;
	  this._userId = userId;
	  
	  switch (this._queryType)
	  {
	  case ALL:
	    this._includePortfolios = true;
	    this._includeEvidenceAreas = true;
	    break;
	  case PORTFOLIO:
	    this._includePortfolios = true;
	    break;
	  case EVIDENCE_AREA:
	    this._includeEvidenceAreas = true;
	    break;
	  default:
	    throw new IllegalArgumentException();
	  }
	  
	  // Criteria built in InstrumentResponseSearch with the "pt" or "eat" alias resolve their
	  // columns through these maps, so the registered aliases must match the table aliases written
	  // into the SQL.
	  DbMappingQueryContext qc = (DbMappingQueryContext)getQuerySupport().getDbMappingQueryContext();
	  qc.registerMap(PORTFOLIO_TEMPLATE_ALIAS, EPortfolioTemplateDbMap.MAP);
	  qc.registerMap(EVIDENCE_AREA_TEMPLATE_ALIAS, EvidenceAreaTemplateDbMap.MAP);
	  
	  qc.registerMap(DEPLOYMENT_TEMPLATE_ALIAS, DeploymentMappingFactory.getLoaderMap());
	}
	
	/**
	 * These alias strings are shared with InstrumentResponseSearch and also appear literally in
	 * prepareStatement's SQL, so changing one means changing both.
	 */
	protected static final String PORTFOLIO_TEMPLATE_ALIAS = "pt";
	protected static final String EVIDENCE_AREA_TEMPLATE_ALIAS = "eat";
	protected static final String DEPLOYMENT_TEMPLATE_ALIAS = "d";
	
	private QueryType _queryType;
	private boolean _includePortfolios;
	private boolean _includeEvidenceAreas;
	private Id _userId;
	
	public enum QueryType
	{
	  ALL,
	  PORTFOLIO,
	  EVIDENCE_AREA
	}
	
	/**
	 * Rows are converted by processRow, so this override throws instead of supplying an
	 * unmarshaller.
	 */
	@Override
	protected DbUnmarshaller createUnmarshaller()
	{
	  throw new IllegalStateException();
	}

	/**
	 * Produces one view per row. The work context title comes from the first non-null context key,
	 * checked in the order operating unit, program, course, ee, workspace. A row with none of
	 * these keys throws IllegalStateException.
	 */
	@Override
	protected void processRow(ResultSet rst)
	    throws SQLException, PersistenceException
	{
	  InstrumentResponseView irv = new InstrumentResponseView();
	  
	  irv.setResponseId(Id.generateId(ResponseImpl.DATA_TYPE, rst.getInt("response_pk1")));

	  // Work Context.
	  if (rst.getObject("ou_pk1") != null)
	    irv.setWorkContextTitle(rst.getString("ou_title"));
	  else if (rst.getObject("program_pk1") != null)
      irv.setWorkContextTitle(rst.getString("program_title"));
	  else if (rst.getObject("course_pk1") != null)
	    irv.setWorkContextTitle(rst.getString("course_title"));
	  else if (rst.getObject("ee_pk1") != null)
	    irv.setWorkContextTitle(rst.getString("ee_title"));
	  else if (rst.getObject("workspace_pk1") != null)
	    irv.setWorkContextTitle(rst.getString("workspace_title"));
	  else
	    throw new IllegalStateException();
	  
	  // Testing the flag first keeps getObject away from columns that were not selected, which
	  // would raise SQLException. With ALL, a row with a non-null portfolio template key is
	  // classed as a portfolio before evidence area columns are looked at.
	  if (this._includePortfolios && rst.getObject("prtfl_tmplt_pk1") != null)
	  {
	    irv.setInstrumentType(InstrumentResponseView.InstrumentType.EPORTFOLIO);
	    irv.setEPortfolioTemplateId(Id.generateId(EPortfolioTemplate.DATA_TYPE, rst.getInt("prtfl_tmplt_pk1")));
	    irv.setInstrumentTitle(rst.getString("prtfl_tmplt_title"));
	    irv.setInstrumentDescription(rst.getString("prtfl_tmplt_description"));
	    // A null prtfl_pk1 means the outer join found no root portfolio for this response, which
	    // the view reports as not started.
	    if (rst.getObject("prtfl_pk1") != null)
	      irv.setPortfolioId(Id.generateId(Portfolio.DATA_TYPE, rst.getInt("prtfl_pk1")));
	  }
	  else if (this._includeEvidenceAreas && rst.getObject("evdnc_tmplt_pk1") != null)
	  {
      irv.setInstrumentType(InstrumentResponseView.InstrumentType.EVIDENCE_AREA);
      irv.setEvidenceAreaTemplateId(Id.generateId(EvidenceAreaTemplate.DATA_TYPE, rst.getInt("evdnc_tmplt_pk1")));
      irv.setInstrumentTitle(rst.getString("evdnc_tmplt_title"));
      irv.setInstrumentDescription(rst.getString("evdnc_tmplt_description"));
      if (rst.getObject("evdnc_pk1") != null)
        irv.setEvidenceAreaId(Id.generateId(EvidenceArea.DATA_TYPE, rst.getInt("evdnc_pk1")));
	  }
	  else
	    throw new IllegalArgumentException();
	  
	  addResult(irv);
	}
	
	@Override
	protected Statement prepareStatement(Connection con) throws SQLException
	{
	  StringBuilder sb = new StringBuilder();
	  
	  // The context columns are always selected so processRow can choose a title whatever the
	  // query type.
	  sb.append("SELECT dr.pk1 response_pk1, ou.pk1 ou_pk1, ou.title ou_title, pg.pk1 program_pk1, pg.title program_title, cs.pk1 course_pk1, cs.title course_title, ee.pk1 ee_pk1, ee.title ee_title, ws.pk1 workspace_pk1, ws.name workspace_title ");
	  
	  if (this._includePortfolios)
	    sb.append(", pt.pk1 prtfl_tmplt_pk1, pt.title prtfl_tmplt_title, pt.description prtfl_tmplt_description, p.pk1 prtfl_pk1 ");
	  
	  if (this._includeEvidenceAreas)
	    sb.append(", eat.pk1 evdnc_tmplt_pk1, eat.title evdnc_tmplt_title, eat.description evdnc_tmplt_description, ea.pk1 evdnc_pk1 ");
	  
	  // Keeps deployments whose status is not 'CP' and whose window contains now. A null start or
	  // end date counts as open on that side. Both placeholders are bound to the same current
	  // time.
	  sb.append(
	      "FROM deployment_response dr " +
	      "INNER JOIN clp_deployment_response cdr " +
	        "ON cdr.deployment_response_pk1 = dr.pk1 " +
	      "INNER JOIN deployment d " +
	        "ON d.pk1 = dr.deployment_pk1 " +
	          "AND d.status != 'CP' " +
	          "AND (d.start_date <= ? OR d.start_date IS NULL) " +
	          "AND (d.end_date >= ? OR d.end_date IS NULL) ");
	  // With both kinds there are two type placeholders, later bound portfolio first and evidence
	  // area second.
	  if (this._includePortfolios && this._includeEvidenceAreas)
	    sb.append("AND d.instrument_type IN (?, ?) ");
	  else
	    sb.append("AND d.instrument_type = ? ");
	  // The person join limits rows to responses of the bound user. Each context table is
	  // left-joined on the deployment's work context, and processRow picks whichever context key
	  // is present.
	  sb.append("INNER JOIN clp_person ps " +
	        "ON ps.pk1 = cdr.clp_person_pk1 " +
	          "AND ps.user_pk1 = ? " +
	      "LEFT OUTER JOIN clp_operating_unit ou " +
	        "ON ou.work_ctx_pk1 = d.work_ctx_pk1 " +
	      "LEFT OUTER JOIN clp_program pg " +
	        "ON pg.work_ctx_pk1 = d.work_ctx_pk1 " +
	      "LEFT OUTER JOIN clp_course cs " +
	        "ON cs.work_ctx_pk1 = d.work_ctx_pk1 " +
	      "LEFT OUTER JOIN clp_ee ee " +
	        "ON ee.work_ctx_pk1 = d.work_ctx_pk1 " +
	      "LEFT OUTER JOIN clp_work_space ws " +
          "ON ws.work_ctx_pk1 = d.work_ctx_pk1 ");
	  
	  // With portfolios alone, inner joins drop deployments that have no portfolio template. With
	  // both kinds, outer joins keep either kind, and the WHERE clause below removes rows that
	  // match neither.
	  if (this._includePortfolios)
	  {
	    sb.append(this._includeEvidenceAreas ? "LEFT OUTER " : "INNER ")
	        .append("JOIN prtfl_tmplt_deployment ptd ")
	          .append("ON ptd.deployment_pk1 = d.pk1 ");
	    sb.append(this._includeEvidenceAreas ? "LEFT OUTER " : "INNER ")
          .append("JOIN prtfl_tmplt pt ")
	          .append("ON pt.pk1 = ptd.prtfl_tmplt_pk1 ") 
          .append("LEFT OUTER JOIN prtfl p ")
            .append("ON p.response_pk1 = dr.pk1 AND p.parent_pk1 IS NULL ");
	  }
	  
	  // Mirrors the portfolio joins. The ea join takes only the root evidence area (parent_pk1 IS
	  // NULL) belonging to this response.
	  if (this._includeEvidenceAreas)
    {
      sb.append(this._includePortfolios ? "LEFT OUTER " : "INNER ")
          .append("JOIN evdnc_tmplt_deployment eatd ")
            .append("ON eatd.deployment_pk1 = d.pk1 ");
      sb.append(this._includePortfolios ? "LEFT OUTER " : "INNER ")
        .append("JOIN evdnc_tmplt eat " +
        		"ON eat.pk1 = eatd.evdnc_tmplt_pk1 ")
          .append("LEFT OUTER JOIN evdnc ea ")
          .append("ON ea.response_pk1 = dr.pk1 AND ea.parent_pk1 IS NULL ");
    }
	  
	  // Records whether a WHERE clause already exists, so criteria are appended with AND instead
	  // of a second WHERE.
	  boolean hasWhere = this._includePortfolios && this._includeEvidenceAreas;
	  if ( hasWhere )
      sb.append(" WHERE ( pt.pk1 IS NOT NULL OR eat.pk1 IS NOT NULL ) ");
	  
	  if (getQuerySupport().containsCriteria())
	  {
	    sb.append(hasWhere ? " AND " : " WHERE ")
	        .append(getQuerySupport().getCriteria().generateSql());
	  }
	  
	  PreparedStatement stmt = con.prepareStatement(sb.toString());
	  
    // Pre-increment makes the first index 1. Worked example for ALL: dates get 1 and 2, type keys
    // 3 and 4, the user 5, and criteria start at 6. For PORTFOLIO: dates 1 and 2, type 3, user 4,
    // criteria from 5.
    int bindIndex = 0;
	    
    // One Calendar instance serves both bounds, so start and end are tested against the same
    // instant.
    Calendar currentDate = Calendar.getInstance();
    DbUtil.setCalendar(stmt, ++bindIndex, currentDate);
    DbUtil.setCalendar(stmt, ++bindIndex, currentDate);
	  
	  if (this._includePortfolios)
	    DbUtil.setString(stmt, ++bindIndex, EPortfolioInstrumentType.getInstrumentType().getKey());
	  if (this._includeEvidenceAreas)
	    DbUtil.setString(stmt, ++bindIndex, new EvidenceAreaInstrumentType().getKey());
	  
	  // The user id follows the type keys because the person join comes after the deployment join
	  // in the SQL text.
	  Bb5Util.setId(stmt, ++bindIndex, this._userId);
	  
	  // Criteria bind from the next free position, matching their SQL placement at the end of the
	  // statement.
	  if (getQuerySupport().containsCriteria())
      getQuerySupport().bind(stmt, new BindIndex(++bindIndex));
	  
	  return stmt;
	}

}
