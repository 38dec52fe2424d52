/*
 * Turns a gradebook outcome and its item definition into the grade string shown to a user, as HTML
 * or plain text depending on the caller's flag. getDisplayableGrade tries its cases in a fixed
 * order: a manual grade wins, then the aggregation model chooses between the outcome's average,
 * the status of the first or last attempt, or the outcome's gradebook status, and "-" is the
 * fallback. getHtmlOrTextGrade formats a real grade for every case that has one.
 */
package blackboard.data.gradebook.impl;

import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

public class GradeCalculationUtil {

  private static final BundleManager _bundleManager = BundleManagerFactory.getInstance();

  /**
   * Calculates the grade to be displayed on Outcome page and lock icon.
   *
   * @param outcome
   *          current Outcome
   * @param outcomeDefinition
   *          current OutcomeDefinition
   * @param htmlAllowed
   *          flag for html flow
   * @return the grade to be displayed
   */
  public static String getDisplayableGrade(final Outcome outcome, final OutcomeDefinition outcomeDefinition, final boolean htmlAllowed) {
    // Both in-progress labels are built for the current locale up front, even on paths that return
    // before using them.
    final BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    final String inProgressText = _bundleManager.getBundle("gradebook", locale.getLocale()).getString("status.in_progress");
    final String inProgressHtml = "<img src=\"/images/ci/icons/lock_ia.gif\" alt=\""
        + _bundleManager.getBundle("gradebook", locale.getLocale()).getString("student.gradeRow.inProgress") + "\" border=\"0\">";

    // A null outcome or definition skips straight to the "-" fallback.
    if (outcome != null && outcomeDefinition != null) {
      final String overridenGrade = outcome.getManualGrade();
      // A non-empty manual grade overrides every attempt-based result, so attempts are not
      // consulted at all in that case.
      if (StringUtil.notEmpty(overridenGrade)) {
        return getHtmlOrTextGrade(htmlAllowed, outcomeDefinition, outcome);
      }

      // With no attempts the method ends at "-", whatever the aggregation model.
      if (outcome.getAttemptCount() > 0) {
        final OutcomeDefinition.AggregationModel aggregationModel = outcomeDefinition.getAggregationModel();

        // AVERAGE uses the outcome's own average; FIRST and LAST judge one attempt; any other
        // model goes by the gradebook status, where NEEDSGRADING gives "!", GRADED gives the
        // formatted grade and any other status gives "-".
        if (OutcomeDefinition.AggregationModel.AVERAGE == aggregationModel) {
          return outcome.getAverageGrade(htmlAllowed);
        } else if (OutcomeDefinition.AggregationModel.FIRST == aggregationModel
            || OutcomeDefinition.AggregationModel.LAST == aggregationModel) {
          // When the model points at no attempt the result is "-"; an attempt status outside the
          // three handled below also ends at "-".
          final Attempt attemptObj = outcome.getAttemptBasedOnAggregationModel();
          if (attemptObj == null) {
            return "-";
          }
          final IAttempt.Status status = outcome.getAttemptBasedOnAggregationModel().getStatus();
          if (status == IAttempt.Status.COMPLETED) {
            // On a scale whose persistent title is "Text.title", the stored grade text is returned
            // as is, or the numeric score when that text is empty, and the HTML flag is ignored.
            if ("Text.title".equals(outcomeDefinition.getScale().getPersistentTitle())) {
              if (StringUtil.isEmpty(outcome.getGrade())) {
                return String.valueOf(outcome.getScore());
              } else {
                return outcome.getGrade();
              }
            } else {
              return getHtmlOrTextGrade(htmlAllowed, outcomeDefinition, outcome);
            }
          } else if (status == IAttempt.Status.NEEDS_GRADING) {
            if (htmlAllowed) {
              return "<span class='warnFont'>!</span>";
            } else {
              return "!";
            }
          } else if (status == IAttempt.Status.IN_PROGRESS) {
            if (htmlAllowed) {
              return inProgressHtml;
            } else {
              return inProgressText;
            }
          }
        } else if (outcome.getGradebookStatus() == Outcome.GradebookStatus.NEEDSGRADING) {
          if (htmlAllowed) {
            return "<span class='warnFont'>!</span>";
          } else {
            return "!";
          }
        } else if (outcome.getGradebookStatus() == Outcome.GradebookStatus.GRADED) {
          return getHtmlOrTextGrade(htmlAllowed, outcomeDefinition, outcome);
        }
      }
    }
    return "-";
  }

  /**
   * Text.title scales return the raw grade string regardless of htmlAllowed; other scales hand the
   * definition and its scale to the outcome's HTML or text formatter.
   */
  public static String getHtmlOrTextGrade(final boolean htmlAllowed, final OutcomeDefinition outcomeDefinition, final Outcome outcome) {
    if ("Text.title".equals(outcomeDefinition.getScale().getPersistentTitle())) {
      return outcome.getGrade();
    } else {
      if (htmlAllowed) {
        return outcome.getHTMLGrade(outcomeDefinition, outcomeDefinition.getScale());
      } else {
        return outcome.getTextGrade(outcomeDefinition, outcomeDefinition.getScale());
      }
    }
  }
}
