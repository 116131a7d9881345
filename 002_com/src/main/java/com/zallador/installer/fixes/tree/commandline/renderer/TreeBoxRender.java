/*
 * Renders a console page that lists the tree's indexed nodes as numbered rows with selection
 * boxes, and interprets the user's answer to that page. getRenderMessage builds the listing and
 * appends the size and disabled-fix notes; it also makes "N" the default answer. validateInput
 * then turns a row number into a toggle of that node, or a letter into paging, saving readmes,
 * viewing readmes or exit. Toggling changes the shared tree, propagates the change to dependents,
 * dependencies or group children, and notifies the registered listener, so the next render shows
 * the new state.
 */
package com.zallador.installer.fixes.tree.commandline.renderer;

import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.readme.IFormattedReadme;
import com.zallador.installer.fixes.readme.ReadmeWorker;
import com.zallador.installer.fixes.tree.IFixTree;
import com.zallador.installer.fixes.tree.nodes.FixEntryNode;
import com.zallador.installer.fixes.tree.nodes.FixTreeNodeV2;
import com.zallador.installer.fixes.tree.nodes.IFixEntryNode;
import com.zallador.installer.fixes.tree.nodes.IFixGroupNode;
import com.zallador.installer.fixes.tree.nodes.IFixNode;
import com.zallador.installer.fixes.tree.utils.FixUtils;
import com.zallador.installer.utils.StringUtil;
import com.wm.distman.install.Console;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

/**
 * Interactive renderer that keeps its own reference to the tree, besides handing it to the
 * superclass, for listing rows and for toggling them.
 */
public class TreeBoxRender extends AbstractRenderer {

    /**
     * Box markers: entries only ever get "[X]" or "[ ]"; "[#]" is produced only for group nodes in
     * partial mode.
     */
    private static final String NONE_SELECTED_VALUE = "[ ]";
    private static final String PARTITIAL_SELECTED_VALUE = "[#]";
    private static final String FULL_SELECTED_VALUE = "[X]";

    /**
     * Used both as the default answer set on every render and as the case-insensitive next-page
     * command in validateInput.
     */
    private static final String NEXT_PAGE_VALUE = "N";

    /**
     * Header text printed above the column titles; the three size texts below are printed by
     * addInfos in the order total, needed, available.
     */
    private String label;
    private String availSizeToInstall;
    private String totalSizeLabelTest;
    private String needSizeLabelTest;

    /**
     * Set when a toggled entry turns out not to be selectable, reset to "" when a selectable entry
     * is toggled; printed first in addInfos when non-empty.
     */
    private String disabledFixDescription;

    private ProvisionAction provisionAction;
    private IInstallerAccess installerAccess;

    /**
     * Holds at most one listener, because addValueChangedListener clears the list before adding.
     */
    private ArrayList<IValueChangedListener> valueChangedListeners = new ArrayList<IValueChangedListener>();

    private IFixTree tree;

    public TreeBoxRender(IFixTree tree, ProvisionAction provisionAction, IInstallerAccess installerAccess) {
        super(RenderType.INTERACTIVE, tree, installerAccess);
        this.tree = tree;
        this.provisionAction = provisionAction;
        this.installerAccess = installerAccess;
    }

    /**
     * Layout: two blank lines, the label, a blank line, a header with the provision action's text
     * and "Fix Name", a dashed rule, one line per indexed node, a blank line, then the info lines.
     */
    @Override
    public String getRenderMessage() {
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "TreeBoxRender> ->getRenderMessage");
        StringBuilder buffer = new StringBuilder();

        buffer
            .append(System.lineSeparator())
            .append(System.lineSeparator())
            .append(label)
            .append(System.lineSeparator())
            .append(System.lineSeparator())
            .append(provisionAction.toString())
            .append("    Fix Name")
            .append(System.lineSeparator())
            .append("---------- --------")
            .append(System.lineSeparator());

        constructTree(buffer);

        buffer
            .append(System.lineSeparator());

        // Both branches call addInfos, so the info lines appear for INSTALL, IMAGE and
        // CREATE_SCRIPT, and for no other action.
        if (provisionAction == ProvisionAction.INSTALL || provisionAction == ProvisionAction.IMAGE) {
            addInfos(buffer);
        } else if (provisionAction == ProvisionAction.CREATE_SCRIPT) {
            addInfos(buffer);
        }

        setDefaultValue(NEXT_PAGE_VALUE);
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "TreeBoxRender> <-getRenderMessage");
        return buffer.toString();
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Replaces any earlier listener instead of adding to it.
     */
    public void addValueChangedListener(IValueChangedListener lsnr) {
        valueChangedListeners.clear();
        valueChangedListeners.add(lsnr);
    }

    public void setAvailLabelText(String strAvailSizeToInstall) {
        availSizeToInstall =  strAvailSizeToInstall;
    }

    public void setTotalSizeLabelText(String strTotalSizeLabelTest) {
        totalSizeLabelTest =  strTotalSizeLabelTest;
    }

    public void setNeededSizeLabelText(String strNeedSizeLabelTest) {
        needSizeLabelTest = strNeedSizeLabelTest;
    }

    /**
     * A null tree renders no rows. Row i is shown as number i + 1, which is the 1-based number
     * validateInput expects back.
     */
    private void constructTree(StringBuilder buffer) {
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "->constructTree");
        if (tree == null) {
            return;
        }

        List<IFixNode> fixNodes =  tree.getIndexedNodes();

        for(int i = 0; i < fixNodes.size(); i++) {
            buffer.append(getRenderMessageForFixNode(fixNodes.get(i), i));
            buffer.append(System.lineSeparator());
        }
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "<-constructTree");
    }

    /**
     * Builds one row from a 5-wide index, a 3-wide box, two spaces per indentation step and the
     * name. For example, index 0 for a selected group at level 1 gives "1)   [X]    Name": "1)" is
     * padded to 5, and level 1 adds two indentation steps, so four spaces.
     */
    private String getRenderMessageForFixNode(IFixNode  fixNode , int index) {
        StringBuilder buffer = new StringBuilder();

        LineFormatter formatter = new LineFormatter();

        String rowIndex = (index + 1) + ")";
        formatter.addFiled(new RightPaddedField(rowIndex , 5));

        String statusBox = null;

        // Only a selectable group can show "[X]" or "[#]"; a group that is not selectable always
        // shows "[ ]", whatever its select mode.
        if (fixNode instanceof IFixGroupNode) {
            IFixGroupNode groupNode = (IFixGroupNode) fixNode;
            if (groupNode.isSelectable() && groupNode.getSelectMode() == SelectMode.SELECTED) {
                statusBox = FULL_SELECTED_VALUE;
            } else if (groupNode.isSelectable() && groupNode.getSelectMode() == SelectMode.PARTIAL_SELECTED) {
                statusBox = PARTITIAL_SELECTED_VALUE;
            } else {
                statusBox = NONE_SELECTED_VALUE;
            }

        } else if (fixNode instanceof IFixEntryNode) {
            IFixEntryNode  leaf = (IFixEntryNode) fixNode;

            // INSTALL, CREATE_SCRIPT and IMAGE all use the same rule: an entry is ticked only when
            // it is both selected and available.
            if (provisionAction == ProvisionAction.INSTALL || provisionAction == ProvisionAction.CREATE_SCRIPT) {
                if (leaf.getSelectMode() == SelectMode.SELECTED && leaf.isAvailable()) {
                    statusBox = FULL_SELECTED_VALUE;
                } else {
                    statusBox = NONE_SELECTED_VALUE;
                }
            } else if (provisionAction == ProvisionAction.IMAGE) {
                if (leaf.getSelectMode() == SelectMode.SELECTED && leaf.isAvailable()) {
                    statusBox = FULL_SELECTED_VALUE;
                } else {
                    statusBox = NONE_SELECTED_VALUE;
                }
            }
        }

        formatter.addFiled(new RightPaddedField(statusBox, 3));

        // The loop counts from the node's level down to 0 inclusive, so it adds level + 1
        // indentation fields of two spaces each.
        for (int level = fixNode.getLevel(); level >= 0; level--) {
            formatter.addFiled(new RightPaddedField("  " , 0));
        }

        // Entries show their display name and groups their group name.
        String nameField = null;
        if (fixNode instanceof IFixEntryNode) {
            IFixEntryNode leaf = (IFixEntryNode) fixNode;
            nameField = leaf.getDisplayName();
        } else if (fixNode instanceof IFixGroupNode) {
            IFixGroupNode   branch = (IFixGroupNode) fixNode;
            nameField = branch.getGroupName();
        }
        formatter.addFiled(new RightPaddedField(nameField, 0));

        buffer.append(formatter.format());
        return buffer.toString();
    }

    /**
     * invalidInput is reset first so that an error from an earlier answer does not carry over. A
     * number must fall between 1 and the row count: with 12 rows, "13" is rejected with a message
     * naming 1 and 12. Letters are matched case-insensitively: N next, B previous, S save readmes,
     * V view readmes, X exit.
     */
    @Override
    public RenderFlowControl validateInput(RenderFlowControl nextFlow) {
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "->validateInput");
        List<IFixNode> fixes =  tree.getIndexedNodes();

        invalidInput = false;
        if (StringUtil.isNumeric(inputValue)) {
            int selection = Integer.parseInt(inputValue);
            if (selection >= 1 && selection <= fixes.size()) {
                nextFlow = updateNodeState(selection);
            } else {
                String  invalidMessage = "Update/group for select should be with number between 1 and " + fixes.size() + ". Passed value is " + selection;
                DebugLog.debug(DebugLog.SEVERITY_WARNING, invalidMessage);
                nextFlow = RenderFlowControl.RENDER_INVALID;
                invalidInput = true;
                invalidReason =  invalidMessage;
            }
        }
        else if (inputValue.equalsIgnoreCase(NEXT_PAGE_VALUE)) {
            nextFlow = RenderFlowControl.PAGE_NEXT;
        } else if (inputValue.equalsIgnoreCase("B")) {
            nextFlow = RenderFlowControl.PAGE_PREVIOUS;
        } else if (inputValue.equalsIgnoreCase("S")) {
            nextFlow = saveReadmes();
        } else if (inputValue.equalsIgnoreCase("V")) {
            nextFlow = viewReadmes();
        } else if (inputValue.equalsIgnoreCase("X")) {
            nextFlow = RenderFlowControl.EXIT;
        } else {
            DebugLog.debug(DebugLog.SEVERITY_WARNING, "Invalid input " + inputValue);
            nextFlow = RenderFlowControl.RENDER_INVALID;
            invalidInput = true;
        }
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "<-validateInput");

        return nextFlow;
    }

    /**
     * The 1-based selection is turned into a 0-based index for both the lookup and toggleNode. The
     * select mode read here, before the toggle, is what the group branch uses to decide the new
     * state.
     */
    private RenderFlowControl updateNodeState(int selection) {
        RenderFlowControl nextFlow;
        IFixNode currentNode = tree.getIndexedNodes().get(selection - 1);
        SelectMode selectMode = currentNode.getSelectMode();
        // When toggleNode returns false, the node is left as it is and the answer is reported as
        // invalid with the row number.
        boolean status = tree.toggleNode(selection -1);
        if (status) {
            boolean newSelected = false;
            // The test is against the concrete FixEntryNode class, so any node that is not one is
            // handled by the group branch.
            if (currentNode instanceof FixEntryNode) {
                // The mode is read again after the toggle, so for entries newSelected reflects the
                // toggled state.
                selectMode = currentNode.getSelectMode();

                if (currentNode.isSelectable()) {
                    this.cleanDisabledFixDescription();
                } else{
                    disabledFixDescription = currentNode.getDisabledFixDescription();
                }

                newSelected = (selectMode == SelectMode.SELECTED);
                if (!newSelected) {
                    // A deselected entry clears whatever depends on it, walking recursively; the
                    // empty set is passed as the starting visited set.
                    tree.updateAllDependentsRecursively(Collections.singleton(currentNode), new HashSet<>(), newSelected);
                }
                if (newSelected) {
                    // A newly selected entry first reconciles other versions that share its ID,
                    // then pulls in its dependencies.
                    tree.updateAllFixesWithSameIdButDifferentVersion(currentNode);
                    tree.updateAllDependenciesRecursively((FixEntryNode) currentNode);
                }
            } else {
                // The new state is the opposite of the pre-toggle mode: a fully or partly selected
                // group becomes deselected, and an unselected group becomes selected.
                newSelected = !(selectMode == SelectMode.SELECTED || selectMode == SelectMode.PARTIAL_SELECTED);
                FixTreeNodeV2 fixTreeNodeV2 = tree.getFixTreeNodeV2GroupByFixNode(currentNode);
                // The children are set first, then siblings and parents are recomputed from them,
                // and finally the model is told the group changed.
                tree.selectAllChildren(fixTreeNodeV2, newSelected);
                tree.updateFixEntrySiblings(fixTreeNodeV2);
                tree.updateAllParentNodes(fixTreeNodeV2);
                tree.getFixModel().nodeChanged(fixTreeNodeV2);
            }
            nextFlow = RenderFlowControl.RENDER_VALID;
            // The listener is notified only after a successful toggle.
            notifyValueChangedListeners();
        } else {
            String invalidMessage = "Cannot select fix with number " + selection;
            DebugLog.debug(DebugLog.SEVERITY_ERROR, invalidMessage);
            nextFlow = RenderFlowControl.RENDER_INVALID;
            invalidInput = true;
            invalidReason =  invalidMessage;
        }
        return nextFlow;
    }

    /**
     * Only the first selected fix's readme is displayed. Before that, the readmes of all selected
     * fixes are saved under the install directory's install/fix/readme folder. The limit comes
     * from the resource bundle as text and is parsed as an int: with a limit of 5, selecting 6
     * fixes produces the warning built from 5.
     */
    private RenderFlowControl viewReadmes() {
        RenderFlowControl nextFlow = RenderFlowControl.RENDER_INVALID;
        Optional<IUMock> fixToShow = tree.getAllSelectedFixes().stream().findFirst();

        int maximumFixesForView = Integer.parseInt(getMaximumReadmesForViewInConsoleMode());

        // The count limit is checked before the empty-selection case, so with nothing selected
        // this test passes and the next branch reports it.
        if (tree.getAllSelectedFixes().size() > maximumFixesForView) {
            nextFlow = RenderFlowControl.RENDER_INVALID;
            invalidReason = String.format(DistManUtils.msg(installerAccess.getResourceBundle(), "FixTreePanel.maxReadmeSizeWarningMessage"), maximumFixesForView);
            invalidInput = true;
        } else if (!tree.isAtLeastOneFixSelected()) {
            nextFlow = RenderFlowControl.RENDER_INVALID;
            invalidReason = String.format(DistManUtils.msg(installerAccess.getResourceBundle(), "FixTreePanel.noSelectedFixMessage", "View readmes"), "View readme");
            invalidInput = true;
        } else {
            try {
                ReadmeWorker readmeWorker = FixUtils.createAndGetReadmeWorker(installerAccess);

                Path localFixStorage = Paths.get(installerAccess.getInstallDir(), "install", "fix", "readme");
                FixUtils.saveReadmeFiles(localFixStorage.toString(), tree, readmeWorker);
                IFormattedReadme formattedReadme =  readmeWorker.getFormattedReadme(fixToShow.get());
                System.out.println();
                System.out.println();
                System.out.println(formattedReadme.getText());

                // The page counts as valid only after the user has confirmed the continue prompt.
                try {
                    System.out.println();
                    Console.getInputFromUser(DistManUtils.msg(installerAccess.getResourceBundle(), "Console.enterToContinue"));
                    System.out.println();
                    nextFlow = RenderFlowControl.RENDER_VALID;
                } catch (Exception e) {}

            } catch (Exception e) {
                invalidReason = String.format(DistManUtils.msg(installerAccess.getResourceBundle(), "FixTreePanel.viewReadmeErrorMessage"), fixToShow.get(), e.getMessage());
                nextFlow = RenderFlowControl.RENDER_INVALID;
                invalidInput = true;
            }
        }

        return nextFlow;
    }

    /**
     * The suggested directory is the install directory's install/fix/readme folder, or empty when
     * the install directory is null; the user's answer to the prompt is used as given.
     */
    private RenderFlowControl saveReadmes() {
        RenderFlowControl nextFlow = RenderFlowControl.RENDER_INVALID;
            if (!tree.isAtLeastOneFixSelected()) {
                nextFlow = RenderFlowControl.RENDER_INVALID;
                invalidReason = String.format(DistManUtils.msg(installerAccess.getResourceBundle(), "FixTreePanel.noSelectedFixMessage"), "Save readme");
                invalidInput = true;
            } else {
                try {
                    ReadmeWorker readmeWorker = FixUtils.createAndGetReadmeWorker(installerAccess);
                    String installDir = installerAccess.getInstallDir();
                    String defaultValue = "";
                    if (installDir != null) {
                        defaultValue = Paths.get(installDir, "install", "fix", "readme").toString();
                    }
                    String directoryToSave = Console.ListQuery(null, DistManUtils.msg(installerAccess.getResourceBundle(), "TreeBoxRender.saveReadmesDir"), defaultValue);

                    // The inner handler covers saving the files and reports a failure with the
                    // read-me error message. The outer handler covers creating the worker and the
                    // directory prompt, and uses the exception message itself as the reason.
                    try {
                        FixUtils.saveReadmeFiles(directoryToSave, tree, readmeWorker);

                        System.out.println(DistManUtils.msg(installerAccess.getResourceBundle(), "TreeBoxRender.successfullyStoredReadmes") + " " + directoryToSave);

                        try {
                            System.out.println();
                            Console.getInputFromUser(DistManUtils.msg(installerAccess.getResourceBundle(), "Console.enterToContinue"));
                            System.out.println();
                            nextFlow = RenderFlowControl.RENDER_VALID;
                        } catch (Exception e) {}
                    } catch (Exception e) {
                        nextFlow = RenderFlowControl.RENDER_INVALID;
                        invalidReason = String.format(DistManUtils.msg(installerAccess.getResourceBundle(), "FixTreePanel.viewReadmeErrorMessage"), e.getMessage());
                        invalidInput = true;
                    }
                } catch (Exception e) {
                    nextFlow = RenderFlowControl.RENDER_INVALID;
                    invalidReason = e.getMessage();
                    invalidInput = true;
                }
            }

        return nextFlow;
    }

    /**
     * Returns the limit as text from the resource bundle; viewReadmes parses it as an int.
     */
    private String getMaximumReadmesForViewInConsoleMode() {
        return DistManUtils.msg(installerAccess.getResourceBundle(), "TreeBoxRendered.maximumReadmesForViewInConsoleMode");
    }

    private void notifyValueChangedListeners() {
        for (IValueChangedListener lsnr : valueChangedListeners) {
            lsnr.valueChanged();
        }
    }

    /**
     * Each line is added only when its text is neither null nor empty, so
     * cleanDisabledFixDescription's "" hides the disabled-fix note.
     */
    private void addInfos(StringBuilder buffer) {
        if (disabledFixDescription != null && !disabledFixDescription.equals("")) {
            addLineAdditionalLineInStringBuilder(buffer, disabledFixDescription);
        }

        if (totalSizeLabelTest != null && !totalSizeLabelTest.equals("")) {
            addLineAdditionalLineInStringBuilder(buffer, totalSizeLabelTest);
        }

        if (needSizeLabelTest != null && !needSizeLabelTest.equals("")) {
            addLineAdditionalLineInStringBuilder(buffer, needSizeLabelTest);
        }

        if (availSizeToInstall != null && !availSizeToInstall.equals("")) {
            addLineAdditionalLineInStringBuilder(buffer, availSizeToInstall);
        }
    }

    /**
     * A null builder is ignored; otherwise the line and a line separator are appended.
     */
    private void addLineAdditionalLineInStringBuilder(StringBuilder sb, String line) {
        if (sb != null) {
            sb.append(line).append(System.lineSeparator());
        }
    }

    static interface FormatableField {
        String format();
    }

    /**
     * Pads a value with spaces on the right up to the given width, and never truncates it: "1)" at
     * width 5 becomes "1)   ", while "100)" at width 3 stays as it is. A width of 0 returns the
     * value as it is.
     */
    static class RightPaddedField implements FormatableField {

        private String  value = null;
        private int     length;

        public RightPaddedField(String value , int length) {
            this.value = value;
            this.length = length;
        }

        @Override
        public String format() {
            if (length == 0) {
                return value;
            }
            
            StringBuilder buf = new StringBuilder();
            buf.append(value);
            while (buf.length() < length) {
                buf.append(' ');
            }
            return buf.toString();
        }
    }

    /**
     * Joins the fields' formatted text in the order they were added, with no separators.
     */
    static class LineFormatter {
        List<FormatableField> fields = new ArrayList<FormatableField>();

        public String format() {
            return fields.stream()
                    .map(FormatableField::format)
                    .reduce("", String::concat);
        }

        public void addFiled(FormatableField field) {
            fields.add(field);
        }
    }

    public String getDisabledFixDescription() {
        return disabledFixDescription;
    }

    public void setDisabledFixDescription(String disabledFixDescription) {
        this.disabledFixDescription = disabledFixDescription;
    }

    /**
     * Sets the description to "" rather than null; addInfos treats both alike.
     */
    public void cleanDisabledFixDescription() {
        this.disabledFixDescription = "";
    }


}
