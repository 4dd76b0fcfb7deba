/*
 * Holds the details of one subscription order read from a server response and carries them between
 * Android components as a Parcelable. restoreFromJson fills the fields from the Payload object of
 * the first response item. writeToParcel flattens the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Dates cross the parcel
 * as millisecond values and come back as new Date objects.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestImpl;
import com.zentafen.android.matchcore.restmethod.ServerData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscription extends DataBase implements Parcelable {
    public int mBaseFeatureDays;
    public int mConfirmationNumber;
    public int mFreeTrialDays;
    public String mISOCurrencyCode;
    public Date mOrderCreateDt;
    public String mOrderPromoID;
    public Date mPaidThroughDate;
    public int mPromoOfferType;
    public long mRenewalAmountInclTax;
    public long mRenewalTaxAmount;
    public String mRenewalText;
    public long mSalesAmountInclTax;
    public long mSalesTaxAmount;

    /**
     * Reads only the first element of the iterator, so an empty iterator leaves every field
     * unchanged. Each key is copied only when it is present. An absent key keeps whatever the
     * field already held, which is zero or null on a new object. A response item without a Payload
     * key makes root.get throw JSONException.
     */
    public void restoreFromJson(RequestImpl.ResponseIterator<JSONObject> response)
            throws MatchException, JSONException {
        if (response.hasNext()) {
            final JSONObject root = response.next();
            JSONObject jsonObj = (JSONObject) (root.get("Payload"));
            if (jsonObj.has("BaseFeatureDays")) {
                mBaseFeatureDays = jsonObj.getInt("BaseFeatureDays");
            }
            if (jsonObj.has("ConfirmationNumber")) {
                mConfirmationNumber = jsonObj.getInt("ConfirmationNumber");
            }
            if (jsonObj.has("FreeTrialDays")) {
                mFreeTrialDays = jsonObj.getInt("FreeTrialDays");
            }
            if (jsonObj.has("ISOCurrencyCode")) {
                mISOCurrencyCode = (String) jsonObj.get("ISOCurrencyCode");
            }
            if (jsonObj.has("OrderCreateDt")) {
                // The server's date text is turned into a Date by ServerData.stringToDate, so the
                // expected date format is defined there, not here.
                String dateStr = (String) jsonObj.get("OrderCreateDt");
                mOrderCreateDt = ServerData.stringToDate(dateStr);
            }
            if (jsonObj.has("OrderPromoID")) {
                mOrderPromoID = (String) jsonObj.get("OrderPromoID");
            }
            if (jsonObj.has("PaidThroughDate")) {
                String dateStr = (String) jsonObj.get("PaidThroughDate");
                mPaidThroughDate = ServerData.stringToDate(dateStr);
            }
            if (jsonObj.has("PromoOfferType")) {
                mPromoOfferType = jsonObj.getInt("PromoOfferType");
            }
            if (jsonObj.has("RenewalAmountInclTax")) {
                mRenewalAmountInclTax = jsonObj.getLong("RenewalAmountInclTax");
            }
            if (jsonObj.has("RenewalTaxAmount")) {
                mRenewalTaxAmount = jsonObj.getLong("RenewalTaxAmount");
            }
            if (jsonObj.has("RenewalText")) {
                mRenewalText = (String) jsonObj.get("RenewalText");
            }
            if (jsonObj.has("SalesAmountInclTax")) {
                mSalesAmountInclTax = jsonObj.getLong("SalesAmountInclTax");
            }
            if (jsonObj.has("SalesTaxAmount")) {
                mSalesTaxAmount = jsonObj.getLong("SalesTaxAmount");
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mBaseFeatureDays);
        parcel.writeInt(mConfirmationNumber);
        parcel.writeInt(mFreeTrialDays);
        parcel.writeString(mISOCurrencyCode);
        parcel.writeLong(mOrderCreateDt.getTime());
        parcel.writeString(mOrderPromoID);
        parcel.writeLong(mPaidThroughDate.getTime());
        parcel.writeInt(mPromoOfferType);
        parcel.writeLong(mRenewalAmountInclTax);
        parcel.writeLong(mRenewalTaxAmount);
        parcel.writeString(mRenewalText);
        parcel.writeLong(mSalesAmountInclTax);
        parcel.writeLong(mSalesTaxAmount);
    }

    /**
     * The platform calls this to rebuild Subscription objects from a parcel, and it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<Subscription> CREATOR
            = new Parcelable.Creator<Subscription>() {
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    public Subscription() {
        super();
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them, so moving a single read shifts
     * every later field. Each Date is rebuilt from its stored milliseconds and keeps the same
     * instant as the one that was written.
     */
    public Subscription(Parcel in) {
        this.mBaseFeatureDays = in.readInt();
        this.mConfirmationNumber = in.readInt();
        this.mFreeTrialDays = in.readInt();
        this.mISOCurrencyCode = in.readString();
        this.mOrderCreateDt = new Date(in.readLong());
        this.mOrderPromoID = in.readString();
        this.mPaidThroughDate = new Date(in.readLong());
        this.mPromoOfferType = in.readInt();
        this.mRenewalAmountInclTax = in.readLong();
        this.mRenewalTaxAmount = in.readLong();
        this.mRenewalText = in.readString();
        this.mSalesAmountInclTax = in.readLong();
        this.mSalesTaxAmount = in.readLong();
    }
}
