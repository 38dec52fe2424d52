package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base definition of a Bundled Report Definition
 */
@Table("report_bundle_report_def")
public class BundledReportDefinition extends AbstractIdentifiable
{

    /**
     * Data type object for this bean.
     */
    public static final DataType DATA_TYPE = new DataType(BundledReportDefinition.class);

    /**
     * Get the Bundle Id
     *
     * @return bundle id
     */
    @NotNull(message = "bundledrepdef.bundle.id.required")
    @NotEmpty(message = "bundledrepdef.bundle.id.required")
    public Id getBundleId()
    {
        // Defaults to Id.UNSET_ID until set.
        return _reportBundleId;
    }

    /**
     * Set the Bundle Id
     *
     * @param reportBundleId bundle id
     */
    public void setBundleId(final Id reportBundleId)
    {
        _reportBundleId = reportBundleId;
    }

    /**
     * Get the definition id of a single definition used within this bundle
     *
     * @return definition Id
     */
    @NotNull(message = "bundledrepdef.report.def.id.required")
    @NotEmpty(message = "bundledrepdef.report.def.id.required")
    public Id getDefinitionId()
    {
        return _reportDefId;
    }

    /**
     * Set the definition id of a single definition used within this bundle
     *
     * @param reportDefId definition Id
     */
    public void setDefinitionId(Id reportDefId)
    {
        _reportDefId = reportDefId;
    }

    /**
     * Get the Id of the Report Brand to use for this report
     * @return brand id
     */
    public Id getBrandId()
    {
        // Defaults to Id.UNSET_ID, which means no brand has been chosen.
        return _reportBrandId;
    }

    /**
     * Set the Id of the Report Brand to use for this report
     * @param reportBrandId brand id
     */
    public void setBrandId(final Id reportBrandId)
    {
        _reportBrandId = reportBrandId;
    }

    /**
     * Get the format to render the report in
     *
     * @return report format
     */
    @NotNull(message = "bundledrepdef.format.required")
    public Report.Format getFormat()
    {
        // Defaults to PDF when no format is set.
        return _format;
    }

    /**
     * Set the format to render the report in
     *
     * @param format report format
     */
    public void setFormat(final Report.Format format)
    {
        _format = format;
    }

    /**
     * Get the parameters initiating the report
     *
     * @return initiating parameters
     */
    public List<ParameterValue> getParameters()
    {
        // Returns null if parameters were never set and none were added.
        return _parameters;
    }

    /**
     * Set the (initial) list of parameters initiating the report
     *
     * @param parameters initiating parameters
     */
    public void setParameters(final List<ParameterValue> parameters)
    {
        // Keeps the caller's list reference.
        _parameters = parameters;
    }

    /**
     * Add a single parameter that initiates the report
     *
     * @param parameter parameter to add
     */
    public void addParameter(final ParameterValue parameter)
    {
        // The list is created on first add.
        if (_parameters == null)
        {
            _parameters = new ArrayList<ParameterValue>();
        }

        _parameters.add(parameter);
    }

    @Column(value = "report_bundle_pk1", def = "reportBundleId")
    @RefersTo(ReportBundle.class)
    private Id _reportBundleId = Id.UNSET_ID;
    @Column(value = "report_def_pk1", def = "reportDefId")
    @RefersTo(ReportDefinition.class)
    private Id _reportDefId = Id.UNSET_ID;
    @Column(value = "report_brand_pk1", def = "reportBrandId")
    @RefersTo(ReportBrand.class)
    private Id _reportBrandId = Id.UNSET_ID;
    @Column(value = "format", def = "format")
    private Report.Format _format = Report.Format.PDF;
    /**
     * Not column-mapped, so it is not persisted with this row.
     */
    private List<ParameterValue> _parameters;
}
