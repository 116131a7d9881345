package com.wm.distman.install;

import java.util.zip.ZipEntry;

/**
 * State of the stream DSConnect is reading: the expected size, the bytes read so far,
 * the zip entry being read and its file permissions, and the connection state.
 */
public class DSConnectStreamInfo
{
    public int streamSize;
    public int streamCount;
    public ZipEntry zipEntry;
    public String perm;
    public int connectionState;
}
