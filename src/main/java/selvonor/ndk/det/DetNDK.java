/*
 * Wraps two native routines, passing caller arguments plus a path under external storage rebuilt
 * on each call.
 */
package selvonor.ndk.det;

import android.os.Environment;

public class DetNDK {
	
	static{
		// Runs once at class initialization, binding the native methods below before any call.
		System.loadLibrary("RTADec");
	}
	public int NdkMat(byte[] IntBuff,int Width,int Height,int CameraSx,int CameraSy,int ImgWidth,int ImgHeight,int _Mode){
		String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "SHCamera/";
		return mMatFunc(IntBuff,Width,Height,CameraSx,CameraSy,ImgWidth,ImgHeight,_Mode,mRootPath);
	}
	public int NdkDet(int Width,int Height,int Mode,byte[] Watermark){
		String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "SHCamera";		
		String detTimePath = mRootPath + "/" + "DetTime.txt";
		// Orientation is always passed as 1, and the path names DetTime.txt inside SHCamera.
		return mDetFunc(Width, Height, 1, Mode, Watermark, detTimePath);
	}
	public native int mMatFunc(byte[] buff,int Width, int Height, int CameraSx, int CameraSy, int ImgWidth, int ImgHeight,int _Mode,String mRootPath);
	public native int mDetFunc(int preWidth,int preHeight,int Orientation,int Mode ,byte[] Watermark,String _detTimePath);
}
