/*
 * Checks a server version list against the installed app and builds a text describing each newer
 * version. check fetches JSON from GameConstants.baseUrl plus versionFile into the versions field,
 * then buildUpdateMessage walks that array and stores the message only if every entry is newer
 * than the installed version code. The one shared instance keeps versions, hasUpdate and
 * updateMessage between calls, so a later check overwrites versions but never clears hasUpdate.
 */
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
  /**
   * Built on the first getInstance call and returned on every later one.
   */
  private static UpdateChecker instance = null;
  /**
   * Written by fetchServerVersion and read by buildUpdateMessage; check calls them in that order,
   * so the array is set before it is walked.
   */
  private JSONArray versions = null;
  private String updateMessage = "";
  private boolean hasUpdate = false;

  public static UpdateChecker getInstance()
  {
    if (instance == null)
      instance = new UpdateChecker();
    return instance;
  }

  public int getVersionCode(Context context)
  {
    // Stays -1 when the package lookup fails, which makes buildUpdateMessage give up.
    int versionCode = -1;
    try
    {
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      return versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return versionCode;
  }

  public String getVersionName(Context context)
  {
    String versionName = "";
    try
    {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      return versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return versionName;
  }

  private boolean fetchServerVersion(String url)
  {
    boolean fetched = false;
    System.out.println("getServerVer");
    JsonResponse response = requestServer(url);
    if (response == null)
    {
      System.out.println("getServerVer response == null");
    }
    else
    {
      try
      {
        // A null array counts as a failed fetch, so check stops before buildUpdateMessage.
        this.versions = response.getJsonArray();
        if (this.versions != null)
          fetched = true;
      }
      catch (ResponseException e)
      {
        Log.e("[SoftwareUpdate]", e.getMessage());
      }
    }
    return fetched;
  }

  /**
   * Example: installed code 5 and server codes [7, 6] give a message with both versions and true;
   * [7, 5] stops at the second entry and returns false without storing any message.
   */
  private boolean buildUpdateMessage(Context context)
  {
    boolean built = false;
    int currentVersion = getVersionCode(context);
    System.out.println("currentVerCode  = " + currentVersion);
    if (currentVersion < 0)
      return built;
    StringBuffer message = new StringBuffer();
    // An empty array skips the loop and still returns true, with a message holding only the
    // current version line.
    int count = this.versions.length();
    message.append(context.getResources()
        .getText(MyApplication.getResourceId("string", "current_version_name_header").intValue()));
    message.append(getVersionName(context));
    message.append("\n\n");
    int k = 0;
    while (k < count)
    {
      try
      {
        JSONObject version = this.versions.getJSONObject(k);
        if (version == null)
          return built;
        int newVersion = version.getInt("verCode");
        GameConstants.showEasy = 0;
        System.out.println("newVerCode = " + newVersion + ", showEasy = " + GameConstants.showEasy);
        // every listed version has to be newer than the installed one
        if (newVersion <= currentVersion)
          return built;
        if (!this.hasUpdate)
          this.hasUpdate = true;
        String versionName = version.getString("verName");
        JSONArray descriptions = version.getJSONArray("descriptionArray");
        StringBuffer changes = new StringBuffer();
        if (descriptions != null)
        {
          int i = 0;
          while (i < descriptions.length())
          {
            // Changes are numbered from 1, e.g. two descriptions give "1 first" and "2 second" on
            // separate lines.
            changes.append(i + 1);
            changes.append(" ");
            changes.append(descriptions.getJSONObject(i).getString("description"));
            changes.append("\n");
            i++;
          }
        }
        message.append(context.getResources()
            .getText(MyApplication.getResourceId("string", "new_version_name_header").intValue()));
        message.append(versionName);
        message.append("\n");
        message.append(changes);
        k++;
      }
      catch (JSONException e)
      {
        Log.e("[SoftwareUpdate]", e.getMessage());
        return built;
      }
    }
    // Reached only when every entry passed, so a failed check leaves the previous message in
    // place.
    this.updateMessage = message.toString();
    System.out.println(this.updateMessage);
    return true;
  }

  public boolean check(Context context)
  {
    String url = GameConstants.baseUrl + GameConstants.versionFile;
    // The && stops after a failed fetch, so buildUpdateMessage never walks a missing array.
    return fetchServerVersion(url) && buildUpdateMessage(context);
  }

  private JsonResponse requestServer(String url)
  {
		  HttpClient httpClient = new DefaultHttpClient();
          HttpGet request = new HttpGet(url);
          HttpResponse response;
          try {
                  response = httpClient.execute(request);
                  Log.i("[SoftwareUpdate]", "status = " + response.getStatusLine().getStatusCode());
                  System.out.println("status = " + response.getStatusLine().getStatusCode());
                  // Only a 200 status yields a JsonResponse; any other status, and any exception,
                  // ends in null.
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
