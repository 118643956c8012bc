// Stand-in for the Genius Scan SDK's Quadrangle, which no registry serves: four corners of a page,
// each as a fraction (0..1) of the image's width and height.
package com.thegrizzlylabs.geniusscan.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Quadrangle implements Parcelable {

    // topLeft, topRight, bottomLeft, bottomRight, x then y
    final float[] corners;

    public Quadrangle(float topLeftX, float topLeftY, float topRightX, float topRightY,
                      float bottomLeftX, float bottomLeftY, float bottomRightX, float bottomRightY) {
        corners = new float[]{topLeftX, topLeftY, topRightX, topRightY, bottomLeftX, bottomLeftY, bottomRightX, bottomRightY};
    }

    /** The corners clockwise from the top left: top left, top right, bottom right, bottom left. */
    public float[][] getPoints() {
        float[] c = corners;
        return new float[][]{{c[0], c[1]}, {c[2], c[3]}, {c[6], c[7]}, {c[4], c[5]}};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(corners);
    }

    public static final Creator<Quadrangle> CREATOR = new Creator<Quadrangle>() {
        @Override
        public Quadrangle createFromParcel(Parcel in) {
            float[] c = in.createFloatArray();
            return new Quadrangle(c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7]);
        }

        @Override
        public Quadrangle[] newArray(int size) {
            return new Quadrangle[size];
        }
    };
}
