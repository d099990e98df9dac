/*
 * Holds one local notification request as public fields, each tagged with a JsonProp name equal to
 * its field name. The JSON-taking constructors hand a JSONObject or JSON text to the
 * JsonSerializable superclass, and any JSONException raised there reaches the caller. The
 * no-argument constructor leaves every field at its Java default. toString prints all fields for
 * logging.
 */
package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.tools.json.JsonProp;
import com.tencent.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLocalNotification extends JsonSerializable {

    @JsonProp("type")
    public int type;

    @JsonProp("actionType")
    public int actionType;

    @JsonProp("iconType")
    public int iconType;

    @JsonProp("lights")
    public int lights;

    @JsonProp("ring")
    public int ring;

    @JsonProp("vibrate")
    public int vibrate;

    @JsonProp("styleID")
    public int styleID;

    /**
     * The only long field; every other numeric field is an int.
     */
    @JsonProp("builderID")
    public long builderID;

    @JsonProp("customContent")
    public String customContent;

    @JsonProp("activity")
    public String activity;

    @JsonProp("packageDownloadUrl")
    public String packageDownloadUrl;

    @JsonProp("packageName")
    public String packageName;

    @JsonProp("iconRes")
    public String iconRes;

    /**
     * date, hour and min are held as text rather than numbers, and this class does no parsing or
     * range checking of them.
     */
    @JsonProp("date")
    public String date;

    @JsonProp("hour")
    public String hour;

    @JsonProp("intent")
    public String intent;

    @JsonProp("min")
    public String min;

    @JsonProp("title")
    public String title;

    @JsonProp("content")
    public String content;

    @JsonProp("url")
    public String url;

    @JsonProp("ringRaw")
    public String ringRaw;

    @JsonProp("smallIcon")
    public String smallIcon;

    @JsonProp("category")
    public String category;

    @JsonProp("importance")
    public int importance;

    /**
     * Leaves the ints at 0, builderID at 0L and all strings null until the caller assigns them.
     */
    public MSDKLocalNotification() {
    }

    public MSDKLocalNotification(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKLocalNotification(String jsonString) throws JSONException {
        super(jsonString);
    }
    /**
     * Strings are wrapped in single quotes, and a null one prints as 'null', so an unset field and
     * the literal text null look alike here; importance is also printed inside quotes.
     */
    @Override
    public String toString() {
        return "MSDKLocalNotification{" +
                "type=" + type +
                ", actionType=" + actionType +
                ", iconType=" + iconType +
                ", lights=" + lights +
                ", ring=" + ring +
                ", vibrate=" + vibrate +
                ", styleID=" + styleID +
                ", builderID=" + builderID +
                ", content='" + content + '\'' +
                ", customContent='" + customContent + '\'' +
                ", activity='" + activity + '\'' +
                ", packageDownloadUrl='" + packageDownloadUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", iconRes='" + iconRes + '\'' +
                ", date='" + date + '\'' +
                ", hour='" + hour + '\'' +
                ", intent='" + intent + '\'' +
                ", min='" + min + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", ringRaw='" + ringRaw + '\'' +
                ", smallIcon='" + smallIcon + '\'' +
                ", category='" + category + '\'' +
                ", importance='" + importance + '\'' +
                '}';
    }
}
