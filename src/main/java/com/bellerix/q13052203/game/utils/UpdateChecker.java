package com.bellerix.q13052203.game.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bellerix.q13052203.game.GameConstants;
import com.bellerix.q13052203.net.JsonResponse;
import com.bellerix.q13052203.net.ResponseException;
import com.bellerix.q13052203.utils.MyApplication;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker
{
  private static UpdateChecker instance = null;
  private JSONArray versions = null;
  private String updateMessage = "";
  private boolean hasUpdate = false;

  public static UpdateChecker getInstance()
  {
    if (instance == null)
      instance = new UpdateChecker();
    return instance;
  }

  public int getVersionCode(Context paramContext)
  {
    int i = -1;
    try
    {
      int j = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).versionCode;
      i = j;
      return i;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return i;
  }

  public String getVersionName(Context paramContext)
  {
    String str = "";
    try
    {
      String str1 = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), 0).versionName;
      str = str1;
      return str;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return str;
  }

  private boolean fetchServerVersion(String paramString)
  {
    boolean bool = false;
    System.out.println("getServerVer");
    JsonResponse localResponse = requestServer(paramString);
    if (localResponse == null)
    {
      System.out.println("getServerVer response == null");
    }
    else
    {
      try
      {
        this.versions = localResponse.getJsonArray();
        if (this.versions != null)
          bool = true;
      }
      catch (ResponseException localResponseException)
      {
        Log.e("[SoftwareUpdate]", localResponseException.getMessage());
      }
    }
    return bool;
  }

  private boolean buildUpdateMessage(Context paramContext)
  {
    boolean bool = false;
    int i = getVersionCode(paramContext);
    System.out.println("currentVerCode  = " + i);
    if (i < 0)
      return bool;
    StringBuffer localStringBuffer = new StringBuffer();
    int j = this.versions.length();
    localStringBuffer.append(paramContext.getResources()
        .getText(MyApplication.getResourceId("string", "current_version_name_header").intValue()));
    localStringBuffer.append(getVersionName(paramContext));
    localStringBuffer.append("\n\n");
    int k = 0;
    while (k < j)
    {
      try
      {
        JSONObject localJSONObject = this.versions.getJSONObject(k);
        if (localJSONObject == null)
          return bool;
        int m = localJSONObject.getInt("verCode");
        GameConstants.showEasy = 0;
        System.out.println("newVerCode = " + m + ", showEasy = " + GameConstants.showEasy);
        // every listed version has to be newer than the installed one
        if (m <= i)
          return bool;
        if (!this.hasUpdate)
          this.hasUpdate = true;
        String str7 = localJSONObject.getString("verName");
        JSONArray localJSONArray1 = localJSONObject.getJSONArray("descriptionArray");
        StringBuffer localStringBuffer1 = new StringBuffer();
        if (localJSONArray1 != null)
        {
          int i1 = 0;
          while (i1 < localJSONArray1.length())
          {
            localStringBuffer1.append(i1 + 1);
            localStringBuffer1.append(" ");
            String str8 = localJSONArray1.getJSONObject(i1).getString("description");
            localStringBuffer1.append(str8);
            localStringBuffer1.append("\n");
            i1++;
          }
        }
        localStringBuffer.append(paramContext.getResources()
            .getText(MyApplication.getResourceId("string", "new_version_name_header").intValue()));
        localStringBuffer.append(str7);
        localStringBuffer.append("\n");
        localStringBuffer.append(localStringBuffer1);
        k++;
      }
      catch (JSONException localJSONException)
      {
        Log.e("[SoftwareUpdate]", localJSONException.getMessage());
        return bool;
      }
    }
    this.updateMessage = localStringBuffer.toString();
    System.out.println(this.updateMessage);
    return true;
  }

  public boolean check(Context paramContext)
  {
    String url = new StringBuilder(String.valueOf(GameConstants.baseUrl)).append(GameConstants.versionFile).toString();
    return fetchServerVersion(url) && buildUpdateMessage(paramContext);
  }

  private JsonResponse requestServer(String paramString)
  {
		  HttpClient httpClient = new DefaultHttpClient();
          HttpGet request = new HttpGet(paramString);
          HttpResponse response;
          try {
                  response = httpClient.execute(request);
                  Log.i("[SoftwareUpdate]", "status = " + response.getStatusLine().getStatusCode());
                  System.out.println("status = " + response.getStatusLine().getStatusCode());
                  if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                          JsonResponse jsonResponse = new JsonResponse(response);
                          return jsonResponse;
                  }
          } catch (ClientProtocolException e) {
                  Log.e("[SoftwareUpdate]", e.getMessage());
                  return null;
          } catch (IOException e) {
                  Log.e("[SoftwareUpdate]", e.getMessage());
          }
          // no response is handed on: the client and its connection are released here
          httpClient.getConnectionManager().shutdown();
          return null;

  }
}
