package com.wm.msg;

/**
 * A message whose data a {@link Filter} selects on: an IData document, or its binary
 * (IDataBinCoder) encoding.
 */
public interface IMessage {

	Object getData();
}
