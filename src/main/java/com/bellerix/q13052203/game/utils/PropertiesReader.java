/*
 * Loads an XML properties stream and replaces each key in the given array with its value, or ""
 * when absent, returning that same array. Loaded values stay in the shared Properties object
 * across calls.
 */
package com.bellerix.q13052203.game.utils;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesReader
{
  private String pathPrefix = "";
  private String pathSuffix = "";
  private Properties properties = new Properties();

  public PropertiesReader() throws Exception
  {
  }

  public String[] readValues(InputStream in, String[] keys)
    throws Exception
  {
    this.properties.loadFromXML(in);
    int i = 0;
    while (true)
    {
      if (i >= keys.length)
      {
        in.close();
        return keys;
      }
      keys[i] = this.properties.getProperty(keys[i], "");
      i++;
    }
  }
}
