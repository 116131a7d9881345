package com.wm.lang.schema;

import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

import java.util.Locale;
import java.util.Vector;

/**
 * Holds the errors of one validation run. valid turns false on the first error, and completed
 * turns true once the error limit is reached.
 */
public class ValidationWorkspace
{
   
   private Locale locale;

   protected boolean valid;
   protected boolean completed=false;
   
   /**
    * By default validation stops after the first error; ALL_ERRORS (-1) removes the limit.
    */
   protected int maximumErrors = DEFAULT_MAXIMUM_ERRORS;
   boolean ignoreContent=false;
   
   
   boolean verbose;
   protected String baseLocationPath;
   protected String relativeLocationPath;
   
   protected int _noofErrors;

   //errors contains Values with the parameters "pathName","errorCode" and "errorMessage"
   protected Vector _errors = new Vector(1);
   protected int _workspaceType;
   
   public static final int DEFAULT_MAXIMUM_ERRORS = 1;

   public static final int ALL_ERRORS = -1;
   
   public static final String PATH_NAME = "pathName";
   public static final String ERROR_CODE = "errorCode";
   public static final String ERROR_MESSAGE = "errorMessage";

   public static final String SEPARATOR_PATH = "/";
   
    /**
	* VALUES_WORKSPACE constant to define workspace for Values.
	 */
   public static final int VALUES_WORKSPACE = 1;
	/**
	* NODE_WORKSPACE constant to define workspace for Nodes.
	 */
   public static final int NODE_WORKSPACE = 2;

   public static final int XMLDATA_WORKSPACE = 3;


   public ValidationWorkspace()
   {
      _noofErrors = 0;
      valid = true;
   }


   /**
    *
    * @param	errorCode the error code corresponding to the error that occurred
    * @param	errorMessage the error message describing the error that occurred
    */
   public void addError(String errorCode,String errorMessage)
   {
      Values error = new Values(4);
      // Uses the path set by the last four-argument call; if none was made, string concatenation
      // yields "null/null".
      error.put(PATH_NAME, (baseLocationPath + "/" + relativeLocationPath));
      error.put(ERROR_CODE, errorCode);
      error.put(ERROR_MESSAGE, errorMessage);
     
     _errors.addElement(error);

      _noofErrors = _errors.size();
      valid = false;
      // if the number of errors is equal to the max number of errors
      if (maximumErrors != ALL_ERRORS && _noofErrors  == maximumErrors)
      {
         completed = true;
      }
   }
   
   /**
    *
    * @param	baseLocationPath the location path of the parent of the element the error occurred
    * @param	relativeLocationPath the element name of the element the error occurred
    * @param	errorCode the error code corresponding to the error that occurred
    * @param	errorMessage the error message describing the error that occurred
    */
   public void addError(String baseLocationPath, String relativeLocationPath, String errorCode,String errorMessage)
   {
      // These fields persist, so later two-argument calls reuse this path.
      this.baseLocationPath=baseLocationPath;
      this.relativeLocationPath=relativeLocationPath;
      addError(errorCode,errorMessage);
   }
      

   /**
	*
	* @param	errorCode the error code corresponding to the error that occurred
	* @param	errorMessage the error message describing the error that occurred
    */
   public void addError(String errorCode,LocalizedMessage errorMessage)
   {
      Values error = new Values(4);
      error.put(PATH_NAME, (baseLocationPath + "/" + relativeLocationPath));
      error.put(ERROR_CODE, errorCode);
      // The message is localized with the workspace locale in effect when the error is added.
      error.put(ERROR_MESSAGE, errorMessage.getLocalizedMessage(getLocale()));
      _errors.addElement(error);
      _noofErrors = _errors.size();
      valid = false;
      // if the number of errors is equal to the max number of errors
      if (maximumErrors != ALL_ERRORS && _noofErrors  == maximumErrors)
      {
         completed = true;
      }
   }
   
   /**
    *
    * @param	baseLocationPath the location path of the parent of the element the error occurred
    * @param	relativeLocationPath the element name of the element the error occurred
    * @param	errorCode the error code corresponding to the error that occurred
    * @param	errorMessage the error message describing the error that occurred
    */
   public void addError(String baseLocationPath, String relativeLocationPath, String errorCode,LocalizedMessage errorMessage)
   {
      this.baseLocationPath=baseLocationPath;
      this.relativeLocationPath=relativeLocationPath;
      addError(errorCode,errorMessage);
   }


   // retrieve current array of Values objects if any
public Object getErrors()
{
	// Returns null rather than an empty array when there are no errors.
	if(_errors.size() > 0)
	{
		Values[] vArray = new Values[_errors.size()];
		_errors.copyInto(vArray);
		return(vArray);
	}
	else
	{
		return(null);
	}
}

	public int getWorkspaceType(){
		return(_workspaceType);
	   }

   public boolean isCompleted()
   {
      return(completed);
   }
   
   protected Locale getLocale()
   {
      return(locale);
   }

   void setLocale(Locale locale)
   {
      this.locale = locale;
   }

}
