/*
 * Collects facts about one download and renders them as a two-row text table of headings and
 * values. Each setter normalizes its input, stores it in a field, and puts a formatted string into
 * an insertion-ordered map whose keys become the column headings. Date and logged user are added
 * in the constructor, so they always come first; other columns appear in the order their setters
 * are first called. The start and end times feed setDownloadTime, whose whole-second result feeds
 * setTransferRate, so those two must be called in that order.
 */
package com.wm.distman.install;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Responsible for measuring the download characteristics.
 * Time taken, downloaded size, transfer rate, date, location, user.
 */
public class DownloadStatistic {
    private final String VERT_SEPARATOR = "|";
    private final String JOIN_SEPARATOR = "+";
    private String location;
    private Date installationDate;
    private String user;
    private String loggedUser;
    private String destinationServer;
    private long downloadSize;
    private LocalTime downloadStarted;
    private LocalTime downloadEnded;
    private long downloadTimeMinutes;
    private long downloadTimeSeconds;
    private long transferRate;

    /**
     * Map for the table values
     */
    private Map<String, String> map;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE MMM d kk:mm:ss zzz yyyy");
    private DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");


    public DownloadStatistic() {
        this.map = new LinkedHashMap<>();
        this.loggedUser = System.getProperty("user.name", "");
        this.installationDate = DistManUtils.getInstallationDate();
        if (installationDate != null) {
            this.map.put("Date", dateFormatter.format(installationDate));
        }
        this.map.put("Logged user", this.loggedUser);
    }

    /**
     * Both durations are truncated to whole units: a start of 10:00:00 and an end of 10:01:59 give
     * 1 minute and 119 seconds. If either time is missing, the previous values, 0 by default, are
     * returned unchanged.
     */
    public long calculateDownloadTime() {
        try {
            if (downloadStarted != null && downloadEnded != null) {
                this.downloadTimeMinutes = downloadStarted.until(downloadEnded, ChronoUnit.MINUTES);
                this.downloadTimeSeconds = downloadStarted.until(downloadEnded, ChronoUnit.SECONDS);
            }
        } catch (Exception e) {
            DebugLog.printStackTrace(DebugLog.SEVERITY_INFO, e, "Time for download could not be calculated!");
        }
        return downloadTimeMinutes;
    }

    /**
     * Divides kilobytes by whole seconds: 4882 KB over 61 s gives 80 KB/s. If either value is 0
     * the rate is not recalculated, which avoids dividing by zero.
     */
    private long calculateTransferRate() {
        try {
            if (this.downloadSize != 0 && this.downloadTimeSeconds != 0) {
                transferRate = this.downloadSize / (this.downloadTimeSeconds);
            }
        } catch (Exception e) {
            DebugLog.printStackTrace(DebugLog.SEVERITY_INFO, e, "Transfer rate could not be calculated!");
        }

        return transferRate;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        createTable(map, sb);
        return sb.toString();
    }

    /**
     * Each column's dash run is its width plus one, and with the leading "+" it spans width plus
     * two characters, the same as "| " plus the padded cell in createTable.
     */
    private void addLine(Map<String, String> map, StringBuilder sb) {
        for (String key : map.keySet()) {
            String line = String.join("", Collections.nCopies(this.getColumnWidth(key) + VERT_SEPARATOR.length(), "-"));
            sb.append(JOIN_SEPARATOR + line);
        }
        sb.append(JOIN_SEPARATOR);
        sb.append(DistManUtils.getLineSeparator());
    }

    /**
     * Draws a border, the heading row, a border, the value row and a final border. Cells are
     * left-justified to the column width; for key "User" and value "bob" the width is 4, giving "|
     * User" over "| bob ".
     */
    private void createTable(Map<String, String> map, StringBuilder sb) {
        sb.append(DistManUtils.getLineSeparator());
        addLine(map, sb);

        for (String key : map.keySet()) {
            sb.append(String.format("%s %-" + this.getColumnWidth(key) + "s", VERT_SEPARATOR, key));
        }

        sb.append(VERT_SEPARATOR);
        sb.append(DistManUtils.getLineSeparator());
        addLine(map, sb);

        for (String key : map.keySet()) {
            sb.append(String.format("%s %-" + this.getColumnWidth(key) + "s", VERT_SEPARATOR, map.get(key)));
        }

        sb.append(VERT_SEPARATOR);
        sb.append(DistManUtils.getLineSeparator());
        addLine(map, sb);
    }

    /**
     * The width is the longer of heading and value; a null value falls back to the heading length
     * alone.
     */
    private int getColumnWidth(String key) {
        int width = key.length();

        if (map.get(key) != null) {
            width = Math.max(key.length(), map.get(key).length());
        }

        return width;
    }

    /** Getters And Setters */
    /**
     * Getter for Distman installation date
     */
    public Date getInstallationDate() {
        return this.installationDate;
    }

    /**
     * Setter for the location of the download
     */
    public void setLocation(String location) {
        this.location = location != null ? location : "";
        this.map.put("Location", this.location);
    }

    /**
     * Getter for the location of the download
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * Setter for the destination server
     */
    public void setDestinationServer(String destinationServer) {
        this.destinationServer = destinationServer != null ? destinationServer : "";
        this.map.put("Source server", this.destinationServer);
    }

    /**
     * Getter for the destination server
     */
    public String getDestinationServer() {
        return this.destinationServer;
    }

    /**
     * Setter for the download size
     */
    public void setDownloadSize(long downloadSize) {
        // Converts bytes to whole kilobytes by integer division, so 5000000 becomes 4882. A zero
        // or negative size keeps the earlier value, 0 by default, and still writes the column.
        if (downloadSize > 0) {
            this.downloadSize = downloadSize / 1024;
        }
        this.map.put("Download Size (KB)", String.valueOf(this.downloadSize));
    }

    /**
     * Getter for the download size
     */
    public long getDownloadSize() {
        return this.downloadSize;
    }

    /**
     * Setter for the start time of the download
     */
    public void setDownloadStarted(LocalTime downloadStarted) {
        // A null time is replaced by the current time, so the table always gets a formatted value.
        this.downloadStarted = downloadStarted != null ? downloadStarted : LocalTime.now();
        this.map.put("Download Started", this.downloadStarted.format(this.timeFormatter));
    }

    /**
     * Getter for the start time of the download
     */
    public LocalTime getDownloadStarted() {
        return this.downloadStarted;
    }

    /**
     * Setter for the end time of the download
     */
    public void setDownloadEnded(LocalTime downloadEnded) {
        this.downloadEnded = downloadEnded != null ? downloadEnded : LocalTime.now();
        this.map.put("Download Ended", this.downloadEnded.format(this.timeFormatter));
    }

    /**
     * Getter for the end time of the download
     */
    public LocalTime getDownloadEnded() {
        return this.downloadEnded;
    }

    /**
     * Fills the minute and second fields that calculateTransferRate needs, so it must run before
     * setTransferRate.
     */
    public void setDownloadTime() {
        calculateDownloadTime();
        this.map.put("Time for download", String.format("%s min", this.downloadTimeMinutes));
    }

    public long getDownloadTime() {
        return this.downloadTimeMinutes;
    }
    /**
     * Setter for the user used for download
     */
    public void setUser(String user) {
        this.user = user != null ? user : "";
        this.map.put("User", this.user);
    }

    /**
     * Getter for the user
     */
    public String getUser() {
        return this.user;
    }

    /**
     * Getter for the logged user
     */
    public String getLoggedUser() {
        return this.loggedUser;
    }

    /**
     * Setter for the transfer rate of the download
     */
    public void setTransferRate() {
        this.transferRate = calculateTransferRate();
        this.map.put("Transfer rate", String.format("~%sKB/s", this.transferRate));
    }

    /**
     * Getter for the transfer rate
     */
    public long getTransferRate() {
        return this.transferRate;
    }
}
