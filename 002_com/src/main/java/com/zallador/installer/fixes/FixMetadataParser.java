/*
 * Turns a p2 content.xml into a set of IUMock fixes. The file is parsed with external entities and
 * external DTD loading turned off, and each unit under a top-level units element is read. Product
 * and category units are skipped, and every other unit becomes one fix. A unit's properties are
 * gathered into a map first, both to decide the skip and to fill the fix, and requirements come
 * only from required elements in the p2 IU namespace. Only direct children are followed at each
 * level. All methods are static, and the class holds no state.
 */
package com.zallador.installer.fixes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the fixes from content.xml, the p2 metadata inside the content.jar of a fix repository:
 * <pre>
 * &lt;unit id='wMFix.IS.Core' version='10.5.0.0003-0117'&gt;
 *   &lt;properties&gt;&lt;property name='org.eclipse.equinox.p2.name' value='IS Core Fix 3'/&gt;...&lt;/properties&gt;
 *   &lt;requires&gt;&lt;required namespace='org.eclipse.equinox.p2.iu' name='wMProduct.IS' range='[10.5.0,10.5.0.9999]'/&gt;&lt;/requires&gt;
 * &lt;/unit&gt;
 * </pre>
 * Every unit is a fix except categories and the product units (ids starting with "wMProduct.").
 * Required units named "wMProduct.*" are product requirements, the other required units fix requirements.
 */
public final class FixMetadataParser {

    private static final String PRODUCT_PREFIX = "wMProduct.";
    private static final String IU_NAMESPACE = "org.eclipse.equinox.p2.iu";
    private static final String CATEGORY = "org.eclipse.equinox.p2.type.category";
    private static final String NAME = "org.eclipse.equinox.p2.name";
    // group path, groups separated by '.', a '.' inside a group name escaped by '\'
    private static final String DISPLAY_GROUP = "fix.displayGroup";
    private static final String EMPOWER_ID = "fix.empowerId";
    // download size in bytes
    private static final String SIZE = "fix.size";
    /**
     * Read with Boolean.parseBoolean, so anything other than "true" in any letter case counts as
     * false.
     */
    private static final String NOT_UNINSTALLABLE = "fix.notUninstallable";
    // comma separated
    private static final String MANUAL_PHASES = "fix.manualPhases";
    /**
     * Comma separated, like MANUAL_PHASES.
     */
    private static final String PRODUCT_CODES = "fix.productCodes";
    /**
     * The group used when DISPLAY_GROUP is missing or empty.
     */
    private static final String DEFAULT_GROUP = "Fixes";

    private FixMetadataParser() {}

    /**
     * @param contentXml the content.xml file
     * @return the fixes of the repository, none selected
     * @throws IllegalStateException if the file cannot be read or is no XML
     */
    public static Set<IUMock> parseContentXml(File contentXml) {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // This feature name belongs to Xerces-based parsers such as the JDK's; an unknown
            // feature makes setFeature throw ParserConfigurationException, which is caught below.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            document = factory.newDocumentBuilder().parse(contentXml);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Every parse failure becomes one unchecked exception that carries the file path and
            // the cause.
            throw new IllegalStateException("Cannot read fix metadata " + contentXml.getAbsolutePath(), e);
        }

        // A HashSet keeps no order of the units.
        Set<IUMock> fixes = new HashSet<>();
        // Only units elements directly under the root are read, as in <repository><units><unit
        // .../></units></repository>.
        for (Element units : children(document.getDocumentElement(), "units")) {
            for (Element unit : children(units, "unit")) {
                String id = unit.getAttribute("id");
                Map<String, String> properties = readProperties(unit);
                // The category property must be exactly "true" for the skip. For example, id
                // wMProduct.IS is skipped and wMFix.IS.Core is kept.
                if (id.startsWith(PRODUCT_PREFIX) || "true".equals(properties.get(CATEGORY))) {
                    continue;
                }
                fixes.add(createFix(id, unit, properties));
            }
        }
        return fixes;
    }

    private static IUMock createFix(String id, Element unit, Map<String, String> properties) {
        IUMock fix = new IUMock(id, unit.getAttribute("version"));
        // Falls back to the id only when the name property is absent; a name given as an empty
        // value is kept as it is.
        fix.setDisplayName(properties.getOrDefault(NAME, id));
        String group = properties.get(DISPLAY_GROUP);
        fix.setFullDisplayGroupName(group == null || group.isEmpty() ? DEFAULT_GROUP : group);
        fix.setEmpowerId(properties.get(EMPOWER_ID));
        fix.setNotUninstallable(Boolean.parseBoolean(properties.get(NOT_UNINSTALLABLE)));
        try {
            // A missing size reads as 0 and spaces around the number are trimmed. For example, "
            // 2048 " gives 2048, while "2 KB" fails to parse and falls back to 0 below.
            fix.setSize(Long.parseLong(properties.getOrDefault(SIZE, "0").trim()));
        } catch (NumberFormatException e) {
            fix.setSize(0);
        }
        // Each comma list is split into trimmed, non-blank items that are added to the fix's
        // lists.
        fix.getManualPhases().addAll(split(properties.get(MANUAL_PHASES)));
        fix.getProductCodes().addAll(split(properties.get(PRODUCT_CODES)));

        for (Element requires : children(unit, "requires")) {
            for (Element required : children(requires, "required")) {
                // Only IU requirements count; a required element in any other namespace, or with
                // none, is skipped.
                if (!IU_NAMESPACE.equals(required.getAttribute("namespace"))) {
                    continue;
                }
                // The range attribute is passed on as written, without parsing here.
                Requirement requirement = new Requirement(required.getAttribute("name"), required.getAttribute("range"));
                if (requirement.getName().startsWith(PRODUCT_PREFIX)) {
                    fix.getProductRequirements().add(requirement);
                } else {
                    fix.getFixRequirements().add(requirement);
                }
            }
        }
        return fix;
    }

    /**
     * Merges the property elements of every properties child of the unit; a name given twice keeps
     * the last value read.
     */
    private static Map<String, String> readProperties(Element unit) {
        Map<String, String> properties = new HashMap<>();
        for (Element propertiesElement : children(unit, "properties")) {
            for (Element property : children(propertiesElement, "property")) {
                properties.put(property.getAttribute("name"), property.getAttribute("value"));
            }
        }
        return properties;
    }

    /**
     * Returns the direct child elements with exactly this tag name, in document order. getNodeName
     * includes any prefix, so a prefixed p:unit would not match "unit".
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && name.equals(child.getNodeName())) {
                result.add((Element) child);
            }
        }
        return result;
    }

    /**
     * Splits on commas and drops blank items. For example, " a, ,b " gives [a, b], and null gives
     * an empty list.
     */
    private static List<String> split(String list) {
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    result.add(item.trim());
                }
            }
        }
        return result;
    }
}
