/*
 * Authorizes reads of files stored under the evidence area, content area, portfolio style and
 * portfolio URI prefixes. isAuthorized first looks for a per-URI grant cached in the HTTP session,
 * then tries four checks in order and caches any success. Each check pulls an object id out of the
 * URI with checkTypeAndGetId and asks the matching manager whether the current user can view it.
 * The portfolio check stores the viewed portfolio's id in the Bb session, and the style check
 * later reads it, so a style is judged against the portfolio viewed before it. Area checks fall
 * back to a session-recorded related portfolio, counted with SQL, and then to a submission
 * entitlement.
 */
package blackboard.platform.contentarea.service;

import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.DeploymentEntitlementType;
import blackboard.platform.deployment.util.DeploymentEntitlementUtil;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioManagerFactory;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.servlet.BaseAuthFilter;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.util.FileUtilEx;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PortfolioAuthServletFilter extends BaseAuthFilter {
    private static final String PORTFOLIO_STYLE_PATH = "/portfolio/style/";
    private static final String PORTFOLIO_PATH = "/portfolio/";
    private static final String CONTENT_AREA_PATH = "/content_area/";
    public static final String EVIDENCE_AREA_PATH = "/evidence_area/";
    /**
     * Bb session global key holding the external id string of the last portfolio granted through
     * canUserReadPortfolio; canUserReadPortfolioStyle reads it back.
     */
    private static final String PORTFOLIO_ACCESS_KEY = "user.isAccessing.portfolio";

    @Override
    public boolean isAuthorized(HttpServletRequest request, String requestURI) {
        // A cached grant skips every lookup below, so once a URI is allowed it stays allowed for
        // the rest of that HTTP session.
        boolean authorized = hasAlreadyBeenAuthorized(request, requestURI);
        if (authorized) {
            return true;
        }

        // The checks short-circuit left to right, so the portfolio check, and its write of the
        // portfolio id into the Bb session, only runs when the three earlier checks all fail.
        authorized = canUserReadEvidenceArea(request, requestURI) || canUserReadContentArea(request, requestURI)
                || canUserReadPortfolioStyle(request, requestURI) || canUserReadPortfolio(request, requestURI);

        if (authorized) {
            // Only successes are cached; a denied URI is checked again on every request.
            markURIhasAuthorizedForSessionDuration(request, requestURI);
        }
        return authorized;
    }

    /**
     * Returns the id for a URI of the form prefix, optional leading parts, an underscore-prefixed
     * id, then at least one trailing part; otherwise returns null.
     */
    Id checkTypeAndGetId(String type, DataType dataType, String requestURI) {

        if (!requestURI.startsWith(type)) {
            return null;
        }
        String afterType = requestURI.substring(type.length());
        String[] afterParts = afterType.split("/");
        // A URI with nothing after the prefix, or only one part, holds no id followed by a file
        // name.
        if (afterParts.length <= 1) {
            return null;
        }

        // find the string that starts with _
        String id = null;
        int idIndex;
        // The last part is never searched, so a file name that begins with an underscore is not
        // taken for the id.
        for (idIndex = 0; idIndex < afterParts.length - 1; idIndex++) {
            if (afterParts[idIndex].startsWith("_")) {
                id = afterParts[idIndex];
                break;
            }
        }
        // No underscore part was found; idIndex has run to the end, but id is still null.
        if (StringUtil.isEmpty(id)) {
            return null;
        }
        try {
            Id generatedId = Id.generateId(dataType, id);
            // An id in the first part needs no directory check.
            if (idIndex <= 0) {
                return generatedId;
            }
            // When parts come before the id, the text after the prefix must start with the
            // directory hash built from that id. For "/content_area/ab/_123_1/f.png", afterType is
            // "ab/_123_1/f.png", the id is "_123_1" at index 1, and afterType must begin with the
            // hash of that id.
            String dirHash = FileUtilEx.buildDirectoryHash(generatedId);
            if (afterType.startsWith(dirHash)) {
                return generatedId;
            } else {
                return null;
            }
        } catch (PersistenceException e) {
            // A malformed id is logged and ends with a null result, not an exception.
            LogServiceFactory.getInstance().logError("Cannot convert to ID " + requestURI, e);
        }
        return null;
    }

    private void markURIhasAuthorizedForSessionDuration(HttpServletRequest request, String requestURI) {
        // getSession(false) never creates a session; without one nothing is cached.
        HttpSession session = request.getSession(false);
        if (session == null) {
            return;
        }
        // The attribute name includes the full URI, so each file path is granted separately.
        session.setAttribute("portfolio.filter.authorized." + requestURI, Boolean.TRUE);
    }

    private boolean hasAlreadyBeenAuthorized(HttpServletRequest request, String requestURI) {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return false;
        }
        return session.getAttribute("portfolio.filter.authorized." + requestURI) != null;
    }

    private boolean canUserReadPortfolioStyle(HttpServletRequest request, String requestURI) {
        boolean canAccess = false;

        // The style prefix also contains the portfolio prefix, so a style URI that fails here can
        // still reach canUserReadPortfolio.
        if (requestURI.indexOf(PORTFOLIO_STYLE_PATH) >= 0) {
            Id id = checkTypeAndGetId(PORTFOLIO_STYLE_PATH, PortfolioStyle.DATA_TYPE, requestURI);
            BbSession bbSession = BbSessionManagerServiceFactory.getInstance().getSession(request);
            String key = PORTFOLIO_ACCESS_KEY;
            try {
                // This key is only set by canUserReadPortfolio, so it names the portfolio the user
                // last opened in this Bb session.
                String ptflioID = bbSession.getGlobalKey(key);
                if (ptflioID != null) {
                    Id portfolioId = Id.generateId(Portfolio.DATA_TYPE, ptflioID);
                    Portfolio portfolio = PortfolioManagerFactory.getInstance().getPortfolio(portfolioId);
                    PortfolioTemplateDbLoader ptLoader = PortfolioTemplateDbLoader.Default.getInstance();
                    PortfolioStyleDbLoader styleLoader = PortfolioStyleDbLoader.Default.getInstance();
                    // The chain portfolio, then template, then style gives the one style the
                    // portfolio uses; access is granted only when its id equals the id in the URI.
                    PortfolioTemplate myTemplate = ptLoader.loadById(portfolio.getPortfolioTemplateId());
                    PortfolioStyle templateStyle = styleLoader.loadById(myTemplate.getPortfolioStyleId());
                    canAccess = templateStyle.getId().equals(id);
                } else {
                    // No portfolio in session, no need to check
                    canAccess = true;
                }
            } catch (Exception e) {
                // Any failure while loading the chain is logged and denies access.
                LogServiceFactory.getInstance().logError(
                        "The portfolio from session is not related to this style in " + requestURI, e);
                return false;
            }
        }
        return canAccess;
    }

    private boolean canUserReadPortfolio(HttpServletRequest request, String requestURI) {
        boolean canAccess = false;
        if (requestURI.indexOf(PORTFOLIO_PATH) >= 0) {
            Id portfolioId = checkTypeAndGetId(PORTFOLIO_PATH, Portfolio.DATA_TYPE, requestURI);
            Context context = ContextManagerFactory.getInstance().getContext();
            User user = context.getUser();
            try {
                Portfolio portfolio = PortfolioManagerFactory.getInstance().getPortfolio(portfolioId);
                canAccess = PortfolioManagerFactory.getInstance().canView(user, portfolio);
                if (canAccess) {
                    BbSession bbSession = BbSessionManagerServiceFactory.getInstance().getSession(request);
                    String key = PORTFOLIO_ACCESS_KEY;
                    // The portfolio is remembered in its external string form, the same form
                    // canUserReadPortfolioStyle turns back into an Id.
                    String value = portfolioId.toExternalString();
                    // if the value is differnet to the one in session, we need to update it
                    if ((bbSession.getGlobalKey(key) == null) || !(bbSession.getGlobalKey(key).equals(value))) {
                        bbSession.setGlobalKey(key, value);
                    }
                }
            } catch (Exception e) {
                // An exception from loading, checking or writing the session denies access even if
                // canView had already returned true.
                LogServiceFactory.getInstance().logError("The portfolio was failed to be set in session_ind " + requestURI,
                        e);
                return false;
            }
        }
        return canAccess;
    }

    private boolean canUserReadContentArea(HttpServletRequest request, String requestURI) {
        boolean canAccess = false;
        if (requestURI.indexOf(CONTENT_AREA_PATH) >= 0) {
            Context context = ContextManagerFactory.getInstance().getContext();
            User user = context.getUser();
            try {
                // Parsing runs inside the try, so a failure while loading or checking the area is
                // logged and denies access.
                Id contentAreaId = checkTypeAndGetId(CONTENT_AREA_PATH, ContentArea.DATA_TYPE, requestURI);
                ContentArea contentArea = ContentAreaManagerFactory.getInstance().getContentAreaById(contentAreaId);
                canAccess = ContentAreaManagerFactory.getInstance().canView(user, contentArea);
                if (!canAccess) {
                    // check the portfolio
                    canAccess = isAccessRelatedPortfolio(request, contentAreaId);
                }
                if (!canAccess) {
                    // check the submission entitlement
                    canAccess = DeploymentEntitlementUtil.userHasSubmissionEntitlement(DeploymentEntitlementType.View);
                }
            } catch (Exception e) {
                LogServiceFactory.getInstance().logError("The content area load error " + requestURI, e);
                return false;
            }
        }
        return canAccess;
    }

    private boolean canUserReadEvidenceArea(HttpServletRequest request, String requestURI) {
        boolean canAccess = false;
        if (requestURI.indexOf(EVIDENCE_AREA_PATH) >= 0) {
            Context context = ContextManagerFactory.getInstance().getContext();
            User user = context.getUser();
            try {
                // Follows the same three-step order as the content area check: direct view
                // permission, related portfolio, then submission entitlement.
                Id evidenceAreaId = checkTypeAndGetId(EVIDENCE_AREA_PATH, EvidenceArea.DATA_TYPE, requestURI);
                EvidenceArea evidenceArea = EvidenceAreaManagerFactory.getInstance().loadById(evidenceAreaId);
                canAccess = EvidenceAreaManagerFactory.getInstance().canView(user, evidenceArea);
                if (!canAccess) {
                    // check the portfolio
                    canAccess = isAccessRelatedPortfolio(request, evidenceAreaId);
                }
                if (!canAccess) {
                    // check the submission entitlement
                    canAccess = DeploymentEntitlementUtil.userHasSubmissionEntitlement(DeploymentEntitlementType.View);
                }
            } catch (Exception e) {
                LogServiceFactory.getInstance().logError("The evidence area load error " + requestURI, e);
                return false;
            }
        }
        return canAccess;
    }

    // No single data type applies to this filter
    @Override
    protected DataType getDataType(String requestUri) {
        return null;
    }

    @Override
    protected boolean requiresAuthorization(HttpServletRequest request) {
        // Returns true for every request; no request is exempted by this method.
        return true;
    }

    // Only evidence area, portfolio and content area requests are handled
    @Override
    protected boolean isRelevantForThisFilter(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        // Matches only URIs that begin with one of the three prefixes; style URIs are covered by
        // the portfolio prefix.
        return (requestURI.startsWith(EVIDENCE_AREA_PATH) || requestURI.startsWith(PORTFOLIO_PATH) || requestURI
                .startsWith(CONTENT_AREA_PATH));
    }

    private boolean isAccessRelatedPortfolio(HttpServletRequest request, Id areaId) {
        boolean canAccess = false;

        BbSession bbSession = BbSessionManagerServiceFactory.getInstance().getSession(request);
        // The key names the area kind and its external id, for example
        // "user.accessing.contentarea" followed by the id and ".relatedto.portfolio"; any area
        // that is not an evidence area is treated as a content area.
        String key = "user.accessing."
                + (areaId.getDataType().equals(EvidenceArea.DATA_TYPE) ? "evidencearea" : "contentarea")
                + areaId.toExternalString() + ".relatedto.portfolio";
        try {
            // Without a related portfolio in session, access is not granted here
            String id = bbSession.getGlobalKey(key);
            UnmarshallSelectQuery query = null;
            // A missing or empty session value leaves canAccess false without running a query.
            if (id != null && id.length() > 0) {
                Id portfolioId = Id.generateId(Portfolio.DATA_TYPE, id);
                if (areaId.getDataType().equals(EvidenceArea.DATA_TYPE)) {
                    query = new PortfolioUsesEvidenceAreaQuery(portfolioId, areaId);
                } else {
                    // Otherwise the area is a content area
                    query = new PortfolioUsesContentAreaQuery(portfolioId, areaId);
                }
                query.run();
                // The result is the boxed int from DbCountUnmarshaller; any count above zero means
                // some page of the portfolio holds the area.
                Integer ctPriObj = (Integer) query.getResult();
                if (ctPriObj.intValue() > 0) {
                    canAccess = true;
                }
            }
        } catch (Exception e) {
            // Failures in id conversion, the query or the cast are logged and deny access.
            LogServiceFactory.getInstance().logError("The pagecontent area related portfolio load error " + areaId, e);
            return false;
        }
        return canAccess;
    }

    /**
     * Counts content rows that link the given content area to any page of the given portfolio.
     */
    private static class PortfolioUsesContentAreaQuery extends UnmarshallSelectQuery {
        Id _portfolioId = Id.UNSET_ID;
        Id _contentAreaId = Id.UNSET_ID;

        public PortfolioUsesContentAreaQuery(Id portfolioId, Id contentAreaId) {
            _portfolioId = portfolioId;
            _contentAreaId = contentAreaId;
        }

        @Override
        protected DbUnmarshaller createUnmarshaller() {
            // The count unmarshaller turns the single result column into the query's result
            // object.
            DbCountUnmarshaller um = new DbCountUnmarshaller();
            return um;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
            // The portfolio id is bound in the join condition and the content area id in the WHERE
            // clause, matching placeholders 1 and 2.
            PreparedStatement stmt = con
                    .prepareStatement(" SELECT COUNT(1) FROM prtfl_cntnt pc INNER JOIN prtfl_page pp ON pp.prtfl_pk1 = ? AND pc.prtfl_page_pk1 = pp.pk1 WHERE pc.cntnt_pk1 = ?");
            // assertIsSet is called on both ids, which default to UNSET_ID, before they are bound.
            _portfolioId.assertIsSet();
            _contentAreaId.assertIsSet();
            Bb5Util.setId(stmt, 1, _portfolioId);
            Bb5Util.setId(stmt, 2, _contentAreaId);
            return stmt;
        }

    }

    /**
     * Counts evidence rows that link the given evidence area to any page of the given portfolio;
     * it has the same structure as the content area query.
     */
    private static class PortfolioUsesEvidenceAreaQuery extends UnmarshallSelectQuery {
        Id _portfolioId = Id.UNSET_ID;
        Id _evidenceAreaId = Id.UNSET_ID;

        public PortfolioUsesEvidenceAreaQuery(Id portfolioId, Id evidenceAreaId) {
            _portfolioId = portfolioId;
            _evidenceAreaId = evidenceAreaId;
        }

        @Override
        protected DbUnmarshaller createUnmarshaller() {
            DbCountUnmarshaller um = new DbCountUnmarshaller();
            return um;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException {
            // The portfolio id goes to placeholder 1 in the join and the evidence area id to
            // placeholder 2 in the WHERE clause.
            PreparedStatement stmt = con
                    .prepareStatement(" SELECT COUNT(1) FROM prtfl_evdnc pe INNER JOIN prtfl_page pp ON pp.prtfl_pk1 = ? AND pe.prtfl_page_pk1 = pp.pk1 WHERE pe.evdnc_pk1 = ?");
            _portfolioId.assertIsSet();
            _evidenceAreaId.assertIsSet();
            Bb5Util.setId(stmt, 1, _portfolioId);
            Bb5Util.setId(stmt, 2, _evidenceAreaId);
            return stmt;
        }

    }

    /**
     * Reads the COUNT(1) value of the current row from the result set passed to init.
     */
    private static class DbCountUnmarshaller implements DbUnmarshaller {
        protected ResultSet _rst = null;

        @Override
        public void init(Container container, ResultSet rst) {
            // The result set is only stored here; unmarshall reads from it later, so init must be
            // called first.
            _rst = rst;
        }

        @Override
        public Object unmarshall() throws SQLException {
            // Column 1 is the count; the int is boxed to Integer, the type
            // isAccessRelatedPortfolio casts the result to.
            return _rst.getInt(1);
        }
    }
}
