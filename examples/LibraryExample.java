import com.talrero.data.IDataExt;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.app.b2b.server.debugger.BreakPoint;
import com.wm.app.b2b.server.debugger.BreakPointClientData;
import com.wm.app.b2b.server.debugger.BreakPointSessionImpl;
import com.wm.app.b2b.util.RepoStorageService;
import com.wm.app.b2b.util.RepositoryManagerClientImpl;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.IMessageHandler;
import com.wm.io.comm.SocketLink;
import com.wm.msg.Filter;
import com.wm.lang.websvc.ReliableMessagingConfiguration;
import com.wm.lang.websvc.WSEndpoint;
import com.wm.lang.websvc.WSEndpointManager;
import com.wm.util.ValuesRegistry;
import com.wm.util.comm.Connection;
import com.wm.data.BasicXData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.XData;
import com.wm.data.XDataCursor;
import com.wm.data.util.XDataToXmlStringConverter;
import com.wm.data.util.XmlDataToXmlString;
import com.wm.soap.coder.ArrayType;
import com.wm.soap.coder.Context;
import com.wm.soap.coder.Soap11Encoder;
import com.wm.soap.encoding.BooleanCoder;
import com.wm.txn.ITransaction;
import com.wm.util.B2BListResourceBundle;
import com.wm.util.Config;
import com.wm.util.FileUtil;
import com.wm.util.Files;
import com.wm.util.MsgResources;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.Password;
import com.wm.util.QName;
import com.wm.util.Streams;
import com.wm.util.Values;
import com.wm.util.dom.DomComparator;
import com.wm.util.sync.PostBarrier;
import com.wm.util.sync.TxnMutex;
import com.wm.util.sync.WmMutex;
import com.wm.util.text.UUIDManager;
import com.wm.util.tspace.InsufficientSpaceException;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.xsd.component.Namespaces;
import com.zallador.is.log.Log;
import com.zallador.is.log.Message;
import com.zallador.is.log.MessageList;
import com.zallador.is.util.DataConverter;
import com.zallador.lang.StringExt;
import com.zallador.net.IPAddressUtil;
import com.zallador.util.CollectionExt;
import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Calls each job of the library once on small input and prints what comes back.
 */
public class LibraryExample {

	/** A journal message bundle: facility 77, message 1 of severity 1. */
	public static class DemoBundle extends B2BListResourceBundle {
		protected Object[][] getContents() {
			return new Object[][] { { "77", new Object[][] { { 1, 1, "Cannot resolve host {0}" } } } };
		}
	}

	public static void main(String[] args) throws Exception {
		// IData maps and arrays
		IDataMap person = new IDataMap("name", "Ada", "age", "36");
		person.put("address", new IDataMap("city", "Oslo"));
		System.out.println("IDataMap: " + person + " age+1=" + (person.getAsInteger("age") + 1)
				+ " city=" + person.getNested("address", "city"));
		IDataArray rows = new IDataArray(new IData[] { person.getIData(), new IDataMap("name", "Bob").getIData() });
		System.out.println("IDataArray: " + rows.size() + " rows, second name=" + rows.get(1).get("name"));
		IDataExt ext = new IDataExt(person.getIData());
		ext.add("tag", "a");
		ext.add("tag", "b");
		System.out.println("IDataExt pairs: " + ext.asList() + " size=" + IDataExt.size(person.getIData()));
		System.out.println("DataConverter: " + DataConverter.getAsLong("42", -1L) + " " + DataConverter.getAsBoolean("true"));
		IDataCursor empty = (IDataCursor) hidden("com.wm.data.VirtualDataCursor");
		System.out.println("VirtualDataCursor: first()=" + empty.first() + " value=" + empty.getValue());

		// passwords
		Password p = new Password("s3cret");
		Password q = new Password("");
		q.setPasswd(p.getPasswd());
		System.out.println("Password: encoded=" + p.getPasswd() + " decoded=" + q.getClearPasswd());

		// UUIDs
		System.out.println("UUID: " + UUIDManager.current().generate());

		// mutexes and barriers
		WmMutex m = new WmMutex();
		m.lock();
		m.lock();
		m.unlock();
		System.out.println("WmMutex: owned after 2 locks, 1 unlock=" + m.isOwned());
		m.unlock();
		TxnMutex tm = new TxnMutex();
		ITransaction t1 = new ITransaction() { }, t2 = new ITransaction() { };
		System.out.println("TxnMutex: t1 attempt=" + tm.attempt(t1, 0) + " t2 attempt(50ms)=" + tm.attempt(t2, 50));
		final PostBarrier b = new PostBarrier(2);
		for (int i = 0; i < 2; i++) {
			new Thread() { public void run() { b.barrierPost(); } }.start();
		}
		b.barrierWait();
		System.out.println("PostBarrier: both posters passed");

		// config, files and message resources
		String[] rest = Config.processCmdLine(new String[] { "-port", "5555", "run" });
		System.out.println("Config: rest=" + Arrays.toString(rest) + " port=" + Config.getProperty("watt.server.port")
				+ " timeout=" + Config.getIntProperty(30, "watt.net.timeout.none"));
		File dir = new File(System.getProperty("java.io.tmpdir"), "libexample" + System.nanoTime());
		new File(dir, "sub").mkdirs();
		Files.write(new File(dir, "a.txt"), "hello".getBytes("UTF-8"));
		Files.write(new File(dir, "sub/b.txt"), "world".getBytes("UTF-8"));
		File copy = new File(dir + "-copy");
		Files.copy(dir, copy);
		byte[] zip = new FileUtil().createZipByteArray(copy);
		System.out.println("Files: copied b.txt=" + new String(Files.readFully(new File(copy, "sub/b.txt")), "UTF-8")
				+ " zip bytes=" + zip.length + " removed=" + (FileUtil.rmDir(dir) & FileUtil.rmDir(copy)));
		MsgResources res = new MsgResources();
		res.registerBundle(new DemoBundle());
		System.out.println("MsgResources: facility 77 texts=" + new TreeMap<Object, Object>((Map<?, ?>) res.getLogStringMap().get(77)).keySet());

		// names
		System.out.println("Name: same object=" + (Name.create("doc") == Name.create("doc")));
		String enc = NCName.encode("2 parts");
		System.out.println("NCName: encode=" + enc + " decode=" + NCName.decode(enc) + " valid(a:b)=" + NCName.validate("a:b"));
		Namespaces ns = (Namespaces) hidden("com.wm.xsd.component.Namespaces");
		ns.put(Name.create("urn:a"), Name.create("xsd"));
		System.out.println("Namespaces: prefix of urn:a=" + ns.getPrefix(Name.create("urn:a")));

		// logging (the journal writes to standard error)
		MessageList list = new MessageList();
		Message msg = list.addMessage("ISS.77.1", "Cannot resolve host {0}");
		Log.error(msg, "nohost.invalid");
		System.out.println("Log: message " + msg.getComponent() + " " + msg.getMajorMinor());

		// lang, util and net extensions, DOM compare
		System.out.println("StringExt: " + StringExt.concat("a", "b", "c") + " CollectionExt: " + CollectionExt.join("-", Arrays.asList(1, 2, 3)));
		System.out.println("IPAddressUtil: " + IPAddressUtil.concatHostAndPortString("::1", 5555) + " "
				+ Arrays.toString(IPAddressUtil.splitHostAndPortString("[::1]:5555")));
		DomComparator dc = new DomComparator(parse("<a><b x='1'/></a>"), parse("<a><b x='2'/></a>"));
		System.out.println("DomComparator: equal=" + dc.compare() + " failure=" + dc.getFailure() + " at " + dc.getFailurePath1String() + " attribute " + dc.getFailingAttribute());
		xdataSoapTempSpace();
		serverParts();
		wsEndpoints();
	}

	/** Web service endpoint aliases kept in files of a temporary folder: create, list, update and delete. */
	static void wsEndpoints() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "libexample-ws" + System.nanoTime());
		dir.mkdirs();
		File[] f = new File[9];
		for (int i = 0; i < 9; i++) {
			f[i] = new File(dir, "endpoints" + i + ".cnf");
		}
		WSEndpointManager m = WSEndpointManager.createWSEndpointManager();
		m.initializeFileStore(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
		Values http = new Values(new Object[][] { { "host", "127.0.0.1" }, { "port", "5555" }, { "user", "admin" }, { "password", "manage" } });
		m.addEndpoint("orders", null, "Order service", WSEndpoint.CONSUMER, new WSEndpoint.HTTPTransportInfo(http),
				new WSEndpoint.MessageInfo(IDataFactory.create(), WSEndpoint.CONSUMER), null, new ReliableMessagingConfiguration(), "Developers");
		m.addEndpoint("ordersJMS", null, "Orders over JMS", WSEndpoint.PROVIDER,
				new WSEndpoint.JMSEndpointInfo(new Values(new Object[][] { { "jmsTriggerName", "orders.trigger" } })), null, null, null, null);
		for (WSEndpoint e : m.listEndpoints(WSEndpoint.CONSUMER, null)) {
			System.out.println("WSEndpoint: " + e.getAliasType() + " " + e.getAliasName() + "@" + e.getTransportInfo().getTransportType() + " acl=" + e.getExecuteACL());
		}
		System.out.println("WSEndpoint: JMS trigger orders.trigger used by " + Arrays.toString(m.getTriggerDependencies("orders.trigger")));
		m.addEndpoint("orders2", "orders", "Order service v2", WSEndpoint.CONSUMER, new WSEndpoint.HTTPTransportInfo(http), null, null, null, "Developers");
		System.out.println("WSEndpoint: stored consumer HTTP aliases " + new ValuesRegistry(f[0]));
		m.deleteEndpoint("ordersJMS", WSEndpoint.PROVIDER, WSEndpoint.TransportInfo.JMS);
		System.out.println("WSEndpoint: after delete, providers=" + m.listEndpoints(WSEndpoint.PROVIDER, null).length
				+ " stored JMS providers=" + new ValuesRegistry(f[8]).size() + " removed=" + FileUtil.rmDir(dir));
	}

	/** Repository storage, message filters, a comm connection and the flow debugger session. */
	static void serverParts() throws Exception {
		new RepositoryManagerClientImpl();
		RepoStorageService store = new RepoStorageService("example");
		store.put("greeting", "hello");
		store.put("greeting", "hello again");
		store.commit();
		store.close();
		store = new RepoStorageService("example");
		System.out.println("RepoStorageService: greeting=" + store.get("greeting") + " add again=" + store.add("greeting", "x")
				+ " keys=" + java.util.Collections.list(store.keys()));
		store.close();

		final IData order = IDataFactory.create(new Object[][] { { "status", "open" }, { "qty", "12" } });
		com.wm.msg.IMessage msg = new com.wm.msg.IMessage() {
			public Object getData() {
				return order;
			}
		};
		Filter open = new Filter("%status% == \"open\" and %qty% >= 10 {hint:DeadLetterOnly=true}");
		Filter closed = new Filter("%status% == \"closed\" or %qty% < 5");
		System.out.println("Filter: '" + open.getSource() + "' selects=" + open.selects(msg) + " dlq=" + open.isDLQ()
				+ "; '" + closed.getSource() + "' selects=" + closed.selects(msg));

		java.net.ServerSocket ss = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		Connection client = new Connection(new SocketLink(new java.net.Socket("127.0.0.1", ss.getLocalPort())));
		final Connection server = new Connection(new SocketLink(ss.accept()));
		server.registerMessageHandler("echo", new IMessageHandler() {
			public void handleMessage(ILink link, com.wm.io.comm.IMessage m) {
				IData in = m.getData();
				try {
					link.send(m.getUUID(), null, null, IDataFactory.create(new Object[][] { { "echo", IDataUtil.getString(in.getCursor(), "text") } }));
				} catch (CommException e) {
				}
			}
		});
		server.setLinkListener(new ILinkListener() {
			public void linkError(CommException err) {
				server.disconnect();
			}
		});
		server.setLinkReady();
		client.setLinkReady();
		IData reply = client.sendReceive("echo", IDataFactory.create(new Object[][] { { "text", "ping" } }));
		System.out.println("Connection: " + client + " peer port=" + client.getLinkInfo().getPort() + " reply=" + reply);
		client.disconnect();
		ss.close();

		BreakPointSessionImpl dbg = new BreakPointSessionImpl("s1", new BreakPointClientData("designer@127.0.0.1"));
		BreakPoint step = new BreakPoint("orders:process", "0/2", false), map = new BreakPoint("orders:process", "0/3", true);
		dbg.insertEnabledBreakPoints(Arrays.asList(step, map), true);
		dbg.push(map);
		dbg.setPipeline(map, order);
		System.out.println("Debugger: hit " + dbg.getCallStack() + " inMap=" + dbg.isInMap() + " status=" + dbg.getStatus(map)
				+ " pipeline=" + dbg.getPipeline(map));
		dbg.removeAllBreakPoints();
		System.out.print("Debugger: cleared, step kept=" + dbg.hasBreakPoint(step) + ", running map kept with status " + dbg.getStatus(map));
		dbg.pop();
		dbg.removeBreakPoint(map);
		System.out.println(", after pop kept=" + dbg.hasBreakPoint(map));
	}

	/** The temp-space agent of the example; the agent's constructor and registration are for subclasses. */
	static class TempSpace extends ReservationAgent {
		static ReservationAgent start() {
			register(new TempSpace());
			return current();
		}
	}

	/** XData trees and their cursors, XML text, SOAP 1.1 encoding, temp-space reservations. */
	static void xdataSoapTempSpace() throws Exception {
		BasicXData doc = new BasicXData();
		XDataCursor c = doc.getXDataCursor();
		XData order = c.insertNewDataElementAfter(new javax.xml.namespace.QName("urn:shop", "order", "s"));
		c.setNsDeclaration("s", "urn:shop");
		c.setAttributeValue("id", "A-17");
		XDataCursor oc = order.getXDataCursor();
		oc.insertElementAfter("item", new String[] { "pen", "ink" });
		oc.setAttributeValue("qty", "2", 1);
		oc.appendValue("paper");
		oc.insertCommentAfter("*comment", "rush");
		oc.insertElementAfter("note", "gift");
		oc.firstElement("note");
		oc.delete();
		oc.firstElement("item");
		oc.insertElementBefore("note", "gift");
		StringBuilder walk = new StringBuilder();
		for (oc.home(); oc.next();) {
			walk.append(oc.getKey()).append(" x").append(oc.count()).append("; ");
		}
		System.out.println("XData walk: " + walk + "parent of order has id=" + order.getParentElement().getAttributeValue("id"));
		System.out.println("XData as XML: " + new XDataToXmlStringConverter().convert(doc));
		IDataCursor ic = ((IData) order).getCursor();
		System.out.println("XData as IData: note=" + IDataUtil.getString(ic, "note"));
		Values xml = new Values(new Object[][] { { "order#urn:shop", new Values(new Object[][] {
				{ "*attributes", new Values(new Object[][] { { "id", "A<17" } }) }, { "item", new String[] { "pen", "ink" } } }) } });
		XmlDataToXmlString w = new XmlDataToXmlString();
		w.setEncode(true);
		System.out.println("XmlData as XML: " + w.convert(xml));

		// SOAP 1.1, through a small walk over an IData
		Context ctx = Context.create(0);
		ctx.addNamespaceDeclaration(Name.create(XSD), Name.create("xsd"));
		StringWriter out = new StringWriter();
		Soap11Encoder enc = new Soap11Encoder(out, ctx) { };
		IData person = IDataFactory.create(new Object[][] { { "name", "Ada" }, { "active", Boolean.TRUE }, { "tags", new String[] { "x", "y" } } });
		soap(enc, "person", person, -1);
		System.out.println("SOAP 1.1: " + out + " decode(\"1\")=" + new BooleanCoder().decode("1"));

		// temp-space reservations
		System.setProperty("watt.server.tspace.location", new File(System.getProperty("java.io.tmpdir"), "libexample-tspace" + System.nanoTime()).getPath());
		System.setProperty("watt.server.tspace.max", "1000");
		ReservationAgent agent = TempSpace.start();
		Reservation r = agent.createReservation(600);
		OutputStream os = r.getOutputStream();
		String file = new File(r.getLocation().toURI()).getName();
		os.write("kept in temp space".getBytes("UTF-8"));
		os.close();
		System.out.println("ReservationAgent: " + file + " in use=" + agent.getStorageInUse() + " of " + agent.getStorageMax()
				+ ", read back=" + new String(Streams.readFully(r.getInputStream()), "UTF-8"));
		try {
			agent.createReservation(600);
		} catch (InsufficientSpaceException e) {
			System.out.println("ReservationAgent: second 600 -> " + e.getMessage());
		}
		System.out.println("ReservationAgent: released=" + agent.removeReference(r.toString()) + " in use=" + agent.getStorageInUse()
				+ " file gone=" + (r.getLocation() == null));
		new File(agent.getStorageLocation()).delete();
	}

	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	static void soap(Soap11Encoder enc, String accessor, Object v, int position) throws Exception {
		if (v instanceof IData) {
			enc.writeOpenTag(accessor, null, QName.create("urn:demo", "Person"), null, position);
			IDataCursor c = ((IData) v).getCursor();
			while (c.next()) {
				soap(enc, c.getKey(), c.getValue(), -1);
			}
		} else if (v instanceof String[]) {
			String[] a = (String[]) v;
			enc.writeOpenTag(accessor, null, new ArrayType(QName.create(XSD, "string"), new int[] { a.length }), null, position);
			for (int i = 0; i < a.length; i++) {
				soap(enc, "item", a[i], i);
			}
		} else {
			enc.writeOpenTag(accessor, null, QName.create(XSD, v instanceof Boolean ? "boolean" : "string"), null, position);
			enc.writeValue(v instanceof Boolean ? new BooleanCoder().encode(v) : v.toString());
		}
		enc.writeCloseTag();
	}

	static Object hidden(String cls) throws Exception {
		Constructor<?> c = Class.forName(cls).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	static org.w3c.dom.Node parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}
}
