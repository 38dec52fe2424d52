/*
 * Defines the property-name keys for evidence area template attributes, such as title,
 * description, allowed-content flags, availability and tag status markers, adding them to the keys
 * inherited from the work-context-aware definition. Each constant's value is the camel-case
 * property name itself.
 */
package blackboard.platform.evidencearea;

import blackboard.platform.workctx.WorkContextAwareDef;

/**
 * Callers pass these keys to name a template property; for example, the instrument search builds
 * its NAME field from TITLE, whose value is "title".
 */
public interface EvidenceAreaTemplateDef extends WorkContextAwareDef {
   /**
    * title
    */
   public static final String TITLE = "title";

   /**
    * Description
    */
   public static final String DESCRIPTION = "description";

   /**
    * Instructions
    */
   public static final String INSTRUCTIONS = "instructions";

   /**
    * Artifact Instructions
    */
   public static final String ARTIFACT_INSTRUCTIONS = "artifactInstructions";

   /**
    * Text allowed flag.
    */
   public static final String TEXT_ALLOWED = "textAllowed";

   /**
    * File allowed flag.
    */
   public static final String FILE_ALLOWED = "fileAllowed";

   /**
    * Reflection required flag.
    */
   public static final String REFLECTION_REQUIRED = "reflectionRequired";

   /**
    * Available flag.
    */
   public static final String AVAILABLE = "available";

   /**
    * Names the property for the public flag.
    */
   public static final String PUBLIC = "public";

   public static final String COMMENT_ALLOWED = "commentAllowed";

   /**
    * Names the property holding the parent template id.
    */
   public static final String PARENT_ID = "parentId";

   public static final String PROXY_DEPLOYMENT_ALLOWED = "proxyDeploymentAllowed";

   public static final String SELF_EVALUATION_ALLOWED = "selfEvaluationAllowed";

   public static final String COPY_ALLOWED = "copyAllowed";

   public static final String DISCLAIMER_REQUIRED = "disclaimerRequired";

   /**
    * Names the property for the instrument key.
    */
   public static final String INSTRUMENT_KEY = "instrumentKey";

   /**
    * tagStatusStyle
    */
   public static final String TAGSTATUS_STYLE = "tagStatusStyle";

   /**
    * tagStatusBuild
    */
   public static final String TAGSTATUS_BUILD = "tagStatusBuild";

   /**
    * tagStatusBenchmark
    */
   public static final String TAGSTATUS_BENCHMARK = "tagStatusBenchmark";

   /**
    * tagStatusRubric
    */
   public static final String TAGSTATUS_RUBRIC = "tagStatusRubric";

   /**
    * tagStatusSettings
    */
   public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";

   /**
    * Instant Evaluation Indicator flag.
    */
   public static final String INSTANT_EVAL_IND = "instantEvalInd";
}
