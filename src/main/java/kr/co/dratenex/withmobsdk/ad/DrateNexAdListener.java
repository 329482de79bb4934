package kr.co.dratenex.withmobsdk.ad;

/**
 * DrateNex 광고 콜백. SDK 를 쓰는 앱이 구현해서 DrateNex.openDrateNex / setDrateNexAdListener 로 넘긴다.
 */
public interface DrateNexAdListener {

	/** 광고를 띄우지 못함 (errorCode: 200 설정, 240 권한, 250 통신, 그 밖은 WebView 오류) */
	void onFailedAd(int errorCode, String message);

	/** 새 광고가 있음 */
	void onNewAd();

	/** 광고 화면 상태 (0: 열림, 100: 닫힘) */
	void onAdStatus(int status);
}
