package blackboard.platform.gradebook2;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.rubric.AssociatedEntityDisplayLoader;
import blackboard.data.rubric.BaseAssociatedEntityDisplayLoaderFactory;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.GradeFormat;

public class GbAssociatedEntityDisplayLoaderFactory extends BaseAssociatedEntityDisplayLoaderFactory
{

  public GbAssociatedEntityDisplayLoaderFactory()
  {
    super();
    // Drops the base class defaults so that only these two data types are accepted.
    _supportedDataTypes.clear();
    _supportedDataTypes.add(GradableItem.DATA_TYPE);
    _supportedDataTypes.add( OutcomeDefinition.DATA_TYPE );
  }

  @Override
  public AssociatedEntityDisplayLoader getLoader(DataType dataType, Id id) throws Exception
  {
    // Unsupported data types yield null rather than an exception.
    if (_supportedDataTypes.contains(dataType))
    {
      // Loaded without a security check, using the given id for both supported types.
      GradableItem gradableItem = GradebookManagerFactory.getInstanceWithoutSecurityCheck().getGradebookItem(id);

      GbAssociatedEntityDisplayLoader baedl = new GbAssociatedEntityDisplayLoader(id);
      baedl.setName(gradableItem.getDisplayColumnName());

      ScoreProviderHelper scoreProviderHelper = ScoreProviderHelper.getInstance();

      // get the edit URL. First try and use the score provider URL. If that is not defined then try to create one.
      String editUrl = scoreProviderHelper.getItemEditUrl(gradableItem, null);
      if (null == editUrl)
      {
        // Fallback edit URL, built from the course id and item id in their external string form.
        editUrl = "/webapps/gradebook/do/instructor/addModifyItemDefinition?actionType=modify&course_id=" + gradableItem.getCourseId().toExternalString() + "&id="
            + gradableItem.getId().toExternalString();
      }
      baedl.setEditUrl(editUrl);

      // need to set the type name from the score provider
      String typeName = scoreProviderHelper.getTypeName(gradableItem);

      // if we did not find one then default to the gradebook type name from the rubrics bundle
      if (null == typeName)
      {
        // Default label taken from the rubrics bundle when the score provider gives no type name.
        typeName = BundleManagerFactory.getInstance().getBundle("rubrics").getString("rubric.association.type.gradebook.main");
      }

      baedl.setTypeName(typeName);

      // get the points from the gradable item
      GradeFormat gf = GradeFormat.getInstance();
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("gradebook");
      // Points possible are formatted with the gradebook bundle and the shared GradeFormat.
      baedl.setPointsPossible(gf.formatPoints(gradableItem.getPoints()));

      return baedl;
    }
    else
    {
      return null;
    }
  }
}
