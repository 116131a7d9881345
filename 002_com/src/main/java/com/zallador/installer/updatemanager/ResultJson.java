package com.zallador.installer.updatemanager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result.json that Update Manager writes at the end of a run: {"isRead", "exitCode", "detailedMessage",
 * "exception", "date"}.
 */
public class ResultJson {

    private static final int UNKNOWN_EXIT_CODE = -1;

    private final JsonResultObject result = new JsonResultObject();

    /**
     * @param jsonFile
     *            result.json to read
     * @param deleteAfterRead
     *            delete the file once read, so that a later run never reports this result again
     */
    public ResultJson(File jsonFile, boolean deleteAfterRead) {
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(jsonFile.toPath()), StandardCharsets.UTF_8));
            result.setExitCode(json.optInt("exitCode", UNKNOWN_EXIT_CODE));
            result.setDetailedMessage(json.optString("detailedMessage", null));
            result.setException(json.optString("exception", null));
            if (deleteAfterRead) {
                Files.deleteIfExists(jsonFile.toPath());
            }
        } catch (IOException | JSONException e) {
            result.setExitCode(UNKNOWN_EXIT_CODE);
            result.setDetailedMessage("Cannot read " + jsonFile + ": " + e);
        }
    }

    public int getExitCode() {
        return result.getExitCode();
    }

    /**
     * @return the detailed message, with the exception if Update Manager reported one
     */
    public String getMessage() {
        String message = result.getDetailedMessage();
        return result.getException().isEmpty() ? message : message + System.lineSeparator() + result.getException();
    }
}
