/*
 * Immutable value object: three fields set once in the constructor and read through getters.
 * writeToParcel and CREATOR carry it through a Parcel in a fixed order.
 */
package com.lanmenix.RSEngine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One resource container for the engine: a file, and the part of it (start offset and size in
 * bytes) that holds the container. Parcelable, so GameViewFragment can keep an array of them in
 * its saved state.
 */
public class ResourceContainerInfo implements Parcelable {

	private String mContainerFileName;
	private int mContainerStartOffset;
	private int mContainerSize;

	public ResourceContainerInfo(String containerFileName, int containerStartOffset, int containerSize) {
		mContainerFileName = containerFileName;
		mContainerStartOffset = containerStartOffset;
		mContainerSize = containerSize;
	}

	public String getContainerFileName() {
		return mContainerFileName;
	}

	public int getContainerStartOffset() {
		return mContainerStartOffset;
	}

	public int getContainerSize() {
		return mContainerSize;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel: name, then offset, then size.
		dest.writeString(mContainerFileName);
		dest.writeInt(mContainerStartOffset);
		dest.writeInt(mContainerSize);
	}

	public static final Parcelable.Creator<ResourceContainerInfo> CREATOR = new Parcelable.Creator<ResourceContainerInfo>() {
		@Override
		public ResourceContainerInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the written order.
			return new ResourceContainerInfo(in.readString(), in.readInt(), in.readInt());
		}

		@Override
		public ResourceContainerInfo[] newArray(int size) {
			return new ResourceContainerInfo[size];
		}
	};
}
