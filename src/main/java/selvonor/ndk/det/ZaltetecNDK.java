/*
 * Wraps two native routines from a separately loaded library, passing each the external storage
 * root with a trailing slash, rebuilt on every call.
 */
package selvonor.ndk.det;

import android.os.Environment;

public class ZaltetecNDK {
	static{
		System.loadLibrary("JoyRTADec");
	}
	public int joyNdkMat(byte[] IntBuff , int Width, int Height, int CameraSx, int CameraSy, int ImgWidth,int ImgHeight){
		String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		return mjoyMatFunc(IntBuff,Width,Height,CameraSx,CameraSy,ImgWidth,ImgHeight,mRootPath);
	}
	public int joyNdkDet(byte[] Watermark){
		String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";	
		// The root directory itself goes into the native parameter named as a time-file path.
		return mjoyDetFunc(Watermark, mRootPath);
	}
	public native int mjoyMatFunc(byte[] buff,int Width, int Height, int CameraSx, int CameraSy, int ImgWidth, int ImgHeight,String mRootPath);
	public native int mjoyDetFunc(byte[] Watermark,String _detTimePath);
}
