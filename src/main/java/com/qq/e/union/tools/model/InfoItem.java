/*
 * A title and value pair that InfoAdapter shows as one row.
 */
package com.qq.e.union.tools.model;

public class InfoItem {
  public String title;
  public String value;
}
