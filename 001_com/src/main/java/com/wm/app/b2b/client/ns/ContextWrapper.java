/*
 * Routes service calls to the server over a client Context or, when none is set, a WmConnection,
 * turning the IData input into an ordered map and the reply map back into nested Values. Calls
 * lock this object, so setContext cannot swap the target in the middle of a call; a
 * ServiceException is rethrown as NSRuntimeException with its message.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Invokes server services for the namespace classes, over a client context or a
 * bare connection. A failed call is thrown as NSRuntimeException.
 */
public class ContextWrapper
{
	private Context context;
	private WmConnection connection;

	public ContextWrapper(WmConnection connection)
	{
		this.connection= connection;
	}

	public ContextWrapper(Context context)
	{
		this.context= context;
	}

	public synchronized void setContext(WmConnection connection)
	{
		this.connection= connection;
		// Clearing the context matters because invoke uses the context whenever one is set and
		// falls back to the connection only otherwise.
		this.context= null;
	}

	public Values invoke(NSName svc, String name, Object value)
	{
		Values in= new Values();
		in.put(name, value);
		return invoke(svc, in);
	}

	public Values invoke(NSName svc, Values in)
	{
		return Values.use(invoke(svc.getFullName(), null, in));
	}

	/**
	 * Invokes the service; with svc null, ifc is the full service name "folder:service".
	 */
	public IData invoke(String ifc, String svc, IData in)
	{
		if(svc==null)
		{
			// Example: "f.a:svc" gives ifc "f.a" and svc "svc"; without a colon i is -1, so svc is
			// the whole string and Math.max makes ifc empty.
			int i= ifc.lastIndexOf(':');
			svc= ifc.substring(i+1);
			ifc= ifc.substring(0, Math.max(i, 0));
		}
		// LinkedHashMap keeps the pipeline's key order; a later duplicate key overwrites the
		// earlier value in place.
		Map<String, Object> input= new LinkedHashMap<String, Object>();
		if(in!=null)
		{
			IDataCursor c= in.getCursor();
			while(c.next())
				input.put(c.getKey(), c.getValue());
			c.destroy();
		}
		try
		{
			Map<String, Object> out;
			synchronized(this)
			{
				out= (context!=null)?(context.invoke(ifc, svc, input)):(connection.invoke(ifc, svc, input));
			}
			return toValues(out);
		}
		catch(ServiceException e)
		{
			throw new NSRuntimeException(e.getMessage());
		}
	}

	/**
	 * Recursively converts nested maps, and arrays of maps, into Values; other values pass through
	 * unchanged and keys become strings through String.valueOf.
	 */
	static Values toValues(Map<?, ?> m)
	{
		Values v= new Values();
		for(Map.Entry<?, ?> e : m.entrySet())
		{
			Object o= e.getValue();
			if(o instanceof Map)
				o= toValues((Map<?, ?>)o);
			else if(o instanceof Map[])
			{
				Map<?, ?>[] a= (Map<?, ?>[])o;
				Values[] list= new Values[a.length];
				for(int i=0; i<a.length; i++) list[i]= toValues(a[i]);
				o= list;
			}
			v.put(String.valueOf(e.getKey()), o);
		}
		return v;
	}
}
