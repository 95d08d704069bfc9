/*
 * Holds a list of price strings that Firestore can fill through the no-arg constructor and
 * getPrices, and that can cross components as a Parcel.
 */
package com.yahoo.mashebem.yoyoemojination.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Prices implements Parcelable {

    private ArrayList<String> prices;

    public Prices() {}

    public ArrayList<String> getPrices() {
        return prices;
    }

    protected Prices(Parcel in) {
        // The reader pairs with writeStringList in writeToParcel, so a null list comes back as
        // null.
        prices = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(prices);
    }

    /**
     * Android looks up this field by name to rebuild Prices objects.
     */
    public static final Creator<Prices> CREATOR = new Creator<Prices>() {
        @Override
        public Prices createFromParcel(Parcel in) {
            return new Prices(in);
        }

        @Override
        public Prices[] newArray(int size) {
            return new Prices[size];
        }
    };
}
