/*
 * Builds and drives the wizard step where fixes are chosen for installing, adding to an image or
 * writing to a script, through either a Swing tree or an interactive console renderer. On entry it
 * unpacks the updates metadata archive and parses content.xml into IUMock objects. It then drops
 * fixes that only target unselected language packs, resolves fix-to-fix dependencies and keeps the
 * latest versions unless show-all is set. In silent or container mode it applies the script
 * selection, then files every fix under its display group with dependency and dependent links.
 * That IFixNode tree is mirrored into FixTreeNodeV2 nodes for the Swing model or the console
 * renderer, and each selection change recomputes the download, needed and free-space figures that
 * the continue check enforces before recording the chosen fixes.
 */
package com.zallador.installer.fixes.tree;

import com.zallador.installer.exception.NegativeNumberException;
import com.zallador.installer.fixes.FixMetadataParser;
import com.zallador.installer.fixes.FixUnitState;
import com.zallador.installer.fixes.IUMock;
import com.zallador.installer.fixes.IUMockBase;
import com.zallador.installer.fixes.Requirement;
import com.zallador.installer.fixes.SelectMode;
import com.zallador.installer.fixes.Version;
import com.zallador.installer.fixes.metadata.DisabledProduct;
import com.zallador.installer.fixes.readme.IFormattedReadme;
import com.zallador.installer.fixes.readme.Readme;
import com.zallador.installer.fixes.readme.ReadmeWorker;
import com.zallador.installer.fixes.readme.ViewReadmeFrame;
import com.zallador.installer.fixes.tree.commandline.renderer.IRenderer;
import com.zallador.installer.fixes.tree.commandline.renderer.IValueChangedListener;
import com.zallador.installer.fixes.tree.commandline.renderer.ProvisionAction;
import com.zallador.installer.fixes.tree.commandline.renderer.RenderFlowControl;
import com.zallador.installer.fixes.tree.commandline.renderer.TreeBoxRender;
import com.zallador.installer.fixes.tree.components.CheckBoxWrapper;
import com.zallador.installer.fixes.tree.components.FixTreeCellRenderer;
import com.zallador.installer.fixes.tree.nodes.CheckBoxNodeEditor;
import com.zallador.installer.fixes.tree.nodes.FixEntryNode;
import com.zallador.installer.fixes.tree.nodes.FixGroupNode;
import com.zallador.installer.fixes.tree.nodes.FixTreeModelV2;
import com.zallador.installer.fixes.tree.nodes.FixTreeNodeV2;
import com.zallador.installer.fixes.tree.nodes.IFixEntryNode;
import com.zallador.installer.fixes.tree.nodes.IFixGroupNode;
import com.zallador.installer.fixes.tree.nodes.IFixNode;
import com.zallador.installer.fixes.tree.utils.FixUtils;
import com.zallador.installer.fixes.tree.utils.GuiUtils;
import com.zallador.installer.updatemanager.ProductDtoInventoryFile;
import com.zallador.installer.updatemanager.UpdatesInstallationSession;
import com.zallador.installer.utils.FormatterUtil;
import com.zallador.installer.utils.ProductUtil;
import com.zallador.installer.utils.StringUtil;
import com.zallador.installer.utils.Util;
import com.zallador.installer.utils.ZipFileUtils;
import com.wm.distman.install.Cleanup;
import com.wm.distman.install.DMLabel;
import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.GenericInstallerWizardPanel;
import com.wm.distman.install.InstallerDialog;
import com.wm.distman.install.InstallerError;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.props.ScriptPropName;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel state survives navigation, so going back and forward reuses the same tree and selections
 * unless the product selection changed in between.
 */
public class FixTreePanel extends GenericInstallerWizardPanel {

    // Constants
    private static final String PRODUCT_PREFIX = "wMProduct";
    /**
     * Added once to both the total and the needed size whenever at least one fix is selected,
     * however many fixes that is.
     */
    private static final long INFRASTRUCTURE_IMAGE_SIZE = 104857600; // 100 mb

    /**
     * Matched against the file name only, so content.xml may sit in any folder of the unpacked
     * archive; the first match found is parsed.
     */
    public static final String CONTENT_XML_NAME = "content.xml";

    /**
     * Working set of fixes, replaced several times during setup: after parsing, after
     * latest-version selection, after the image-reader filter and after script selection.
     * Select-all and the dependent propagation read and change the selected and disabled flags on
     * these objects.
     */
    private Set<IUMock> fixes;

    /**
     * Multiplier from a selected fix's download bytes to needed disk space for a normal run: a fix
     * of 10 MB adds 10 MB to the total and 40 MB to the need.
     */
    private static final double NEEDED_DISK_SPACE_COEFICIENT = 4;
    /**
     * Multiplier used instead when writing an image: the same 10 MB fix then adds only 20 MB to
     * the need.
     */
    private static final double NEEDED_IMAGE_DISK_SPACE_COEFICIENT = 2;
    /**
     * If the script's selectedFixes value contains this token anywhere as a substring, script
     * selection leaves the preselection from selectLatestFixes untouched.
     */
    private static final String SPRO_ALL = "spro:all";

    private JTree jTree1;
    private JLabel descriptionFixVersion;
    private JLabel descriptionFixName;
    private JLabel descriptionFixDownloadSize;
    private JLabel descriptionEmpowerId;
    private JLabel totalSizeToInstall;
    private JTextArea disabledFixDescription;
    private JLabel needSizeToInstall;
    private JLabel availSizeToInstall;
    /**
     * Download bytes of the selected fixes plus sizes from earlier panels; rebuilt from zero on
     * every calcSizes call.
     */
    private long total = 0;
    /**
     * Needed disk space in bytes; a double because fix sizes are scaled by the coefficients.
     * Compared against free space in installOkToContinue.
     */
    private double need = 0;
    private FixTreeModelV2 fixModel;
    private CheckBoxNodeEditor cellEditor;
    /**
     * Each plain label text comes from the message bundle in initMessages, and its Calculated twin
     * holds that text followed by a space and the formatted byte count shown in the GUI label or
     * console renderer.
     */
    private String totalSizeLabelText;
    private String totalSizeLabelTextCalculated;
    private String needSizeLabelText;
    private String needSizeLabelCalculated;
    private String availSizeLabelText;
    private String availSizeLabelCalculated;

    private JLabel descriptionProductCode;
    private ImageIcon partialCheckIcon;
    private DMPanel DMmainPanel;
    /**
     * Created in installInit and handed to installerAccess, so the same tree object carries the
     * selection for the rest of the install.
     */
    private IFixTree tree = null;
    private JButton saveReadmeButton;
    private JButton viewReadmeButton;

    private TreeBoxRender treeBoxRenderer;
    private ProvisionAction provisionAction;
    /**
     * Input in silent and container mode, where it lists the fixes to select; after a successful
     * continue it is overwritten with the chosen fixes joined by commas, and the script property
     * getter returns that value.
     */
    protected String selectedFixes;
    private JScrollPane treeScrollPane;
    private JLabel labelTitle;
    private JButton expandAllButton;
    private JButton collapseAllButton;
    private JButton selectAllButton;
    private JButton clearAllButton;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    
    // Flag indicating panel navigation "back-forward" ("back" means of course "navigation backward")  
    private boolean isForward = true;
    /**
     * Set in isInstallPanelEnabled; installInit and installSetupGUI read it, so they depend on
     * that method having run first.
     */
    private UpdatesInstallationSession updatesInstallationSession;
    /**
     * Becomes true after the first successful continue; from then on areThereNewProductsSelected
     * compares product sets instead of always asking for a rebuild.
     */
    private boolean isTreeInitialized;
    private boolean isShowAll;
    /**
     * Static, so the last seen set of enabled remote products and language packs is shared by
     * every instance of this panel.
     */
    private static Set<String> localSelectedProductsAndLPsLast;

    @Override
    protected boolean installInit() {
        // The tree is rebuilt only when the updates session is ready and the enabled products
        // differ from the last visit; otherwise the existing tree and selections are kept when the
        // user comes back to this panel.
        if (updatesInstallationSession.isInitialized() && areThereNewProductsSelected()) {
            // The tree must exist before installSetupCommon, because constructTree asks it for
            // group nodes while filing each fix.
            tree = createFixTreeAndRoot();

            installerAccess.setFixTree(tree);

            // The updates metadata file is the archive that gets unpacked and searched for
            // content.xml.
            installSetupCommon(updatesInstallationSession.getUpdatesRepository().getUpdatesMetadataFile().toPath());

            // Swing widgets are created before populateJTree because initNode copies the JTree's
            // enabled state and colours onto every check box; in console mode initNode is skipped,
            // so they are not needed.
            if (installerAccess.isConsoleInstall() == false) {
                initInitialUITreeComponents();
            }

            populateJTree();
            // Runs after populateJTree because calcSizes walks the model's fix tree.
            calcSizes();
        }

        return super.installInit();
    }

    @Override
    public boolean installOkToContinue() {
        long freeSpace = getFreeSpace();
        // Free space is compared with the need truncated to whole bytes, and equality also blocks.
        // The check only applies when installing or writing an image, so script creation passes
        // even on a full disk. Example: 500 MB free and 600 MB needed gives a negative difference
        // and stops here.
        if (freeSpace - (long)need <= 0 && (installerAccess.isInstalling() || installerAccess.isImageWriterInstall())) {

            String needSpaceHumanReadable = "";
            String freeSpaceHumanReadable = "";

            // humanReadableByteCount can throw for values it cannot format; the sizes are then
            // left as empty strings and the message is still shown.
            try {
                needSpaceHumanReadable = FormatterUtil.humanReadableByteCount(need);
                freeSpaceHumanReadable = FormatterUtil.humanReadableByteCount(freeSpace);
            } catch (Exception e) {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot convert numbers in human readable format. " +
                               "Need space: " + need + " Free space: " + freeSpace);
            }
            
            String notEnoughFreeSpaceMessage = "";
            if (installerAccess.isSilentInstall()) {
                notEnoughFreeSpaceMessage = msg("FixTreePanel.notEnoughFreeSpaceSilent", needSpaceHumanReadable, 
                        freeSpaceHumanReadable);
            } else {
                notEnoughFreeSpaceMessage =  installerAccess.isConsoleInstall() ? 
                        msg("FixTreePanel.notEnoughFreeSpaceConsole", needSpaceHumanReadable, freeSpaceHumanReadable) :
                            msg("FixTreePanel.notEnoughFreeSpaceGUI", needSpaceHumanReadable, freeSpaceHumanReadable);
            }
            
            DebugLog.debug(installerAccess.isSilentInstall() ? 12 : 13, notEnoughFreeSpaceMessage);

            // In silent mode the message is shown as an error and Cleanup.exit is called with
            // status 60; in the other modes a warning is shown and returning false keeps the user
            // on this panel.
            if (installerAccess.isSilentInstall()) {
                InstallerDialog.errorMessage(notEnoughFreeSpaceMessage);
                Cleanup.exit(60);
            }

            InstallerDialog.warningMessage(notEnoughFreeSpaceMessage);
            return false;
        }

        Set<IUMock> allSelectedFixes = tree.getAllSelectedFixes();

        // Fixes selected with the same id but different versions are only logged as a warning;
        // they do not block continuing. Each selected fix is compared with all the others, so
        // every such pair shows up in the log once per member.
        for (IUMock selectedFix : allSelectedFixes) {
            Set<IUMock> fixesWithSameId = allSelectedFixes.stream()
                    .filter(f -> f.getId().equals(selectedFix.getId()))
                    .collect(Collectors.toSet());
            
            if (fixesWithSameId.size() > 1) {
                String allFixesWithSameId = fixesWithSameId.stream()
                        .map(IUMockBase::getIdAndVersion)
                        .collect(Collectors.joining(","));
                DebugLog.debug(DebugLog.SEVERITY_WARNING, "More than one fix with same id is selected for installation:" + allFixesWithSameId);
            }
        }
        
        // The chosen fixes are stored in the same form getIdAndVersion produces, joined by commas,
        // which is what the selectedFixes script property returns.
        selectedFixes = allSelectedFixes.stream()
                .map(IUMockBase::getIdAndVersion)
                .collect(Collectors.joining(","));
        
        DebugLog.debug("Selected fixes on fix tree: " + selectedFixes);
        isTreeInitialized = true;

        // Cleared so that, when the tree is empty, the next console display treats the visit as a
        // return from a later panel.
        isForward = false;
        return super.installOkToContinue();
    }

    private IFixTree createFixTreeAndRoot() {
        UpdatesInstallationSession updatesInstallationSession = installerAccess.getUpdatesInstallationSession();
        // Reads the show-all option here, so constructTree and the script selection see the value
        // for this session.
        this.isShowAll = updatesInstallationSession.getUpdatesInstallationSessionOptions().isShowAll();
        
        // The root group starts unselected and selectable; the Swing tree later hides it.
        IFixNode root = new FixGroupNode("All fixes");

        root.setSelectable(true);
        root.setSelectMode(SelectMode.NOT_SELECTED);

        return new FixTree(root);
    }

    void constructTree() {
        DebugLog.debug(DebugLog.SEVERITY_INFO, "Construct fix tree. Show all parameter is: " + isShowAll);

        // Dependencies are resolved against the full parsed set before trimming. The flag is
        // inverted: without show-all the newest fix inside each required range is linked, with
        // show-all the fix matching the minimum version.
        calculateFixDipendencies(!isShowAll, fixes);
        fixes = selectLatestFixes(isShowAll, fixes);
        
        // In image-reader mode only fixes for products enabled in the image are kept. Example: an
        // enabled product path ending in /ABC yields the requirement name PRODUCT_PREFIX followed
        // by .ABC, and a fix survives if any of its product requirement names equals one of these.
        if (installerAccess.isImageReaderInstall()) {
            InstallerProductProps ipp = installerAccess.getInstallerProductProps();
            String[] enabledProducts = ipp.getEnabledRemoteProducts();

            Set<String> productIds =
                    Stream.of(enabledProducts)
                            .map(p -> String.format("%s.%s", PRODUCT_PREFIX, p.substring(p.lastIndexOf("/") + 1)))
                            .collect(Collectors.toSet());

            fixes = fixes.stream()
                    .filter(f -> f.getProductRequirements().stream()
                            .anyMatch(pr -> productIds.stream()
                                    .anyMatch(id -> pr.getName().equals(id))))
                    .collect(Collectors.toSet());
        }

        // Container mode takes precedence over silent mode; only there can missing or ambiguous
        // script entries end the run when fail-fast is set.
        boolean isContainerMode = installerAccess.getCommandLineArgs().isDockeCreateImage();
        if (isContainerMode) {
            boolean isFailFast = installerAccess.getCommandLineArgs().isFailFast();
            fixes = selectFixesFromScript(fixes, selectedFixes, this.isShowAll, true, isFailFast);
        } else if (installerAccess.isSilentInstall()) {
            fixes = selectFixesFromScript(fixes, selectedFixes, this.isShowAll, false, false);
        }

        // Holds the nodes actually placed in the tree; the dependent links built later point to
        // these nodes, so deselecting or disabling a dependent acts on the visible node.
        Set<FixEntryNode> allFixEntryNodes = new HashSet<>();

        // Take each fix one by one and build tree
        for (IUMock iuMock : fixes) {
            String groupString = iuMock.getFullDisplayGroupName();

            // The full display group name is split into path tokens by FixUtils.getTokens, with
            // '.' and '\\' passed as its separator and escape arguments, and the tree returns the
            // group node for that path, which is cast to FixGroupNode.
            String[] groupsArray = FixUtils.getTokens(groupString, '.', '\\');

            FixGroupNode parent = (FixGroupNode) tree.getGroupNode(groupsArray);

            // Create leaf node and place in the leaves
            FixEntryNode entryNode = new FixEntryNode(iuMock, FixUnitState.AVAILABLE);
            allFixEntryNodes.add(entryNode);

            Set<IUMock> directDependencies = iuMock.getDirectDependencies();

            Set<IUMock> directWithTransitiveDepedencies = new HashSet<>();
            Set<IUMock> fixesForRemove = new HashSet<>();
            // Collects dependencies of the direct dependencies, level by level; the removal set
            // filled by the walk is not applied here.
            addDependenciesToLatestFixesRecursively(directDependencies,
                                                    directWithTransitiveDepedencies,
                                                    fixesForRemove);

            // Direct dependencies are added after the walk, so the set holds the whole closure:
            // direct plus transitive.
            directWithTransitiveDepedencies.addAll(directDependencies);

            DebugLog.debug(DebugLog.SEVERITY_INFO, "Dependencies on fix " + iuMock.getIdAndVersion() + " are following:");
            // The fix itself is filtered out in case a dependency cycle leads back to it. Each
            // dependency is wrapped in a new node object rather than the tree node for that fix,
            // so these links are for display and lookup, not for changing tree state.
            directWithTransitiveDepedencies.stream()
                    .filter(f -> !f.equals(iuMock))
                    .peek(f -> DebugLog.debug(f.getIdAndVersion()))
                    .map(d -> new FixEntryNode(d, FixUnitState.AVAILABLE))
                    .forEach(d -> entryNode.addRelatedNode(IFixEntryNode.RelationType.DEPENDENCIES, d));

            parent.addChild(entryNode);
        }

        // Calculate dependents for each fix
        for (FixEntryNode fixEntryNode : allFixEntryNodes) {
            DebugLog.debug(DebugLog.SEVERITY_INFO, "Dependents on fix " + fixEntryNode.getIUMock().getIdAndVersion() + " are following:");
            allFixEntryNodes.stream()
                    .filter(f -> !f.getIUMock().equals(fixEntryNode.getIUMock()))
                    .filter(f -> f.getIUMock().getDirectDependencies().stream()
                            .anyMatch(d -> d.equals(fixEntryNode.getIUMock())))
                    .peek(d -> DebugLog.debug(DebugLog.SEVERITY_INFO, d.getIUMock().getIdAndVersion()))
                    .forEach(d -> fixEntryNode.addRelatedNode(IFixEntryNode.RelationType.DEPENDENT, d));
        }

        Set<DisabledProduct> disabledProducts = updatesInstallationSession.getUpdatesRepository().getDisabledProducts();
        // A fix is disabled when it is marked not uninstallable, has manual phases, or targets a
        // product build that the repository marks disabled. It is then deselected, its name gets a
        // suffix, it is flagged disabled with a description, and all its dependents, transitively,
        // are deselected and disabled with a reason matching the cause.
        for (IUMock iuMock : fixes) {
            boolean isFixForProductDisabled = isFixForProductsDisabled(iuMock, disabledProducts);

            boolean isFixDisabled = iuMock.isNotUninstallable() || !iuMock.getManualPhases().isEmpty() || isFixForProductDisabled;

            if (isFixDisabled) {
                IFixEntryNode correspondingFixNode = allFixEntryNodes.stream()
                        .filter(fen -> fen.getIUMock().equals(iuMock)).findFirst().get();

                iuMock.setSelected(false);
                // The suffix is appended to the parsed object, and since the set is parsed again
                // on every rebuild it appears once per parse.
                iuMock.setDisplayName(iuMock.getDisplayName() + " (Cannot be Installed)");

                if (isFixDisabled) {
                    iuMock.setDisabled(isFixDisabled);
                    
                    if (iuMock.isNotUninstallable()) {
                        correspondingFixNode.setDisabledFixDescription(msg("FixTreePanel.fixIsNotInstallable"));
                    } else if (!iuMock.getManualPhases().isEmpty()) {
                        correspondingFixNode.setDisabledFixDescription(msg("FixTreePanel.fixIsNotInstallable"));
                    } else if (isFixForProductDisabled) {
                        correspondingFixNode.setDisabledFixDescription(msg("FixTreePanel.fixIsNotInstallable"));
                    }
                }

                // A disabled fix with no dependents needs nothing more.
                Collection<IFixEntryNode> dependents = correspondingFixNode.getRelatedNodes().get(IFixEntryNode.RelationType.DEPENDENT);

                if (dependents == null || dependents.size() == 0) {
                    continue;
                }

                // Dependents are deselected before they are disabled, so none stays checked while
                // it can no longer be changed.
                unselectAllDependentsRecursively(dependents, new HashSet<>());

                if (iuMock.isNotUninstallable()) {
                    disableAllDependentsRecursively(dependents, new HashSet<>(), msg("FixTreePanel.notUninstallableFixes"));
                } else if (!iuMock.getManualPhases().isEmpty()) {
                    disableAllDependentsRecursively(dependents, new HashSet<>(),
                            msg("FixTreePanel.fixContainsManualSteps", iuMock.getManualPhases().toString()));
                } else if (isFixForProductDisabled) {
                    disableAllDependentsRecursively(dependents, new HashSet<>(),
                            msg("FixTreePanel.fixForProductDisabled"));
                }
            }
        }

        String allFixes = fixes.stream()
                .map(f -> f.getIdAndVersion() + ". Is selected: " + f.isSelected())
                .collect(Collectors.joining(System.lineSeparator()));
        
        DebugLog.debug(DebugLog.SEVERITY_INFO, "Showed fixes on tree are following:" + System.lineSeparator() + allFixes + System.lineSeparator());
    }

    /*The purpose of method is to check if products and LPs are changed in comparison to the last invocation of this panel.*/
    public boolean areThereNewProductsSelected() {
        // Before the first successful continue the method always answers true and remembers the
        // current enabled set. Afterwards the sets are equal when the new set contains all old
        // entries and has the same size. Example: last {A, B} and new {A, C} fails containsAll, so
        // true is returned and {A, C} is stored; {B, A} would return false and keep the tree.
        if (isTreeInitialized) {
            
            Set<String> localSelectedProductsAndLPsNew = installerAccess.getInstallerProductProps().getRemoteEnabledProductsSet();

            if (localSelectedProductsAndLPsNew.containsAll(localSelectedProductsAndLPsLast) && localSelectedProductsAndLPsNew.size() == localSelectedProductsAndLPsLast.size()) {
                return false;
            }
            
            localSelectedProductsAndLPsLast = localSelectedProductsAndLPsNew;
            return true;
        }
        localSelectedProductsAndLPsLast = installerAccess.getInstallerProductProps().getRemoteEnabledProductsSet();
        return true;
    }

    /**
     * For each root fix, collects its direct dependencies into allDependencies and recurses on the
     * ones just added. A root whose dependencies are all collected already is skipped, which also
     * ends cycles. In show-all mode each dependency is compared with a fix of the same id in the
     * current root set: a newer dependency marks that root fix for removal, and an equal or older
     * one is not collected. Without show-all every dependency is collected. In recursive calls the
     * root set is the batch just added, not the original roots.
     */
    private void addDependenciesToLatestFixesRecursively(Set<IUMock> rootFixes, Set<IUMock> allDependencies, Set<IUMock> fixesForRemove) {
        if (rootFixes == null || rootFixes.isEmpty()) {
            return;
        }

        for (IUMock iuMock : rootFixes) {
            Set<IUMock> currentDependencies = iuMock.getDirectDependencies();

            if (currentDependencies.isEmpty()) {
                continue;
            }

            // containsAll only skips when every dependency is already known; a partial overlap
            // re-adds the known ones and walks them again.
            if (allDependencies.containsAll(currentDependencies)) {
                continue;
            }

            Set<IUMock> addedDependencies = new HashSet<>();

            for (IUMock currentDependency : currentDependencies) {
                Optional<IUMock> optionalFixWithSameId = rootFixes.stream()
                        .filter(d -> d.getId().equals(currentDependency.getId()))
                        .findFirst();

                // A newer version of a root fix is required, so the older root fix is dropped
                if (isShowAll && optionalFixWithSameId.isPresent() &&
                        currentDependency.getVersion().compareTo(optionalFixWithSameId.get().getVersion()) > 0) {
                    fixesForRemove.add(optionalFixWithSameId.get());
                }

                // Do not show fix which has already shown fix (latest) with same id but greater version)
                if (isShowAll && optionalFixWithSameId.isPresent() &&
                        currentDependency.getVersion().compareTo(optionalFixWithSameId.get().getVersion()) <= 0) {
                    continue;
                }

                allDependencies.add(currentDependency);
                addedDependencies.add(currentDependency);
            }

            addDependenciesToLatestFixesRecursively(addedDependencies, allDependencies, fixesForRemove);
        }
    }

    /**
     * Groups fixes by id into sets ordered from newest to oldest version and keeps the first of
     * each. Example: X 1.0 and X 1.2 give X 1.2. Because a TreeSet with this comparator treats
     * equal versions as duplicates, two fixes with the same id and version collapse to one.
     */
    private Set<IUMock> getLatestFixes(Set<IUMock> fixes) {
        Comparator<IUMock> fixComparator = (f1, f2) -> f2.getVersion().compareTo(f1.getVersion());

        Set<IUMock> latestFixesById = fixes.stream()
                .collect(Collectors.groupingBy(IUMockBase::getId,
                        Collectors.toCollection(() -> new TreeSet<>(fixComparator))))
                .values()
                .stream()
                .map(treeSet -> treeSet.stream().findFirst().get())
                .collect(Collectors.toSet());

        return latestFixesById;
    }

    @Override
    public boolean isConsoleEnabled() {
        return true;
    }
    
    /**
     * Interactive console implementation
     */
    @Override
    public boolean installExecute() {
        // Only an interactive console run shows the renderer; GUI and silent runs simply pass this
        // step.
        return consoleInstall && installerAccess.isInteractiveInstall() ? displayConsole() : true;
    }

    public boolean displayConsole() {
        // With nothing to show, the panel skips itself in both directions by alternating the
        // answer: moving forward it returns true and flips the flag, and on the next pass, when
        // coming back from a later panel, it returns false to step further back.
        if (tree.isEmpty()) {
            if (this.isForward) {
                this.isForward = false;
                return true;
            } else {
                this.isForward = true;
                return false;
            }
        }
        // Computed before building the renderer because the renderer's label wording depends on
        // it.
        provisionAction = getProvisionAction();
        IRenderer fixTreeRenderer = buildTreeRenderer();
        calcSizes();
        // Renders until the user pages forward or back; true advances the wizard and false goes
        // back. For exit, the cancel variable is set and Cleanup.exit is called; if setting the
        // variable throws IllegalAccessException, the error is logged and the tree is rendered
        // again.
        while (true) {
            RenderFlowControl renderFlowControl = fixTreeRenderer.render();
            if (renderFlowControl == RenderFlowControl.PAGE_NEXT) {
                return true;
            } else if (renderFlowControl == RenderFlowControl.PAGE_PREVIOUS) {
                return false;
            } else if (renderFlowControl == RenderFlowControl.EXIT) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, "FixTreePanel> User entered 'X' (Exit)");
                try {
                    installerAccess.setInstallVar("com/wm/distman/custominstall/userCancel", "true");
                    Cleanup.exit();
                } catch (IllegalAccessException e) {
                    DebugLog.debug(DebugLog.SEVERITY_ERROR, "FixTreePanel> Problem when user entered 'X' (Exit)");
                }
            }
        }
    }

    @Override
    public boolean installSetupGUI() {
        DMmainPanel = installerAccess.getPanel();
        // The main panel is cleared on every visit, so an empty tree leaves it blank while the
        // step is skipped.
        DMmainPanel.removeAll();

        // Components are laid out only when the updates session is ready and the tree has fixes.
        if (updatesInstallationSession.isInitialized()) {
            if (tree.isEmpty()) {
                DebugLog.debug(DebugLog.SEVERITY_INFO, "Skipped Updates panel");
                return true;
            }
            
            initComponents();
        }
        return true;
    }

    private void installSetupCommon(Path contentJarPath) {
        // Label texts are loaded first because calcSizes, run later, builds the size labels from
        // them; parsing must precede constructTree, which reads the parsed fixes.
        this.initMessages();

        this.parseFixContentFile(contentJarPath);

        // Construct the fix tree
        this.constructTree();
    }

    private IRenderer buildTreeRenderer() {
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "->buildTreeRenderer");
        // The console renderer works on the same fix tree as the Swing model, so both views share
        // one selection state.
        treeBoxRenderer = new TreeBoxRender(fixModel.getFixTree(), provisionAction, installerAccess);
        treeBoxRenderer.setDefaultValue("N");
        treeBoxRenderer.setLabel(getLabelMessage());
        DebugLog.debug(DebugLog.SEVERITY_DEBUG, "<-buildTreeRenderer");

        // Every value change in the console triggers a full size recalculation, so the needed and
        // free-space lines stay current.
        treeBoxRenderer.addValueChangedListener(new IValueChangedListener() {
            @Override
            public void valueChanged() {
                calcSizes();
            }
        });

        return treeBoxRenderer;
    }

    /**
     * Inserts a verb phrase for the current action into the bundle message with String.format; an
     * install gets "installed", an image "added to image", a script "added to script". Any other
     * action leaves the phrase empty.
     */
    private String getLabelMessage() {
        String messageByOperation = "";
        
        if (provisionAction == ProvisionAction.INSTALL) {
            messageByOperation = "installed";
        } else if (provisionAction == ProvisionAction.IMAGE){
            messageByOperation = "added to image";
        } else if (provisionAction == ProvisionAction.CREATE_SCRIPT){
            messageByOperation = "added to script";
        }
        
        return String.format(DistManUtils.msg(installerAccess.getResourceBundle(), "TreeBoxRender.selectFixesByOperation"), messageByOperation);
    }

    private void parseFixContentFile(Path contentJar) {
        // A null path or a path that does not exist raises IllegalArgumentException; an archive
        // without content.xml raises IllegalStateException. All of these propagate out of
        // installInit.
        if (contentJar == null) {
            throw new IllegalArgumentException("Passed contentJar is null!");
        }

        if (!Files.exists(contentJar)) {
            throw new IllegalArgumentException("File " + contentJar.toAbsolutePath().toString() + " does not exists!");
        }

        Set<Path> allFilePaths = ZipFileUtils.extractFile(contentJar);

        Optional<Path> contentXmlPathOptional = allFilePaths.stream()
                .filter(p -> p.getFileName().toString().equals(CONTENT_XML_NAME))
                .findFirst();

        if (!contentXmlPathOptional.isPresent()) {
            throw new IllegalStateException(CONTENT_XML_NAME + " does not exists in " + contentJar.toAbsolutePath().toString());
        }

        this.fixes = FixMetadataParser.parseContentXml(contentXmlPathOptional.get().toFile());
        // The pruning works in place on the parsed set, so its return value is not needed.
        removeAllFixesForNoneSelectedLPs(fixes);
        
        String allFixes = fixes.stream()
                .map(f -> f.getIdAndVersion())
                .collect(Collectors.joining(System.lineSeparator()));
        
        DebugLog.debug(DebugLog.SEVERITY_INFO, "Parsed fixes from content file are following:" + System.lineSeparator() + allFixes + System.lineSeparator());
    }

    /**
     * A fix is removed only if at least one product requirement matches any remote language pack
     * and every product requirement matches a language pack that is not selected. Example: a fix
     * requiring only an unselected pack is removed; one that also requires a selected pack or a
     * product that is not a language pack is kept; one with no product requirements is kept. The
     * passed set itself is changed and returned.
     */
    public Set<IUMock> removeAllFixesForNoneSelectedLPs(Set<IUMock> fixes) {
        InstallerProductProps ipp = this.getInstallerAccess().getInstallerProductProps();

        Set<String> allRemoteLPs = getOnlyLPs(ipp.getRemoteProductsSet(), ipp);
        Set<String> allSelectedLPs = getOnlyLPs(ipp.getRemoteEnabledProductsSet(), ipp);

        Set<ProductDtoInventoryFile> allRemoteLPsDtos = ProductUtil.mapToProductDtoInventoryFile(allRemoteLPs, ipp);

        // getOnlyLPs returns a new set, so removing the selected packs here leaves the remote-pack
        // DTO set built just before intact.
        allRemoteLPs.removeAll(allSelectedLPs);

        Set<ProductDtoInventoryFile> noneSelectedLPs = ProductUtil.mapToProductDtoInventoryFile(allRemoteLPs, ipp);

        Set<IUMock> fixesForRemove = fixes.stream()
                .filter(f -> f.getProductRequirements().stream()
                        .anyMatch(req -> allRemoteLPsDtos.stream()
                                .anyMatch(lp -> ProductUtil.isProductsEqualByIdAndVersion(lp, req))))
                .filter(f -> f.getProductRequirements().stream()
                        .allMatch(req -> noneSelectedLPs.stream()
                                .anyMatch(lp -> ProductUtil.isProductsEqualByIdAndVersion(lp, req))))
                .collect(Collectors.toSet());

        fixes.removeAll(fixesForRemove);

        return fixes;
    }

    protected void collapseAllButtonActionPerformed() {
        // Collapsing a row hides its descendants and lowers the row count, so in effect each
        // top-level row ends collapsed.
        for (int i = 0; i < jTree1.getRowCount(); ++i) {
            jTree1.collapseRow(i);
        }
    }

    protected void expandAllButtonActionPerformed() {
        // Expanding a row adds its children as new rows and raises the row count, so the loop
        // reaches them too and expands the whole tree.
        for (int i = 0; i < jTree1.getRowCount(); ++i) {
            jTree1.expandRow(i);
        }
    }

    private void saveReadmeButtonActionPerformed() {
        // The selected node list serves only for the empty check; the readmes saved are taken from
        // the tree passed to saveReadmeFiles.
        ArrayList<IFixNode> nodes = cellEditor.getSelectedFixNodes();
        if (this.areEmptyNodesPassed(nodes, saveReadmeButton.getText().trim())) {
            return;
        }

        String targetDirOrZip = installerAccess.getInstallDir();
        String titleKey = msg("FixTreePanel.selectDestinationDirMessage");
        String fileChooserText =
                GuiUtils.launchFileChooserDialog(targetDirOrZip, titleKey, titleKey, "Select", JFileChooser.DIRECTORIES_ONLY, null);
        // A null result means the directory chooser was cancelled.
        targetDirOrZip = fileChooserText;
        // canceled
        if (targetDirOrZip == null) {
            return;
        }

        // Errors while saving are shown as a warning and the dialog stays usable; a
        // MalformedURLException from creating the readme worker is logged with the selected fixes
        // and also shown as a warning.
        try {
            ReadmeWorker readmeWorker = FixUtils.createAndGetReadmeWorker(installerAccess);
            try {
                FixUtils.saveReadmeFiles(targetDirOrZip, tree, readmeWorker);
            } catch (Exception e) {
                InstallerDialog.warningMessage(String.format(msg("FixTreePanel.viewReadmeErrorMessage"), e.getMessage()));
            }
        } catch (MalformedURLException e) {
            String allSelectedFixes = tree.getAllSelectedFixes().stream()
                    .map(IUMockBase::getIdAndVersion)
                    .collect(Collectors.joining(","));
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot download readmes for following fixes: " + allSelectedFixes +
                                               "Exception is: " + e.toString() +
                                               "Stacktrace is: " + e.getStackTrace());
            
            InstallerDialog.warningMessage(String.format(msg("FixTreePanel.viewReadmeErrorMessage"), e.getMessage()));
        }
    }

    /**
     * Warns, naming the clicked button, when no fix node is selected, and returns true so the
     * caller stops.
     */
    private boolean areEmptyNodesPassed(ArrayList<IFixNode> nodes, String buttonText) {
        if (nodes.isEmpty()) {
            InstallerDialog.warningMessage(String.format(msg("FixTreePanel.noSelectedFixMessage"), buttonText));
            return true;
        }
        return false;
    }

    /**
     * The upper bound comes from getMaxReadmeToView, so a non-numeric bundle value makes this
     * check throw.
     */
    private boolean isExceedMaxSelectedNodes(ArrayList<IFixNode> nodes) {
        if (nodes.size() > getMaxReadmeToView()) {
            InstallerDialog.warningMessage(String.format(msg("FixTreePanel.maxReadmeSizeWarningMessage"), getMaxReadmeToView()));
            return true;
        }
        return false;
    }

    private void readmeButtonActionPerformed() {
        ArrayList<IFixNode> nodes = cellEditor.getSelectedFixNodes();
        if (this.areEmptyNodesPassed(nodes, viewReadmeButton.getText().trim())) {
            return;
        }

        if (this.isExceedMaxSelectedNodes(nodes)) {
            return;
        }

        ReadmeWorker readmeWorker = null;
        try {
            readmeWorker = FixUtils.createAndGetReadmeWorker(installerAccess);

            String errorMsg = "";
            try {
                // Readmes are first saved into the worker's own local storage; a save error is
                // logged and its message kept for the warning shown later, and the viewer still
                // opens.
                FixUtils.saveReadmeFiles(readmeWorker.getLocalStorage().toString(), tree, readmeWorker);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                DebugLog.debug(DebugLog.SEVERITY_ERROR, "Problem with download fixes occurs. " + errorMsg + e.getStackTrace());
            }

            Set<IUMock> allSelectedFixes = tree.getAllSelectedFixes();

            List<Readme> readmes = new ArrayList<>();
            Set<String> notShowedFixes = new HashSet<>();

            // Fixes without a formatted readme are collected, and one warning is shown for all of
            // them using the save error text, which stays empty when saving did not fail.
            for (IUMock fix : allSelectedFixes) {
                IFormattedReadme formattedReadme = readmeWorker.getFormattedReadme(fix);

                if (formattedReadme == null) {
                    notShowedFixes.add(fix.getDisplayName());
                    continue;
                }

                Readme readme = new Readme();
                readme.setReadme(formattedReadme);
                readme.setDisplayName(fix.getDisplayName());
                readme.setName(fix.getId());
                readme.setVersion(fix.getVersion().getStringVersion());
                readmes.add(readme);
            }

            if (!notShowedFixes.isEmpty()) {
                InstallerDialog.warningMessage(String.format(msg("FixTreePanel.viewReadmeErrorMessage"), errorMsg));
            }

            // The viewer opens with whatever readmes were found, even if that list is empty.
            ViewReadmeFrame frmViewReadmeFrame = new ViewReadmeFrame(DMmainPanel, msg("AdvancedInstallPanel.aboutText1"), readmes);

            frmViewReadmeFrame.setVisible(true);
        } catch (IOException e) {
            String allSelectedFixes = tree.getAllSelectedFixes().stream()
                    .map(IUMockBase::getIdAndVersion)
                    .collect(Collectors.joining(","));
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot download/display readmes for following fixes: " + allSelectedFixes);
            InstallerDialog.warningMessage(String.format(msg("FixTreePanel.viewReadmeErrorMessage"), e.getMessage()));
        }
    }

    /**
     * The limit is read from the message bundle and parsed as an int; a non-numeric value is
     * logged and rethrown as IllegalArgumentException, which propagates out of the button handler.
     */
    private int getMaxReadmeToView() {
        String maxReadmeSizeToView = msg("FixTreePanel.maxReadmeSizeToView");
        try {
            return Integer.parseInt(maxReadmeSizeToView);
        } catch (NumberFormatException e) {
            String errorMsg = "Max readme size to view must be a number! Actual value is: " + maxReadmeSizeToView;
            DebugLog.debug(DebugLog.SEVERITY_ERROR, errorMsg);
            throw new IllegalArgumentException(errorMsg, e);
        }
    }

    private void initImageButton(String imageResKey, String buttonName, JButton button) {
        // Icons are loaded by resource name from the installer's icons folder as PNG files; the
        // button is sized to the icon plus two pixels and drawn without border or focus.
        ImageIcon icon =
                DistManUtils.loadImage(getClass().getClassLoader(), "/com/wm/distman/install/icons/" + imageResKey + ".png");
        button.setIcon(icon);
        button.setName(buttonName);
        button.setBorderPainted(false);
        Dimension dimIcon = new Dimension(icon.getIconHeight() + 2, icon.getIconWidth() + 2);
        button.setSize(dimIcon);
        button.setMinimumSize(dimIcon);
        button.setPreferredSize(dimIcon);
        button.setFocusable(false);
        button.setFocusPainted(false);
    }

    /**
     * Mirrors the IFixNode tree into FixTreeNodeV2 nodes for Swing. Each mirror node is registered
     * with the fix tree so that findFixTreeNodeV2ByIFixNode can map back, and the model is set on
     * the tree before the children are built because buildFixTree reaches the tree through it.
     */
    boolean populateJTree() {
        IFixNode root = tree.getRootNode();
        FixTreeNodeV2 rootNode = new FixTreeNodeV2(root);
        tree.addFixTreeNodeV2(rootNode);
        fixModel = new FixTreeModelV2(rootNode, tree);
        tree.setFixModel(fixModel);

        Collection<IFixNode> children = root.getChildren();
        for (IFixNode fixNode : children) {

            buildFixTree(rootNode, fixNode);
        }
        return true;
    }

    /**
     * Builds depth-first: a node is added to its parent and registered, its selection and enabled
     * state are applied, then its children are built. nodeChanged runs last, once the subtree
     * exists.
     */
    private void buildFixTree(FixTreeNodeV2 parentNode, IFixNode fixNode) {

        FixTreeNodeV2 fixTreeNode = new FixTreeNodeV2(fixNode);

        parentNode.add(fixTreeNode);
        fixModel.getFixTree().addFixTreeNodeV2(fixTreeNode);

        IUMock iu = fixNode.getIUMock();

        if (iu != null) {
            // A preselected entry is toggled to selected and flagged as selected by default, which
            // makes CheckBoxItemListener treat the next item event for it as reflecting that state
            // rather than a click that should toggle again.
            if (iu.isSelected()) {
                if (fixNode instanceof FixEntryNode) {
                    ((FixEntryNode)fixNode).setSelectByDefault(true);
                    fixNode.toggleNode();
                }
            }

            // A disabled fix becomes unselectable; the cast relies on only entry nodes carrying an
            // IUMock.
            if (iu.isDisabled()) {
                ((FixEntryNode)fixNode).setSelectable(false);
            }
        }

        if (installerAccess.isConsoleInstall() == false) {
            initNode(fixTreeNode, fixNode);
        }

        if ((fixNode instanceof IFixGroupNode)) {
            Collection<IFixNode> children = fixNode.getChildren();
            for (IFixNode child : children) {
                buildFixTree(fixTreeNode, child);
            }
        }

        fixModel.nodeChanged(fixTreeNode);

    }

    /**
     * Runs only for nodes without a user object, so each node gets exactly one check box. The
     * listener is added before the check box is synced with the node's select mode; the syncing
     * calls selectCheckBoxNoEvent on the tree. A partially selected group is shown checked with
     * the partial icon, and an unselectable node gets a disabled check box.
     */
    private void initNode(FixTreeNodeV2 fixTreeNode, IFixNode fixNode) {
        CheckBoxWrapper treeNodeRenderer = null;
        Object userObject = fixTreeNode.getUserObject();
        boolean selectable = fixNode.isSelectable();
        if (userObject == null) {
            treeNodeRenderer = new CheckBoxWrapper();
            treeNodeRenderer.setEnabled(jTree1.isEnabled());
            treeNodeRenderer.setForeground(jTree1.getForeground());
            treeNodeRenderer.setBackground(jTree1.getBackground());
            treeNodeRenderer.setNode(fixTreeNode);
            String strName = fixNode.getDisplayName();
            treeNodeRenderer.setText(strName);
            String sName = fixNode.getName();
            treeNodeRenderer.setToolTipText(sName);
            fixTreeNode.setUserObject(treeNodeRenderer);
            ItemListener itemListener = new CheckBoxItemListener();
            treeNodeRenderer.addItemListener(itemListener);

            if (selectable) {
                treeNodeRenderer.setEnabled(true);
                SelectMode selectMode = fixNode.getSelectMode();
                if (selectMode == SelectMode.SELECTED) {
                    if (treeNodeRenderer.isSelected() == false) {
                        treeNodeRenderer.setSelected(true);
                        tree.selectCheckBoxNoEvent(treeNodeRenderer, true);
                    }
                    if (fixNode instanceof IFixGroupNode) {
                        treeNodeRenderer.setPressedIcon(null);
                    }
                } else if (selectMode == SelectMode.NOT_SELECTED) {
                    if (treeNodeRenderer.isSelected()) {
                        treeNodeRenderer.setSelected(false);
                        tree.selectCheckBoxNoEvent(treeNodeRenderer, false);
                    }
                } else if (selectMode == SelectMode.PARTIAL_SELECTED) {
                    if (treeNodeRenderer.isSelected() == false) {
                        treeNodeRenderer.setSelected(true);
                        tree.selectCheckBoxNoEvent(treeNodeRenderer, true);
                    }
                    treeNodeRenderer.setIcon(partialCheckIcon);
                }
            } else {
                treeNodeRenderer.setEnabled(false);
            }
        }
    }

    
    // Resolves the direct dependencies of each fix: with isLatestFixes the latest fix within the
    // required version range is taken, otherwise the fix matching the minimal required version.
    private static void calculateFixDipendencies(boolean isLatestFixes, Set<IUMock> fixes) {
        // Orders newest version first, so findFirst after sorting returns the newest candidate.
        Comparator<IUMock> latestFixVersionComparator = (f1, f2) -> f2.getVersion().compareTo(f1.getVersion());

        for (IUMock fix : fixes) {
            if (fix.getFixRequirements().isEmpty()) {
                continue;
            }
            
            for (Requirement requirement : fix.getFixRequirements()) {
                Version minVersion = requirement.getMinVersionRange();
                Version maxVersion = requirement.getMaxVersionRange();
                String requirementName = requirement.getName();

                if (isLatestFixes) {
                    // Example: a requirement on X with range 1.0 to 2.0 and available X 1.0, X 1.5
                    // and X 3.0 links X 1.5, because both range ends are inclusive.
                    Optional<IUMock> latestRequirement = fixes.stream()
                            .filter(f -> f.getId().contentEquals(requirementName) &&
                                         (f.getVersion().compareTo(minVersion) >= 0 && f.getVersion().compareTo(maxVersion) <= 0))
                            .sorted(latestFixVersionComparator)
                            .findFirst();
        
                    if (latestRequirement.isPresent()) {
                        fix.addDirectDependency(latestRequirement.get());
                    } else {
                        logMissingFixRequirement(fix, requirement);
                    }
                } else {
                        // Matches fixes whose version equals the minimum in major, minor, micro
                        // and patch; if several match, the newest is linked. An unresolved
                        // requirement is only logged, and the fix stays in the set.
                        Optional<IUMock> exactMatchRequirement = fixes.stream()
                        .filter(f -> f.getId().contentEquals(requirementName) && 
                                     f.getVersion().isEqualMajorMinorMicroPatch(minVersion))
                        .sorted(latestFixVersionComparator)
                        .findFirst();
                        
                    if (exactMatchRequirement.isPresent()) {
                        fix.addDirectDependency(exactMatchRequirement.get());
                    } else {
                        logMissingFixRequirement(fix, requirement);
                    }                    
                }
            }
        }
    }

    @Override
    public boolean isInstallPanelEnabled() {
        // The session is captured before any check, so it is set even when the panel turns out to
        // be disabled.
        updatesInstallationSession = installerAccess.getUpdatesInstallationSession();
        if (!installerAccess.isFeatureEnabled("installUpdatesEnabled")) {
            return false;
        }
        // Besides the updates feature flag, the panel shows only for script runs, image writing or
        // a first installation, and only once the updates session is initialized.
        if (!installerAccess.isScriptInstall() && !installerAccess.isImageWriterInstall() && !installerAccess.isFirstInstallation()) {
            return false;
        }
        // The inherited guiCreated flag is cleared before the session check.
        guiCreated = false;

        if (!updatesInstallationSession.isInitialized()) {
            return false;
        }

        return super.isInstallPanelEnabled();
    }

    @Override
    public boolean isUninstallPanelEnabled() {
        return false;
    }

    /**
     * Creates the Swing widgets without laying them out; must run before populateJTree, whose
     * initNode reads jTree1. The description area shows disabled-fix reasons as read-only, wrapped
     * red text.
     */
    void initInitialUITreeComponents() {
        treeScrollPane = new JScrollPane();
        jTree1 = new JTree();
        labelTitle = new JLabel();
        descriptionFixVersion = new JLabel();
        descriptionFixName = new JLabel();
        descriptionEmpowerId = new JLabel();
        descriptionProductCode = new JLabel();
        descriptionFixDownloadSize = new JLabel();
        disabledFixDescription = new JTextArea(6, 20);
        totalSizeToInstall = new JLabel();
        needSizeToInstall = new JLabel();
        availSizeToInstall = new JLabel();
        expandAllButton = new JButton();
        collapseAllButton = new JButton();
        selectAllButton = new JButton();
        clearAllButton = new JButton();
        viewReadmeButton = new JButton();
        saveReadmeButton = new JButton();
        
        expandAllButton.setBackground(GuiUtils.DEFAULT_WHITE_COLOR);
        collapseAllButton.setBackground(GuiUtils.DEFAULT_WHITE_COLOR);
        selectAllButton.setBackground(GuiUtils.DEFAULT_WHITE_COLOR);
        clearAllButton.setBackground(GuiUtils.DEFAULT_WHITE_COLOR);
        
        disabledFixDescription.setEditable(false);
        disabledFixDescription.setFocusable(false);
        disabledFixDescription.setLineWrap(true);
        disabledFixDescription.setWrapStyleWord(true);
        disabledFixDescription.setForeground(Color.RED);
        
        jSeparator1 = new JSeparator();
        jSeparator2 = new JSeparator();

        treeScrollPane.setName("jScrollPane1"); // NOI18N

        jTree1.setBackground(Color.WHITE);
        jTree1.setFont(new Font("Serif", 0, 10)); // NOI18N
        jTree1.setForeground(Color.BLACK);
        jTree1.setName("jTree1"); // NOI18N
    }

    /**
     * Binds the fix model to the JTree with a check-box renderer and editor, then lays out a grid:
     * the description spans the top, then the title, the tree buttons and the tree on the left,
     * with readme buttons, the disabled-fix text and the size details on the right.
     */
    private void initComponents() {
        jTree1.setModel(fixModel);

        FixTreeCellRenderer renderer = new FixTreeCellRenderer(partialCheckIcon);
        jTree1.setCellRenderer(renderer);

        cellEditor = new CheckBoxNodeEditor(jTree1, partialCheckIcon);
        jTree1.setCellEditor(cellEditor);

        // The root group is hidden, clicks are handled by the check-box editor because the tree is
        // editable, and a toggle click count of 0 stops clicks from expanding or collapsing rows.
        jTree1.setRootVisible(false);
        jTree1.setEditable(true);
        jTree1.setToggleClickCount(0);
        jTree1.setShowsRootHandles(true);
        jTree1.setSelectionModel(new DefaultTreeSelectionModel());

        // add JTree to panel
        treeScrollPane.setViewportView(jTree1);

        String strImgResKey = "expand_all_16";
        String strBtnName = "expandAllButton"; // NOI18N
        initImageButton(strImgResKey, strBtnName, expandAllButton);
        expandAllButton.addActionListener(e -> expandAllButtonActionPerformed());

        initImageButton("collapse_all_16", "collapseAllButton", collapseAllButton);
        collapseAllButton.addActionListener(e -> collapseAllButtonActionPerformed());

        initImageButton("select_all_16", "selectAllButton", selectAllButton);
        selectAllButton.addActionListener(e -> selectAllButtonActionPerformed());

        initImageButton("deselect_all_16", "clearAllButton", clearAllButton);
        clearAllButton.addActionListener(e -> clearAllButtonActionPerformed());

        
        Dimension buttonsDimension = new Dimension(110, 32);
        GuiUtils.setCertainButtonSize(viewReadmeButton, buttonsDimension);
        viewReadmeButton.setBorder(
                BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GuiUtils.DEFAULT_DELITE_COLOR, 1),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        viewReadmeButton.setText("View readmes..."); // NOI18N
        viewReadmeButton.setName("readmeButton");
        viewReadmeButton.addActionListener(e -> readmeButtonActionPerformed());

        GuiUtils.setCertainButtonSize(saveReadmeButton, buttonsDimension);
        saveReadmeButton.setBorder(
                BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GuiUtils.DEFAULT_DELITE_COLOR, 1),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        saveReadmeButton.setText("Save readmes..."); // NOI18N
        saveReadmeButton.setName("saveReadmeButton");
        saveReadmeButton.addActionListener(e -> saveReadmeButtonActionPerformed());

        jSeparator1.setName("jSeparator1"); // NOI18N

        jSeparator2.setName("jSeparator2"); // NOI18N

        DMLabel description =  new DMLabel();
        description.setText(msg("FixTreePanel.descriptionLabelText"));
        
        GridBagLayout gridBagLayout1 = new GridBagLayout();

        DMmainPanel.setBorder(BorderFactory.createLineBorder(GuiUtils.DEFAULT_DELITE_COLOR, 1));
        DMmainPanel.setLayout(gridBagLayout1);
        GridBagConstraints gBC = new GridBagConstraints();
        gBC.gridx = 0;
        gBC.gridy = 0;
        gBC.gridwidth = GridBagConstraints.REMAINDER;
        gBC.anchor = GridBagConstraints.NORTH;
        gBC.fill = GridBagConstraints.HORIZONTAL;
        gBC.weightx = 1.0;
        gBC.insets = new Insets(6, 6, 6, 6);

        DMmainPanel.add(description, gBC);

        DMmainPanel.add(labelTitle, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0)); // labelTitle

        JPanel pnlTreeButtons = new JPanel();
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        pnlTreeButtons.setLayout(flowLayout);
        
        pnlTreeButtons.add(expandAllButton);
        pnlTreeButtons.add(collapseAllButton);
        pnlTreeButtons.add(selectAllButton);
        pnlTreeButtons.add(clearAllButton);

        DMmainPanel.add(pnlTreeButtons, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        // Calculate minimal width and heights
        Dimension dim = new Dimension(396, 410);

        treeScrollPane.setPreferredSize(dim);
        treeScrollPane.setMinimumSize(dim);
        treeScrollPane.setSize(dim);
        treeScrollPane.setBorder(BorderFactory.createLineBorder(GuiUtils.DEFAULT_DELITE_COLOR, 1));

        DMmainPanel.add(treeScrollPane, new GridBagConstraints(0, 4, 1, 2, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 0), 0, 0));

        JPanel pnlInfoButtons = new JPanel();
        GridLayout mgrGridLay = new GridLayout(5, 1);
        
        mgrGridLay.setVgap(10);
        pnlInfoButtons.setLayout(mgrGridLay);
        pnlInfoButtons.add(viewReadmeButton);
        pnlInfoButtons.add(saveReadmeButton);

        Dimension dimensionInfoLabel = new Dimension(230, 14);
        setSizesToTextArea(disabledFixDescription, dimensionInfoLabel);
        JScrollPane  disabledFixScrollingArea =  new JScrollPane(disabledFixDescription);
        
        DMmainPanel.add(disabledFixScrollingArea, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                    GridBagConstraints.SOUTHWEST, GridBagConstraints.VERTICAL,
                    new Insets(150, 5, 0, 0), 0, 0));
        
        DMmainPanel.add(pnlInfoButtons, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
                new Insets(0, 0, 0, 25), 0, 0));
        
        jTree1.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Hovering drives the selection: the row under the pointer is selected and its details
        // fill the description labels, so the details follow the mouse rather than clicks.
        jTree1.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseMoved(MouseEvent mouseEvent) {
                int x = mouseEvent.getX();
                int y = mouseEvent.getY();

                TreePath pathHover = jTree1.getPathForLocation(x, y);
                if (pathHover == null) {
                    return;
                }

                FixTreeNodeV2 fixTreeNode = (FixTreeNodeV2)pathHover.getLastPathComponent();

                // mouse is moving into another Node
                int iRow = jTree1.getRowForLocation(x, y);
                jTree1.setSelectionRow(iRow);

                showFixTreeNodeData(fixTreeNode);

                mouseEvent.consume();
            }
            @Override
            public void mouseDragged(MouseEvent mouseEvent) {
                // ignore
            }
        });

        JPanel pnlDescription = new JPanel();
        cleanDescriptionFields();

        BoxLayout mgr = new BoxLayout(pnlDescription, BoxLayout.Y_AXIS);
        pnlDescription.setLayout(mgr);

        Dimension dimensionFixLabel = new Dimension(230, 14);
        
        setSizesToLabel(descriptionFixVersion, dimensionFixLabel);
        pnlDescription.add(descriptionFixVersion);
        
        setSizesToLabel(descriptionEmpowerId, dimensionFixLabel);
        pnlDescription.add(descriptionEmpowerId);
        
        setSizesToLabel(descriptionProductCode, dimensionFixLabel);
        pnlDescription.add(descriptionProductCode);
        
        setSizesToLabel(descriptionFixName, dimensionFixLabel);
        pnlDescription.add(descriptionFixName);
        
        setSizesToLabel(descriptionFixDownloadSize, dimensionFixLabel);
        pnlDescription.add(descriptionFixDownloadSize);
        
        // A Swing component has one parent, so adding the size labels to pnlSizes moves them out
        // of pnlDescription; pnlSizes is likewise moved into pnlDescSizes, where it ends up below
        // the description.
        pnlDescription.add(totalSizeToInstall);
        pnlDescription.add(needSizeToInstall);
        pnlDescription.add(availSizeToInstall);

        JPanel pnlSizes = new JPanel();
        BoxLayout boxLayout = new BoxLayout(pnlSizes, BoxLayout.Y_AXIS);
        pnlSizes.setLayout(boxLayout);
        pnlSizes.add(totalSizeToInstall);
        pnlSizes.add(needSizeToInstall);
        pnlSizes.add(availSizeToInstall);
        // Fills the free-space label before the first full size calculation, which calls it again
        // with the computed need.
        calcFreeDiskSpace();
        pnlDescription.add(pnlSizes);

        JPanel pnlDescSizes = new JPanel(new GridBagLayout());
        pnlDescSizes.add(pnlDescription, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        pnlDescSizes.add(pnlSizes, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        DMmainPanel.add(pnlDescSizes, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 5, 0));

        calcSizes();
    }

    private void setSizesToLabel(JLabel label, Dimension dimension) {
        if (label != null && dimension != null) {
            label.setPreferredSize(dimension);
            label.setMinimumSize(dimension);
            label.setSize(dimension);
        }
    }

    private void setSizesToTextArea(JTextArea area, Dimension dimension) {
        if (area != null && dimension != null) {
            area.setPreferredSize(dimension);
            area.setMinimumSize(dimension);
            area.setSize(dimension);
        }
    }

    private final class CheckBoxItemListener implements ItemListener {

        @Override
        public void itemStateChanged(ItemEvent itemEvent) {
            CheckBoxWrapper checkBox = (CheckBoxWrapper)itemEvent.getSource();
            FixTreeNodeV2 fixTreeNode = checkBox.getNode();
            IFixNode fixNode = fixTreeNode.getNode();
            SelectMode selectMode = fixNode.getSelectMode();
            // Provisional value; both branches below recompute it.
            boolean newSelected = selectMode != SelectMode.SELECTED;
            if (fixNode instanceof FixEntryNode) {
                boolean isSelectedByDefault = ((FixEntryNode)fixNode).isSelectByDefault();
                if (isSelectedByDefault == false) {
                    fixNode.toggleNode();
                }
                selectMode = fixNode.getSelectMode();
                newSelected = selectMode == SelectMode.SELECTED;
                tree.selectCheckBoxNoEvent(checkBox, newSelected);
                fixModel.nodeChanged(fixTreeNode);

                // Update siblings and all parents of the changed node
                tree.updateSiblings(fixTreeNode);
                tree.updateAllParentNodes(fixTreeNode);

                // when deselection occurred
                if (!newSelected) {
                    tree.updateAllDependentsRecursively(Collections.singleton(fixNode), new HashSet<>(), newSelected);
                }

                if (newSelected && !isSelectedByDefault) {
                    tree.updateAllFixesWithSameIdButDifferentVersion(fixNode);
                    tree.updateAllDependenciesRecursively((FixEntryNode)fixNode);
                }

                // Clearing the flag here means only the first event after the default selection
                // skips the toggle; later clicks toggle normally.
                if (isSelectedByDefault) {
                    // We have to ensure that single fix marked as selected just once and be afterwards processed in correct way
                    ((FixEntryNode)fixNode).setSelectByDefault(false);
                }
            } else {
                // Example: clicking a partially selected group clears every child rather than
                // completing the selection.
                newSelected = selectMode == SelectMode.SELECTED || selectMode == SelectMode.PARTIAL_SELECTED ? false : true;
                tree.selectAllChildren(fixTreeNode, newSelected);
                tree.updateFixEntrySiblings(fixTreeNode);
                selectMode = fixNode.getSelectMode();
                tree.updateGroupCheckBox(selectMode, checkBox);
                // Update all parents of the changed node
                tree.updateAllParentNodes(fixTreeNode);
                fixModel.nodeChanged(fixTreeNode);
            }

            calcSizes();
        }
    }

    /**
     * Groups have no details of their own, so hovering over one only clears the fields.
     */
    protected void showFixTreeNodeData(FixTreeNodeV2 fixTreeNode) {
        IFixNode fixNode = fixTreeNode.getNode();
        if (fixNode instanceof FixEntryNode) {
            FixEntryNode fixEntryNode = (FixEntryNode)fixNode;

            showFixTreeNodeDescription(fixEntryNode);
        } else if (fixNode instanceof FixGroupNode) {
            cleanDescriptionFields();
            return;
        }

    }

    /**
     * Fields are cleared first, then filled; setValueToJLabelIfExists hides a label whose value is
     * null or empty. Product codes are joined with commas, and the download size is shown only
     * when positive, with formatting errors logged.
     */
    private void showFixTreeNodeDescription(FixEntryNode fixEntryNode) {
        cleanDescriptionFields();

        String fixVersion = fixEntryNode.getFixVersion().getStringVersion();
        setValueToJLabelIfExists(descriptionFixVersion, msg("FixTreePanel.releaseLabelText"), fixVersion);

        String fixName = fixEntryNode.getDisplayName();
        setValueToJLabelIfExists(descriptionFixName, msg("FixTreePanel.nameLabelText"), fixName);

        String empowerId = fixEntryNode.getEmpowerID();
        setValueToJLabelIfExists(descriptionEmpowerId, msg("FixTreePanel.idLabelText"), empowerId);

        String toolTip = Optional.ofNullable(fixEntryNode.getDisabledFixDescription())
                .orElse("");        
        disabledFixDescription.setText(toolTip);
        
        Collection<String> productCodes = fixEntryNode.getProductCodes();
        if (!Util.isNullOrEmptyCollection(productCodes)){
            String productCode = productCodes.stream()
                    .collect(Collectors.joining(","));
                        
            setValueToJLabelIfExists(descriptionProductCode, msg("FixTreePanel.productCodeLabelText"), productCode);
        }

        long downloadBytes = fixEntryNode.getSize();
        if (downloadBytes > 0) {
            try {
                String size = FormatterUtil.humanReadableByteCount(downloadBytes);
                setValueToJLabelIfExists(descriptionFixDownloadSize, msg("FixTreePanel.sizeLabelText"), size);
            } catch (Exception e) {
                DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot format properly size for fix: " + fixEntryNode.getFixId());
            }
        }
    }

    /**
     * Visibility is restored here whenever a value exists, since cleanDescriptionFields only
     * empties the text.
     */
    private void setValueToJLabelIfExists(JLabel label, String labelText, String labelValue) {
        if (StringUtil.isNullOrEmpty(labelValue)) {
            label.setVisible(false);
            return;
        }
        
        label.setVisible(true);
        label.setText(labelText + " " + labelValue);        
    }

    private void cleanDescriptionFields() {
        descriptionFixVersion.setText("");
        descriptionFixDownloadSize.setText("");
        descriptionFixName.setText("");
        descriptionEmpowerId.setText("");
        descriptionProductCode.setText("");
        disabledFixDescription.setText("");
    }

    /**
     * Clears everything, expands all rows, then checks only fixes whose IUMock is marked selected
     * and not disabled, so the button restores the preselected set rather than checking every fix.
     * The check boxes are set without events, so none of the listener's dependency handling runs.
     */
    private void selectAllButtonActionPerformed() {
        if (tree.isEmpty()) {
            return;
        }
        clearAllButtonActionPerformed();
        for (int i = 0; i < jTree1.getRowCount(); ++i) {
            jTree1.expandRow(i);
        }

        for (IUMock iuMock : fixes) {
            if (iuMock.isSelected() && !iuMock.isDisabled()) {
                IFixNode fixNode = fixModel.getFixTree().findNodeByIdVersion(iuMock.getId(), iuMock.getVersion());

                // Traversal node for setting check box
                FixTreeNodeV2 traversalNode = fixModel.getFixTree().findFixTreeNodeV2ByIFixNode(fixNode);
                CheckBoxWrapper checkBox = (CheckBoxWrapper)traversalNode.getUserObject();

                SelectMode selectMode = fixNode.getSelectMode();

                if (selectMode == SelectMode.SELECTED) {
                    continue;
                } else {
                    checkBox.setSelected(true);
                    tree.selectCheckBoxNoEvent(checkBox, true);
                    fixModel.nodeChanged(traversalNode);
                }
            }
        }

        // Calculate resources
        calcSizes();
    }

    private void calcRecource(IFixTree tree) {
        IFixNode rootNode = tree.getRootNode();
        calcRecourcively(rootNode);

    }

    /**
     * Recurses into any node with children; a childless FixEntryNode counts toward the sizes only
     * when its select mode is SELECTED, and childless groups are skipped.
     */
    private void calcRecourcively(IFixNode rootNode) {

        Set<IFixNode> children = rootNode.getChildren();
        for (IFixNode fixNode : children) {
            if (fixNode.getChildren().isEmpty() == false) {
                calcRecourcively(fixNode);
            } else {
                if ((fixNode instanceof FixEntryNode) == false) {
                    continue;
                }
                SelectMode selectMode = fixNode.getSelectMode();
                boolean selected = selectMode == SelectMode.SELECTED;
                if (fixNode instanceof FixEntryNode && selected) {
                    calcSize(fixNode, selected);
                }
            }
        }
    }

    /**
     * Example: 5,000,000 download bytes add 5,000,000 to the total and 20,000,000 to the need, or
     * 10,000,000 when writing an image.
     */
    private void calcSize(IFixNode fixNode, boolean selected) {
        long downBytes = ((FixEntryNode) fixNode).getDownBytes();
        double coeficient = NEEDED_DISK_SPACE_COEFICIENT;
        
        if (getInstallerAccess().isImageWriterInstall()) {
            coeficient = NEEDED_IMAGE_DISK_SPACE_COEFICIENT;
        }
        
        if (selected) {
            total += downBytes;
            need += downBytes * coeficient;
        } else {
            total -= downBytes;
            need -= downBytes * coeficient;
        }
    }

    /**
     * Walks the root's children, skipping unselectable ones; groups are cleared recursively and
     * entries directly, then sizes are recalculated.
     */
    private void clearAllButtonActionPerformed() {
        if (tree.isEmpty()) {
            return;
        }
        FixTreeNodeV2 root = (FixTreeNodeV2)fixModel.getRoot();
        FixTreeNodeV2 traversalNode = root;
        
        traversalNode = (FixTreeNodeV2)jTree1.getModel().getChild(root, 0);
        for (int i = 0; i < root.getChildCount(); ++i) {
            traversalNode = (FixTreeNodeV2)jTree1.getModel().getChild(root, i);
            IFixNode fixNode = traversalNode.getNode();
            if (!fixNode.isSelectable()) {
                continue;
            }
            if (fixNode instanceof FixGroupNode) {
                FixGroupNode fixGroupNode = (FixGroupNode)fixNode;
                clearFixGroup(traversalNode, fixGroupNode);
            } else {
                clearFixEntry(traversalNode, fixNode);
            }
        }

        calcSizes();
    }

    /**
     * Children are cleared first, so the group's select mode is read after the change and its
     * check box matches the cleared subtree.
     */
    protected void clearFixGroup(FixTreeNodeV2 traversalNode, FixGroupNode fixGroupNode) {
        for (int j = 0; j < traversalNode.getChildCount(); ++j) {
            FixTreeNodeV2 fixTreeNodeV2 = (FixTreeNodeV2)jTree1.getModel().getChild(traversalNode, j);
            IFixNode fixNode = fixTreeNodeV2.getNode();
            if (fixNode instanceof FixEntryNode) {
                clearFixEntry(fixTreeNodeV2, fixNode);
            } else if (fixNode instanceof FixGroupNode) {
                FixGroupNode fixGroupChild = (FixGroupNode)fixNode;
                clearFixGroup(fixTreeNodeV2, fixGroupChild);
            }
        }
        SelectMode selectMode = fixGroupNode.getSelectMode();


        // Set group check box
         CheckBoxWrapper chk = (CheckBoxWrapper)traversalNode.getUserObject();
         tree.updateGroupCheckBox(selectMode, chk);
         fixModel.nodeChanged(traversalNode);
    }

    /**
     * Already unselected entries are left alone; the rest are cleared and unchecked without
     * events, so the listener's dependent handling does not run.
     */
    protected void clearFixEntry(FixTreeNodeV2 fixTreeNodeV2, IFixNode fixNode) {
        SelectMode selectMode;
        selectMode = fixNode.getSelectMode();
        if (selectMode == SelectMode.NOT_SELECTED) {
            return;
        }
       
        CheckBoxWrapper chk = (CheckBoxWrapper)fixTreeNodeV2.getUserObject();
        
        fixNode.clearNode();
        tree.selectCheckBoxNoEvent(chk, false);
        fixModel.nodeChanged(fixTreeNodeV2);
    }
    
    private static void logMissingFixRequirement(IUMock fix, Requirement requirement) {
        String errorMsg = "Missing fix requirement " + requirement.getNameWithMinAndMaxVersion() + " for fix " + fix.getIdAndVersion();
        DebugLog.debug(DebugLog.SEVERITY_WARNING, errorMsg);
    }

    /**
     * Free space minus the need is formatted; when it is negative the formatter throws and the
     * label shows "0". Example: 1 GB free with 1.5 GB needed shows 0, and a warning is logged only
     * when installing or writing an image.
     */
    private void calcFreeDiskSpace() {
        String calculatedFreeDiskSpace = "0";
        try {
            calculatedFreeDiskSpace = getCalculatedFreeDiskSpace();
        } catch (NegativeNumberException e) { 
            if (installerAccess.isInstalling() || installerAccess.isImageWriterInstall()) {
                DebugLog.debug(DebugLog.SEVERITY_WARNING, 
                        "Free space is not enough to install or add to image updates. Free space is: "
                        + getFreeSpace() + " bytes."
                        + " Required space is: " + need + " bytes.");
            }
        }

        availSizeLabelCalculated = new StringBuilder(availSizeLabelText).append(" ").append(calculatedFreeDiskSpace).toString();

        showAvailableSize();
    }

    /**
     * Rebuilds both counters from zero: selected fixes, then earlier panels' sizes, then the
     * formatted labels. Any exception is logged, and the free-space label is still refreshed with
     * whatever need was reached.
     */
    void calcSizes() {
        total = 0;
        need = 0;
        try {
            if (fixModel.getFixTree() != null) {
                calcRecource(fixModel.getFixTree());
            }
            // add to total and require product and infrastructure images sizes
            addAdditionalSizeFromPreviousPanels();
            formatTotalSize();
            formatNeededSize();
            
        } catch (Exception e) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "Exception occurs while calculate sizes because " + e.toString());
            DebugLog.printStackTrace(DebugLog.SEVERITY_ERROR, e);
        }

        calcFreeDiskSpace();
    }

    /**
     * Product and language pack bytes count once toward the need, without a coefficient. Example:
     * 200 MB of products plus one 10 MB fix gives a total of 310 MB and a need of 340 MB once the
     * fixed 100 MB is added.
     */
    private void addAdditionalSizeFromPreviousPanels() {
        long productAndLanguageSize = installerAccess.getInstallerProductProps().getTotalRequiredBytes();
        
        total += productAndLanguageSize;
        need += (double) productAndLanguageSize;
        
        if (fixModel.getFixTree().isAtLeastOneFixSelected()) {
            total += INFRASTRUCTURE_IMAGE_SIZE;
            need += INFRASTRUCTURE_IMAGE_SIZE;
        }
    }

    private long getFreeSpace() {
        File file = Util.diskSpaceCheckDir(installerAccess);

        return DistManUtils.diskSpaceFree(file);
    }

    private void formatNeededSize() {
        StringBuilder sb = new StringBuilder(needSizeLabelText);
        formatNeededSize(sb);
        needSizeLabelCalculated = sb.toString();
        showNeededSize();
    }

    /**
     * In GUI mode the Swing label exists and in console mode the renderer, so each show method
     * updates whichever one is present.
     */
    private void showAvailableSize() {
        if (availSizeToInstall != null) {
            availSizeToInstall.setText(availSizeLabelCalculated);
        }
        if (treeBoxRenderer != null) {
            treeBoxRenderer.setAvailLabelText(availSizeLabelCalculated);
        }
    }

    private void showNeededSize() {
        if (needSizeToInstall != null) {
            needSizeToInstall.setText(needSizeLabelCalculated);
        }
        if (treeBoxRenderer != null) {
            treeBoxRenderer.setNeededSizeLabelText(needSizeLabelCalculated);
        }
    }

    private void showTotalSize() {
        if (totalSizeToInstall != null) {
            totalSizeToInstall.setText(totalSizeLabelTextCalculated);
        }
        if (treeBoxRenderer != null) {
            treeBoxRenderer.setTotalSizeLabelText(totalSizeLabelTextCalculated);
        }
    }

    private String getCalculatedFreeDiskSpace() throws NegativeNumberException {
        
        long freeSpace = getFreeSpace();

        // The cast truncates fractional bytes left by the coefficients.
        freeSpace = (long)(freeSpace - need);
       
        return FormatterUtil.humanReadableByteCount(freeSpace);
    }

    /**
     * When the need is negative, an empty string is appended, so the label keeps only its text and
     * a trailing space.
     */
    private void formatNeededSize(StringBuilder sb) {
        String neededSpace = "";

        try {
            neededSpace = FormatterUtil.humanReadableByteCount(need);
        } catch (NegativeNumberException e) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR,
                    "Cannot calculate needed space for selected fixes properly because needed space is negative. " + need);
        }

        sb.append(' ').append(neededSpace);
    }

    private void formatTotalSize() {
        String totalSpace = "";

        try {
            totalSpace = FormatterUtil.humanReadableByteCount(total);
        } catch (NegativeNumberException e) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR,
                    "Cannot calculate total space for selected fixes properly because total space is negative. " + total);
        }

        StringBuilder sb = new StringBuilder(totalSizeLabelText).append(' ').append(totalSpace);
        totalSizeLabelTextCalculated = sb.toString();

        showTotalSize();
    }

    /**
     * The total is shown under the downloadSize text and the need under the totalSize text.
     */
    void initMessages() {
        totalSizeLabelText = msg("FixTreePanel.downloadSize");
        availSizeLabelText = msg("FixTreePanel.freeSpace");
        needSizeLabelText = msg("FixTreePanel.totalSize");

    }

    /**
     * Three cases: installing or writing an image with no list deselects everything; a list
     * without the all token deselects everything and selects the listed fixes; anything else
     * leaves the current selection alone. Each entry matches a fix by id-and-version string or by
     * getEmpowerId. No match is recorded as missing, a single match is selected, and several
     * matches produce an ambiguity message instead of a selection.
     */
    public Set<IUMock> selectFixesFromScript(Set<IUMock> availableFixes, String selectedFixes, boolean isShowAll, boolean isContainerMode, boolean isFailFast) {
       
        if ((installerAccess.isImageWriterInstall() || installerAccess.isInstalling()) && (selectedFixes == null || selectedFixes.isEmpty())) {
            // Installing or writing an image without selectedFixes: nothing is selected
            availableFixes.forEach(fix -> fix.setSelected(false));
        } else if (selectedFixes != null && !selectedFixes.contains(SPRO_ALL)) {
            availableFixes.forEach(fix -> fix.setSelected(false));
            DebugLog.debug(DebugLog.SEVERITY_INFO, "Fixes selected in script: " + selectedFixes);

            Set<String> fixesForInstall = Stream.of(selectedFixes.split(","))
                    .collect(Collectors.toSet());

            Set<IUMockBase> missingByFixIdAndVersion = new HashSet<>();
            Set<String> duplicatedFixesMessages = new HashSet<>();
            Set<String> missingByFixId = new HashSet<>();
            Set<IUMock> readedFixesForSelect = new HashSet<>();
            String duplicateMessage = "You've selected %s, but there are more than 1 fixes with this Empower Fix Id available in the repository! "
                    + "Please select one of the following: %s.";
            
            for (String fix : fixesForInstall) {
                Set<IUMock> filteredFixesBySignature = 
                        filterBySignature(availableFixes.stream(), fix).collect(Collectors.toSet());
                
                if (filteredFixesBySignature.isEmpty()) {
                    // An entry that splits into exactly two parts on underscore is kept as an id
                    // and version, so that a later version can be selected in its place; any other
                    // shape, such as an id containing an underscore, is reported as missing by id.
                    String[] tokens = fix.split("_");
                    
                    if (tokens.length != 2) {
                        missingByFixId.add(fix);
                        continue;
                    }
                    missingByFixIdAndVersion.add(new IUMockBase(tokens[0], tokens[1]));
                    continue;                    
                } else if (filteredFixesBySignature.size() > 1) {
                    duplicatedFixesMessages.add(
                            String.format(duplicateMessage, fix, 
                                    String.join(", ", filteredFixesBySignature.stream()
                                            .map(IUMockBase::getIdAndVersion)
                                            .collect(Collectors.joining(", "))))
                            );                  
                } else {
                    readedFixesForSelect.add(filteredFixesBySignature.stream().findFirst().get());
                }
            }
            
            selectFixesByPassedCollection(availableFixes, readedFixesForSelect);
            
            // Select the latest available version of fixes that were not found with the given version
            Set<IUMock> missingFixesWithLatestVersion = findLatestFixByFixId(availableFixes, isShowAll, missingByFixIdAndVersion);
            selectFixesByPassedCollection(availableFixes, missingFixesWithLatestVersion);
                
            reportMissingFixes(isContainerMode, isFailFast, missingByFixIdAndVersion, missingByFixId);
            
            if (!duplicatedFixesMessages.isEmpty()) {
                // Error type 0 is used in container mode and 1 otherwise; with fail-fast,
                // Cleanup.exit is called with status 1 after the error is registered.
                int errorType = isContainerMode ? 0 : 1; 
                installerAccess.registerError(new InstallerError("Installer", 
                        errorType, 
                        duplicatedFixesMessages.stream().collect(Collectors.joining(System.lineSeparator())))
                ); 
                
                if (isFailFast) {
                    Cleanup.exit(1);
                }
            }
        }
        
        return availableFixes;
    }

    /**
     * Runs only without show-all. Resolved entries are removed from the passed set through the
     * iterator, so reportMissingFixes, which runs afterwards, sees only entries still unresolved.
     */
    private Set<IUMock> findLatestFixByFixId(Set<IUMock> availableFixes, boolean isShowAll, Set<IUMockBase> missingByFixIdAndVersion) {
        Set<IUMock> missingFixesWithLatestVersion = new HashSet<>();
        // Latest version selection is done only without "--show-all"
        if (!missingByFixIdAndVersion.isEmpty() && !isShowAll) {
            // Select latest version of missing fixes
            for (Iterator<IUMockBase> iterator = missingByFixIdAndVersion.iterator(); iterator.hasNext();) {
                IUMockBase missingFix = iterator.next();
                
                IUMock latestFix = findLatestFixByFixId(availableFixes, missingFix.getId());
                
                if (latestFix != null) {
                    missingFixesWithLatestVersion.add(latestFix);
                    iterator.remove();
                }
            }
        }
        return missingFixesWithLatestVersion;
    }

    /**
     * Both kinds of missing entries are merged into one comma-separated list in the registered
     * error, worded for the --fixes parameter in container mode and for the selectedFixes property
     * otherwise; fail-fast then calls Cleanup.exit with status 1.
     */
    private void reportMissingFixes(boolean isContainerMode, boolean isFailFast,
            Set<IUMockBase> missingByFixIdAndVersion, Set<String> missingByFixId) {
        if (!missingByFixIdAndVersion.isEmpty() || !missingByFixId.isEmpty()) {
            String commaSeparatedMissingFixes = missingByFixIdAndVersion.stream()
                    .map(IUMockBase::getIdAndVersion)
                    .collect(Collectors.joining(", "));
            if (!missingByFixId.isEmpty()) {
                if (!commaSeparatedMissingFixes.isEmpty()) {
                    commaSeparatedMissingFixes = commaSeparatedMissingFixes + ","+ 
                            missingByFixId.stream().collect(Collectors.joining(", "));
                } else {
                    commaSeparatedMissingFixes = missingByFixId.stream().collect(Collectors.joining(", "));
                }
            }
            
            String warningMessage = "";
            int errorType = isContainerMode ? 0 : 1; 
            if (isContainerMode) {
                warningMessage = "Following fixes are available in --fixes parameter for installation, but are not available in source repository/image!" +
                        System.lineSeparator() +
                        commaSeparatedMissingFixes;
            } else {
                warningMessage = "Following fixes are available in script for installation in \"selectedFixes\" property, but are not available in source repository/image!" +
                        System.lineSeparator() +
                        commaSeparatedMissingFixes; 
            }

            installerAccess.registerError(new InstallerError("Installer", errorType, warningMessage));
            
            if (isFailFast) {
                Cleanup.exit(1);
            }
        }
    }
    
    /**
     * Each comma-separated entry is split on underscore into id and version. An entry without an
     * underscore throws inside the stream; the exception is logged and an empty set is returned,
     * so "A_1,B" yields nothing at all.
     */
    public Set<IUMockBase> readSelectedFixesFromScript(String scriptFixes) {
        Set<IUMockBase> scriptSelectedFixes = new HashSet<>();
        try {
            scriptSelectedFixes = Stream.of(scriptFixes.split(",")).map(splitFixIdVersion -> splitFixIdVersion.split("_"))
                    .map(fixIdVersion -> new IUMockBase(fixIdVersion[0], fixIdVersion[1])).collect(Collectors.toSet());
        } catch (Exception e) {
            DebugLog.debug(DebugLog.SEVERITY_ERROR, "Invalid format of fixes in script!" + System.lineSeparator());
        }

        return scriptSelectedFixes;
    }

    @Override
    public boolean isSilentEnabled() {
        return true;
    }

    /**
     * Setter and getter share the selectedFixes script property name, so a value read from a
     * script ends up in the same field that installOkToContinue later overwrites.
     */
    @ScriptPropName(name = "selectedFixes")
    public void setSilentSelectedFixes(String selectedFixes) {
        this.selectedFixes = selectedFixes;
    }

    @ScriptPropName(name = "selectedFixes")
    public String getSilentSelectedFixes() {
        return selectedFixes;
    }

    /**
     * Marks each dependent unselected on both the node and its IUMock, then does the same on the
     * equal fix in fixes; each dependent's fix must be in fixes, or get throws
     * NoSuchElementException. The collection passed along records nodes already queued and stops
     * the walk on cycles, and the recursion then covers dependents of dependents.
     */
    private void unselectAllDependentsRecursively(Collection<IFixEntryNode> dependents, Collection<IFixEntryNode> allDependencies) {
        if (dependents == null || dependents.size() == 0) {
            return;
        }

        for (IFixEntryNode iFixEntryNode : dependents) {
            iFixEntryNode.setSelectMode(SelectMode.NOT_SELECTED);
            iFixEntryNode.getIUMock().setSelected(false);
            fixes.stream()
                    .filter(f -> iFixEntryNode.getIUMock().equals(f))
                    .findFirst().get()
                    .setSelected(false);
            Collection<IFixEntryNode> currentDependencies = iFixEntryNode.getRelatedNodes(IFixEntryNode.RelationType.DEPENDENT);

            // 1. Check whether all our dependencies are included in set 2. Skip to next dependent if yes
            // 2. Add all dependencies of this
            // 3. Call unselectAllDependentsRecursively
            if (allDependencies.containsAll(currentDependencies)) {
                continue;
            }

            allDependencies.addAll(currentDependencies);

            unselectAllDependentsRecursively(currentDependencies, allDependencies);
        }
    }

    /**
     * Same walk as the unselect pass, but sets the disabled flag and gives every reached dependent
     * the same description, the one chosen for the root cause.
     */
    private void disableAllDependentsRecursively(Collection<IFixEntryNode> dependents,
            Collection<IFixEntryNode> allDependencies, String disabledFixDescription) {
        if (dependents == null || dependents.size() == 0) {
            return;
        }

        for (IFixEntryNode iFixEntryNode : dependents) {
            iFixEntryNode.getIUMock().setDisabled(true);
            iFixEntryNode.setDisabledFixDescription(disabledFixDescription);
            fixes.stream()
                    .filter(f -> f.equals(iFixEntryNode.getIUMock()))
                    .findFirst().get()
                    .setDisabled(true);
            Collection<IFixEntryNode> currentDependencies = iFixEntryNode.getRelatedNodes(IFixEntryNode.RelationType.DEPENDENT);

            // 1. Check whether all our dependencies are included in ArrayList 2. Skip to next dependent if yes
            // 2. Add all dependencies of this
            // 3. Call disableAllDependentsRecursively
            if (allDependencies.containsAll(currentDependencies)) {
                continue;
            }

            allDependencies.addAll(currentDependencies);

            disableAllDependentsRecursively(currentDependencies, allDependencies, disabledFixDescription);
        }
    }

    /**
     * Returns a new set, so callers may change the result without touching the product sets it was
     * built from.
     */
    private Set<String> getOnlyLPs(Set<String> products, InstallerProductProps ipp) {
        return products.stream()
                .filter(ipp::productIsLanguagePackType)
                .collect(Collectors.toSet());
    }

    Set<IUMock> getFixes() {
        return fixes;
    }

    void setFixes(Set<IUMock> fixes) {
        this.fixes = fixes;
    }

    /**
     * Installing wins over image writing; anything else counts as script creation.
     */
    private ProvisionAction getProvisionAction() {
        if (installerAccess.isInstalling()) {
            return ProvisionAction.INSTALL;
        } else if (installerAccess.isImageWriterInstall()) {
            return ProvisionAction.IMAGE;
        } else {
            return ProvisionAction.CREATE_SCRIPT;
        }
    }

    /**
     * Each product requirement name is cut after its first dot and compared with the disabled
     * product's name; the fix counts as disabled when that product's build version is at or above
     * the requirement's maximum. Example: requirement P.Core with maximum 10.5 against disabled
     * Core build 10.5 matches, build 10.4 does not. A name without a dot is compared whole.
     */
    boolean isFixForProductsDisabled(IUMock iuMock, Set<DisabledProduct> disabledProducts) {
        return disabledProducts.stream().anyMatch(dProduct -> {
            for (Requirement prodRequirement : iuMock.getProductRequirements()) {
                String productName = prodRequirement.getName();
                productName = productName.substring(productName.indexOf(".") + 1, productName.length());
                if (Objects.equals(productName, dProduct.getProductName())
                        && dProduct.getBuildVersion().compareTo(prodRequirement.getMaxVersionRange()) >= 0) {
                    return true;
                }
            }
            return false;
        });
    }
    
    
    /**
     * Keeps the newest fix per id plus the dependencies it pulls in. Without show-all only these
     * are kept and all are selected; with show-all every fix stays but only these are preselected.
     * Example: A 2.0 requires B only at 1.0 while B 2.0 exists. Without show-all both B versions
     * are kept and selected; with show-all B 1.0 is not collected because B 2.0 is already a root,
     * so it stays listed but unselected.
     */
    Set<IUMock> selectLatestFixes(boolean isShowAll, Set<IUMock> fixes) {
        Set<IUMock> latestFixes = getLatestFixes(fixes);
        Set<IUMock> allTransientDependencies = new HashSet<>();
        Set<IUMock> fixesForRemove = new HashSet<>();
        addDependenciesToLatestFixesRecursively(
                latestFixes, allTransientDependencies, fixesForRemove);

        latestFixes.addAll(allTransientDependencies);
        latestFixes.removeAll(fixesForRemove);

        if (isShowAll) {
            for (IUMock iuMock : fixes) {
                if (latestFixes.stream()
                        .anyMatch(lf -> lf.getId().equals(iuMock.getId()) 
                                && lf.getVersion().compareTo(iuMock.getVersion()) == 0)) {
                    iuMock.setSelected(true);
                }
            }
        } else {
            fixes = latestFixes;
            fixes.stream().forEach(f -> f.setSelected(true));
        }
        
        return fixes;
    }
    
    /**
     * Picks the highest version among fixes with this id, or null when the id is absent.
     */
    private IUMock findLatestFixByFixId(Set<IUMock> fixes, String fixId) {
        Comparator<IUMock> fixTreeNodeV2VersionComparator = (f1, f2) -> f1.getVersion().compareTo(f2.getVersion());
        return fixes.stream()
                .filter(f -> f.getId().equals(fixId))
                .max(fixTreeNodeV2VersionComparator)
                .orElse(null);
    }
    
    /**
     * Matches by the id-and-version string rather than object equality, so every fix with that
     * string in the full set gets selected.
     */
    private void selectFixesByPassedCollection(Set<IUMock> allFixes, Set<IUMock> fixesForSelect) {
        for (IUMockBase iuMock : fixesForSelect) {
            allFixes.stream()
                    .filter(fix -> Objects.equals(fix.getIdAndVersion(), iuMock.getIdAndVersion()))
                    .forEach(fix -> fix.setSelected(true));
        }
    }
    
    //If readed fix is fix empower id then it shall correspond only one full fix id and vice versa
    private Stream<IUMock> filterBySignature(Stream<IUMock> stream, String signature) {
        // Example: an entry equal to the getEmpowerId value that several versions share yields
        // several matches and becomes an ambiguity report.
        return stream.filter(filterByIdAndVersion(signature).or(filterByFixEmpowerId(signature)));
    }

    private Predicate<IUMock> filterByIdAndVersion(String input) {
        // equals is called on the entry, so a fix whose id-and-version or getEmpowerId value is
        // null simply does not match.
        return f -> input.equals(f.getIdAndVersion());
    }

    private Predicate<IUMock> filterByFixEmpowerId(String input) {
        return f -> input.equals(f.getEmpowerId());
    }
}
