/*
 * Wraps GradingPeriodDAO behind a single entitlement check. When built with the security flag,
 * every operation, reads included, first requires "course.gradebook.MODIFY" for the current user,
 * otherwise it throws BbSecurityException. Creation gives a new period the next free position and
 * can then tag the course's items by due date.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GradingPeriodManager;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.List;

public class GradingPeriodManagerImpl implements GradingPeriodManager {

   /**
    * The constructor is package-private. Passing false skips every entitlement check in this
    * class.
    */
   GradingPeriodManagerImpl(boolean securityCheck) {
      _securityCheck = securityCheck;
   }

   /**
    * One DAO per manager, used by all of its methods.
    */
   private final GradingPeriodDAO _gradingPeriodDAO = new GradingPeriodDAO();

   protected final boolean _securityCheck;

   @Override
   public GradingPeriod getGradingPeriod(Id gradingPointId) throws KeyNotFoundException,
         PersistenceRuntimeException, BbSecurityException {

      // Even plain lookups require the MODIFY entitlement, not just changes.
      if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }

      return _gradingPeriodDAO.loadById(gradingPointId);
   }

   @Override
   public List<GradingPeriod> getGradingPeriods(Id courseId) throws BbSecurityException {

      if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }

      return _gradingPeriodDAO.getGradingPeriodsByCourse(courseId);
   }

   @Override
   public void removeGradingPeriod(Id id) throws BbSecurityException {

      if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }

      _gradingPeriodDAO.deleteById(id);
   }

   @Override
   public void updateGradingPeriodPosition(Id gradingPeriodId, int position) throws BbSecurityException {

      if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }

      _gradingPeriodDAO.updatePostion(gradingPeriodId, position);
   }

   @Override
   public void associatePeriodToItems(GradingPeriod gp) throws BbSecurityException {

      if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }

      _gradingPeriodDAO.associatePeriodToItems(gp);
   }

   @Override
   public void createGradingPeriod(GradingPeriod g, boolean associate) throws BbSecurityException {

      if (_securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
         throw new BbSecurityException();
      }

      // Only new periods, with a null or unset id, get a position, so re-saving an existing one
      // keeps its place. For example, with a max position of 2 the new period gets 3, and with no
      // periods it gets -1 + 1 = 0.
      if (g.getId() == null || g.getId().equals(Id.UNSET_ID)) {
         g.setPosition(_gradingPeriodDAO.getMaxPosition(g.getCourseId()) + 1);
      }
      // The position is set before persist so that the saved row includes it.
      _gradingPeriodDAO.persist(g);

      if (associate) {
         // This runs only after persist, so the period is saved before items are tagged with its
         // id.
         _gradingPeriodDAO.associatePeriodToItems(g);
      }
   }
}
