package kr.co.dratenex.withmobsdk;

public class DrateNexInformation {

	/** DrateNex SDK의 버전을 구분하기 위한 변수 **/
	public static final String SDK_VERSION_CODE = "3000"; // 버전코드
	public static final String SDK_VERSION = "3.0.1"; // 버전
}
