/*
 * main runs its sections one after another, and each prints labelled lines to standard output. The
 * sections share no objects, only the static helpers at the end: hidden, parse, readAll, facet,
 * checkValues, soap, keytool and storeConfig. Several sections make fresh directories under
 * java.io.tmpdir, named with a nanoTime suffix. System properties set along the way, such as
 * watt.server.tspace.* and watt.net.proxyPort, stay set for all later sections. netAndSecurity
 * also starts HTTP, proxy and HTTPS servers on free loopback ports and runs keytool as a child
 * process.
 */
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
		/**
		 * The table has one entry keyed by the string "77", holding rows of two numbers and a
		 * text. The text uses the {0} placeholder that the logging section fills in.
		 */
		protected Object[][] getContents() {
			return new Object[][] { { "77", new Object[][] { { 1, 1, "Cannot resolve host {0}" } } } };
		}
	}

	public static void main(String[] args) throws Exception {
		// IData maps and arrays
		IDataMap person = new IDataMap("name", "Ada", "age", "36");
		// A nested map under "address" gives getNested a key path to follow: "address" then
		// "city".
		person.put("address", new IDataMap("city", "Oslo"));
		// age is stored as the string "36". Because getAsInteger returns a number, the
		// parenthesised +1 is arithmetic (37) rather than string concatenation.
		System.out.println("IDataMap: " + person + " age+1=" + (person.getAsInteger("age") + 1)
				+ " city=" + person.getNested("address", "city"));
		// The array is built from the raw IData of each map. Index 1 is therefore Bob's row.
		IDataArray rows = new IDataArray(new IData[] { person.getIData(), new IDataMap("name", "Bob").getIData() });
		System.out.println("IDataArray: " + rows.size() + " rows, second name=" + rows.get(1).get("name"));
		// "tag" is added twice to show how a repeated key appears in asList. size is then taken
		// from person's IData directly, not from the wrapper.
		IDataExt ext = new IDataExt(person.getIData());
		ext.add("tag", "a");
		ext.add("tag", "b");
		System.out.println("IDataExt pairs: " + ext.asList() + " size=" + IDataExt.size(person.getIData()));
		// -1L is the fallback handed to getAsLong for input that does not convert. "42" and "true"
		// are inputs that should convert.
		System.out.println("DataConverter: " + DataConverter.getAsLong("42", -1L) + " " + DataConverter.getAsBoolean("true"));
		// VirtualDataCursor is created through hidden, which opens its declared no-argument
		// constructor by reflection.
		IDataCursor empty = (IDataCursor) hidden("com.wm.data.VirtualDataCursor");
		System.out.println("VirtualDataCursor: first()=" + empty.first() + " value=" + empty.getValue());

		// passwords
		Password p = new Password("s3cret");
		// q starts empty and receives only p's encoded form. Its clear password can therefore come
		// only from decoding that string.
		Password q = new Password("");
		q.setPasswd(p.getPasswd());
		System.out.println("Password: encoded=" + p.getPasswd() + " decoded=" + q.getClearPasswd());

		// UUIDs
		System.out.println("UUID: " + UUIDManager.current().generate());

		// mutexes and barriers
		WmMutex m = new WmMutex();
		// isOwned is read after two locks and one unlock. The unlock that follows balances the
		// second lock, so the mutex is not left held.
		m.lock();
		m.lock();
		m.unlock();
		System.out.println("WmMutex: owned after 2 locks, 1 unlock=" + m.isOwned());
		m.unlock();
		TxnMutex tm = new TxnMutex();
		// Two distinct transaction objects give the mutex two different owners. t1 tries with a
		// wait of 0. t2 then tries for up to 50 ms while t1's attempt has not been released.
		ITransaction t1 = new ITransaction() { }, t2 = new ITransaction() { };
		System.out.println("TxnMutex: t1 attempt=" + tm.attempt(t1, 0) + " t2 attempt(50ms)=" + tm.attempt(t2, 50));
		// The barrier is created for two posts, and exactly two threads each post once. Only then
		// is main's barrierWait meant to return and print its line.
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
		// The nanoTime suffix gives each run its own directory, so files left by an earlier run do
		// not mix in.
		File dir = new File(System.getProperty("java.io.tmpdir"), "libexample" + System.nanoTime());
		new File(dir, "sub").mkdirs();
		Files.write(new File(dir, "a.txt"), "hello".getBytes("UTF-8"));
		Files.write(new File(dir, "sub/b.txt"), "world".getBytes("UTF-8"));
		// The copy is a sibling directory with a "-copy" suffix, not a child of dir. Copying
		// therefore never walks into its own output, and both trees are removed separately.
		File copy = new File(dir + "-copy");
		Files.copy(dir, copy);
		byte[] zip = new FileUtil().createZipByteArray(copy);
		// The non-short-circuit & makes both rmDir calls run even when the first one returns
		// false.
		System.out.println("Files: copied b.txt=" + new String(Files.readFully(new File(copy, "sub/b.txt")), "UTF-8")
				+ " zip bytes=" + zip.length + " removed=" + (FileUtil.rmDir(dir) & FileUtil.rmDir(copy)));
		MsgResources res = new MsgResources();
		res.registerBundle(new DemoBundle());
		// Wrapping the facility's map in a TreeMap sorts its keys, so the printed key set has a
		// stable order.
		System.out.println("MsgResources: facility 77 texts=" + new TreeMap<Object, Object>((Map<?, ?>) res.getLogStringMap().get(77)).keySet());

		// names
		System.out.println("Name: same object=" + (Name.create("doc") == Name.create("doc")));
		// "2 parts" starts with a digit and contains a space, and neither is allowed in an XML
		// NCName, so encode has something to escape. "a:b" contains a colon, which NCNames
		// exclude.
		String enc = NCName.encode("2 parts");
		System.out.println("NCName: encode=" + enc + " decode=" + NCName.decode(enc) + " valid(a:b)=" + NCName.validate("a:b"));
		Namespaces ns = (Namespaces) hidden("com.wm.xsd.component.Namespaces");
		// The namespace urn:a is mapped to the prefix xsd and then looked up again by the
		// namespace.
		ns.put(Name.create("urn:a"), Name.create("xsd"));
		System.out.println("Namespaces: prefix of urn:a=" + ns.getPrefix(Name.create("urn:a")));

		// logging (the journal writes to standard error)
		MessageList list = new MessageList();
		// The id ISS.77.1 carries facility 77 and message 1, the same pair DemoBundle registers.
		// "nohost.invalid" fills {0}, and the .invalid top-level domain is reserved so that it
		// never resolves.
		Message msg = list.addMessage("ISS.77.1", "Cannot resolve host {0}");
		Log.error(msg, "nohost.invalid");
		System.out.println("Log: message " + msg.getComponent() + " " + msg.getMajorMinor());

		// lang, util and net extensions, DOM compare
		System.out.println("StringExt: " + StringExt.concat("a", "b", "c") + " CollectionExt: " + CollectionExt.join("-", Arrays.asList(1, 2, 3)));
		// An IPv6 literal such as ::1 needs brackets once a port is attached, so the join and the
		// split both deal with the "[::1]:5555" form.
		System.out.println("IPAddressUtil: " + IPAddressUtil.concatHostAndPortString("::1", 5555) + " "
				+ Arrays.toString(IPAddressUtil.splitHostAndPortString("[::1]:5555")));
		// The two documents differ only in the value of b's x attribute. That is what the failure,
		// its path and the failing attribute are expected to point at.
		DomComparator dc = new DomComparator(parse("<a><b x='1'/></a>"), parse("<a><b x='2'/></a>"));
		System.out.println("DomComparator: equal=" + dc.compare() + " failure=" + dc.getFailure() + " at " + dc.getFailurePath1String() + " attribute " + dc.getFailingAttribute());
		// The remaining sections run in this fixed order. xdataSoapTempSpace sets the temp-space
		// properties first, and netAndSecurity is the only section that starts servers.
		xdataSoapTempSpace();
		serverParts();
		wsEndpoints();
		namespaceModel();
		netAndSecurity();
		datatypes();
		xmlDocuments();
		schemas();
	}

	/** Simple types derived from built-ins by restriction: values checked against the facets, canonical values and the facet messages. */
	static void datatypes() throws Exception {
		// Each value passed to checkValues probes one facet named in its label. " +0042.50 " tests
		// whitespace, sign and leading zeros. "12.345" and "999.999" have three fraction digits.
		// "1000" sits on the exclusive upper bound, "-1" is below 0, and "12a" is not a decimal.
		com.wm.lang.schema.SimpleType price = com.wm.lang.schema.datatypev2.Datatype.deriveFrom(com.wm.lang.schema.datatypev2.Datatype.create("decimal"));
		price.setConstraints(new com.wm.lang.schema.datatypev2.Constraint[] { facet(9, "5"), facet(10, "2"), facet(5, "0"), facet(8, "1000") });
		checkValues("decimal totalDigits=5 fractionDigits=2 [0,1000)", price, " +0042.50 ", "12.345", "999.999", "1000", "-1", "12a");
		com.wm.lang.schema.SimpleType code = com.wm.lang.schema.datatypev2.Datatype.deriveFrom(com.wm.lang.schema.datatypev2.Datatype.create("string"));
		// CD-34 is in the enumeration. XY-99 fits the pattern but is not listed. ab-12 fails the
		// pattern because its letters are lowercase.
		code.setConstraints(new com.wm.lang.schema.datatypev2.Constraint[] { facet(0, "5"), facet(3, "[A-Z]{2}-\\d{2}"), facet(4, "AB-12", "CD-34") });
		checkValues("string length=5 pattern=[A-Z]{2}-\\d{2} enumeration=AB-12,CD-34", code, "CD-34", "XY-99", "ab-12");
		try {
			// This pairs the first facet of the earlier set with an enumeration value of six
			// characters, which conflicts with the length of 5 in the label. The refusal comes
			// back as an NSException, whose message is printed trimmed.
			code.setConstraints(new com.wm.lang.schema.datatypev2.Constraint[] { facet(0, "5"), facet(4, "AB-123") });
		} catch (com.wm.lang.ns.NSException e) {
			System.out.println("Datatype: setConstraints refused: " + e.getMessage().trim());
		}
		com.wm.lang.schema.SimpleType month = com.wm.lang.schema.datatypev2.Datatype.deriveFrom(com.wm.lang.schema.datatypev2.Datatype.create("gMonth"));
		month.setConstraints(new com.wm.lang.schema.datatypev2.Constraint[] { facet(5, "--03"), facet(8, "--10") });
		// "--05" lies inside the range and "--11" lies above it. "--13" is not a month at all,
		// since gMonth only runs from --01 to --12.
		checkValues("gMonth [--03,--10)", month, "--05", "--11", "--13");
		System.out.print("Datatype: gMonth constraints\n" + ((com.wm.lang.schema.datatypev2.Datatype) month).toFormattedString(1));
	}

	/** The XML parser: a document read into a table, its DOCTYPE read through the DOM, a DTD compiled into a schema. */
	static void xmlDocuments() throws Exception {
		// The internal DTD declares an ID attribute, a notation, an internal entity and an
		// unparsed entity that uses that notation. The body adds a prefixed attribute, an entity
		// reference, a comment and a processing instruction, so the table gets one row of each
		// node kind.
		String xml = "<?xml version='1.0'?>\n<!DOCTYPE order [\n<!ELEMENT order (item+)>\n<!ATTLIST order id ID #REQUIRED>\n<!ELEMENT item (#PCDATA)>\n"
				+ "<!NOTATION gif SYSTEM 'viewer'>\n<!ENTITY shop 'ACME'>\n<!ENTITY logo SYSTEM 'logo.gif' NDATA gif>\n]>\n"
				+ "<order id='o1' xmlns:p='urn:p'><item p:qty='2'>pen from &shop;</item><!-- gift --><?print twice?></order>";
		com.wm.lang.xml.Document doc = new com.wm.lang.xml.Document(xml, null, null, true, true);
		// The result holds "nodes" as rows of strings and "nsDecls" as an array, which is how the
		// casts below read them.
		Values table = new com.wm.app.b2b.util.GetDocAsTable(doc).getValues();
		for (String[] row : (String[][]) table.get("nodes"))
			System.out.println("GetDocAsTable: " + Arrays.toString(row));
		System.out.println("GetDocAsTable: nsDecls " + Arrays.deepToString((Object[]) table.get("nsDecls")));
		org.w3c.dom.DocumentType dt = doc.getDoctype();
		// By the DOM rules the entity map holds both shop and logo. shop's text content is its
		// replacement text "ACME", logo carries system id logo.gif and notation name gif, and
		// gif's system id is "viewer".
		org.w3c.dom.Entity logo = (org.w3c.dom.Entity) dt.getEntities().getNamedItem("logo");
		org.w3c.dom.Notation gif = (org.w3c.dom.Notation) dt.getNotations().getNamedItem("gif");
		System.out.println("DocumentTypeImpl: name=" + dt.getName() + " entities=" + dt.getEntities().getLength() + " shop='" + dt.getEntities().getNamedItem("shop").getTextContent()
				+ "' logo=" + logo.getSystemId() + " NDATA " + logo.getNotationName() + ", notation gif=" + gif.getSystemId());
		// The element names carry the prefix p, bound to urn:books through a #FIXED xmlns:p
		// attribute. lang is an enumeration with default en. p:note's content model names p:ref,
		// which has no ELEMENT declaration here.
		String dtd = "<!ELEMENT p:catalog (p:book+, p:note?)>\n<!ATTLIST p:catalog xmlns:p CDATA #FIXED 'urn:books' lang (en|de) 'en'>\n"
				+ "<!ELEMENT p:book (#PCDATA)>\n<!ELEMENT p:note (p:ref | p:book)*>";
		Values r = com.wm.lang.schema.gen.DTDCompiler.compile(null, null, com.wm.lang.ns.NSName.create("books:catalog"), null, dtd, true, true);
		System.out.println("DTDCompiler: isSuccessful=" + r.getBoolean("isSuccessful") + " warnings=" + Arrays.toString(r.getValuesArray("warnings")));
		// Each compiled schema is asked for "catalog" by its local name. The first attribute of
		// its complex type is printed with its default, and element names are sorted so the output
		// does not depend on enumeration order.
		for (com.wm.lang.ns.NSSchema s : (com.wm.lang.ns.NSSchema[]) r.get("schemaArray")) {
			com.wm.lang.schema.WmAttribute lang = (com.wm.lang.schema.WmAttribute) ((com.wm.lang.schema.WmComplexType) s.getElement("catalog").getType()).attributes().nextElement();
			System.out.println("DTDCompiler: schema " + s.getNSName() + " targetNamespace=" + s.getTargetNamespace() + " elements="
					+ java.util.Collections.list(s.elements()).stream().map(String::valueOf).sorted().collect(java.util.stream.Collectors.toList())
					+ " catalog attribute " + lang.getName() + " default=" + lang.getDefaultValue());
		}
	}

	/** An XSD compiled into a schema; document types built from it and from the XSD document; documents validated against it. */
	static void schemas() throws Exception {
		// Each of these eleven built-in types becomes an element of Info named after its type. The
		// same list also gives the first eleven field names of the test values below.
		String[] builtIns = "boolean dateTime time float double duration hexBinary base64Binary anyURI QName gYearMonth".split(" ");
		String info = Arrays.stream(builtIns).map(t -> "<xsd:element name='" + t + "' type='xsd:" + t + "'/>").collect(java.util.stream.Collectors.joining());
		// Sku restricts string by a pattern, and Since restricts date with a lower bound. Size is
		// a union of int and the single word "small", and qtys is a list of ints. Item needs sku
		// and the id attribute, while qty and info are optional.
		String xsd = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:s='urn:shop' targetNamespace='urn:shop' elementFormDefault='qualified'>"
				+ "<xsd:simpleType name='Sku'><xsd:restriction base='xsd:string'><xsd:pattern value='[A-Z]{3}-[0-9]{3}'/></xsd:restriction></xsd:simpleType>"
				+ "<xsd:simpleType name='Since'><xsd:restriction base='xsd:date'><xsd:minInclusive value='2020-01-01'/></xsd:restriction></xsd:simpleType>"
				+ "<xsd:simpleType name='Size'><xsd:union memberTypes='xsd:int'><xsd:simpleType><xsd:restriction base='xsd:string'><xsd:enumeration value='small'/></xsd:restriction></xsd:simpleType></xsd:union></xsd:simpleType>"
				+ "<xsd:complexType name='Info'><xsd:sequence>" + info + "<xsd:element name='since' type='s:Since'/>"
				+ "<xsd:element name='qtys'><xsd:simpleType><xsd:list itemType='xsd:int'/></xsd:simpleType></xsd:element><xsd:element name='size' type='s:Size'/></xsd:sequence></xsd:complexType>"
				+ "<xsd:complexType name='Item'><xsd:sequence><xsd:element name='sku' type='s:Sku'/><xsd:element name='qty' type='xsd:int' minOccurs='0'/>"
				+ "<xsd:element name='info' type='s:Info' minOccurs='0'/></xsd:sequence>"
				+ "<xsd:attribute name='id' type='xsd:string' use='required'/></xsd:complexType>"
				+ "<xsd:element name='order'><xsd:complexType><xsd:sequence><xsd:element name='item' type='s:Item' maxOccurs='unbounded'/></xsd:sequence>"
				+ "<xsd:attribute name='date' type='xsd:string'/></xsd:complexType></xsd:element></xsd:schema>";
		// a namespace on the stand-in server connection that keeps what is registered in it
		com.wm.lang.ns.Namespace ns = new com.wm.app.b2b.client.ns.NSQuery(com.wm.driver.comm.b2b.WmConnection.open("127.0.0.1:5555")) {
			// Each override records the node with makeNode and returns true, and schemas are
			// additionally handed to SchemaRegistry. This lets the converters and the validator
			// below resolve what the compiler produced.
			public boolean registerSchema(com.wm.lang.ns.NSSchema s) { makeNode(s); com.wm.lang.schema.SchemaRegistry.register(s); return true; }
			public boolean registerRecord(com.wm.lang.ns.NSRecord r) { makeNode(r); return true; }
			public boolean registerField(com.wm.lang.ns.NSField f) { makeNode(f); return true; }
		};
		com.wm.lang.schema.xsd.XSDSource src = new com.wm.lang.schema.xsd.XSDSource("file:/shop.xsd", xsd);
		Values r = com.wm.lang.schema.xsd.XSDCompiler.compileXSD(ns, null, com.wm.lang.ns.NSName.create("shop.schemas"), new com.wm.lang.schema.xsd.XSDSource[] { src },
				false, false, true, java.util.Locale.ENGLISH, null, false, null, true, false);
		// The source has a single target namespace, so only the first schema of the array is used.
		com.wm.lang.ns.NSSchema s = ((com.wm.lang.ns.NSSchema[]) r.get("schemaArray"))[0];
		System.out.println("XSDCompiler: isSuccessful=" + r.getBoolean("isSuccessful") + " schema " + s.getNSName() + " elements=" + java.util.Collections.list(s.elements())
				+ " types=" + s.getTypeDef("Item") + ", " + s.getTypeDef("Sku").getName());
		// Every reference to s:Sku becomes s:Code, a type the schema never defines. This
		// compilation therefore has an undefined type for its errors to report.
		Values bad = com.wm.lang.schema.xsd.XSDCompiler.compileXSD(ns, null, null, new com.wm.lang.schema.xsd.XSDSource[] {
				new com.wm.lang.schema.xsd.XSDSource("file:/bad.xsd", xsd.replace("s:Sku", "s:Code")) }, true, false, true, java.util.Locale.ENGLISH, null, false, null, false, false);
		System.out.println("XSDCompiler: undefined type -> " + Arrays.toString(bad.getValuesArray("errors")));
		// The same document types are built twice: once from the compiled schema and once straight
		// from the XSD source, into separate folders. Only the Item record is printed in full.
		for (Object conv : new Object[] { new com.wm.lang.schema.conv.XmlDocumentConverter(ns, null, "shop.fromSchema", new com.wm.lang.ns.NSSchema[] { s }, false, java.util.Locale.ENGLISH, null, null, null, false),
				new com.wm.lang.schema.conv.XmlDocumentConverter(ns, null, "shop.fromXsd", new IData[] { new com.wm.lang.schema.xsd.XSDSource("file:/shop.xsd", xsd) }, false, java.util.Locale.ENGLISH, "fromXsd", null, null, true) }) {
			Values out = ((com.wm.lang.schema.conv.XmlDocumentConverter) conv).Convert();
			for (com.wm.lang.ns.NSField f : (com.wm.lang.ns.NSField[]) out.get(com.wm.lang.schema.conv.XmlDocumentConverter.NS_RECORDS))
				System.out.println("XmlDocumentConverter: " + f.getNSName() + (f.getNSName().getNodeName().equals("Item") ? " " + f : ""));
		}
		// the Info of a valid item, then one with a bad value of each field
		String[] fields = (String.join(" ", builtIns) + " since qtys size").split(" "), infoXml = new String[2];
		for (int d = 0; d < 2; d++) {
			// Each second-row value breaks its type. Examples: "yes" is not a boolean, hour 24:30
			// does not exist and "Infinity" is not a lexical double (only INF is). "0FA" has an
			// odd hex length, x has no namespace binding, 2020-13 has month 13, and 2019-12-31 is
			// before Since's lower bound.
			String[] v = (d == 0 ? "true 2020-05-01T10:00:00Z 09:30:00 1.5E2 -INF P1Y2MT3H 0FA1 YWJj http://example.com/a s:Item 2020-02 2020-02-29 1_2_3 small"
					: "yes 2020-05-01 24:30:00 1,5 Infinity P1YT 0FA YW= http://%zz x:Item 2020-13 2019-12-31 1_x medium").split(" ");
			StringBuilder sb = new StringBuilder("<info>");
			for (int i = 0; i < fields.length; i++)
				sb.append("<" + fields[i] + ">" + v[i].replace('_', ' ') + "</" + fields[i] + ">");
			infoXml[d] = sb + "</info>";
		}
		// The first order declares xmlns:s so the QName value s:Item resolves. The second has the
		// undeclared attribute color, an item without id and with a lowercase sku, an item without
		// sku, and the bad Info.
		for (String xml : new String[] { "<order xmlns='urn:shop' xmlns:s='urn:shop' date='today'><item id='1'><sku>PEN-001</sku><qty>2</qty>" + infoXml[0] + "</item></order>",
				"<order xmlns='urn:shop' color='red'><item><sku>pen</sku></item><item id='2'/><item id='3'><sku>INK-002</sku>" + infoXml[1] + "</item></order>" }) {
			com.wm.lang.schema.NodeValidator v = new com.wm.lang.schema.NodeValidator(new com.wm.lang.xml.Document(xml, null, null, true, false));
			v.setNamespace(ns);
			// ALL_ERRORS is set so the result can list every problem of the second order rather
			// than stopping at the first.
			v.setMaximumErrors(com.wm.lang.schema.ValidationWorkspace.ALL_ERRORS);
			System.out.println("NodeValidator: " + v.validate());
		}
	}

	/**
	 * This wraps the facet type code and its values in a Constraint. The trailing false is passed
	 * unchanged for every facet of the example.
	 */
	static com.wm.lang.schema.datatypev2.Constraint facet(int type, String... values) {
		return com.wm.lang.schema.datatypev2.Constraint.create(type, values, false);
	}

	/**
	 * Each value gets a new ValidationWorkspace so errors from the previous value are not carried
	 * over. Valid input is printed with its canonical form, computed from the trimmed text, so "
	 * +0042.50 " becomes "+0042.50" before canonicalisation. Invalid input prints only the first
	 * error's code and message.
	 */
	static void checkValues(String type, com.wm.lang.schema.SimpleType t, String... values) throws Exception {
		for (String v : values) {
			com.wm.lang.schema.ValidationWorkspace ws = new com.wm.lang.schema.ValidationWorkspace();
			String out = t.validate(v, ws) ? "valid, canonical value " + com.wm.lang.schema.datatypev2.cv.CanonicalValue.createCanonicalValue(t.getPrimitiveType(), v.trim())
					: ((Values[]) ws.getErrors())[0].getString("errorCode") + " " + ((Values[]) ws.getErrors())[0].getString("errorMessage");
			System.out.println("Datatype: " + type + " '" + v + "' " + out);
		}
	}

	/** Web service endpoint aliases kept in files of a temporary folder: create, list, update and delete. */
	static void wsEndpoints() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "libexample-ws" + System.nanoTime());
		dir.mkdirs();
		// The nine store files are handed to initializeFileStore in order. Only f[0] and f[8] are
		// read back below.
		File[] f = new File[9];
		for (int i = 0; i < 9; i++) {
			f[i] = new File(dir, "endpoints" + i + ".cnf");
		}
		WSEndpointManager m = WSEndpointManager.createWSEndpointManager();
		m.initializeFileStore(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
		Values http = new Values(new Object[][] { { "host", "127.0.0.1" }, { "port", "5555" }, { "user", "admin" }, { "password", "manage" } });
		// The "Developers" argument is what getExecuteACL later prints for this alias.
		m.addEndpoint("orders", null, "Order service", WSEndpoint.CONSUMER, new WSEndpoint.HTTPTransportInfo(http),
				new WSEndpoint.MessageInfo(IDataFactory.create(), WSEndpoint.CONSUMER), null, new ReliableMessagingConfiguration(), "Developers");
		m.addEndpoint("ordersJMS", null, "Orders over JMS", WSEndpoint.PROVIDER,
				new WSEndpoint.JMSEndpointInfo(new Values(new Object[][] { { "jmsTriggerName", "orders.trigger" } })), null, null, null, null);
		// Only consumer aliases are asked for, so the JMS provider alias is not among them.
		for (WSEndpoint e : m.listEndpoints(WSEndpoint.CONSUMER, null)) {
			System.out.println("WSEndpoint: " + e.getAliasType() + " " + e.getAliasName() + "@" + e.getTransportInfo().getTransportType() + " acl=" + e.getExecuteACL());
		}
		System.out.println("WSEndpoint: JMS trigger orders.trigger used by " + Arrays.toString(m.getTriggerDependencies("orders.trigger")));
		// orders2 is added after the listing, so it shows up only in the stored file read through
		// ValuesRegistry.
		m.addEndpoint("orders2", "orders", "Order service v2", WSEndpoint.CONSUMER, new WSEndpoint.HTTPTransportInfo(http), null, null, null, "Developers");
		System.out.println("WSEndpoint: stored consumer HTTP aliases " + new ValuesRegistry(f[0]));
		m.deleteEndpoint("ordersJMS", WSEndpoint.PROVIDER, WSEndpoint.TransportInfo.JMS);
		// Provider aliases are counted once through the manager and once from the stored file,
		// then the whole folder is removed.
		System.out.println("WSEndpoint: after delete, providers=" + m.listEndpoints(WSEndpoint.PROVIDER, null).length
				+ " stored JMS providers=" + new ValuesRegistry(f[8]).size() + " removed=" + FileUtil.rmDir(dir));
	}

	/** Repository storage, message filters, a comm connection and the flow debugger session. */
	static void serverParts() throws Exception {
		new RepositoryManagerClientImpl();
		// The same key is put twice before commit. The store is then closed and reopened under the
		// same name, so the value printed comes from what was stored. add is then tried on a key
		// that already exists.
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
		// The filters are evaluated against this message, whose only data is the order IData.
		com.wm.msg.IMessage msg = new com.wm.msg.IMessage() {
			public Object getData() {
				return order;
			}
		};
		// With status "open" and qty 12, both conditions of the first expression hold and neither
		// condition of the second does. The {hint:...} part is what isDLQ reads.
		Filter open = new Filter("%status% == \"open\" and %qty% >= 10 {hint:DeadLetterOnly=true}");
		Filter closed = new Filter("%status% == \"closed\" or %qty% < 5");
		System.out.println("Filter: '" + open.getSource() + "' selects=" + open.selects(msg) + " dlq=" + open.isDLQ()
				+ "; '" + closed.getSource() + "' selects=" + closed.selects(msg));

		// Port 0 picks a free port, and the server socket listens on loopback only. The client
		// connects before accept is called, which works because the pending connection waits in
		// the backlog of 1 until accept returns it.
		java.net.ServerSocket ss = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		Connection client = new Connection(new SocketLink(new java.net.Socket("127.0.0.1", ss.getLocalPort())));
		final Connection server = new Connection(new SocketLink(ss.accept()));
		server.registerMessageHandler("echo", new IMessageHandler() {
			public void handleMessage(ILink link, com.wm.io.comm.IMessage m) {
				IData in = m.getData();
				try {
					// The reply reuses the incoming message's UUID and carries the request's
					// "text" back under "echo".
					link.send(m.getUUID(), null, null, IDataFactory.create(new Object[][] { { "echo", IDataUtil.getString(in.getCursor(), "text") } }));
				} catch (CommException e) {
				}
			}
		});
		server.setLinkListener(new ILinkListener() {
			// When the link reports an error, the server side disconnects itself.
			public void linkError(CommException err) {
				server.disconnect();
			}
		});
		// Both ends are marked ready before the client sends its first message.
		server.setLinkReady();
		client.setLinkReady();
		IData reply = client.sendReceive("echo", IDataFactory.create(new Object[][] { { "text", "ping" } }));
		System.out.println("Connection: " + client + " peer port=" + client.getLinkInfo().getPort() + " reply=" + reply);
		client.disconnect();
		ss.close();

		BreakPointSessionImpl dbg = new BreakPointSessionImpl("s1", new BreakPointClientData("designer@127.0.0.1"));
		BreakPoint step = new BreakPoint("orders:process", "0/2", false), map = new BreakPoint("orders:process", "0/3", true);
		// Both breakpoints are on the same service at different positions. Only map is then pushed
		// onto the call stack and given the order as its pipeline.
		dbg.insertEnabledBreakPoints(Arrays.asList(step, map), true);
		dbg.push(map);
		dbg.setPipeline(map, order);
		System.out.println("Debugger: hit " + dbg.getCallStack() + " inMap=" + dbg.isInMap() + " status=" + dbg.getStatus(map)
				+ " pipeline=" + dbg.getPipeline(map));
		dbg.removeAllBreakPoints();
		// print, not println, keeps the three debugger results on one line. The state is read once
		// after removeAllBreakPoints and once after map is popped and removed.
		System.out.print("Debugger: cleared, step kept=" + dbg.hasBreakPoint(step) + ", running map kept with status " + dbg.getStatus(map));
		dbg.pop();
		dbg.removeBreakPoint(map);
		System.out.println(", after pop kept=" + dbg.hasBreakPoint(map));
	}

	/** The temp-space agent of the example; the agent's constructor and registration are for subclasses. */
	static class TempSpace extends ReservationAgent {
		static ReservationAgent start() {
			// The new agent is registered first, so current returns it to the caller.
			register(new TempSpace());
			return current();
		}
	}

	/** XData trees and their cursors, XML text, SOAP 1.1 encoding, temp-space reservations. */
	static void xdataSoapTempSpace() throws Exception {
		BasicXData doc = new BasicXData();
		XDataCursor c = doc.getXDataCursor();
		// The document cursor inserts the order element with namespace urn:shop and prefix s. The
		// namespace declaration and id are then set through that same cursor.
		XData order = c.insertNewDataElementAfter(new javax.xml.namespace.QName("urn:shop", "order", "s"));
		c.setNsDeclaration("s", "urn:shop");
		c.setAttributeValue("id", "A-17");
		XDataCursor oc = order.getXDataCursor();
		oc.insertElementAfter("item", new String[] { "pen", "ink" });
		oc.setAttributeValue("qty", "2", 1);
		oc.appendValue("paper");
		oc.insertCommentAfter("*comment", "rush");
		// note is inserted, found again, deleted, and then inserted before the first item, so that
		// it ends up ahead of the items.
		oc.insertElementAfter("note", "gift");
		oc.firstElement("note");
		oc.delete();
		oc.firstElement("item");
		oc.insertElementBefore("note", "gift");
		StringBuilder walk = new StringBuilder();
		// home places the cursor before the first child, and each next moves to the next child.
		// Each key is printed with its value count.
		for (oc.home(); oc.next();) {
			walk.append(oc.getKey()).append(" x").append(oc.count()).append("; ");
		}
		System.out.println("XData walk: " + walk + "parent of order has id=" + order.getParentElement().getAttributeValue("id"));
		System.out.println("XData as XML: " + new XDataToXmlStringConverter().convert(doc));
		// The XData element is also read as an IData. note is looked up through that view.
		IDataCursor ic = ((IData) order).getCursor();
		System.out.println("XData as IData: note=" + IDataUtil.getString(ic, "note"));
		// The key "order#urn:shop" gives the element name and namespace, and "*attributes" holds
		// its attributes. setEncode(true) is set so the '<' in "A<17" is written escaped.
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
		// The person holds one value of each kind soap handles: a string, a Boolean and a string
		// array.
		IData person = IDataFactory.create(new Object[][] { { "name", "Ada" }, { "active", Boolean.TRUE }, { "tags", new String[] { "x", "y" } } });
		soap(enc, "person", person, -1);
		// "1" is one of the lexical forms of an XML Schema boolean, next to "true", "0" and
		// "false".
		System.out.println("SOAP 1.1: " + out + " decode(\"1\")=" + new BooleanCoder().decode("1"));

		// temp-space reservations
		System.setProperty("watt.server.tspace.location", new File(System.getProperty("java.io.tmpdir"), "libexample-tspace" + System.nanoTime()).getPath());
		System.setProperty("watt.server.tspace.max", "1000");
		ReservationAgent agent = TempSpace.start();
		Reservation r = agent.createReservation(600);
		OutputStream os = r.getOutputStream();
		// Only the file name is taken from the reservation's location URI.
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
		// The reservation is released by its string form. Storage in use and the location are then
		// read again.
		System.out.println("ReservationAgent: released=" + agent.removeReference(r.toString()) + " in use=" + agent.getStorageInUse()
				+ " file gone=" + (r.getLocation() == null));
		new File(agent.getStorageLocation()).delete();
	}

	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/**
	 * IData becomes a Person element whose entries recurse with position -1. A string array
	 * becomes a SOAP array of xsd:string sized by its length, with each item at its index.
	 * Anything else is written as xsd:boolean or xsd:string. Every branch opens exactly one tag,
	 * and the single writeCloseTag at the end closes it, so tags stay balanced.
	 */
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

	/** A content type for whole numbers, as the validation jobs below use it. */
	public static class WholeNumber implements com.wm.lang.schema.ContentType {
		public int getType() { return 1; }
		/**
		 * The pattern accepts "3" and "-12" and rejects null, "", "+3" and "x". Each rejection
		 * adds error DT-001 to the workspace passed in.
		 */
		public boolean validate(String v, Object ws) {
			if (v != null && v.matches("-?\\d+")) return true;
			((com.wm.lang.schema.ValidationWorkspace) ws).addError("DT-001", "Not a whole number: " + v);
			return false;
		}
		public Values getValues() { return new Values(new Object[][] { { "ct_class", getClass().getName() } }); }
		/**
		 * Values is returned as the IData form. setFromData keeps nothing, so the type holds no
		 * state.
		 */
		public IData getAsData() { return getValues(); }
		public void setFromData(IData d) { }
	}

	/** Document types, field paths, dependencies, XML to XmlData/XData, XmlData validation and namespace browsing. */
	static void namespaceModel() throws Exception {
		com.wm.lang.ns.NSRecord order = new com.wm.lang.ns.NSRecord(null, "order", 0);
		order.addField("id", com.wm.lang.ns.NSField.FIELD_STRING, 0);
		com.wm.lang.ns.NSRecord items = (com.wm.lang.ns.NSRecord) order.addField("items", com.wm.lang.ns.NSField.FIELD_RECORD, 1);
		items.addField("sku", com.wm.lang.ns.NSField.FIELD_STRING, 0);
		items.addField("qty", com.wm.lang.ns.NSField.FIELD_STRING, 0);
		// The path is built for sku, and parsePath splits it back into its parts.
		String path = com.wm.lang.ns.WmPathInfo.createPath(items.getFieldByName("sku"), 2);
		System.out.println("WmPathInfo: " + path + " -> " + Arrays.toString(com.wm.lang.ns.WmPathInfo.parsePath(path)));
		// ship/city must be merged into order first, or findFromPathName would have nothing to
		// find.
		com.wm.lang.ns.NSRecord.mergePath(order, "/ship;2;0/city;1;0", null);
		System.out.println("NSRecord: " + order.findFromPath("/items;2;1/qty;1;0") + " | " + order.findFromPathName("ship/city").getPath());
		// This helper has no namespace, so po is built purely in memory. The second helper below
		// works against q.
		com.wm.lang.ns.NSXmlHelper h = new com.wm.lang.ns.NSXmlHelper(null, "shop", "shop");
		com.wm.lang.ns.NSRecord po = (com.wm.lang.ns.NSRecord) h.createTypeStructure("po", true, 2, com.wm.lang.ns.NSField.ROLE_ELEMENT);
		h.addAttribute(po, h.createAttribute("version", null));
		h.getXmlModel(po).addField(h.createSimpleElement("note", null));
		System.out.println("NSXmlHelper: attributes=" + Arrays.toString(h.getAttributeFields(po)) + " element path=" + h.getXmlModel(po).getField(0).getPath());

		// a namespace on the stand-in server connection; nodes put there are read back through NSQuery
		com.wm.app.b2b.client.ns.NSQuery q = new com.wm.app.b2b.client.ns.NSQuery(com.wm.driver.comm.b2b.WmConnection.open("127.0.0.1:5555"));
		com.wm.lang.ns.NSXmlHelper sh = new com.wm.lang.ns.NSXmlHelper(q, "shop", "shop");
		com.wm.lang.ns.NSRecord doc = (com.wm.lang.ns.NSRecord) sh.createTypeStructure("order", false, 2, com.wm.lang.ns.NSField.ROLE_ELEMENT);
		doc.setNSName(com.wm.lang.ns.NSName.create("shop.docs:order"));
		doc.setPackage(q.getPackage("Default"));
		doc.setXmlNamespaceFromString("urn:shop");
		doc.setModelType(com.wm.lang.ns.NSRecord.MODEL_SEQUENCE);
		doc.addField(sh.createSimpleElement("id", "urn:shop"));
		// qty gets WholeNumber as its content type, so validating the orders below checks qty with
		// that pattern.
		doc.addField(sh.createSimpleElement("qty", "urn:shop")).setContentType(new WholeNumber());
		// The order is put into q and then registered. line's reference below names it by
		// shop.docs:order.
		q.makeNode(doc);
		doc.register();
		com.wm.lang.ns.NSRecord line = new com.wm.lang.ns.NSRecord(q, "line", 0);
		line.setNSName(com.wm.lang.ns.NSName.create("shop.docs:line"));
		line.setPackage(doc.getPackage());
		// This reference field is the only link from line to the order, and it is what the
		// dependency manager finds.
		line.addField(new com.wm.lang.ns.NSRecordRef(q, "order", doc.getNSName(), 0));
		q.makeNode(line);

		// dependencies: which nodes refer to the order
		com.wm.lang.ns.DependencyManager dm = new com.wm.lang.ns.DependencyManager() {
			// Each NSRecordRef field becomes a reference to its target name at its own path. Names
			// are resolved back through q. The remaining hooks return fixed answers, and
			// isXmlRecord is true only for names ending in ":order".
			protected com.wm.lang.ns.NSReference[] getReferenceInfo(Object o) {
				java.util.List<com.wm.lang.ns.NSReference> refs = new java.util.ArrayList<>();
				for (com.wm.lang.ns.NSField f : ((com.wm.lang.ns.NSRecord) o).getActualFields())
					if (f instanceof com.wm.lang.ns.NSRecordRef) refs.add(new com.wm.lang.ns.NSReference(((com.wm.lang.ns.NSRecordRef) f).getTargetName(), f.getPath()));
				return refs.toArray(new com.wm.lang.ns.NSReference[0]);
			}
			protected Object getNode(Object ref) { return q.getNode((com.wm.lang.ns.NSName) ref); }
			protected Object getReference(Object node) { return ((com.wm.lang.ns.NSNode) node).getNSName(); }
			protected String getName(Object ref) { return String.valueOf(ref); }
			protected com.wm.lang.ns.NSType getType(Object ref) { return com.wm.lang.ns.NSRecord.TYPE; }
			protected boolean isPublishable(String n, com.wm.lang.ns.NSType t) { return false; }
			protected boolean isXmlRecord(String n, com.wm.lang.ns.NSType t) { return n.endsWith(":order"); }
			protected boolean isNotification(String n, com.wm.lang.ns.NSType t) { return false; }
			public Object[] getPathNodes(Object o, String p) { return null; }
			protected String[] getInvalidPaths(String n, String[] p, Object r) { return null; }
			protected void changeReference(Object n, com.wm.lang.ns.NSReference[] r, Object o, Object nw) { }
			protected void changeReference(Object n, com.wm.lang.ns.NSReference[] r, Object o, Object nw, boolean x) { }
			protected boolean isFlowServiceDisabled(com.wm.lang.ns.NSReference r, com.wm.util.List s) { return false; }
		};
		dm.register(doc);
		dm.register(line);
		// Both records are registered first. Only then can the order be found as referenced from
		// line and line be found as depending on it.
		System.out.println("DependencyManager: dependents of order=" + dm.getDependent(doc, null) + " referenced by line=" + dm.getReferenced(line, null));

		// XML to XmlData (DOM and StAX, both converters) and to XData; XmlData validated against the order
		com.wm.lang.ns.NSRecord note = (com.wm.lang.ns.NSRecord) sh.createTypeStructure("note", false, 1, com.wm.lang.ns.NSField.ROLE_ELEMENT);
		note.setNSName(com.wm.lang.ns.NSName.create("shop.docs:note"));
		note.setXmlNamespaceFromString("urn:shop");
		q.makeNode(note);
		note.register();
		// parse returns the root element, and getOwnerDocument gives the Document that
		// convertXmlDocument takes.
		org.w3c.dom.Document nd = parse("<note xmlns='urn:shop'>hi</note>").getOwnerDocument();
		System.out.println("XmlInfoSetToXmlData2 (directed by note): " + new com.wm.data.util.XmlInfoSetToXmlData2(note).convertXmlDocument(nd)
				+ " StAX (v1, v2): " + new com.wm.data.util.XmlInfoSetToXmlData().convert(javax.xml.stream.XMLInputFactory.newInstance().createXMLStreamReader(new java.io.StringReader("<note/>")), IDataFactory.create())
				+ " " + new com.wm.data.util.XmlInfoSetToXmlData2(note).convert(javax.xml.stream.XMLInputFactory.newInstance().createXMLStreamReader(new java.io.StringReader("<note/>")), IDataFactory.create()));
		// The first order is complete. The second lacks qty. The third has qty "x", which
		// WholeNumber rejects with DT-001.
		for (String xml : new String[] { "<order xmlns='urn:shop'><id>A1</id><qty>3</qty></order>",
				"<order xmlns='urn:shop'><id>A1</id></order>", "<order xmlns='urn:shop'><id>A1</id><qty>x</qty></order>" }) {
			org.w3c.dom.Document d = parse(xml).getOwnerDocument();
			IData xd = new com.wm.data.util.XmlInfoSetToXmlData().convertXmlDocument(d);
			System.out.println("XmlInfoSetToXmlData: " + xd);
			XData x = new com.wm.data.util.DomToXDataConverter().convert(d);
			System.out.println("DomToXDataConverter: " + new XDataToXmlStringConverter().convert(x));
			IDataCursor c = xd.getCursor();
			if (c.first("*namespace")) c.delete(); // the validator takes entries after the root for further roots
			System.out.println("XmlDataValidator: " + new com.wm.lang.schema.XmlDataValidator(xd, doc).validate());
		}

		// browsing the namespace
		q.clearCache();
		// When the record's first field is not a reference, the printed value is null.
		System.out.println("NSQuery: top=" + Arrays.toString(q.getNodeStubs(q.getRootNode(), null, null))
				+ " shop.docs=" + Arrays.toString(q.getNodes((com.wm.lang.ns.NSInterface) q.getNode(com.wm.lang.ns.NSName.create("shop.docs")), null, null))
				+ " packages=" + Arrays.toString(q.getAllPackages()) + " line.order fields=" + Arrays.toString(((com.wm.lang.ns.NSRecord) q.getNode(line.getNSName())).getField(0) instanceof com.wm.lang.ns.NSRecordRef
				? ((com.wm.lang.ns.NSRecordRef) ((com.wm.lang.ns.NSRecord) q.getNode(line.getNSName())).getField(0)).getFields() : null));
	}

	/**
	 * HTTP, a proxy and HTTPS through NetURLConnection, keystores through ISKeyStoresHelper; the servers run here
	 * on 127.0.0.1. FTP and FTPS need an FTP server, which only the tests have (FTPJobsTest).
	 */
	static void netAndSecurity() throws Exception {
		// The same handler serves HTTP and HTTPS. It answers with the method, URI and request body
		// joined by spaces, and sends the byte count so the response has a fixed length.
		com.sun.net.httpserver.HttpHandler echo = x -> {
			byte[] in = readAll(x.getRequestBody());
			byte[] out = (x.getRequestMethod() + " " + x.getRequestURI() + " " + new String(in, "UTF-8")).getBytes("UTF-8");
			x.getResponseHeaders().add("X-Server", "example");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		};
		// Port 0 picks a free port, and a backlog of 0 lets the server use the system default.
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", echo);
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		com.wm.net.NetURLConnection get = new com.wm.net.NetURLConnection(new java.net.URL(base + "/hello"));
		// A GET to /hello has an empty body, so the echo reads "GET /hello ".
		String body = new String(readAll(get.getInputStream()), "UTF-8");
		System.out.println("HTTP GET: " + get.getResponseCode() + " X-Server=" + get.getHeaderField("X-Server") + " body=" + body);
		com.wm.net.NetURLConnection post = new com.wm.net.NetURLConnection(new java.net.URL(base + "/form"));
		post.setRequestMethod("POST");
		post.getOutputStream().write("a=1".getBytes("UTF-8"));
		body = new String(readAll(post.getInputStream()), "UTF-8");
		// The echoed body is "POST /form a=1".
		System.out.println("HTTP POST: " + post.getResponseCode() + " body=" + body);
		com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", x -> {
			byte[] out = ("proxy saw " + x.getRequestURI()).getBytes("UTF-8");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		proxy.start();
		// The proxy properties are set before viaProxy is created. The host is cleared again
		// before the HTTPS connections are made.
		System.setProperty("watt.net.proxyHost", "127.0.0.1");
		System.setProperty("watt.net.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		com.wm.net.NetURLConnection viaProxy = new com.wm.net.NetURLConnection(new java.net.URL(base + "/p"));
		System.out.println("HTTP via ISProxySelector's proxy: " + new String(readAll(viaProxy.getInputStream()), "UTF-8") + " usingProxy=" + viaProxy.usingProxy());
		System.clearProperty("watt.net.proxyHost");
		proxy.stop(0);
		http.stop(0);

		// keystores made with keytool, loaded through their configuration files
		File dir = java.nio.file.Files.createTempDirectory("stores").toFile();
		keytool(dir, "-genkeypair", "-alias", "k1", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", "ks.p12", "-storepass", "secret");
		keytool(dir, "-exportcert", "-rfc", "-alias", "k1", "-file", "cert.pem", "-storetype", "PKCS12", "-keystore", "ks.p12", "-storepass", "secret");
		keytool(dir, "-importcert", "-noprompt", "-alias", "srv", "-file", "cert.pem", "-storetype", "PKCS12", "-keystore", "ts.p12", "-storepass", "secret");
		// Passwords are stored under handles that the configuration files name. ks2 points at the
		// same ks.p12 but through h.bad, whose password "nope" is not the store's, so reading its
		// key is expected to fail.
		com.wm.security.keystore.ISKeyStoreAccessorUtil.getKeystorePasswordManager(null).storePassword("h.store", "secret".toCharArray());
		com.wm.security.keystore.ISKeyStoreAccessorUtil.getKeystorePasswordManager(null).storePassword("h.bad", "nope".toCharArray());
		storeConfig(dir, "ks1_ks_config.cnf", "<keyStore name='ks1' type='PKCS12' location='" + dir + "/ks.p12' passwordHandle='h.store'><keyAlias name='k1' passwordHandle='h.store'/></keyStore>");
		storeConfig(dir, "trust1_ts_config.cnf", "<trustStore name='trust1' type='PKCS12' location='" + dir + "/ts.p12' passwordHandle='h.store'/>");
		storeConfig(dir, "ks2_ks_config.cnf", "<keyStore name='ks2' type='PKCS12' location='" + dir + "/ks.p12' passwordHandle='h.bad'/>");
		System.out.println("ISKeyStoresHelper: stores=" + Arrays.toString(com.wm.security.keystore.ISKeyStoresHelper.getInstance().listAllStoreNames())
				+ " key=" + com.wm.security.keystore.ISKeyStoreAccessorUtil.getPrivateKeyEntry("ks1", "k1").getPrivateKey().getAlgorithm());
		try {
			com.wm.security.keystore.ISKeyStoreAccessorUtil.getPrivateKeyEntry("ks2", "k1");
		} catch (com.wm.util.ServerException e) {
			System.out.println("wrong keystore password: " + e.getMessage());
		}
		com.wm.security.WmSecurityProvider.getInstance("IAIK");
		System.out.println("Util.loadCertificateFromFile: " + com.wm.security.Util.loadCertificateFromFile(new File(dir, "cert.pem").getPath())[0].getSubjectDN());

		// HTTPS to a server with a self-signed certificate
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		ks.load(new java.io.FileInputStream(new File(dir, "ks.p12")), "secret".toCharArray());
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
		// The server needs only its key managers. Passing null for trust managers and random uses
		// the defaults.
		ssl.init(kmf.getKeyManagers(), null, null);
		com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
		https.createContext("/", echo);
		https.start();
		java.net.URL secure = new java.net.URL("https://127.0.0.1:" + https.getAddress().getPort() + "/secure");
		com.wm.net.NetURLConnection trusted = new com.wm.net.NetURLConnection(secure, new com.wm.util.Values(new Object[][] { { "trustStore", "trust1" } }));
		System.out.println("HTTPS with truststore trust1: " + new String(readAll(trusted.getInputStream()), "UTF-8"));
		try {
			// Without a truststore naming the self-signed certificate, the handshake is expected
			// to fail. The failure arrives as an IOException.
			new com.wm.net.NetURLConnection(secure).getInputStream();
		} catch (java.io.IOException e) {
			System.out.println("HTTPS without it: refused (" + e.getMessage() + ")");
		}
		https.stop(0);
	}

	static void storeConfig(File dir, String file, String stores) throws Exception {
		// The stores XML is wrapped in securityConfigParams and converted to a configuration. That
		// configuration is saved at the given file, and the file is then loaded into the helper.
		com.wm.security.keystore.ISKeyStoresHelper h = com.wm.security.keystore.ISKeyStoresHelper.getInstance();
		h.saveKeystoreAlias(com.talrero.sc.security.keystoreaccessor.api.config.XmlParamsConverter.configFromXml(com.talrero.sc.xml.DocHelper.parse(
				("<securityConfigParams>" + stores + "</securityConfigParams>").getBytes("UTF-8"))), new File(dir, file).getPath(), false, null);
		h.load(new File(dir, file));
	}

	static void keytool(File dir, String... args) throws Exception {
		java.util.List<String> cmd = new java.util.ArrayList<>(Arrays.asList(args));
		cmd.add(0, new File(System.getProperty("java.home"), "bin/keytool").getPath());
		// The process runs in dir, so relative names like ks.p12 and cert.pem resolve there. Its
		// output, with stderr merged, is read fully before waitFor so a filled pipe cannot block
		// the tool. A non-zero exit throws with that output.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		byte[] out = readAll(p.getInputStream());
		if (p.waitFor() != 0) throw new IllegalStateException(new String(out));
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		// Reading stops at the -1 end of stream, and the stream is closed before the bytes are
		// returned.
		for (int c; (c = in.read()) >= 0;) b.write(c);
		in.close();
		return b.toByteArray();
	}

	static Object hidden(String cls) throws Exception {
		Constructor<?> c = Class.forName(cls).getDeclaredConstructor();
		// setAccessible opens the declared no-argument constructor even when it is not public.
		c.setAccessible(true);
		return c.newInstance();
	}

	static org.w3c.dom.Node parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps xmlns declarations and prefixes as namespaces. Callers that
		// need the Document take it from the returned root with getOwnerDocument.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}
}
