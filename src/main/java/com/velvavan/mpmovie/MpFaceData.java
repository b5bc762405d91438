/*
 * Holds one face's data, built either from a face file path or from an index and a long face
 * object; the parts path is set later through SetPartsPath, and the two public flags start false
 * and true.
 */
package com.velvavan.mpmovie;

public class MpFaceData
{
	private int mIndex = 0;
	private long mFaceObject;
	private String mCompartsPath;
	private String mFacePath;
	public boolean mUseDefaultExp = false;
	public boolean mUseDecoItem = true;
	
	
	public MpFaceData(String facePath)
	{
		mFacePath = facePath;
	    mCompartsPath = null;
	    mFaceObject = 0;
	    mUseDefaultExp = false;
    mUseDecoItem = true;
	}
	
	public MpFaceData(int index, long faceObject) 
	{
		mIndex = index;
		mFaceObject = faceObject;
	    mCompartsPath = null;
	    mFacePath = null;
	    mUseDefaultExp = false;
    mUseDecoItem = true;
	}
	
	public void SetPartsPath(String comPath)
	{
	    mCompartsPath = comPath;
	}
	
	public int  GetIndex()
	{
		return mIndex;
	}
	
	public long GetFaceObject()
	{
	    return mFaceObject;
	}
	
	public 	String GetPartsPath()
	{
	    return mCompartsPath;
	}
	
	public String GetFacePath()
	{
	    return mFacePath;
	}
}
