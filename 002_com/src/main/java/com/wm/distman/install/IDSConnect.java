/*
 * Declares the server connection's groups of operations: address and credentials, HTTP and SOCKS
 * proxies, install image settings, connection state, error and change listeners, install.prop
 * retrieval and a file stream read in chunks.
 */
package com.wm.distman.install;

import java.io.IOException;

import javax.swing.event.ChangeListener;

/**
 * Connection to the installer server (or an install image) that serves
 * install.prop, jars and build modules.
 */
public interface IDSConnect {

	public String getURLBase();
	public void setURLBase(String newURLBase);

	public void setUsername(String username);
	public String getUsername();
	public void setPassword(String password);
	public String getPassword();

	/**
	 * The two proxy kinds are set separately, each as its own NetworkProxy.
	 */
	public void setHttpProxy(NetworkProxy proxy);
	public void setSocksProxy(NetworkProxy proxy);

	public String getImagePlatform();
	public void setImagePlatform(String imagePlatform);
	public void initCachedImages();
	public void setAddToImage(boolean addToImage);
	public boolean getAddToImage();

	public int getConnectState();
	public void resetConnectState(int level);
	public void initialConnect() throws BadUserPassException, DSConnectException;
	public void closeOpenConnects();
	public boolean isProductionServer();
	public Exception getLastException();

	public void addChangeListener(ChangeListener listener);
	public void removeChangeListener(ChangeListener listener);

	/**
	 * initInstallProps returns the CommonConnect that readInstallPropsBytes and getContentLength
	 * then take as their argument.
	 */
	public CommonConnect initInstallProps() throws IOException, BadUserPassException, DSConnectException;
	public int readInstallPropsBytes(CommonConnect cc) throws IOException;
	public String getInstallProps() throws IOException, BadUserPassException, DSConnectException;
	public long getContentLength(CommonConnect cc, String entryName);

	/**
	 * readFileStream fills a caller buffer from an offset for up to len bytes, as InputStream.read
	 * does.
	 */
	public void openFileStream(String name) throws IOException;
	public void setCurrentItemSize(String size);
	public int readFileStream(byte[] buf, int offset, int len) throws IOException;
	public DSConnectStreamInfo getDSConnectStreamInfo();
}
