/*
 * Reads delimited text rows and inserts, updates or removes entities of one configured data type
 * through a per-type entity helper, recording each row's outcome as an error, warning or success.
 * The constructor resolves the helper, its attribute definitions and the concrete target class
 * from the options. The stream and file overloads of processBatch only build a Reader. The Reader
 * overload reads the header and then, for each row, checks the column count, picks the action for
 * the operation, maps cells onto the target's attributes, checks required fields and persists. The
 * line counter, success count and result lists are shared state, and the lists and count are not
 * cleared between runs.
 */
package blackboard.platform.batch;

import au.com.bytecode.opencsv.CSVReader;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinitionUtil;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeNotFoundException;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.batch.helper.EntityHelperFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.FileUtil;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for parsing the file and controlling persistence
 * of the records.
 * The process of batch processing is to validate the record, check if 
 * the record exists and then set properties or create a new one. 
 */
public class BatchController
{
  protected int _lineNumber = 0;

  /**
   * Incremented for each row whose persist or remove did not return an error result; the oversize
   * check in processBatch also reads it.
   */
  protected int _successCount = 0;

  /**
   * Supplies encoding, delimiter, quote character, operation, trimming, blank handling and date
   * formats.
   */
  protected BatchOptions _options;

  /**
   * Per-row failures, each with its line number and raw cells.
   */
  protected List<BatchError> _errors;

  /**
   * Filled only by addResult, and so only when detailed success reporting is enabled.
   */
  protected List<BatchWarning> _warnings;

  /**
   * Filled only by addResult, under the same detailed-success condition as the warnings.
   */
  protected List<BatchSuccess> _successes;

  /**
   * Chosen by data type; it supplies attribute definitions and does the existence checks, loads,
   * persists and removes.
   */
  protected EntityHelper _helper;

  /**
   * Rebuilt by initReader on every processBatch(Reader) call.
   */
  private CSVReader _csv;

  /**
   * Instantiated with newInstance whenever a row becomes a new record.
   */
  private Class<?> _targetClass;
  
  /**
   * Maps header column names to attribute definitions; the constructor replaces this empty map
   * with the helper's map.
   */
  private Map<String, PropertyAttributeDefinition> _defMap = new HashMap<String, PropertyAttributeDefinition>();
  
  /**
   * The definitions that validateRequiredFields walks for each mapped row.
   */
  private List<PropertyAttributeDefinition> _attributeDefs;
  
  /**
   * Its length sets the expected column count, and mapRow uses position i to find column i's name.
   */
  private String[] _header;
  
  private EntityTypeRegistry _etr;

  /**
   * Source of the localized message texts used in errors and exceptions.
   */
  private BbResourceBundle _bundle = null;
  
  /* Course ids of the newly enrolled users, collected so that a batch
   * enrollment event can be fired after processing. */
  private Set<String> _courseIdsForBatchEnrollment = new HashSet<String>();
  

  /**
   * Constructor
   *
   * @param options BatchOptions
   * @throws BatchException
   */
  public BatchController(BatchOptions options) throws BatchException {
    // All four collections and options are set before the helper lookup, so even a failed class
    // load leaves no half-built controller in use.
    _options = options;
    _errors = new ArrayList<BatchError>();
    _warnings = new ArrayList<BatchWarning>();
    _successes = new ArrayList<BatchSuccess>();
    
    // set up the helper
    _helper = EntityHelperFactory.getInstance(_options.getDataType());
    _etr = EntityTypeRegistryFactory.getInstance();
    _attributeDefs = _helper.getAttributeDefinitions();
    _bundle = BundleManagerFactory.getInstance().getBundle("clp_batch");
    _defMap = _helper.getAttributeDefinitionsMap();
    
    String className = null;
    try
    {
      // Asks the entity type registry first; if it does not know the data type, the class named by
      // the data type itself is used.
      className = _etr.getClassName(_etr.getKey(_options.getDataType()));
    }
    catch (EntityTypeNotFoundException f)
    {
      className = _options.getDataType().getTypeClass().getName();
    }
    try
    {
      // Any failure to load the class becomes a BatchException, so a built controller always has a
      // target class.
      _targetClass = Class.forName(className);
    }
    catch (Exception e)
    {
      String msg = String.format("Could not load class associated with data type %s", _options.getDataType());
      throw new BatchException(msg, e);
    }
  }

  /**
   * Processes the batch input file stream.
   *
   * @param is InputStream
   * @throws BatchException
   */
  public void processBatch(InputStream is) throws BatchException
  {
    try 
    {
      // The encoding is used only when auto-detection is off.
      String encoding = _options.getEncoding();
      Reader reader;
      // Auto-detection lets FileUtil prepare the reader; otherwise the stream is buffered and a
      // leading file marker is stripped using the configured encoding. No close is done here, so
      // the caller still owns is.
      if(_options.getAutoDetectEncoding())
      {
        reader = FileUtil.getPreparedStreamReader(is);
      }
      else
      {
        BufferedInputStream bufStream = new BufferedInputStream(is);
        reader = FileUtil.removeFileMarker(bufStream, encoding, false);
        
      }
      processBatch(reader);
    } 
    catch(UnsupportedEncodingException e)
    {
      // An unknown encoding gets a localized message, while other I/O failures are wrapped with an
      // empty message.
      throw new BatchException(_bundle.getString("batch.error.illegalencoding"), e);
    }
    catch (IOException io)
    {
      throw new BatchException("", io);
    }
  }
  
  /**
   * Processes the batch input file.
   *
   * @param file File
   * @throws BatchException 
   */
  public void processBatch(File file) throws BatchException 
  {
    // Both are declared outside the try so the finally block can close them; fileStream stays null
    // on the auto-detect path.
    Reader reader = null;
    FileInputStream fileStream = null;
    try {
      
      String encoding = _options.getEncoding();
      if(_options.getAutoDetectEncoding())
      {
         reader = FileUtil.getPreparedFileReader(file);
      }
      else
      {
        fileStream = new FileInputStream(file);
        BufferedInputStream bufStream = new BufferedInputStream(fileStream);
        reader = FileUtil.removeFileMarker(bufStream, encoding, false);
      }
      processBatch(reader);
    }
    catch(UnsupportedEncodingException e)
    {
      throw new BatchException(_bundle.getString("batch.error.illegalencoding"), e);
    }
    catch (IOException io)
    {
      throw new BatchException("", io);
    }
    finally
    {
      // Closing happens whether processing succeeded or threw, and closeQuietly accepts the null
      // left by whichever branch did not run.
      closeQuietly(reader);
      closeQuietly(fileStream);
    }
  }

  /**
   * Swallows close failures so they cannot hide the outcome or the exception of processing.
   */
  private static void closeQuietly(java.io.Closeable c)
  {
    if (c == null)
      return;
    try
    {
      c.close();
    }
    catch (IOException e)
    {
      // nothing more can be done here
    }
  }
  
  /**
   * Does the actual work of processing the batch file.
   * 
   */
  public void processBatch(Reader reader) throws BatchException
  {    
    // The helper is initialized before each run, ahead of any header or row work.
    _helper.init();
    boolean varLength = _helper.variableLineLengthAllowed();
    
    // Order matters: the reader must exist before the header is read, and the header must be set
    // before rows are checked or mapped by column index.
    initReader(reader);
    processHeader();
    String[] line;
    Object target = null;
    
    try {
      while((line = readNext()) != null) 
      {
        // Fixed-length types need exactly the header's column count; variable-length types need
        // between minimumColumns and the header count. Example: with a 5-column header and a
        // minimum of 3, a 4-cell row passes, while 2 or 6 cells fail.
        if ((!varLength && line.length != _header.length) ||
            (varLength && line.length > _header.length)    ||
            (varLength && line.length < _helper.minimumColumns()))
        {
          // A blank line, with no cells or one whitespace-only cell, is skipped without an error
          // but still counts toward the line number.
          if(line.length == 0 || (line.length == 1 && line[0].trim().length() == 0))
          {
            continue;
          }
          
          _errors.add(new BatchError(
              _lineNumber, _bundle.getString("batch.error.colheadermismatch"), line, BatchError.ErrorType.ColHeaderMismatch));
          continue;
        }

        // Trimming runs after the column check, so whitespace-only cells still count as columns.
        if (_options.isTrimValues())
          for (int i = 0; i < line.length; i++)
            line[i] = line[i].trim();

        try
        {
          BatchSuccess res;
          // Operations are handled as insert-or-update, update-only, any other operation except
          // insert-only as a removal, and insert-only last.
          if (_options.getOperation() == BatchOptions.Operation.InsertOrUpdate)
          {
            // TODO really need to make a bulk load-like operation in the helper
            try
            {
              // When the row's record exists it is loaded and updated; otherwise, or if exists or
              // load throws, a fresh instance is used and the row becomes an insert.
              if (_helper.exists(line, _options.getExtraInfo()))
                target = _helper.load(line, _options.getExtraInfo());
              else
                target = _targetClass.newInstance();
            }
            catch (Exception e)
            {
              target = _targetClass.newInstance();
            }
          } 
          else if (_options.getOperation() == BatchOptions.Operation.UpdateOnly)
          {
            try
            {
              // A missing key only records an IdNotFound error for this row, but any other load
              // failure aborts the whole batch.
              target = _helper.load(line, _options.getExtraInfo());
            }
            catch (KeyNotFoundException k)
            {
              _errors.add(new BatchError(
                  _lineNumber, _bundle.getString("batch.error.uniqueid.notexist", _helper.getKeyColumnId(line)), line, BatchError.ErrorType.IdNotFound));
              continue;
            }
            catch (Exception e)
            {
              throw new BatchException(_bundle.getString("batch.error.targetobj.notloaded", 
                  _helper.getKeyColumnId(line)), e);
            }
          } 
          else if (_options.getOperation() != BatchOptions.Operation.InsertOnly)
          {
            try
            {
              // In preview mode nothing is removed; a null preview result is treated as a missing
              // record through the catch below.
              if (_options.isPreviewOnly())
              {
                res = _helper.previewRemove(line, _options.getExtraInfo());
                if (res == null)
                  throw new KeyNotFoundException("");
              }
              else
                res = _helper.remove(line, _options.getExtraInfo());
              // The helper can return a result that is really an error; it is then recorded as an
              // error instead of counting as a success.
              if ( res != null && res.isActuallyAnError() )
                _errors.add(new BatchError(_lineNumber, res.get_message(), line, BatchError.ErrorType.Other));
              else
              {
                addResult(line, res);
                _successCount++;
              }
            }
            catch (KeyNotFoundException e)
            {
              // The message names the key value only when the helper has a unique attribute key;
              // otherwise a generic fields-not-found text is used.
              if (_helper.isUniqueAttributeKeyExists())
              {
                _errors.add(new BatchError(
                    _lineNumber, _bundle.getString("batch.error.uniqueid.notexist", _helper.getKeyColumnId(line)), line, BatchError.ErrorType.IdNotFound));
              }
              else
              {
                _errors.add(new BatchError(_lineNumber, _bundle.getString("batch.error.fields.notexist"), line, BatchError.ErrorType.IdNotFound));
              }
            }
            // Removal rows never reach mapping, validation or persist.
            continue;
          } 
          else
          {
            // Under insert-only an existing record is a duplicate error; with a unique key the
            // message includes a free id from generateSuggestedId.
            if (_helper.exists(line, _options.getExtraInfo()))
            {
              if (_helper.isUniqueAttributeKeyExists())
              {
                String key = _helper.getKeyColumnId(line);
                String suggestedId = generateSuggestedId(line);
                String[] args = new String[2];
                args[0] = key;
                args[1] = suggestedId;
                _errors.add(new BatchError(
                    _lineNumber, _bundle.getString("batch.error.field.duplicate", args), line, BatchError.ErrorType.Duplicate, suggestedId));
              }
              else
              {
                _errors.add(new BatchError(
                    _lineNumber, _bundle.getString("batch.error.fields.duplicate"), line, BatchError.ErrorType.Duplicate));
              }
              continue;
            }
            target = _targetClass.newInstance();
          }

          // Mapping comes before validation, so validateRequiredFields sees the row's values and
          // can fill a blank unique key before persist.
          mapRow(line, target);

          validateRequiredFields(target);

          res = _helper.persist(target, _options.getExtraInfo());

          if ( res != null && res.isActuallyAnError() )
            _errors.add(new BatchError(_lineNumber, res.get_message(), line, BatchError.ErrorType.Other));
          else
          {
            addResult(line, res);
            _successCount++;
          }
        }
        catch (ValidationException e)
        {
          // Validation and persistence failures are kept as errors for this line only, and the
          // loop goes on to the next row.
          _errors.add(new BatchError(_lineNumber, e.getMessage(), line, e));
        }
        catch (PersistenceException e)
        {
          _errors.add(new BatchError(_lineNumber, _bundle.getString("batch.error.processline"), line, e));
        }
        // Stops early once more than 100 errors pile up with no success and no warning. Example:
        // the 101st error with zero successes adds an oversize error, making 102, and breaks the
        // loop.
        if (_successCount == 0 && _warnings.size() == 0 && _errors.size() > 100)
        {
          _errors.add(new BatchError(_lineNumber, _bundle.getString("batch.error.oversize"), line, BatchError.ErrorType.Other));
          break;
        }
      }
      // Reached after normal completion or the oversize break, but not when a BatchException
      // escapes the loop.
      doPostEvent();
    }
    catch (InstantiationException ie)
    {
      // A target class that cannot be instantiated aborts the whole batch, not just one row.
      throw new BatchException(_bundle.getString("batch.error.targetobj.notcreated"), ie);
    }
    catch (IllegalAccessException iae)
    {
      throw new BatchException(_bundle.getString("batch.error.targetobj.notcreated"), iae);
    }
    catch(IOException e)
    {
      throw new BatchException(_bundle.getString("batch.error.readfile"), e);
    }
  }

  private void addResult(String[] line, BatchSuccess res)
  {
    // With detailed success off nothing is stored here; the caller still increments the success
    // count.
    if ( _options.is_detailedSuccess() )
    {
      if ( res == null )
        res = new BatchSuccess("TODO: Generic success l10n + per-operation detailed success msg");
      res.set_lineNumber(_lineNumber);
      
      // Warnings are successes of a subtype; they get a copy of the raw cells and go to the
      // warning list.
      if ( res instanceof BatchWarning )
      {
        res.set_line(line);
        _warnings.add((BatchWarning)res);
      }
      else
        _successes.add(res);
      
      // Course ids are collected here, so they are gathered only while detailed success is on and
      // only when the id is valid.
      if(res.getIsBatchEnrollment() && Id.isValid(res.getAffectedCourseId()))
      {
        _courseIdsForBatchEnrollment.add(res.getAffectedCourseId().toExternalString());
      }
    }
  }

  private void validateRequiredFields(Object target) throws ValidationException
  {
    List<String> missingFields = new ArrayList<String>();
    
    for (int i = 0; i < _attributeDefs.size(); i++)
    {
      // a blank, non-required unique key gets a generated value
      PropertyAttributeDefinition def = (PropertyAttributeDefinition)_attributeDefs.get(i);
      // System-required attributes must have a value, except workContextId when the helper has a
      // unique attribute key.
      if(def.isSystemRequired() && (!def.getName().equals("workContextId") ||
                                    !_helper.isUniqueAttributeKeyExists()))
      {
        Object val = def.getValue(target);
        // Null, empty strings and the unset Id all count as missing.
        if(val == null || (val instanceof String && blackboard.util.StringUtil.isEmpty((String)val)))
          missingFields.add(((PropertyAttributeDefinition)getSupportedAttributes().get(i)).getName());
        else if (val instanceof Id && val == Id.UNSET_ID)
          missingFields.add(((PropertyAttributeDefinition)getSupportedAttributes().get(i)).getName());
      }
      else if (def.getName().equals(_helper.getUniqueAttributeKey()) && !def.isSystemRequired())
      {
        // Only a blank, non-required attribute named as the helper's unique key is filled.
        Object val = def.getValue(target);
        if(val == null || (val instanceof String && blackboard.util.StringUtil.isEmpty((String)val)))
          def.setValue(target, UuidFactory.createFormattedUuid());
      }
    }
    
    // Every missing field is gathered first, so a single exception names all of them.
    if(missingFields.size() > 0)
    {
      BbResourceBundle commonBundle = BundleManagerFactory.getInstance().getBundle("common");
      String fieldDisplayList = "";
      // Names are folded through the localized comma pattern. Example: A, B, C gives A, then
      // pattern(A,B), then pattern of that result with C.
      for (String field : missingFields)
      {
        if(fieldDisplayList.length() > 0)
        {
          String[] args = new String[2];
          args[0] = fieldDisplayList.toString();
          args[1] = field;
          fieldDisplayList = commonBundle.getString("common.list.separator.comma", args);
        }
        else
        {
          fieldDisplayList = field;
        }
      }
      throw new ValidationException(_bundle.getString("batch.error.missing.reqfields", fieldDisplayList));
    }
  }

  /**
   * Creates a suggested id that does not already exist by appending a number
   * onto the old id (ex courseId_CTX becomes courseId_CTX1)
   * 
   * @param line The line of data from the batch file
   * @return The suggested id
   */
  private String generateSuggestedId(String[] line)
  {
    // create a copy of the line with the old id so we don't affect the original
    String[] lineToCompare = new String[line.length];
    // The key cell is rewritten while probing, so the copy leaves the row used for the error
    // untouched.
    System.arraycopy(line, 0, lineToCompare, 0, line.length);
    
    String oldId = _helper.getKeyColumnId(lineToCompare);
    String newId = oldId;
    
    int i = 1;
    // Each candidate appends the counter to the original id, not to the previous candidate.
    // Example: "C1" existing tries "C11", then "C12", and each probe is one helper lookup.
    while(_helper.exists(lineToCompare, _options.getExtraInfo()))
    {
      newId = oldId + i;
      lineToCompare[_helper.getKeyColumn()] = newId;
      i++;
    }
    
    return newId;
  }
  
  /**
   * Get the current list of errors
   * @return current error list
   */
  public List<BatchError> getErrors() 
  {
    // Returns the internal list itself, which keeps growing across runs.
    return _errors;
  }

  public List<BatchWarning> getWarnings()
  {
      return _warnings;
  }

  public List<BatchSuccess> getSuccesses()
  {
      return _successes;
  }

  private void initReader(Reader reader)
  {
    // The delimiter and quote character come from the options, and the counter resets so line
    // numbers restart for each run.
    _csv = new CSVReader(reader, _options.getDelimiter(), _options.getQuoteChar());
    _lineNumber = 0;
  }

  private void processHeader() throws BatchException
  {
    try
    {
      // A fixed header from the helper wins, so every file line is then data. Only without one is
      // the first line read as the header and the key column located in it.
      _header = _helper.getFixedHeaderRow();
      if(_header == null)
      {
        _header = readNext();
        _helper.processKeyColumn(_header, _defMap);
      }
    }
    catch (IOException ioe)
    {
      throw new BatchException(_bundle.getString("batch.error.readfile"), ioe);
    }
  }

  private void mapRow(String[] line, Object target) throws PersistenceException, ValidationException
  {
    // Iterates over the row's cells, which can be fewer than the header columns for
    // variable-length types, and uses _header[i] to name each one.
    for (int i = 0; i < line.length; ++i)
    {
      // Header names must match keys in _defMap; an unknown column name gives a null definition,
      // which rejects the row.
      PropertyAttributeDefinition def = _defMap.get(_header[i]);
      Object value = null;
      // A fresh Calendar per cell keeps date attributes from sharing one mutable instance.
      Calendar cal = Calendar.getInstance();
      DateFormat dateFormatter = null;
      
      // Blank cells are skipped before the definition check, so a blank cell under an unknown
      // column name is ignored.
      if(_options.getIgnoreBlanks() && blackboard.util.StringUtil.isEmpty(line[i]))
        continue;
      
      if (def == null)
        throw new ValidationException(_bundle.getString("batch.error.unrecognized.col", _header[i]));

      switch (def.getValueType())
      {
        case TinyString:
        {
          // String types are limited before conversion to 50, 100, 255 and 1000 characters, and
          // unique ids to 256. Example: a 51-character TinyString cell is rejected.
          if (line[i] != null && 50 < line[i].length())
          {
            String[] args = new String[2];
            args[0] = String.valueOf(50);
            args[1] = line[i];
            throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
          }
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }

        case ShortString:
        {
          if (line[i] != null && 100 < line[i].length())
          {
            
            String[] args = new String[2];
            args[0] = String.valueOf(100);
            args[1] = line[i];
            throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
          }
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }
        
        case MediumString:
        {
          if (line[i] != null && 255 < line[i].length())
          {
            
            String[] args = new String[2];
            args[0] = String.valueOf(255);
            args[1] = line[i];
            throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
          }
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }

        case LongString:
        {
          if (line[i] != null && 1000 < line[i].length())
          {
            String[] args = new String[2];
            args[0] = String.valueOf(1000);
            args[1] = line[i];
            throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
          }
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }
        
        case UniqueId:
        {
          if (line[i] != null && 256 < line[i].length())
          {
            String[] args = new String[2];
            args[0] = String.valueOf(256);
            args[1] = line[i];
            throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
          }
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }

        // These types are converted with no length limit.
        case UnlimitedString:
        case FormattedText:
        case Enum:
        {
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }

        case LoadableUserId:
        case LoadableCourseId:
        case Id:
        {
          // Reference columns hold symbolic values that the helper resolves to the attribute's
          // value.
          value = _helper.mapFromSymbolicReference(line[i], def);
          break;
        }

        case DateTime:
        {
          // An empty cell leaves value null, and that null is still set on the target below.
          String dateTime = line[i];
          if (blackboard.util.StringUtil.notEmpty(dateTime))
          {
            dateFormatter = _options.getDateTimeFormat();
            try
            {
              cal.setTime(dateFormatter.parse(dateTime));
              value = cal;
            }
            catch (ParseException e)
            {
              String[] args = new String[2];
              args[0] = _options._dateFormatString;
              args[1] = dateTime;
              throw new ValidationException(_bundle.getString("batch.error.invalid.dateformat", args));
            }
          }
          break;
        }
        
        case Date:
        {
          String date = line[i];
          if (blackboard.util.StringUtil.notEmpty(date))
          {
            dateFormatter = _options.getDateFormat();
            try
            {
              cal.setTime(dateFormatter.parse(date));
              value = cal;
            }
            catch (ParseException e)
            {
              String[] args = new String[2];
              args[0] = _options._dateFormatString;
              args[1] = date;
              throw new ValidationException(_bundle.getString("batch.error.invalid.dateformat", args));
            }
          }
          break;
        }

        case Time:
        {
          String time = line[i];
          if (blackboard.util.StringUtil.notEmpty(time))
          {
            dateFormatter = _options.getTimeFormat();
            try
            {
              cal.setTime(dateFormatter.parse(time));
              value = cal;
            }
            catch (ParseException e)
            {
              String[] args = new String[2];
              args[0] = _options._timeFormatString;
              args[1] = time;
              throw new ValidationException(_bundle.getString("batch.error.invalid.timeformat", args));
            }
          }
          break;
        }

        // Parsing here only checks the text; empty text passes, and convertValue does the real
        // conversion. Example: "12a" is rejected.
        case Integer:
        {
          String intStr = line[i];
          try
          {
            if (intStr != null && intStr.length() > 0)
              Integer.parseInt(intStr);
          }
          catch (NumberFormatException n)
          {
            throw new ValidationException(_bundle.getString("batch.error.invalid.integer", intStr));
          }
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }

        case Long:
        {
          String longStr = line[i];
          try
          {
            if (longStr != null && longStr.length() > 0)
              Long.parseLong(longStr);
          }
          catch (NumberFormatException n)
          {
            throw new ValidationException(_bundle.getString("batch.error.invalid.long", longStr));
          }
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }

        case Float:
        {
          String fStr = line[i];
          try
          {
            if (fStr != null && fStr.length() > 0)
              Float.parseFloat(fStr);
          }
          catch (NumberFormatException n)
          {
            throw new ValidationException(_bundle.getString("batch.error.invalid.float", fStr));
          }
          value = AttributeDefinitionUtil.convertValue(def, line[i]);
          break;
        }

        case Boolean:
        {
          String val = line[i];
          // Y and N are accepted in any case as TRUE and FALSE; any other text, such as "yes", is
          // rejected.
          if ("Y".equalsIgnoreCase(val))
            val = "TRUE";
          if ("N".equalsIgnoreCase(val))
            val = "FALSE";

          if ( !val.equalsIgnoreCase("TRUE") && !val.equalsIgnoreCase("FALSE") )
          {
            String[] args = new String[1];
            args[0] = val;
            throw new ValidationException(_bundle.getString("batch.error.invalid.boolean", args));
          }

          value = AttributeDefinitionUtil.convertValue(def, val);
          break;
        }

        // Not caught per row or by processBatch, so an unhandled value type ends the whole run.
        default:
          throw new IllegalStateException(
              BundleManagerFactory.getInstance().getBundle("clp_forms").getString("error.valuetype.undefined"));
      }

      // Runs for every processed cell, so a null value from an empty date cell is also written to
      // the target.
      def.setValue(target, value);

      // A non-empty cell whose enumerated value reads back as null did not match any allowed
      // value.
      if (def instanceof EnumeratedAttributeDefinition && blackboard.util.StringUtil.notEmpty(line[i]))
      {
        if (((EnumeratedAttributeDefinition)def).getEnumeratedValue(target) == null)
          throw new ValidationException(_bundle.getString("batch.error.invalid.enum", def.getName(), line[i]));
      }
    }
  }

  private String[] readNext() throws IOException
  {
    // Incremented even for the read that returns null at end of input.
    _lineNumber++;
    return _csv.readNext();
  }

  /**
   * Get the number of records that were successfully
   * batch processed.
   *
   * @return number of successful records
   */
  public int getSuccessCount() 
  {
    // Counts successes across every run on this instance, since it is never reset.
    return _successCount;
  }

  /**
   * Get a list of the attributes that can be batch processed
   *
   *
   * @return list of the attributes
   */
  public List<PropertyAttributeDefinition> getSupportedAttributes() 
  {
    // Delegates to the helper, which decides which attributes batch processing supports.
    return _helper.getSupportedAttributes();
  }
  
  /**
   * Post a batch enrollment event if we need to. 
   */
  private void doPostEvent()
  {
    try
    {
      // Posts only when detailed results collected at least one enrolled course id.
      if(_courseIdsForBatchEnrollment != null && _courseIdsForBatchEnrollment.size() > 0)
      {
        // create the arguments to the queue task (course ids, etc.)
        // this will let us do this in a background task
        Map<String, Object> argMap = new HashMap<String, Object>();
        
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("batch_tools");
        
        // the source name
        String sourceName = bundle.getString("batch.enrollment.title");
        argMap.put("source.name", sourceName);
        argMap.put("is.command.line", Boolean.FALSE.toString());
        
        // The set of course ids rides in the same map and is serialized into the task's arguments.
        argMap.put("course.ids", _courseIdsForBatchEnrollment);
        
        // get the queued task ready and add it to the queue!
        QueuedTaskManager qtm = QueuedTaskManagerFactory.getInstance();
        QueueTask task = new QueueTask();
        task.setArguments(ObjectSerializer.serializeObject(argMap));
        // The title pairs a bundle name with a message key, separated by pipes.
        task.setTitle("batch_tools" + "|" + "post.batch.enroll.users.title|");
        task.setType(QueueTask.Type.POST_BATCH_ENROLL_EVENT);
        // The event is handled later by the queue's background task, not during this batch.
        qtm.addTask(task);
      }
    }
    catch(Exception e)
    {
      // log only
      LogServiceFactory.getInstance().logError("Could not post Batch Enrollment event.");
    }
  }
}
