package com.zallador.installer.fixes.tree.commandline.renderer;

import com.zallador.installer.fixes.tree.IFixTree;
import com.wm.distman.install.Console;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.util.Vector;
import java.util.stream.IntStream;

/**
 * Base class for command-line renderers. render() prints getRenderMessage(); for INTERACTIVE it
 * reads one line and routes it through validateInput(), while STATIC returns RENDER_NEXT without
 * reading input.
 */
public abstract class AbstractRenderer implements IRenderer {

  /**
   * Whether this renderer is static or interacts with the user.
   */
  private RenderType type = null;

  /**
   * Provides the interaction with the underlying GUI model/data structure.
   */
  private IFixTree fixTree;

  /**
   * This is what we use to interact with the installer at the top level. From
   * here we can get access to the localization bundle if we need it.
   */
  private IInstallerAccess installerAccess;

  /**
   * Used when the user enters a blank line; it is trimmed before use.
   */
  private String defaultValue;

  /**
   * This flag indicates if the current user input is invalid.
   */
  protected boolean invalidInput;

  /**
   * This string captures the reason/message why the input is invalid.
   */
  protected String invalidReason;

  /**
   * This holds the user input as string
   */
  protected String inputValue;

  /**
   * Creates a renderer.
   * 
   * @param type
   *          the render type
   * @param fixTree
   *          the fix tree associated with this renderer.
   * @param installerAccess
   *          the installer access to have access to the install services
   */
  public AbstractRenderer(RenderType type, IFixTree fixTree, IInstallerAccess installerAccess) {
    this.type = type;
    this.fixTree = fixTree;
    this.installerAccess = installerAccess;
  }

  /**
   * The implementation of the specific renderer should generate a render
   * message that is used to present this renderer to the user.
   * 
   * The concrete renderer should override this method to provide the data
   * contents, while the general behavior of getting user input / process user
   * input flows should be implemented by this abstract class.
   * 
   * @return the rendering message specific to the concrete renderer
   */
  public abstract String getRenderMessage();

  /**
   * Here we get the user input and we process it. (self-rendered: could be a
   * sub-renderer, or listener, or another function, or an action)
   * 
   * @param input
   */
  public RenderFlowControl processInput(String input) {
    DebugLog.debug(DebugLog.SEVERITY_DEBUG, "AbstractRenderer> ->processInput");
    // Stored before validation so that an overriding validateInput() can read the raw value
    // through inputValue.
    this.inputValue = input;

    RenderFlowControl renderFlow = RenderFlowControl.RENDER_INVALID;

    // let's validate the user input of the current renderer.
    // if the current render is invalid, then we switch to the specific
    // renderer's implementation.
    renderFlow = validateInput(renderFlow);

    if (renderFlow == RenderFlowControl.RENDER_INVALID || renderFlow == RenderFlowControl.EXIT) {
      DebugLog.debug(DebugLog.SEVERITY_DEBUG, "<-processInput");
      return renderFlow;
    }

    // otherwise continue with the flow chosen by the validation
    DebugLog.debug(DebugLog.SEVERITY_DEBUG, "<-processInput");
    return renderFlow;
  }

  /**
   * This default implementation will attempt to retrieve the user input from
   * CLI (if the type is INTERACTIVE).
   */
  @Override
  public RenderFlowControl render() {
    DebugLog.debug(DebugLog.SEVERITY_DEBUG, "->render");

    // checks if previous input is invalid
    if (invalidInput) {
      // invalidInput and invalidReason are set together by subclasses; invalidReason must not be
      // null while invalidInput is true, or trim() throws.
      System.out.println();
      System.out.println(invalidReason.trim());
      System.out.println();
      Console.getInputFromUser("Press enter to continue.");
      System.out.println();
    }

    // the render message is the plain output
    String renderMsg = getRenderMessage();
    System.out.println(renderMsg);

    // get the user input if this is an interactive renderer
    String response;
    // Stays null if reading or processing the input throws, so render() then returns null.
    RenderFlowControl nextFlow = null;

    if (type == RenderType.INTERACTIVE) {
      try {
        // One of the following selectable response
        Vector<String> possibleResponses = new Vector<String>();
        possibleResponses.add("N");

        Vector<String> hiddenResponses = new Vector<String>();

        hiddenResponses.add("B");
        hiddenResponses.add("S");
        hiddenResponses.add("V"); // only verbose print
        hiddenResponses.add("X");

        // Get all indexed nodes for its length
        IntStream.rangeClosed(1, fixTree.getIndexedNodes().size()).forEach(i -> {
          // Node numbers are 1-based to match toggleNode(int). With 3 indexed nodes this accepts
          // "1", "2" and "3".
          hiddenResponses.add(i + ""); // because indexedNodes start from 0 (not 1)
        });

        
        // possible response description for the render output
        Vector<String> possibleDescriptions = new Vector<String>();
        possibleDescriptions.add(DistManUtils.msg(installerAccess.getResourceBundle(), "TreeBoxRender.nextBackSaveViewExitWithoutTopText"));


        // true means that possible hidden responses will still be shown.
        response = Console.ListQuery(null, "Enter: ", getDefaultValue(), possibleResponses, possibleDescriptions, hiddenResponses, true);

        // Treat a missing response as blank so that trim() cannot throw and the default value can
        // apply.
        if (response == null) {
          response = "";
        }

        response = response.trim();

        // Blank input without a default reaches processInput() as "".
        if (response.equals("") && defaultValue != null) {
          response = defaultValue.trim();
        }

        // process the user input
        nextFlow = processInput(response);

      } catch (Exception e) {
        // Any failure is only logged, and nextFlow remains null.
        DebugLog.debug(DebugLog.SEVERITY_ERROR, "Cannot process user input because " + e.getMessage() + e.getStackTrace());
      }
    } else {
      /**
       * we render all nodes to normal output without user input
       */
      nextFlow = RenderFlowControl.RENDER_NEXT;
    }

    DebugLog.debug(DebugLog.SEVERITY_DEBUG, "AbstractRenderer> <-render");
    return nextFlow;
  }

  @Override
  public boolean isInvalidInput() {
    return invalidInput;
  }

  @Override
  public String getInvalidInputReason() {
    return this.invalidReason;
  }

  @Override
  public String getInputValue() {
    return this.inputValue;
  }

  /**
   * Accepts every input by always returning RENDER_NEXT and ignores the passed flow. Renderers
   * that need validation override this.
   */
  @Override
  public RenderFlowControl validateInput(RenderFlowControl nextFlow) {
    return RenderFlowControl.RENDER_NEXT;
  }

  @Override
  public String getDefaultValue() {
    return defaultValue;
  }

  @Override
  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }
}
