package selvonor.ndk.det;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Passes one camera frame through the native decoder bindings and prints what they return.
 * Run with: mvn -q test -Dtest=DecoderExample
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderExample {

	@Test
	public void run() {
		int width = 64, height = 48;
		// A 4:2:0 camera frame: 64×48 gives 3072 luma bytes plus 1536 chroma bytes, 4608 in all.
		byte[] frame = new byte[width * height * 3 / 2];
		byte[] watermark = new byte[64];
		DetNDK det = new DetNDK();
		System.out.println("NdkMat: " + det.NdkMat(frame, width, height, 0, 0, width, height, 0));
		System.out.println("NdkDet: " + det.NdkDet(width, height, 0, watermark));
		ZaltetecNDK joy = new ZaltetecNDK();
		System.out.println("joyNdkMat: " + joy.joyNdkMat(frame, width, height, 0, 0, width, height));
		System.out.println("joyNdkDet: " + joy.joyNdkDet(watermark));
	}
}
