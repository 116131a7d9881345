package com.zallador.installer.fixes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallador.installer.fixes.tree.FixTree;
import com.zallador.installer.fixes.tree.nodes.FixEntryNode;
import com.zallador.installer.fixes.tree.nodes.FixGroupNode;
import com.zallador.installer.fixes.tree.nodes.IFixNode;
import com.zallador.installer.fixes.tree.utils.FixUtils;
import com.zallador.installer.updatemanager.ProductDtoInventoryFile;
import com.zallador.installer.utils.ProductUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FixMetadataParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Set<IUMock> parse(String units) throws Exception {
        // Uses newFile, which refuses an existing name, so parse can be called only once per test.
        File contentXml = tmp.newFile("content.xml");
        Files.write(contentXml.toPath(), ("<?xml version='1.0'?><repository><units>" + units + "</units></repository>")
                .getBytes(StandardCharsets.UTF_8));
        return FixMetadataParser.parseContentXml(contentXml);
    }

    @Test
    public void fixesOfContentXmlGoIntoTheirGroupsOfTheFixTree() throws Exception {
        Set<IUMock> fixes = parse("<unit id='wMFix.IS.Core' version='10.5.0.0003-0117'><properties>"
                + "<property name='org.eclipse.equinox.p2.name' value='IS Core Fix 3'/><property name='fix.displayGroup' value='Integration Server.Core\\.Fixes'/></properties></unit>"
                + "<unit id='wMProduct.IS' version='10.5.0.0'/>");
        // The display group is split on dots, with backslash as the escape. Integration
        // Server.Core\.Fixes thus gives the groups "Integration Server" and "Core.Fixes". The fix
        // entry goes into the deepest group that getGroupNode returns.
        FixTree tree = new FixTree(new FixGroupNode("All fixes"));
        IUMock fix = fixes.iterator().next();
        ((FixGroupNode) tree.getGroupNode(FixUtils.getTokens(fix.getFullDisplayGroupName(), '.', '\\')))
                .addChild(new FixEntryNode(fix, FixUnitState.AVAILABLE));

        assertEquals(1, fixes.size());
        // The tree holds a single path, so the first child at each level is the group built from
        // the tokens.
        IFixNode group = tree.getRootNode().getChildren().iterator().next();
        IFixNode subGroup = group.getChildren().iterator().next();
        assertEquals("Integration Server", ((FixGroupNode) group).getGroupName());
        assertEquals("Core.Fixes", ((FixGroupNode) subGroup).getGroupName());
        assertEquals("IS Core Fix 3", subGroup.getChildren().iterator().next().getDisplayName());
    }

    @Test
    public void requirementsSplitIntoFixesAndProducts() throws Exception {
        // Three requirements are given: one on a fix unit, one on a product unit, and one on a
        // Java package, which lands in neither list.
        IUMock fix = parse("<unit id='wMFix.IS.Core' version='10.5.0.0003'><requires>"
                + "<required namespace='org.eclipse.equinox.p2.iu' name='wMFix.IS.Core' range='[10.5.0.0002,10.5.0.0002]'/>"
                + "<required namespace='org.eclipse.equinox.p2.iu' name='wMProduct.IS' range='[10.5.0,10.5.0.9999)'/>"
                + "<required namespace='java.package' name='javax.xml' range='0'/></requires></unit>").iterator().next();

        assertEquals(1, fix.getFixRequirements().size());
        // The exact range [10.5.0.0002,10.5.0.0002] has 10.5.0.0002 as its maximum.
        assertEquals(0, new Version("10.5.0.0002").compareTo(fix.getFixRequirements().get(0).getMaxVersionRange()));
        Requirement product = fix.getProductRequirements().get(0);
        assertEquals(1, fix.getProductRequirements().size());
        // The wMProduct.IS requirement, whose range starts at 10.5.0, matches product IS 10.5.0 by
        // id and version.
        assertTrue(ProductUtil.isProductsEqualByIdAndVersion(new ProductDtoInventoryFile("IS", "10.5.0", "Integration Server"), product));
    }
}
