import com.talrero.data.IDataExt;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.txn.ITransaction;
import com.wm.util.B2BListResourceBundle;
import com.wm.util.Config;
import com.wm.util.FileUtil;
import com.wm.util.Files;
import com.wm.util.MsgResources;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.Password;
import com.wm.util.dom.DomComparator;
import com.wm.util.sync.PostBarrier;
import com.wm.util.sync.TxnMutex;
import com.wm.util.sync.WmMutex;
import com.wm.util.text.UUIDManager;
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
