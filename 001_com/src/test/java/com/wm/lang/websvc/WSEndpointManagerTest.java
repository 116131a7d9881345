/*
 * Drives WSEndpointManager against a file store of nine .cnf files in a temporary folder: adding,
 * renaming, listing and deleting endpoints, then reading the stored files back through
 * ValuesRegistry. The add helper fills every argument of addEndpoint except alias, old alias,
 * kind, transport and message data, so each test varies only those. A second manager, created in
 * memory and initialized on the same folder, shows what the first one actually stored. Trigger and
 * message-addressing tests check the dependency lookups the manager keeps between endpoints.
 */
package com.wm.lang.websvc;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.websvc.WSEndpoint.*;
import com.wm.lang.websvc.WSEndpoint.TransportInfo.TransportType;
import com.wm.util.Values;
import com.wm.util.ValuesRegistry;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WSEndpointManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files are handed over in array order, and the manager picks by position where each kind of
	 * endpoint lives. The tests rely on consumer HTTP entries landing in cH.cnf and consumer HTTPS
	 * ones in cS.cnf.
	 */
	static WSEndpointManager init(WSEndpointManager m, File d) throws Exception {
		String[] n = { "cH", "cS", "cJ", "mH", "mS", "mJ", "pH", "pS", "pJ" };
		File[] f = new File[9];
		for (int i = 0; i < 9; i++) {
			f[i] = new File(d, n[i] + ".cnf");
		}
		m.initializeFileStore(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]);
		return m;
	}

	/**
	 * Arguments alternate key and value, so data("host", "h") holds host=h. An odd count throws on
	 * the missing value, and a non-String key fails the cast.
	 */
	static IData data(Object... kv) {
		Values v = new Values();
		for (int i = 0; i < kv.length; i += 2) {
			v.put((String) kv[i], kv[i + 1]);
		}
		return v;
	}

	/**
	 * Description is fixed to "d". Message info and addressing properties take the same endpoint
	 * kind, addressing data is empty and reliable messaging uses a default configuration.
	 */
	static WSEndpoint add(WSEndpointManager m, String alias, String old, WSEndpointAliasType type, TransportInfo t, IData msg) {
		return m.addEndpoint(alias, old, "d", type, t, new MessageInfo(msg, type), new MessageAddressingProperties(data(), type),
				new ReliableMessagingConfiguration(), null);
	}

	@Test
	public void createListUpdateDelete() throws Exception {
		File dir = tmp.getRoot();
		WSEndpointManager m = init(WSEndpointManager.createWSEndpointManager(), dir);
		add(m, "job1", null, WSEndpoint.CONSUMER, new HTTPTransportInfo(data("host", "127.0.0.1", "password", "pw")), data());
		// Passing the same alias as old alias updates job1 in place. The next call passes "job1"
		// as old alias under the new name job2, which renames it.
		add(m, "job1", "job1", WSEndpoint.CONSUMER, new HTTPTransportInfo(data("host", "127.0.0.2", "password", "pw")), data());
		add(m, "job2", "job1", WSEndpoint.CONSUMER, new HTTPTransportInfo(data("host", "127.0.0.3")), data());
		assertNull(m.getConsumerEndpoint("job1", TransportType.HTTP));
		assertEquals("d", m.getConsumerEndpoint("job2", TransportType.HTTP).getDescription());
		ValuesRegistry stored = new ValuesRegistry(new File(dir, "cH.cnf"));
		assertArrayEquals(new String[] { "job2" }, stored.getValueKeys());
		assertEquals("127.0.0.3", stored.getValues("job2").getValues("transportInfo").getString("host"));
		assertNotNull(m.deleteEndpoint("job2", WSEndpoint.CONSUMER, TransportType.HTTP));
		// A new ValuesRegistry re-reads the file, so zero entries proves the delete was written
		// through.
		assertEquals(0, new ValuesRegistry(new File(dir, "cH.cnf")).size());
	}

	@Test
	public void passwordsStayOutOfHttpStoresAndLoadByTransport() throws Exception {
		File dir = tmp.getRoot();
		WSEndpointManager m = init(WSEndpointManager.createWSEndpointManager(), dir);
		IData kerb = data("clientPassword", "k");
		WSEndpoint s = add(m, "pw", null, WSEndpoint.CONSUMER, new HTTPSTransportInfo(data("password", "p")), data("password", "m", "kerberosSettings", kerb));
		// The same alias under JMS is a separate endpoint, so the JMS list holds one and the list
		// for all transports (null) holds two.
		add(m, "pw", null, WSEndpoint.CONSUMER, new JMSEndpointInfo(data("password", "j")), data());
		assertEquals("p", ((Values) s.getTransportInfo().getAsData(WSEndpoint.CONSUMER)).getString("password"));
		// The caller's kerberos settings object still has its password after adding.
		assertEquals("k", ((Values) kerb).getString("clientPassword"));
		assertEquals(1, m.listEndpoints(WSEndpoint.CONSUMER, TransportType.JMS).length);
		assertEquals(2, m.listEndpoints(WSEndpoint.CONSUMER, null).length);

		// This manager loads from the files the first one wrote. The HTTPS entry comes back
		// without transport password, message password or kerberos settings, and with the execute
		// ACL "Internal"; the JMS entry keeps its password "j".
		WSEndpointManager mem = init(WSEndpointManager.createInMemoryWSEndpointManager(), dir);
		WSEndpoint https = mem.getConsumerEndpoint("pw", TransportType.HTTPS);
		Values t = (Values) https.getTransportInfo().getAsData(WSEndpoint.CONSUMER);
		Values msg = (Values) https.getMessageInfo().getAsData(WSEndpoint.CONSUMER);
		assertTrue(https.getTransportInfo().isTransportTypeHTTPS() && t.getString("password") == null);
		assertTrue(msg.getString("password") == null && msg.getValues("kerberosSettings").size() == 0);
		assertEquals("Internal", https.getExecuteACL());
		assertEquals("j", ((Values) mem.getConsumerEndpoint("pw", TransportType.JMS).getTransportInfo().getAsData(null)).getString("password"));
		// Deleting through the in-memory manager leaves the one HTTPS entry in cS.cnf.
		mem.deleteEndpoint("pw", WSEndpoint.CONSUMER, TransportType.HTTPS);
		assertEquals(1, new ValuesRegistry(new File(dir, "cS.cnf")).size());
	}

	@Test
	public void unknownAliasesTriggersAndAddressingDependencies() throws Exception {
		WSEndpointManager m = init(WSEndpointManager.createWSEndpointManager(), tmp.getRoot());
		assertNull(m.getProviderEndpoint("none", TransportType.JMS));
		assertNull(m.deleteEndpoint("none", WSEndpoint.PROVIDER, TransportType.JMS));
		// A null alias adds nothing and returns null; updating the trigger of an unknown alias
		// just returns.
		assertNull(add(m, null, null, WSEndpoint.PROVIDER, new JMSEndpointInfo(data()), data()));
		m.updateJMSEndpointTrigger("none", data());
		assertNull(m.getTriggerDependencies("trg"));

		add(m, "jms", null, WSEndpoint.PROVIDER, new JMSEndpointInfo(data("jmsTriggerName", "trg")), data());
		assertArrayEquals(new String[] { "jms" }, m.getTriggerDependencies("trg"));
		// Naming a trigger in the JMS info records the dependency at once, but trigger data is
		// listed only after updateJMSEndpointTrigger supplies it.
		assertTrue(m.getEndpointTriggersAsData().isEmpty());
		m.updateJMSEndpointTrigger("jms", data("name", "trg"));
		assertEquals(1, m.getEndpointTriggersAsData().size());

		add(m, "ma", null, WSEndpoint.MESSAGE_ADDRESSING, new HTTPTransportInfo(data()), data());
		// The response map sends address urn:r to the message-addressing endpoint "ma" over HTTP,
		// making "prov" depend on it. Dependents are reported as alias@transport.
		IData map = data("responseMap", new IData[] { data("address", "urn:r", "endpointAlias", "ma", "transportType", "HTTP") });
		m.addEndpoint("prov", null, null, WSEndpoint.PROVIDER, new HTTPTransportInfo(data()), null,
				new MessageAddressingProperties(map, WSEndpoint.PROVIDER), null, null);
		assertEquals("[prov@HTTP]", m.findDependentProviderEndpointAliases("ma", WSEndpoint.MESSAGE_ADDRESSING, TransportType.HTTP).toString());
		assertTrue(m.findDependentProviderEndpointAliases("ma", WSEndpoint.MESSAGE_ADDRESSING, TransportType.JMS).isEmpty());
		WSEndpoint ma2 = add(m, "ma", "ma", WSEndpoint.MESSAGE_ADDRESSING, new HTTPTransportInfo(data()), data());
		// Re-adding "ma" replaces the object, and the provider's response map is relinked to the
		// new one rather than keeping the old.
		assertSame(ma2, m.getProviderEndpoint("prov", TransportType.HTTP).getMessageAddressingProperties().getResponseToMap().get("urn:r"));
	}
}
