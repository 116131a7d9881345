package com.wm.distman.install;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface allows us to add extra getters and setters to the Runnable object.
 *
 */
public interface InputStreamRunnable extends Runnable {

		public void setInputStream(InputStream is);

		public InputStream getInputStream();
		
		/**
		 * run() cannot throw IOException, so failures are stored here for the caller.
		 */
		public void setIOException(IOException ioe);
		
		public IOException getIOException();

}
