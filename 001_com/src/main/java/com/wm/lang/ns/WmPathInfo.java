package com.wm.lang.ns;

import com.wm.util.StringParser;

import java.util.Vector;

/**
 * Utility class to create a field path string based on complex Wm structure and to parse back
 * the above mentioned field path string to create WmPathItem objects.
 * 
 *
 */
public class WmPathInfo
{

	// path separator chars
	public static final String SEPARATOR_PATH = "/";
	/**
	 * A segment reads "/name(position)[arrayIndex][tableIndex];type.javaType;dim;reference", e.g.
	 * "/a(1)[2];2.3;1".
	 */
	public static final String SEPARATOR_TYPE = ";";
	public static final String SEPARATOR_SUBTYPE = ".";
	public static final String SEPARATOR_LBRACKET = "[";
	public static final String SEPARATOR_RBRACKET = "]";
	public static final String SEPARATOR_LPBRACKET = "(";
	public static final String SEPARATOR_RPBRACKET = ")";

	/**
	 * Names containing any separator are wrapped in this character so the parser can skip their
	 * content.
	 */
	private static final String FIELDNAME_ENCODECHAR = "\"";
	/**
	 * A subscript containing this character holds a variable name instead of a number.
	 */
	private static final String VARSUBST_CHAR = "%";

	/**
	 * Returns the path for the given NSField in the tree.
	 * 
	 * @param field the field to get its path
	 * @param arrayIndex the array subscript for the field if we should use one, -1 if none
	 * 
	 */
	public static String createPath (NSField field, int arrayIndex)
	{
		if(field == null)
			return "";

		NSField parent = field.getParentRecord();
		if(parent == null)
			return "";
		// When the parent's parent is a record reference, the intermediate record is skipped so
		// the reference itself forms the path segment.
		if ( parent.getParentRecord() instanceof NSRecordRef )
			parent = parent.getParentRecord();
		// Guards against recursing on a field that is its own parent.
		if(field.equals(parent))
			return "";

		StringBuffer p = new StringBuffer("");


		// Ancestors are built with -1, so only the last segment can carry an array subscript.
		p.append(createPath(parent, -1));

		String name = encodePathName(field.getName());	

		// Names starting with "{0}" add no segment; the field resolves to its parent's path.
		if (name != null && name.startsWith("{0}")) {
			return p.toString();
		}

		p.append(SEPARATOR_PATH);
		p.append(name);

		int position = getPosition(field);

		// A position is written only when siblings share the name; unique names get none.
		if(position >= 0)
		{
			p.append(SEPARATOR_LPBRACKET);			
			p.append(Integer.toString(position));
			p.append(SEPARATOR_RPBRACKET);			
		}


		if (arrayIndex != -1)
		{
			p.append(SEPARATOR_LBRACKET);			
			p.append(Integer.toString(arrayIndex));
			p.append(SEPARATOR_RBRACKET);			
		}

		p.append(SEPARATOR_TYPE);
		p.append(field.getType());		

		// The wrapper type appears only when non-zero, as ".n" after the type.
		if(field.getJavaWrapperType() != 0)
		{
			p.append(SEPARATOR_SUBTYPE);
			p.append(field.getJavaWrapperType());
		}

		p.append(SEPARATOR_TYPE);
		p.append(field.getDimensions());

		if(field instanceof NSRecordRef)
		{
			NSName ns = ((NSRecordRef)field).getTargetName();
			if(ns != null)
			{
				p.append(SEPARATOR_TYPE);
				p.append(ns.toString());
			}
		}
		else if(field instanceof NSFieldRef){

			NSName ns = ((NSFieldRef)field).getTargetName();
			if(ns != null)
			{
				p.append(SEPARATOR_TYPE);
				p.append(ns.toString());
			}
		}

		return p.toString();
	}

	/**
	 * Returns the path for the given NSField in the tree.
	 * 
	 * @param field the field to get its path
	 * 
	 */
	public static String createPath (NSField field)
	{
		return createPath ( field, -1 );
	}

	/**
	 * Gets the position of field among fields of the same name
	 * in the model.
	 * 
	 * 
	 * @param field the NSField for which the position is to be identified
	 * @return The index position of NSField , else -1
	 * 
	 **/
	public static int getPosition (NSField field)
	{
		NSRecord parent = field.getParentRecord();
		if ( parent == null )
			return -1;

		NSField fields[] = parent.getFieldsByName (field.getName());

		// A missing name or a single occurrence needs no position, so this returns -1.
		if(fields == null || fields.length < 2)
			return -1;

		for(int i = 0; i < fields.length; i++) {
			// Identity comparison: an equal but distinct field object is not matched.
			if(field == fields[i]) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * Gets the path information for the name, type, and dimension.
	 * @param name
	 * @param type
	 * @param dim
	 * 
	 **/
	public static String getPath(String name, int type, int dim)
	{
		StringBuffer p = new StringBuffer();			

		p.append(SEPARATOR_PATH);
		p.append(encodePathName(name));			

		p.append(SEPARATOR_TYPE);
		p.append(type);		
		p.append(SEPARATOR_TYPE);
		p.append(dim);
		return p.toString();
	}

	/*
	 * Gets the path information for the name, arrayIndex, type, and dimension.
	 */
	public static String getPath(String name, int arrayIndex, int type, int dim)
	{
		StringBuffer p = new StringBuffer();			

		p.append(SEPARATOR_PATH);
		p.append(encodePathName(name));			

		// The subscript is written only for one-dimensional fields, e.g. ("a", 3, 2, 1) gives
		// "/a[3];2;1" but ("a", 3, 2, 0) gives "/a;2;0".
		if (dim == 1 && arrayIndex >= 0)
		{
			p.append(SEPARATOR_LBRACKET);			
			p.append(arrayIndex);
			p.append(SEPARATOR_RBRACKET);			
		}

		p.append(SEPARATOR_TYPE);
		p.append(type);		
		p.append(SEPARATOR_TYPE);
		p.append(dim);
		return p.toString();
	}

	/*
	 * Gets the path information for the name, arrayIndex, type, dimension, and fully qualified name reference.
	 */
	public static String getPath(String name, int arrayIndex, int type, int dim, NSName referenceName)
	{
		StringBuffer p = new StringBuffer(getPath(name, arrayIndex, type, dim));

		if(referenceName != null)
		{
			p.append(SEPARATOR_TYPE);
			p.append(referenceName.toString());
		}

		return p.toString();
	}

	/**
	 * Gets the path information for a list of name, type, and array 
	 * dimensions. The parameters' index must match. For example, return 
	 * string contains "/name1;2;1/name2;2;1".
	 * @param name
	 * @param type
	 * @param dim
	 * 
	 **/
	public static String getPath(String[] name, int[] type, int[] dim)
	{
		StringBuffer p = new StringBuffer();			

		// The name array sets the length; the other arrays must be at least as long, or an index
		// error is thrown.
		for(int i = 0; i < name.length; i++)
		{
			p.append(getPath(name[i], type[i], dim[i]));
		}

		return p.toString();
	}

	/**
	 * Gets the path information for a list of name, type, array
	 * dimension, and fully qualified name reference. The 
	 * parameters' index must match. For example, returned 
	 * string contains "/name1;2;1;nsNameSpec1/name2;2;0;nsNameSpec2"
	 * @param name
	 * @param type
	 * @param dim
	 * @param referenceName
	 * 
	 **/
	public static String getPath(String[] name, int[] type, int[] dim, NSName[] referenceName)
	{
		StringBuffer p = new StringBuffer();			

		for(int i = 0; i < name.length; i++)
		{
			p.append(getPath(name[i], type[i], dim[i], referenceName[i]));
		}

		return p.toString();
	}

	/*
	 * Gets the path information for a list of name, arrayIndex, type, and dimension.
	 * The respective parameters' index must match. For example, return string contains "/name1[0];2;1/name2[5];2;1"
	 */
	public static String getPath(String[] name, int[] arrayIndex, int[] type, int[] dim)
	{
		StringBuffer p = new StringBuffer();

		for(int i = 0; i < name.length; i++)
		{
			p.append(getPath(name[i], arrayIndex[i], type[i], dim[i]));
		}

		return p.toString();
	}

	/*
	 * Gets the path information for a list of name, arrayIndex, type, dimension, and fully qualified name reference.
	 * The respective parameters' index must match. For example, return string contains "/name1[0];2;1;refname1/name2[5];2;1;refname2"
	 */
	public static String getPath(String[] name, int[] arrayIndex, int[] type, int[] dim, NSName[] referenceName)
	{
		StringBuffer p = new StringBuffer();

		for(int i = 0; i < name.length; i++)
		{
			p.append(getPath(name[i], arrayIndex[i], type[i], dim[i], referenceName[i]));
		}

		return p.toString();
	}

	/**
	 * Gets the path information for the name, type, dimension, and fully qualified name reference.
	 * @param name
	 * @param type
	 * @param dim
	 * @param referenceName
	 * 
	 **/
	public static String getPath(String name, int type, int dim, NSName referenceName)
	{
		StringBuffer p = new StringBuffer(getPath(name, type, dim));			

		if(referenceName != null)
		{
			p.append(SEPARATOR_TYPE);
			p.append(referenceName.toString());
		}

		return p.toString();
	}

	/**
	 * Gets the WmPathItem objects for the given path string
	 * 
	 * @param path
	 * 
	 **/
	public static WmPathItem[] parsePath(String path)
	{
		// Null, empty or token-less input yields null, never an empty array.
		if(path == null || path.length() == 0)
			return null;

		Vector<WmPathItem> pathInfo = new Vector<WmPathItem>();

		StringParser st = new StringParser(path,SEPARATOR_PATH, FIELDNAME_ENCODECHAR, true);
		int type = -1, javaType = 0, dim = -1;

		while(st.hasMoreTokens())
		{
			String name = st.nextToken();

			// Values are reset per segment so nothing carries over from the previous one.
			type = -1;
			javaType = 0;
			dim = -1;
			String nsName = null;
			int position = -1, arrayIndex = -1, tableIndex = -1;
			String varArrayIndex = null;
			String varTableIndex = null;

			StringParser dt = new StringParser(name, SEPARATOR_TYPE, FIELDNAME_ENCODECHAR, true);
			if(dt.hasMoreTokens())
			{
				String s = dt.nextToken();	

				int quote = 0;
				// For a quoted name, brackets are searched only after the last quote, so brackets
				// inside the name are ignored.
				if(s.startsWith(FIELDNAME_ENCODECHAR)) {
					quote = s.lastIndexOf(FIELDNAME_ENCODECHAR);	
				}
				
				int pos = s.indexOf(SEPARATOR_LPBRACKET,quote);
				int ind = s.indexOf(SEPARATOR_LBRACKET,quote);

				if(quote > 0) {
					name = s.substring(1, quote);					
				} else if(pos != -1) {
					// If '[' comes before '(', the name ends at '[' and no position is taken.
					if (ind != -1 && pos > ind){
						name = s.substring(0,ind);
					}else {						

						name = s.substring(0,pos);
					}
				} else if (ind != -1) {
					name = s.substring(0,ind);
				} else {
					name = s;
				}

				if ( pos != -1 )
				{
					try
					{				
						if (ind != -1 && pos > ind){
							position = -1;			
						}else {						
							position = s.indexOf(SEPARATOR_RPBRACKET,quote);
							if ( position != -1 && position > pos )
							{
								position = Integer.parseInt(s.substring(pos+1,position));
							}
						}
					}
					catch(Exception e)
					{
						// A non-numeric position falls back to -1.
						position = -1;
					}
				}

				if ( ind != -1 )
				{

					pos = s.indexOf(SEPARATOR_RBRACKET,ind);
					if ( pos != -1 && pos > ind )
					{
						try
						{ 
							int tempVarind = s.indexOf(VARSUBST_CHAR,ind);
							// A '%' between the brackets means a variable; arrayIndex becomes -2
							// and the raw text, signs included, is kept.
							if ( tempVarind == -1 || tempVarind >= pos )
							{
								arrayIndex = Integer.parseInt(s.substring(ind+1,pos));
							}
							else
							{
								int tempVarind2 = s.indexOf(VARSUBST_CHAR, tempVarind+1);

								// the variable name may itself contain the closing bracket
								if ( tempVarind2 > pos )
								{								
									// For "a[%x]y%]" the bracket is moved past the closing '%',
									// giving the variable "%x]y%".
									pos = s.indexOf(SEPARATOR_RBRACKET,tempVarind2);
								}					
								arrayIndex = -2;
								varArrayIndex = s.substring(ind+1,pos);
							}
						}
						catch(Exception e)
						{ 
							arrayIndex = -1;
						}

						// A second bracket pair after the first is the table index, parsed the
						// same way but without the closing-bracket extension.
						ind = s.indexOf(SEPARATOR_LBRACKET, pos);

						if ( ind != -1 )
						{
							pos = s.indexOf(SEPARATOR_RBRACKET, ind);
							try
							{
								if ( pos != -1 && pos > ind )
								{
									int tempVarind = s.indexOf(VARSUBST_CHAR,ind);

									if ( tempVarind == -1 || tempVarind >= pos )
									{
										tableIndex = Integer.parseInt(s.substring(ind+1,pos));
									}
									else
									{
										tableIndex = -2;
										varTableIndex = s.substring(ind+1,pos);					
									}
								}		
							}
							catch(Exception e)
							{ 
								tableIndex = -1; 
							}
						}
					} 
				}
			} 

			if(dt.hasMoreTokens())
			{
				try
				{
					String objType = dt.nextToken();
					int index = objType.indexOf(SEPARATOR_SUBTYPE);
					if (index != -1){
						// "2.3" gives type 2 and javaType 3; any parse failure resets both to -1
						// and 0.
						javaType = Integer.parseInt(objType.substring(index+1));
						type = Integer.parseInt(objType.substring(0, index));	
					}else {
						type = Integer.parseInt(objType);	
					}
				}
				catch(Exception e)
				{
					type = -1;
					javaType = 0;
				}
			}

			if(dt.hasMoreTokens())
			{
				try
				{
					dim = Integer.parseInt(dt.nextToken());
				}
				catch(Exception e)
				{
					dim = -1;
				}
			}

			if(dt.hasMoreTokens())
			{
				// The reference token is kept as raw text, not parsed.
				nsName = dt.nextToken();
			}

			pathInfo.addElement(new WmPathItem(name, nsName, position, arrayIndex, varArrayIndex, tableIndex, varTableIndex, type, javaType, dim));
		}         

		return pathInfo.isEmpty()?null:pathInfo.toArray(new WmPathItem[pathInfo.size()]);
	}

	public static String encodePathName (String name)
	{
		// in case the field name contains one of the special characters that we
		// use to define pathnames, we need to "save" it.
		if ( !containsSep(name) )
			return name;

		return new String ( FIELDNAME_ENCODECHAR + checkForQuotes(name) + FIELDNAME_ENCODECHAR );
	}


	/**
	 * Each quote character in the field name is preceded by two backslash characters;
	 * the rest of the name is copied unchanged.
	 */
	private static String checkForQuotes (String name)
	{
		StringBuffer xname = new StringBuffer ( name.length() + 5 );

		int idx = 0, offset = 0;
		while ( idx >= 0 )
		{
			idx = name.indexOf ( FIELDNAME_ENCODECHAR.charAt(0), offset );
			if ( idx >= 0 )
			{
				xname.append ( name.substring(offset, idx) );

				// Each quote is written as two backslashes plus the quote, e.g. a"b becomes a\\"b.
				xname.append ( "\\\\" + FIELDNAME_ENCODECHAR );
				offset = idx + 1;
			}				
		}

		xname.append ( name.substring(offset) );
		return xname.toString();
	}

	private static boolean containsSep (String name)
	{
		if ( name == null )
			return false;

		// '.' and '%' are not in this set, so names containing only those are left unquoted.
		String sep = new String( SEPARATOR_PATH + SEPARATOR_TYPE + SEPARATOR_LBRACKET + 
				SEPARATOR_RBRACKET + SEPARATOR_LPBRACKET + SEPARATOR_RPBRACKET + FIELDNAME_ENCODECHAR );

		for ( int i=0 ; i < sep.length() ; ++i )
		{
			if ( name.indexOf(sep.charAt(i)) >= 0 )
				return true;
		}

		return false;
	}

}
