/*
 * Extends the template manager with search, proxy and deployment checks, lookups by parent
 * portfolio or page template, and entitlement queries. The Entitlement enum holds each permission
 * uid. Entries flagged as context entitlements contain an @X@ placeholder. A resolver from
 * EntitlementResolverFactory fills it in before the uid is used, while the other entries are used
 * unchanged. isEntitled and checkEntitlement then hand the resolved uid to SecurityUtil.
 */
package blackboard.platform.evidencearea.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;
import java.util.List;

/**
 * Both EvidenceAreaTemplateManagerFactory and EvidenceAreaTemplateManagerExFactory return
 * EvidenceAreaTemplateManagerImpl as the implementation.
 */
public interface EvidenceAreaTemplateManagerEx extends EvidenceAreaTemplateManager {
    public List<EvidenceAreaTemplateView> search(EvidenceAreaTemplateSearch search) throws AccessException;

    public String getViewEntitlement();

    public String getView360ReportEntitlement();

    public boolean isViewEntitled();

    public boolean isSystemViewEntitled();

    public boolean isCreateEntitled();

    public boolean isDeploymentCreateEntitled();

    public boolean isDeploymentViewEntitled();

    public boolean isModifyEntitled();

    public boolean isModifyEntitled(Id id);

    public boolean isDeleteEntitled();

    public boolean isMoveEntitled();

    public boolean isCopyEntitled();

    public boolean isView360ReportEntitled();

    public boolean hasProxyDeployments(EvidenceAreaTemplate evidenceAreaTemplate) throws PersistenceException;

    /**
     * Variant that takes a bare template id and a shared connection, so the check can run inside a
     * caller's existing database work.
     */
    public boolean hasProxyDeployments(Id evidenceAreaTemplateId, Connection conn) throws PersistenceException;

    /**
     * Checks whether the given EA template has any deployments.
     */
    public boolean hasDeployments(EvidenceAreaTemplate evidenceAreaTemplate);

    /**
     * Declares no checked exceptions, unlike the persister's addEvidenceAreaDeployment, so an
     * implementation cannot pass PersistenceException or ValidationException straight through.
     */
    public void addEvidenceAreaDeployement(Id id, Id id2, Connection conn);

    /**
     * Get a list of evidence area templates by the parent portfolio template id.
     *
     * @param parentId The parent portfolio template Id.
     * @param conn -- shared database connection
     * @return A list of evidence area templates.
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<EvidenceAreaTemplate> loadByParentPortfolioTemplateId(Id parentId, Connection conn) throws KeyNotFoundException, PersistenceException;

    /**
     * Unlike loadByParentPortfolioTemplateId, declares only PersistenceException, not
     * KeyNotFoundException.
     */
    public List<EvidenceAreaTemplate> loadByParentPortfolioPageTemplateId(Id parentId, Connection conn) throws PersistenceException;

    /**
     * The second constructor argument says whether the uid holds a placeholder that must be
     * resolved for a context before use.
     */
    public enum Entitlement {
        VIEW("@X@workContextEntitlement.context@X@.evidencearea_template.VIEW", true),
        SYSTEM_VIEW("caliper.evidencearea_template.admin.VIEW", false),
        CREATE("@X@workContextEntitlement.context@X@.evidencearea_template.CREATE", true),
        MODIFY("@X@workContextEntitlement.context@X@.evidencearea_template.MODIFY", true),
        DELETE("@X@workContextEntitlement.context@X@.evidencearea_template.DELETE", true),
        MOVE("@X@workContextEntitlement.context@X@.evidencearea_template.move.EXECUTE", true),
        COPY("@X@workContextEntitlement.context@X@.evidencearea_template.copy.EXECUTE", true),
        DEPLOYMENT_CREATE("@X@workContextEntitlement.context@X@.evidence_area.deployment.CREATE", true),
        DEPLOYMENT_VIEW("@X@workContextEntitlement.context@X@.evidence_area.deployment.VIEW", true),
        GENERIC_VIEW("system.generic.VIEW", false),
        VIEW_360_REPORT("@X@workContextEntitlement.context@X@.evidence_area.360.VIEW", true);

        private String _uid;
        private boolean _isContextEntitlement;

        Entitlement(String uid, boolean isContextEntitlement) {
            _uid = uid;
            _isContextEntitlement = isContextEntitlement;
        }

        /**
         * Uses a resolver created without a context id; non-context uids come back as stored.
         */
        public final String getUid() {
            if (_isContextEntitlement) {
                return EntitlementResolverFactory.createResolver().resolve(_uid);
            }
            return _uid;
        }

        /**
         * Same as getUid(), but the resolver is built for contextId, so one constant can yield
         * different uids in different contexts.
         */
        public final String getUid(Id contextId) {
            if (_isContextEntitlement) {
                return EntitlementResolverFactory.createResolver(contextId).resolve(_uid);
            }
            return _uid;
        }

        /**
         * Compares against each constant's uid as resolved by the no-argument getUid(), so a
         * context uid resolved for some other context will not match. An unmatched or null uid
         * falls through to IllegalArgumentException.
         */
        public final static Entitlement toEntitlement(String uid) {
            for (Entitlement e : Entitlement.values()) {
                if (e.getUid().equals(uid)) {
                    return e;
                }
            }
            throw new IllegalArgumentException();
        }

        public final boolean isEntitled() {
            return SecurityUtil.userHasEntitlement(getUid());
        }

        /**
         * Resolves the uid for contextId and checks it in that same context, so lookup and check
         * agree on one context.
         */
        public final boolean isEntitled(Id contextId) {
            return SecurityUtil.userHasEntitlementInContext(getUid(contextId), contextId);
        }

        /**
         * Leaves failure handling to SecurityUtil.checkEntitlement rather than returning a boolean
         * like isEntitled.
         */
        public final void checkEntitlement() {
            SecurityUtil.checkEntitlement(getUid());
        }
    }
}
