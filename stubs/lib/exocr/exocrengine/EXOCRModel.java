/*
 * Stands in for the OCR SDK's ID card result (exocr.exocrengine.EXOCRModel), which is not served:
 * what was read from one side of a card (type 1 front, 2 back) and the pictures written for it.
 */
package exocr.exocrengine;

import android.os.Parcel;
import android.os.Parcelable;

public class EXOCRModel implements Parcelable {
    public int type;
    public String name = "";
    public String sex = "";
    public String nation = "";
    public String birth = "";
    public String address = "";
    public String cardnum = "";
    public String office = "";
    public String validdate = "";
    public String bitmapPath = "";
    public String facePath = "";

    public EXOCRModel() {
    }

    protected EXOCRModel(Parcel in) {
        type = in.readInt();
        name = in.readString();
        sex = in.readString();
        nation = in.readString();
        birth = in.readString();
        address = in.readString();
        cardnum = in.readString();
        office = in.readString();
        validdate = in.readString();
        bitmapPath = in.readString();
        facePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(nation);
        dest.writeString(birth);
        dest.writeString(address);
        dest.writeString(cardnum);
        dest.writeString(office);
        dest.writeString(validdate);
        dest.writeString(bitmapPath);
        dest.writeString(facePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EXOCRModel> CREATOR = new Creator<EXOCRModel>() {
        @Override
        public EXOCRModel createFromParcel(Parcel in) {
            return new EXOCRModel(in);
        }

        @Override
        public EXOCRModel[] newArray(int size) {
            return new EXOCRModel[size];
        }
    };
}
