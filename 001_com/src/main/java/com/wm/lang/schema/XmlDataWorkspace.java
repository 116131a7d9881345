/*
 * Collects errors for the IData validator and labels each with a slash-separated path built from
 * names stored per nesting depth. Each error is stored as Values with pathName, errorCode and
 * errorMessage, marks the run invalid, and sets completed once the count reaches maximumErrors
 * unless that is -1. The four-argument forms first store base and relative location paths, but the
 * entry's pathName is still the depth path.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;

public class XmlDataWorkspace extends ValidationWorkspace {

    IData top;
    boolean isNilAttr;

    /**
     * Path segments indexed by depth, so depth must stay between 0 and 999. setName overwrites a
     * slot and makes it the last segment, so deeper leftover slots are ignored. Example: a at
     * depth 0, b at 1, then c at 1 gives "/a/c".
     */
    String[] names = new String[1000];
    int _depth;

    public XmlDataWorkspace() {
        this(null);
    }

    XmlDataWorkspace(IData top) {
        _workspaceType = 3;
        this.top = top;
    }

    public void setName(String name, int depth) {
        names[depth] = name;
        _depth = depth;
    }

    String getErrorPath() {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i <= _depth; i ++) {            
            sb.append("/").append(names[i]);
        }
        return sb.toString();
    }

    public void addError(String errorCode, String errorMessage) {
        Values error = new Values(4);
        error.put("pathName", getErrorPath());
        error.put("errorCode", errorCode);
        error.put("errorMessage", errorMessage);
        _errors.addElement(error);
        _noofErrors = _errors.size();
        valid = false;
        if (maximumErrors != -1 && _noofErrors == maximumErrors)
            completed = true;
    }

    public void addError(String baseLocationPath, String relativeLocationPath, String errorCode, String errorMessage) {
        this.baseLocationPath = baseLocationPath;
        this.relativeLocationPath = relativeLocationPath;
        addError(errorCode, errorMessage);
    }

    public void addError(String errorCode, LocalizedMessage errorMessage) {
        Values error = new Values(4);
        error.put("pathName", getErrorPath());
        error.put("errorCode", errorCode);
        // The message is localized when it is added, using the workspace locale at that moment.
        error.put("errorMessage", errorMessage.getLocalizedMessage(getLocale()));
        _errors.addElement(error);
        _noofErrors = _errors.size();
        valid = false;
        if (maximumErrors != -1 && _noofErrors == maximumErrors)
            completed = true;
    }

    public void addError(String baseLocationPath, String relativeLocationPath, String errorCode, LocalizedMessage errorMessage) {
        this.baseLocationPath = baseLocationPath;
        this.relativeLocationPath = relativeLocationPath;
        addError(errorCode, errorMessage);
    }

    /**
     * Depends only on the error list, not on the valid flag.
     */
    public boolean isValid() {
        return (_errors.size() == 0)? true: false;
    }

    public int errorCount() {
        return _errors.size();
    }

    public Object getMsg(int index) {
        return _errors.get(index);
    }

    public void removeMsg(Object err) {
        _errors.removeElement(err);
    }
}
