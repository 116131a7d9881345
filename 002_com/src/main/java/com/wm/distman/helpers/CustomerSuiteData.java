/*
 * Parses a JSON document whose "Suite" array lists customer suites into CustomerSuite value
 * objects holding id, name, code and version. Instances come only from loadData, whose private
 * constructor does the parsing. A parse failure is logged, not rethrown, so the list keeps
 * whatever entries were added before the error, possibly none; hasCustomerSuites tells callers
 * whether anything was parsed.
 */
package com.wm.distman.helpers;

import com.wm.distman.install.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerSuiteData {

  List<CustomerSuite> customerSuites = new ArrayList<CustomerSuite>();

  private CustomerSuiteData(String input) {

    try {
      JSONObject jo = new JSONObject(input);
      JSONArray cxSuites = jo.getJSONArray("Suite");
      for (int i = 0; i < cxSuites.length(); i++) {
        // getJSONObject throws when an element is not an object, ending the loop at that element.
        customerSuites.add(getCustomerSuite(cxSuites.getJSONObject(i)));
      }
    } catch (Exception e) {
      // Malformed JSON, a missing "Suite" array and bad elements all land here, with the raw input
      // logged.
      DebugLog.debug(DebugLog.SEVERITY_ERROR, "Unable to parse available customer suites " + e.toString() + " Input: " + input);
    }

  }

  public static CustomerSuiteData loadData(String input) {
    CustomerSuiteData csd = new CustomerSuiteData(input);
    return csd;
  }


  public List<CustomerSuite> getCustomerSuites() {
    return customerSuites;
  }


  public boolean hasCustomerSuites() {
    return (customerSuites.isEmpty()) ? false : true;
  }

  CustomerSuite getCustomerSuite(JSONObject item) {
    // optString yields an empty string for a missing key, so absent fields never fail the parse.
    String id = item.optString("id");
    String name = item.optString("name");
    String code = item.optString("code");
    String version = item.optString("version");
    return new CustomerSuite(id, name, code, version);
  }

  public class CustomerSuite {
    private String id;
    private String name;
    private String code;
    private String version;

    public CustomerSuite(String id, String name, String code, String version) {
      this.id = id;
      this.name = name;
      this.code = code;
      this.version = version;
    }

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getCode() {
      return code;
    }

    public String getVersion() {
      return version;
    }

    @Override
    public String toString() {
      return "CustomerSuite [id=" + id + ", name=" + name + ", code=" + code + ", version=" + version + "]";
    }

  }
}
