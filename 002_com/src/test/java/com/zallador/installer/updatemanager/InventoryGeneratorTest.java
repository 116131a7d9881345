/*
 * Writes an inventory file for one product and no fixes, then parses it back as JSON. It checks
 * the envVariables values, the single installedProducts entry and the empty installedFixes array.
 */
package com.zallador.installer.updatemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The inventory the installer posts to the fix service to get the fix tree of the products it installs. */
public class InventoryGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void inventoryNamesPlatformUpdateManagerAndProducts() throws Exception {
        // The file already exists when the generator runs, so the generator has to write its JSON
        // into a file that is already there.
        File file = tmp.newFile("UpdatesMetadataInventoryFile");
        new InventoryGenerator(file, "LNXAMD64", "11.0.0.0000-0001", "host1",
                Collections.singleton(new ProductDtoInventoryFile("Alpha", "10.11.0", "Alpha Server"))).inventoryGenerate();

        JSONObject inventory = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject env = inventory.getJSONObject("envVariables");
        // Platform, update manager version and hostname are joined so one assertion shows all
        // three values in constructor order.
        assertEquals("LNXAMD64 11.0.0.0000-0001 host1", env.getString("platform") + " " + env.getString("UpdateManagerVersion")
                + " " + env.getString("Hostname"));
        // similar compares keys and values regardless of order, and org.json accepts the single
        // quotes in this expected object.
        assertTrue(new JSONObject("{'productId':'Alpha','version':'10.11.0','displayName':'Alpha Server'}")
                .similar(inventory.getJSONArray("installedProducts").getJSONObject(0)));
        assertEquals(1, inventory.getJSONArray("installedProducts").length());
        // getJSONArray throws if the key is absent, so this also proves the generator writes
        // installedFixes even when it is empty.
        assertEquals(0, inventory.getJSONArray("installedFixes").length());
    }
}
