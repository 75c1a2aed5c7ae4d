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

  public String[] readValues(InputStream paramInputStream, String[] paramArrayOfString)
    throws Exception
  {
    this.properties.loadFromXML(paramInputStream);
    int i = 0;
    while (true)
    {
      if (i >= paramArrayOfString.length)
      {
        paramInputStream.close();
        return paramArrayOfString;
      }
      paramArrayOfString[i] = this.properties.getProperty(paramArrayOfString[i], "");
      i++;
    }
  }
}
