package data;

import android.app.Activity;

public class CommonData {

	// 앱실행 시간
	public static long g_startTime = 0, g_endTime = 0;

	// 백그라운드에 이보다 오래(초) 있다 돌아오면 Loading 부터 다시 시작
	public static final long g_delayTime = 300;

	// 주페이지
	public static boolean g_mainPage = false;

	// 로그인 페이지
	public static boolean g_loginPage = false;

	// 회원 페이지
	public static boolean g_memberPage = false;

	// 회원 정보페이지
	public static boolean g_loginInfoPage = false;

	// 설정 페이지
	public static boolean g_settingPage = false;

	// 알면 좋은 팁 페이지
	public static boolean g_tipPage = false;

	// 카메라 페이지
	public static boolean g_cameraPage = false;

	// 카메라 감지 페이지
	public static boolean g_cameradectingPage = false;

	// 이력 페이지
	public static boolean g_historyPage = false;

	// 이력확인 페이지
	public static boolean g_historyInfoPage = false;

	// 이미지 파일 업로드 페이지
	public static boolean g_imageUploadPage = false;

	// 정부문서24 발급 페이지
	public static boolean g_publicationPage = false;

	// 국민행복 카드 페이지
	public static boolean g_cknbQRPage = false;

	// 유전자 검사결과 페이지
	public static boolean g_DNAPage = false;

	// 기타 QR 페이지
	public static boolean g_otherQRPage = false;

	// 부모 액티비티
	public static Activity g_activity;

	/**
	 * Clears every page flag so that exactly one can be set for the page being shown. Start and
	 * end times and g_activity are left unchanged.
	 */
	public static void allFalse() {
		g_mainPage = false;
		g_loginPage = false;
		g_memberPage = false;
		g_loginInfoPage = false;
		g_settingPage = false;
		g_tipPage = false;
		g_cameraPage = false;
		g_cameradectingPage = false;
		g_historyPage = false;
		g_historyInfoPage = false;
		g_imageUploadPage = false;
		g_publicationPage = false;
		g_cknbQRPage = false;
		g_DNAPage = false;
		g_otherQRPage = false;
	}
}
