package com.wm.distman.install;

/**
 * Counts the bytes downloaded from the installer server while recording is on, and
 * remembers when the first and the last recorded download happened.
 */
public class DownloadStats
{
    private boolean recordTheBytes;
    private long startMillis = -1;
    private long stopMillis = -1;
    private long totalBytes;
    private long currentItemSize;

    public synchronized void setRecordTheBytes(boolean recordTheBytes)
    {
        long now = System.currentTimeMillis();
        if (recordTheBytes && startMillis == -1)
            startMillis = now;
        if (!recordTheBytes && this.recordTheBytes)
            stopMillis = now;
        this.recordTheBytes = recordTheBytes;
    }

    public synchronized void addBytes(int bytes)
    {
        if (recordTheBytes)
            totalBytes += bytes;
    }

    public void setCurrentItem(String currentItem)
    {
        ClientLog.println(new String[] {"DS> download ", currentItem});
    }

    public void setCurrentItemSize(long currentItemSize) { this.currentItemSize = currentItemSize; }

    public long getCurrentItemSize() { return currentItemSize; }

    public long getStartMillis() { return startMillis; }

    /** -1 while a download is being recorded or before any was */
    public long getStopMillis() { return recordTheBytes ? -1 : stopMillis; }

    public long getTotalBytes() { return totalBytes; }
}
