package com.wm.msg;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.ExpressionEvaluator;
import com.wm.lang.flow.MalformedExpressionException;
import com.wm.util.coder.IDataBinCoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Filter {
	public static final String DEAD_LETTER_QUEUE = "DeadLetterOnly";
	public static final String LOCAL_ONLY = "LocalOnly";
	public static final String INCLUDE_DELIVER = "IncludeDeliver";

	public static final String patternString = "(((\\s*[{](hint:)\\s*(\\w+))\\s*(=)\\s*(\\w+)\\s*([}]))+)\\s*$";	
	public static final String hintPatternString = "([{](hint:)\\s*(\\w+))\\s*(=)\\s*(\\w+)\\s*([}])";
	
	public static final java.util.regex.Pattern patternForHint = java.util.regex.Pattern.compile(patternString);
	public static final java.util.regex.Pattern patternForHintSubStr = java.util.regex.Pattern.compile(hintPatternString);

	protected String filterSource;
	
	protected boolean hintProcessed = false;
	protected String processedfilterSource; // filtersource with hint removed
	protected List<Hint> hints; // attached hints
	

	public Filter (String source) {
		filterSource = source;
		hintProcessed = false;
	}

	/**
	 * Returns true if the message data satisfies this filter.
	 */
	public boolean selects (IMessage msg) {
		return selects(msg, null);
	}

	/**
	 * Returns true if the message data satisfies this filter,
	 * evaluated with the given locale.
	 */
	public boolean selects (IMessage msg, Locale locale) {
		boolean selected;
		selected = false;

		if (!hintProcessed)
			processFilterSource();

		// A null, empty or hint-only filter selects every message.
		if (processedfilterSource != null && processedfilterSource.length() != 0) {
			try {
				// get data object from message.  We assume
				// we either have a byte array, or else an IData.
				Object storedData = msg.getData();
				IData documentData = null;

				// A message without data is evaluated against an empty IData rather than skipped.
				if (storedData == null) {
					documentData = IDataFactory.create();
				} 
				else if (storedData instanceof byte[]) {
					try {
						byte b[] = (byte[]) storedData;
						IDataBinCoder coder = new IDataBinCoder();

						java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(b);
						documentData = coder.decode(bis);

						b = null;

						bis.close();
						bis = null;
					}
					catch (Exception e) {
						; // ignored; the message is not selected
					}
				} 
				else if (storedData instanceof IData) {
					documentData = (IData) storedData;
				}

				// use evaluator to determine if data satisfies the filter
				if (documentData != null) {				
					selected = ExpressionEvaluator.evalToBoolean(processedfilterSource,
							                                     documentData, 
							                                     locale);
				}
			}
			catch (MalformedExpressionException e) {
				// do nothing
			}

			return selected; 
		} 
		else { // empty filter means always select
			return true;
		}
	}

	/**
	 * Gets the source of this filter.
	 */
	public String getSource () {
		return this.filterSource;
	}

	/**
	 * Sets the source of this filter.
	 */
	public void setSource (String filter) {
		this.filterSource = filter;
		// Clears the parsed state so the next call re-parses the new source.
		this.processedfilterSource = null;
		this.hints = null;
		this.hintProcessed = false;
	}

	public boolean equals (Filter other) {
		return this.filterSource.equals(other.filterSource);
	}

	// ---------------------------------------------------------------------
	// Public protocol
	// ---------------------------------------------------------------------
	/**
	 * processHint: return true if filtersource contains the {hint:XXX = true} string
	 * @param hint
	 */
	public boolean processHint(Hint hint) {
		if (!hintProcessed)
			processFilterSource();

		boolean selected = false;
		if ( hints != null && hints.contains(hint) ) {
			selected = true;
		}
		return selected;
	}
	
	/**
	 * isDLQ: return true if the message needs to be put into DLQ
	 */
	public boolean isDLQ() {

		if (!hintProcessed)
			processFilterSource();
		
		boolean returnVal;
		returnVal = false;
		if ( hints != null && hints.contains(Hint.DeadLetterQueue_TRUE) ) {
			returnVal = true;
		}
		return returnVal;
	}

	/**
	 * private helper to process hints.
	 * Process the filterSource and get processedFilterSource and hints.
	 * processedFilterSource will be filterSource string with hint portion removed
	 * hints is arrayList of Hint.
	 */
	private void processFilterSource() {
		if (filterSource != null && filterSource.length() != 0) {
			boolean matchForHint;
			boolean matchForHintSubStr;

			String hintText = null;
			matchForHint = false;

			java.util.regex.Matcher m = patternForHint.matcher(filterSource);

			matchForHint = m.find();
			// The hint pattern is anchored at end of input, so hints count only as a trailing
			// block. Example: "%a% == 1 {hint:LocalOnly=true}" gives expression "%a% == 1" and
			// hints [LocalOnly_TRUE].
			if (matchForHint) {
				hintText = m.group(1);
				// A match at position 0 means the source is only hints; processedfilterSource then
				// stays null and selects() returns true.
				if ( m.start() != 0 ) {
				processedfilterSource = filterSource.substring(0,m.start());
				processedfilterSource = processedfilterSource.trim();
				}
				if ("".equals(processedfilterSource))
					processedfilterSource = null;
				
				if (hintText != null && hintText.trim().length() != 0) {
					java.util.regex.Matcher mHint = patternForHintSubStr.matcher(hintText);

					matchForHintSubStr = mHint.find();
					while (matchForHintSubStr) {
						// Once any hint text matches, hints is non-null even if no hint ends up
						// added.
						if ( hints == null ) 
							hints = new ArrayList<Hint>();
						
						// In hintPatternString, group 3 is the hint name and group 5 its value.
						String subHintText = mHint.group(3);
						String booleanText = mHint.group(5);
						// Known names add a hint only when the value is "true" in any case; any
						// other name adds OTHERS whatever its value.
						if ( subHintText.equals(DEAD_LETTER_QUEUE) ) {
							if ( booleanText.equalsIgnoreCase("true") )
								hints.add(Hint.DeadLetterQueue_TRUE);
						} else if ( subHintText.equals(LOCAL_ONLY) ) {
							if ( booleanText.equalsIgnoreCase("true") )
								hints.add(Hint.LocalOnly_TRUE);
						} else if ( subHintText.equals(INCLUDE_DELIVER) ) {
							if ( booleanText.equalsIgnoreCase("true") )
								hints.add(Hint.IncludeDeliver_TRUE);
						} else {
							hints.add(Hint.OTHERS);
						}
						matchForHintSubStr = mHint.find();
					}
				}
			} else {
				// No trailing hint block: the whole source is the expression.
				processedfilterSource = filterSource;
			}
		}
		// Set even for a null or empty source, so parsing runs at most once until setSource()
		// clears the cache.
		hintProcessed = true;
	}

}
