/*
 * A subscription purchase receipt holding confirmation and transaction ids, card last four digits,
 * paid-through and transaction dates, payment type, a free-trial flag and three amounts.
 * restoreFromJson copies each key that is present in the first response object. It turns both
 * dates from the "yyyy-MM-dd'T'HH:mm:ss" form into "MM/dd/yyyy" strings. Parceling writes six
 * strings, then the flag as an int, then the three amounts as doubles, and the parcel constructor
 * reads them back in that same order.
 */
package com.zentafen.android.matchcore.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.restmethod.RequestImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RFFSubscription implements Parcelable {

    public String mConfirmationNumber;
    public String mtransactionId;
    public String mlast4OfCreditCard;
    public String mPaidThroughDate;
    public String mtransactionDate;
    public String mpaymentMethodType;
    public boolean mfreetrial;
    public Double mrenewalTax;
    public Double mrenewalAmountIncludingTax;
    public Double mtotalAmountIncludingTax;


    public RFFSubscription(Parcel in) {
        mConfirmationNumber = in.readString();
        mtransactionId = in.readString();
        mlast4OfCreditCard = in.readString();
        mPaidThroughDate = in.readString();
        mtransactionDate = in.readString();
        mpaymentMethodType = in.readString();
        // The flag is written as 1 or 0, so only 1 means free trial.
        mfreetrial = in.readInt() == 1;
        // readDouble returns a primitive that is boxed here, so amounts restored from a Parcel are
        // never null.
        mrenewalTax = in.readDouble();
        mrenewalAmountIncludingTax = in.readDouble();
        mtotalAmountIncludingTax = in.readDouble();

    }

    public RFFSubscription() {

    }

    public void restoreFromJson(RequestImpl.ResponseIterator<JSONObject> response)
            throws MatchException, JSONException {
        // An empty response leaves every field unchanged. Keys that are absent keep their previous
        // values.
        if (response.hasNext()) {
            JSONObject json = response.next();
            if (json.has("transactionId")) {
				mtransactionId = json.getString("transactionId");
            }
            if (json.has("confirmationNumber")) {
                mConfirmationNumber = json.getString("confirmationNumber");
            }
            if (json.has("last4OfCreditCard")) {
				// The value is cast straight to String, so it must be a JSON string here; a
				// numeric value fails the cast.
				mlast4OfCreditCard = (String) json.get("last4OfCreditCard");
			}
            if (json.has("transactionDate")){
                String dateparse = json.getString("transactionDate");
                // Parsing uses the default time zone and reads from the start of the text, so
                // extra characters after the seconds are ignored.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy");
                Date d = null;
                try {
                    d = sdf.parse(dateparse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // When parsing fails, the exception is only printed and d stays null, so format is
                // handed null.
                mtransactionDate = output.format(d);
            }
            if (json.has("paidThrough")){
                String datetoparse = json.getString("paidThrough");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat output = new SimpleDateFormat("MM/dd/yyyy");
                Date d = null;
                try {
                    d = sdf.parse(datetoparse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mPaidThroughDate = output.format(d);
            }
            if (json.has("renewalAmountIncludingTax")) {
                // getDouble also accepts numbers sent as numeric strings.
                mrenewalAmountIncludingTax = json.getDouble("renewalAmountIncludingTax");
            }
            if (json.has("totalAmountIncludingTax")){
                mtotalAmountIncludingTax = json.getDouble("totalAmountIncludingTax");
            }
            if (json.has("renewalTax")){
                mrenewalTax = json.getDouble("renewalTax");
            }
            if (json.has("isFreeTrial")){
                mfreetrial = json.getBoolean("isFreeTrial");
            }
            if (json.has("paymentMethodType")){
                mpaymentMethodType = json.getString("paymentMethodType");
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConfirmationNumber);
        dest.writeString(mtransactionId);
        dest.writeString(mlast4OfCreditCard);
        dest.writeString(mPaidThroughDate);
        dest.writeString(mtransactionDate);
        dest.writeString(mpaymentMethodType);
        dest.writeInt(mfreetrial ? 1 : 0);
        // The three amounts are unboxed here, so all of them must be set first; any that stayed
        // null after restoreFromJson throws NullPointerException.
        dest.writeDouble(mrenewalTax);
        dest.writeDouble(mrenewalAmountIncludingTax);
        dest.writeDouble(mtotalAmountIncludingTax);
    }


    public static final Parcelable.Creator<RFFSubscription> CREATOR = new Parcelable.Creator<RFFSubscription>() {
        @Override
        public RFFSubscription createFromParcel(Parcel in) {
            return new RFFSubscription(in);
        }

        @Override
        public RFFSubscription[] newArray(int size) {
            return new RFFSubscription[size];
        }
    };

}
