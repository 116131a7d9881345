/*
 * Lets an existing DSConnect be used where an IDSConnect is expected: each overridden method
 * forwards its call to the wrapped instance and returns that instance's result. The adapter is
 * itself a DSConnect, built through super(true), so it keeps its own inherited state apart from
 * the wrapped object's. Only setURLBase and initialConnect also copy values into that inherited
 * state: the URL base, and the authentication user and password. Any DSConnect method not
 * overridden here works on the adapter's own inherited state, not on the wrapped connection.
 */
package com.wm.distman.install;

import java.io.IOException;

import javax.swing.event.ChangeListener;

/* 
* Adapts a DSConnect instance to IDSConnect by delegating the calls to it.
*/
public class LegacyDSConnectAdapter extends DSConnect implements IDSConnect {
	/**
	 * The wrapped connection that receives every forwarded call; it is assigned once in the
	 * constructor and is not reassigned here.
	 */
	DSConnect dsc;
	
	public LegacyDSConnectAdapter(DSConnect dsc) {
		// Builds the adapter's own DSConnect base with the flag true; this base is separate from
		// dsc and is not linked to it.
		super(true);
		this.dsc = dsc;
	}

	@Override
	public String getURLBase() {
		return dsc.getURLBase();
	}

	@Override
	public void closeOpenConnects() {
		dsc.closeOpenConnects();		
	}

	@Override
	public String getImagePlatform() {
		return dsc.getImagePlatform();
	}

	@Override
	public void setHttpProxy(NetworkProxy proxy) {
		dsc.setHttpProxy(proxy);
	}

	@Override
	public void setSocksProxy(NetworkProxy proxy) {
		dsc.setSocksProxy(proxy);
	}

	@Override
	public int getConnectState() {
		return dsc.getConnectState();
	}

	@Override
	public void resetConnectState(int level) {
		dsc.resetConnectState(level);		
	}

	@Override
	public void setUsername(String installVar) {
		dsc.setUsername(installVar);	
	}

	@Override
	public void setPassword(String installVar) {
		dsc.setPassword(installVar);		
	}

	@Override
	public String getUsername() {
		return dsc.getUsername();
	}

	@Override
	public String getPassword() {
		return dsc.getPassword();
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		dsc.addChangeListener(listener);		
	}

	@Override
	public CommonConnect initInstallProps() throws IOException, BadUserPassException, DSConnectException {
		return dsc.initInstallProps();
	}

	@Override
	public int readInstallPropsBytes(CommonConnect cc) throws IOException {
		return dsc.readInstallPropsBytes(cc);
	}
	
	@Override
	public String getInstallProps() throws IOException, BadUserPassException, DSConnectException {
		return dsc.getInstallProps();
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		dsc.removeChangeListener(listener);		
	}

	@Override
	public boolean isProductionServer() {
		return dsc.isProductionServer();
	}

	@Override
	public void openFileStream(String string) throws IOException {
		dsc.openFileStream(string);		
	}

	@Override
	public void setCurrentItemSize(String prop) {
		dsc.setCurrentItemSize(prop);
	}

	@Override
	public int readFileStream(byte[] buf, int off, int len) throws IOException {
		return dsc.readFileStream(buf, off, len);
	}

	@Override
	public Exception getLastException() {
		return dsc.getLastException();
	}

	@Override
	public void setImagePlatform(String imagePlatform) {
		dsc.setImagePlatform(imagePlatform);		
	}

	@Override
	public void initCachedImages() {
		dsc.initCachedImages();		
	}

	@Override
	public void setAddToImage(boolean addToImage) {
		dsc.setAddToImage(addToImage);		
	}

	@Override
	public void initialConnect() throws BadUserPassException, DSConnectException {
		this.dsc.initialConnect();
		
		// Runs only after the wrapped connect succeeds; if initialConnect throws, nothing is
		// copied. The credentials are read through DSConnect's static getters and stored through
		// the adapter's inherited setters, so the adapter's own fields hold the values DSConnect
		// reports. An IllegalAccessException from those calls is rethrown as a DSConnectException
		// carrying its message.
		try {
			String authUser = DSConnect.getAuthUser();
			String authPass = DSConnect.getAuthPass();
			
			this.setAuthUser(authUser);
			this.setAuthPass(authPass);

		} catch (IllegalAccessException e) {
			throw new DSConnectException("could not adapt DSConnect behaviour" + e.getMessage());
		}
		
		return;
	}

	@Override
	public DSConnectStreamInfo getDSConnectStreamInfo() {
		return dsc.getDSConnectStreamInfo();
	}

	@Override
	public boolean getAddToImage() {
		return dsc.getAddToImage();
	}

	@Override
	public void setURLBase(String newURLBase) {
		// The new URL base goes to the wrapped connection first and then to the adapter's
		// inherited base. getURLBase reads only from dsc, so the second call matters only to
		// inherited code that reads the adapter's own field.
		dsc.setURLBase(newURLBase);
		super.setURLBase(newURLBase);
		return;
	}

	@Override
	public long getContentLength(CommonConnect cc, String entryName) {
		return dsc.getContentLength(cc, entryName);
	}
	
}
