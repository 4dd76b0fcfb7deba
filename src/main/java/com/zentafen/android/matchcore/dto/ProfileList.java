/*
 * Wraps a list of Wearable DataMaps and turns it into a PutDataMapRequest, so the whole list can
 * be sent through the Wearable Data Layer as one data item at a fixed path.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;

import java.util.ArrayList;

public class ProfileList extends DataBase implements Parcelable {
    public ArrayList<DataMap> dataMapArrayList;

    public ProfileList(ArrayList<DataMap> dataMapArrayList) {
        this.dataMapArrayList = dataMapArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    private String makeDataItemPath() {
        return "/profile";
    }


    /**
     * The list is stored as a single DataMap array under the key "profileList", so a reader of the
     * "/profile" item must use that same key to get it back.
     */
    public PutDataMapRequest toPutDataMapRequest() {
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(makeDataItemPath());
        DataMap dataMap = dataMapRequest.getDataMap();
        dataMap.putDataMapArrayList("profileList", dataMapArrayList);
        return dataMapRequest;
    }
}
