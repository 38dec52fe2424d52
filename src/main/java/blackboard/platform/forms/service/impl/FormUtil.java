/*
 * Loads, saves, copies and deletes forms together with their steps and each step's instructions
 * and fields, keeping every multi-row change inside one database transaction. Each public method
 * that changes data wraps its work in a private DatabaseTransaction subclass and runs it through
 * the default ConnectionManager, on the caller's connection when one is given. The transaction's
 * run method calls a static helper that walks form, then steps, then step elements, saving or
 * deleting each through its loader or persister singleton. Form rows always go through
 * handleUniqueFormPersist, which turns unique-key clashes into validation warnings.
 */
package blackboard.platform.forms.service.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.StepElement;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.forms.service.FieldDbPersister;
import blackboard.platform.forms.service.FormDbLoader;
import blackboard.platform.forms.service.FormDbPersister;
import blackboard.platform.forms.service.InstructionsDbLoader;
import blackboard.platform.forms.service.InstructionsDbPersister;
import blackboard.platform.forms.service.StepDbLoader;
import blackboard.platform.forms.service.StepDbPersister;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FormUtil
{

    public static List<StepElement> loadStepElementsByStepId(Id stepId) throws KeyNotFoundException, PersistenceException
    {
        return loadStepElementsByStepId(stepId,null);
    }

    /**
     * Merges a step's instructions and fields into one list ordered by their getOrder value, so
     * callers see elements in display sequence whatever their type. Example: instructions at order
     * 2 and a field at order 1 come back as the field, then the instructions.
     */
    public static List<StepElement> loadStepElementsByStepId(Id stepId,Connection con) throws KeyNotFoundException, PersistenceException
    {
        List<StepElement> l = new ArrayList<StepElement>();
        l.addAll(InstructionsDbLoader.Default.getInstance().loadByStepId(stepId,con));
        l.addAll(FieldDbLoader.Default.getInstance().loadByStepId(stepId,con));
        GenericFieldComparator<StepElement> cmp = new GenericFieldComparator<StepElement>("getOrder", StepElement.class);
        // Collections.sort is stable, so an instruction and a field with equal order keep their
        // loading order, instructions first.
        Collections.sort(l, cmp);
        return l;
    }

    public static void deleteHeavyForm(Form form) throws PersistenceException, ValidationException
    {
        deleteHeavyForm(form,null);
    }

    /**
     * Deletes every stored step and step element of the form and then the form row, all in one
     * transaction; with a null connection the manager runs the transaction itself, otherwise the
     * work runs on the given connection.
     */
    public static void deleteHeavyForm(Form form, Connection con) throws PersistenceException, ValidationException
    {
        DeleteHeavyFormTransaction tx = new DeleteHeavyFormTransaction(form);
        if ( null == con )
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        else
           ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);
    }

    @Deprecated
    public static Form copyHeavyForm(Id formId) throws PersistenceException, ValidationException
    {
        Form f = FormDbLoader.Default.getInstance().loadById(formId);
        return copyHeavyForm(f);
    }

    @Deprecated
    public static Form copyHeavyForm(Form form) throws PersistenceException, ValidationException
    {
        String ikey = UuidFactory.createUuid();

        BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_forms");
        String newTitle = b.getString("copy.newtitle.default",form.getTitle());
        String newHeader = b.getString("copy.newheader.default",form.getPageHeader());
        // An empty localized header falls back to the source form's own header;
        // doCopyHeavyFormTransaction adds further fallbacks to the title and then "<>".
        if (StringUtil.isEmpty(newHeader))
            newHeader = form.getPageHeader();

        return copyHeavyForm(form, newTitle, newHeader, ikey);
    }

    /**
     * Returns the persisted copy; it is read from the transaction object only after
     * performTransaction returns, because the copy is created inside run.
     */
    public static Form copyHeavyForm(Form form, String newTitle, String newHeader, String newIntegrationKey, Connection con) throws PersistenceException, ValidationException
    {
        CopyHeavyFormTransaction tx = new CopyHeavyFormTransaction(form, newTitle, newHeader, newIntegrationKey);
        if( null == con)
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        else
            ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);
        return tx.getNewForm();
    }

    public static Form copyHeavyForm(Form form, String newTitle, String newHeader, String newIntegrationKey) throws PersistenceException, ValidationException
    {
        return copyHeavyForm(form,newTitle,newHeader,newIntegrationKey,null);
    }

    public static void handleUniqueFormPersist(Form f) throws ValidationException, PersistenceException
    {
        handleUniqueFormPersist(f,null);
    }

    /**
     * Saves the core form row and turns a failure caused by a unique-key clash into a
     * ValidationException that carries localized warnings.
     */
    public static void handleUniqueFormPersist(Form f,Connection con) throws ValidationException, PersistenceException
    {
        try
        {
            FormDbPersister fp = FormDbPersister.Default.getInstance();
            fp.persist(f,con);
            return;
        }
        catch(PersistenceException e)
        {
            // Only a PersistenceException wrapping an SQLException is inspected; any other cause
            // is rethrown unchanged.
            if (e.getNestedException() instanceof SQLException)
            {
                SQLException sqle = (SQLException) e.getNestedException();

                BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "clp_forms" );
                ValidationException v = new ValidationException();

                String str = "";
                // The constraint is recognised by name in the lowercased driver message: a message
                // mentioning FORM_AK1 yields the type warning, one mentioning FORM_AK2 yields the
                // name warning, and one mentioning both yields two warnings in that order.
                boolean isTypeNotUnique = sqle.getMessage().toLowerCase().contains( "form_ak1" );

                if ( isTypeNotUnique )
                {
                    str = bundle.getString( "modprop.type.unique" );
                    ValidationWarning w = new ValidationWarning( str );
                    v.addWarning( w );
                }
                boolean isTitleNotUnique = sqle.getMessage().toLowerCase().contains( "form_ak2" );

                if ( isTitleNotUnique )
                {
                    str = bundle.getString( "modprop.name.unique" );
                    ValidationWarning w = new ValidationWarning( str );
                    v.addWarning( w );
                }
                // When neither constraint name appears, the new ValidationException is dropped and
                // the original PersistenceException is rethrown below.
                if ( v.getWarnings().size() > 0 )
                {
                    throw v;
                }
            }
            throw e;
        }
    }
    /**
     * Validation and the integration key are handled before the transaction opens, so an invalid
     * form fails with no database work, and an empty key is replaced with a new UUID. Whether
     * stored children are replaced is decided in doPersistFormTransaction.
     */
    public static void persist(Form form,Connection con) throws PersistenceException, ValidationException
    {
        form.validate();
        if (StringUtil.isEmpty(form.getIntegrationKey()))
            form.setIntegrationKey(UuidFactory.createUuid());
        PersistFormTransaction tx = new PersistFormTransaction(form);
        if (null == con)
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        else
            ConnectionManager.getDefaultInstance().performTransaction(tx, con,true);
    }

    /**
     * Same preparation as persist, but the transaction never deletes stored children: steps and
     * elements keep their current ids when they are saved.
     */
    public static void persistReorder(Form form, Connection con) throws PersistenceException, ValidationException
    {
        form.validate();
        if (StringUtil.isEmpty(form.getIntegrationKey()))
            form.setIntegrationKey(UuidFactory.createUuid());
        PersistReorderFormTransaction tx = new PersistReorderFormTransaction(form);
        if (null == con)
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        else
            ConnectionManager.getDefaultInstance().performTransaction(tx, con,true);
    }

    /**
     * Counts rows of the given entity type that point at the form: the table comes from the
     * entity's associatedFormId property definition, and rows are matched on form_pk1. Returns -1
     * if no result row was processed.
     */
    public static int loadFormEditableObjectsCount(Id formId, DataType entityDataType)
                    throws PersistenceException, RuntimeBbServiceException
    {
        AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
        PropertyAttributeDefinition pad = adm.getPropertyDefinition(entityDataType, "associatedFormId");

        String tableName = pad.getTableName();
        LoadCountByAssociatedFormIdQuery query = new LoadCountByAssociatedFormIdQuery(formId, tableName);

        PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, null);
        return query.getCount();
    }

    /**
     * Count query whose table name is supplied at construction; formId must be a PkId, because its
     * pk1 is bound as the only parameter.
     */
    public static class LoadCountByAssociatedFormIdQuery extends SelectQuery
    {
        public LoadCountByAssociatedFormIdQuery(Id formId, final String tableName)
        {
            _formPk1 = String.valueOf(((PkId)formId).getPk1());
            _tableName = tableName;
            // -1 marks a query that has not produced a row, distinct from a real count of zero.
            _count = -1;
        }

        protected Statement prepareStatement(Connection con)
                        throws SQLException
        {
            StringBuffer sql = new StringBuffer();
            sql.append("select count(pk1) key_count ");
            sql.append("from ");
            sql.append(_tableName);
            sql.append(" where form_pk1=?");
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            stmt.setString(1, _formPk1);
            return stmt;
        }

        protected void processRow(ResultSet rst)
                        throws SQLException
        {
            // A count without grouping returns exactly one row, so this runs once and _count holds
            // the final total, also added as the query's single result.
            _count = DbUtil.getInteger(rst, "key_count");
            addResult(Integer.valueOf(_count));
        }

        public int getCount()
        {
            return _count;
        }

        String _formPk1;
        String _tableName;
        int _count;
    }

    private static void doPersistReorderFormTransaction(Form form,Connection con) throws PersistenceException,ValidationException
    {
        boolean flushChildren = false;
        persistFormToDatabase(form, con, flushChildren);
    }

    /**
     * Children are flushed only when the form already has a valid id and is heavy. Example: a new
     * form inserts its steps as given; an existing heavy form has all stored steps and elements
     * deleted and saved again from its in-memory lists; an existing light form only has its core
     * row saved.
     */
    private static void doPersistFormTransaction(Form form,Connection con) throws PersistenceException,ValidationException
    {
        boolean isUpdate =  PersistenceServiceFactory.getInstance().getDbPersistenceManager().isValidId(form.getId());
        boolean flushChildren = isUpdate && form.getIsHeavy(); // don't delete children of light forms
        persistFormToDatabase(form, con, flushChildren);
    }

    /**
     * Writes the form row and, for heavy forms, its steps and their elements in that order,
     * because each child takes its parent's id only after the parent has been saved.
     */
    private static void  persistFormToDatabase(Form form,Connection con,boolean flushChildren) throws PersistenceException,ValidationException
    {

        StepDbPersister sp = StepDbPersister.Default.getInstance();
        InstructionsDbPersister ip = InstructionsDbPersister.Default.getInstance();
        FieldDbPersister fdp = FieldDbPersister.Default.getInstance();

        if (flushChildren)
        {
            // first delete any pre-existing children
            deleteFormChildren(form, con);
        }

        // persist the form core object
        handleUniqueFormPersist(form, con);

        // A light form stops after its core row; any steps it holds in memory are not written.
        if (form.getIsHeavy())
        {

            List<Step> _steps = form.getSteps();
            if (null != _steps && _steps.size() > 0)
            {
                for (Step s : _steps)
                {
                    // The stored children were just deleted, so the step is saved with an unset id
                    // rather than the id of a deleted row.
                    if (flushChildren)
                        s.setId(Id.UNSET_ID);
                    s.setFormId(form.getId()); // make sure our parent have a valid id
                    sp.persist(s,con);

                    List<StepElement> elements = s.getChildren();

                    for (StepElement e : elements)
                    {

                        e.setStepId(s.getId()); // make sure step element has a valid parent
                        // Same reset as for the step, for the same reason.
                        if (flushChildren)
                            e.setId(Id.UNSET_ID);

                        // An element that is neither Instructions nor Field matches no branch and
                        // is not saved.
                        if (e instanceof Instructions)
                        {
                           ip.persist((Instructions)e,con);
                        }
                        else if (e instanceof Field)
                        {
                           fdp.persist((Field)e,con);
                        }

                    }
                }
            }
        }
    }

    /**
     * For each stored step of the form, deletes its instructions and fields and then the step row,
     * leaving the form row in place; the step list is read from the database, not from the
     * in-memory form.
     */
    private static void deleteFormChildren(Form form,Connection con) throws PersistenceException
    {
        StepDbLoader stepLoader = StepDbLoader.Default.getInstance();
        StepDbPersister sp = StepDbPersister.Default.getInstance();
        InstructionsDbPersister ip = InstructionsDbPersister.Default.getInstance();
        FieldDbPersister fdp = FieldDbPersister.Default.getInstance();

        List<Step> steps = stepLoader.loadByFormId(form.getId(), con);
        for (Step s : steps)
        {
            List<StepElement> elements = loadStepElementsByStepId(s.getId(), con);
            for (StepElement e : elements)
            {
                // Each element is routed to the persister of its concrete type; any other element
                // type is left undeleted.
                if (e instanceof Instructions)
                {
                    ip.deleteById(e.getId(),con);
                }
                else if (e instanceof Field)
                {
                    fdp.deleteById(e.getId(),con);
                }
            }
            sp.deleteById(s.getId(),con);
        }
    }

    /**
     * Holds the form until the connection manager calls run, which saves it without flushing its
     * children.
     */
    private static class PersistReorderFormTransaction extends DatabaseTransaction
    {

        private Form _form;

        public PersistReorderFormTransaction(Form form)
        {
            super("Persist Reorder Form");
            _form = form;
        }

        @Override
        public void run(Connection con) throws PersistenceException, ValidationException
        {
            doPersistReorderFormTransaction(_form, con);

        }
    }
    /**
     * Transaction used by persist; the helper decides between flushing and keeping children.
     */
    private static class PersistFormTransaction extends DatabaseTransaction
    {

        private Form _form;

        public PersistFormTransaction(Form form)
        {
            super("Persist Form");
            _form = form;
        }

        @Override
        public void run(Connection con) throws PersistenceException, ValidationException
        {
            doPersistFormTransaction(_form,con);

        }
    }


    private static class DeleteHeavyFormTransaction extends DatabaseTransaction
    {

        private Form _form;

        public DeleteHeavyFormTransaction(Form form)
        {
            super("Delete Heavy Form");
            _form = form;
        }

        @Override
        public void run(Connection con) throws PersistenceException
        {
            doDeleteHeavyFormTransaction(_form,con);

        }
    }

     /**
      * Children are deleted first and the form row last, all on the transaction's connection.
      */
     private static void doDeleteHeavyFormTransaction(Form form,Connection con) throws PersistenceException
     {
         FormDbPersister fp = FormDbPersister.Default.getInstance();
         deleteFormChildren(form,con);
         fp.deleteById(form.getId(),con);
     }

    /**
     * Carries the copy arguments into the transaction and keeps the resulting form, which stays
     * null until run has executed.
     */
    private static class CopyHeavyFormTransaction extends DatabaseTransaction
    {
        public CopyHeavyFormTransaction(Form form, String newTitle, String newHeader, String newIntegrationKey)
        {
            super("Copy Heavy Form");
            _form = form;
            _newTitle = newTitle;
            _newHeader = newHeader;
            _newIntegrationKey = newIntegrationKey;
        }

        public void run(Connection con) throws PersistenceException, ValidationException
        {
            _newForm = doCopyHeavyFormTransaction(_form, _newTitle, _newHeader, _newIntegrationKey, con);
        }

        public Form getNewForm()
        {
            return _newForm;
        }

        private Form _form;

        private String _newTitle;

        private String _newHeader;

        private String _newIntegrationKey;

        private Form _newForm;
    }

    /**
     * Builds and saves a copy of the form and its whole step tree; each object is cloned and given
     * an unset id, so the copy does not carry the source's ids and the source objects keep their
     * own.
     */
    private static Form doCopyHeavyFormTransaction(Form form, String newTitle, String newHeader, String newIntegrationKey, Connection con)
       throws PersistenceException, ValidationException
    {
       Form newForm = (Form) form.clone();
       newForm.setId(Id.UNSET_ID);
       // clone() shares the step list; the copy gets its own, filled with the copied steps below
       newForm.setSteps(new ArrayList<Step>());
       newForm.setIntegrationKey(newIntegrationKey);
       // The copy is neither system-available nor default, whatever the source's flags are.
       newForm.setIsSystemAvailable(false);
       newForm.setIsDefault(false);
       newForm.setTitle(newTitle);
       newForm.setPageHeader(newHeader);
       // An empty new header takes the new title, and if that is empty too the header becomes
       // "<>", so the copy never has an empty header. Example: header "" and title "Copy of
       // Intake" give header "Copy of Intake".
       if (StringUtil.isEmpty(newForm.getPageHeader()))
       {
          newForm.setPageHeader(newTitle);
          if (StringUtil.isEmpty(newForm.getPageHeader()))
             newForm.setPageHeader("<>");
       }

       StepDbPersister sp = StepDbPersister.Default.getInstance();
       InstructionsDbPersister ip = InstructionsDbPersister.Default.getInstance();
       FieldDbPersister fdp = FieldDbPersister.Default.getInstance();

       // persist the form core object
       handleUniqueFormPersist(newForm, con);

       // The loop walks the source form's steps, not the copy's, whose list was replaced with an
       // empty one above.
       List<Step> steps = form.getSteps();

        for (Step step : steps)
        {
           Step newStep = (Step) step.clone();
           newStep.setId(Id.UNSET_ID);
           // The cloned step is emptied so it holds only the cloned elements added below, not the
           // source's elements.
           newStep.removeChildren();
           // The step is attached to the copy before it is saved, and each cloned element is
           // attached to its new step before its own save.
           newForm.addStep(newStep);
           sp.persist(newStep, con);

           List<StepElement> elements = step.getChildren();
           for (StepElement stepEl : elements)
           {
              StepElement newStepEl = (StepElement) stepEl.clone();
              newStepEl.setId(Id.UNSET_ID);
              newStep.addChild(newStepEl);
              if (newStepEl instanceof Instructions)
              {
                 ip.persist((Instructions)newStepEl, con);
              }
              else if (newStepEl instanceof Field)
              {
                 fdp.persist((Field)newStepEl, con);
              }
           }
        }

        return newForm;
    }
}
