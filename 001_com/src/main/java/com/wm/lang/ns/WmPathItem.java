/*
 * Holds the parsed parts of one field-path step as plain fields set once by the constructor. Only
 * some of them have getters, but toString prints all of them.
 */
package com.wm.lang.ns;

/**
 * One step of a field path: "name(position)[index][index];type.javaType;dim;reference".
 * Unknown numbers are -1; -2 marks an index given as a %variable%.
 */
public class WmPathItem
{
	String name;
	String nsName;
	int position;
	int arrayIndex;
	String varArrayIndex;
	int tableIndex;
	String varTableIndex;
	int type;
	int javaType;
	int dim;

	public WmPathItem(String name, String nsName, int position, int arrayIndex, String varArrayIndex,
			int tableIndex, String varTableIndex, int type, int javaType, int dim)
	{
		this.name= name;
		this.nsName= nsName;
		this.position= position;
		this.arrayIndex= arrayIndex;
		this.varArrayIndex= varArrayIndex;
		this.tableIndex= tableIndex;
		this.varTableIndex= varTableIndex;
		this.type= type;
		this.javaType= javaType;
		this.dim= dim;
	}

	public String getName()
	{
		return name;
	}

	public String getNSName()
	{
		return nsName;
	}

	public int getPosition()
	{
		return position;
	}

	public int getType()
	{
		return type;
	}

	public int getDimension()
	{
		return dim;
	}

	public String toString()
	{
		// A variable index is printed in place of the numeric one. For example, name a, position
		// 0, varArrayIndex %i%, tableIndex -1, type 1, javaType 0, dim 1 and no nsName give
		// a(pos=0,index=%i%,table=-1,type=1.0,dim=1).
		return name+"(pos="+position+",index="+((varArrayIndex!=null)?(varArrayIndex):(String.valueOf(arrayIndex)))
			+",table="+((varTableIndex!=null)?(varTableIndex):(String.valueOf(tableIndex)))
			+",type="+type+"."+javaType+",dim="+dim+((nsName!=null)?(",ref="+nsName):(""))+")";
	}
}
