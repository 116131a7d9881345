package com.zallador.installer.updatemanager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;

/**
 * Enum to list the error codes and error messages of update manager
 */
public enum UpdateManagerExitCodes {
    /**
     * getByErrorCode matches codes by value. ERROR_INCORRECT_INPUT_VALUES and
     * ERROR_SUM_ALREADY_RUNNING both use 50, and the lookup always returns the first declared,
     * ERROR_INCORRECT_INPUT_VALUES.
     */
    OK(0, "Success installation"),
    UNKNOWN(-1, "Update Manager encountered an error while installing selected fixes. Refer to Update Manager logs for additional details."),
    ERROR_NOT_STARTED(1, "Update Manager was not started"),
    ERROR_WRONG_INSTALL_SCRIPT(5, "Install script contains missing values"),
    ERROR_UNREGISTERED_PRODUCT(10, "Attempt to install fix for unregistered product"),
    ERROR_FAILED_TO_CREATE_IMAGE(15, "Failed to create image"),
    ERROR_MISSING_FIXES(20, "There are missing fixes"),
    ERROR_LOGIN_FAILED(25, "Login failed"),
    ERROR_MISSING_REQUIREMENT(30, "There are missing requirements"),
    ERROR_SUM_PROFILE(35, "Update Manager failed to update"),
    ERROR_SUM_ACTION_FAILED(40, "Some fix actions failed"),
    ERROR_COMBO_OPTIONS(45, "Install fix contains wrong options"),
    ERROR_INCORRECT_INPUT_VALUES(50, "Wrong input"),
    ERROR_SUM_ALREADY_RUNNING(50, "Another instance of Update Manager is already running"),
    OK_UPDATE_MANAGER_IS_RUNNING(170, "Update Manager is running"),
    /**
     * The only recoverable constant. All others use the two-argument constructor, which passes
     * false.
     */
    ERROR_COMMUNICATING_SERVER(171, "Error in communicating with the server", true);

    private int code;
    private String message;
    private boolean isRecoverable;

    UpdateManagerExitCodes(int code, String msg, boolean isRecoverable) {
        this.code = code;
        this.message = msg;
        this.isRecoverable = isRecoverable;
    }

    UpdateManagerExitCodes(int code, String msg) {
        this(code, msg, false);
    }

    public String getMessage() {
        return this.message;
    }

    public int getErrorCode() {
        return this.code;
    }

    public boolean isRecoverable() {
        return isRecoverable;
    }

    /**
     * Any code not listed maps to UNKNOWN, e.g. 3 or 99.
     */
    public static UpdateManagerExitCodes getByErrorCode(int code) {
        return Arrays.stream(UpdateManagerExitCodes.values()).filter(entry -> entry.code == code).findFirst()
                .orElse(UpdateManagerExitCodes.UNKNOWN);
    }

    /**
     * Obtains the latest exit code info of Update Manager based on result.json which is produced by Update Manager
     *
     * @param launcherBinDirectory
     *            directory expected to contain result.json
     * @return exit code read from result.json, or empty if the file does not exist
     * @throws IOException
     *             declared for callers reading the result file
     */
    public static Optional<UpdateManagerExitCodes> getExitCode(final File launcherBinDirectory) throws IOException {
        // Resolves result.json inside the given directory. When the file is absent the result is
        // empty and callers fall back to the process exit code.
        final File jsonFile = Paths.get(launcherBinDirectory.toURI()).resolve("result.json").toFile();
        if (Files.exists(jsonFile.toPath())) {
            return getExitCodeFromJsonFile(jsonFile);
        }
        return Optional.empty();
    }

    public static Optional<UpdateManagerExitCodes> getExitCodeFromJsonFile(final File jsonFile) {
        ResultJson resultJson = new ResultJson(jsonFile, true);
        // The constant is chosen by the JSON exit code before its fields are set, and an unlisted
        // code chooses UNKNOWN.
        UpdateManagerExitCodes result = UpdateManagerExitCodes.getByErrorCode(resultJson.getExitCode());
        // to show the json message instead of hard coded.
        result.code = resultJson.getExitCode();
        result.message = resultJson.getMessage();
        // result is never null here, so the returned Optional is always present.
        return Optional.ofNullable(result);
    }

    @Override
    public String toString() {
        return "[" + name() + "] Message '" + this.message + "' error code " + this.code;
    }
}
