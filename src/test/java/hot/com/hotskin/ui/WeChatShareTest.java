/*
 * Robolectric test of every WeChat share path of the report screen: the share button on the
 * overview page and on the first trait page, each for both scenes, and "send to friend" in the
 * image dialog. The first pass runs without WeChat and expects one toast per attempt with no
 * activity started. The second pass installs a fake WeChat package and expects an intent to it
 * carrying the scene, a 240x180 thumbnail and, for pages, a picture the size of the page. The
 * toast count carries over from the first pass into the second.
 */
package hot.com.hotskin.ui;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import hot.com.hotskin.R;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {
	private ReportActivity report;
	/**
	 * Toasts expected so far; it grows by one on each attempt without WeChat.
	 */
	private int toasts;

	@Test
	public void everySharePathNeedsWeChatThenSendsTheImage() throws Exception {
		report = Robolectric.buildActivity(ReportActivity.class,
				new Intent().putExtra("folder", ReportActivityTest.savedReport())).setup().get();
		// false must come first: the 2 pages times 2 scenes plus 1 dialog give 5 toasts, and that
		// count must stay at 5 once WeChat is installed.
		for (boolean installed : new boolean[] {false, true}) {
			if (installed) {
				installWeChat();
			}
			// page 0 is the report (Report), page 1 the first trait page (SingleReport)
			for (int page = 0; page < 2; page++) {
				View view = report.mViewPager.getChildAt(page);
				for (int scene = 0; scene < 2; scene++) {
					view.findViewById(R.id.btn_share1).performClick();
					// The menu item index is the scene, and it must come back as the scene extra.
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(scene);
					check(installed, scene, view);
				}
			}
			// page is null for the dialog, so check skips the picture size.
			report.findViewById(R.id.img_gongzonghao).performClick(); // the image dialog
			ShadowDialog.getLatestDialog().findViewById(R.id.image_show).performLongClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // send to friend
			check(installed, 0, null);
		}
	}

	/** WeChat as the SDK recognises it: package com.tencent.mm signed with the certificate the SDK holds. */
	private void installWeChat() throws Exception {
		// The SDK class file is read from the classpath as bytes, and the first hex run with the
		// given prefix is taken from it as text. ISO-8859-1 maps each byte to one char, so the
		// match is exact.
		byte[] sdk = getClass().getClassLoader()
				.getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class").readAllBytes();
		Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(sdk, ISO_8859_1));
		assertTrue(cert.find());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// That hex text becomes the package signature, so the SDK's signature check accepts
		// com.tencent.mm.
		wechat.signatures = new Signature[] {new Signature(cert.group())};
		shadowOf(report.getPackageManager()).installPackage(wechat);
	}

	private void check(boolean installed, int scene, View page) {
		// Takes the next started activity off the queue; it is null when nothing was started.
		Intent sent = shadowOf(report).getNextStartedActivity();
		assertEquals(installed ? 5 : ++toasts, ShadowToast.shownToastCount());
		if (!installed) {
			assertEquals(report.getString(R.string.str_wechat_not_install), ShadowToast.getTextOfLatestToast());
			assertNull(sent);
			return;
		}
		assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
		// The scene extra defaults to -1, so a missing extra fails for both scenes.
		assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
		Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals("240x180", bmp.getWidth() + "x" + bmp.getHeight());
		byte[] image = sent.getByteArrayExtra("_wximageobject_imageData");
		bmp = BitmapFactory.decodeByteArray(image, 0, image.length);
		if (page != null) { // a picture of the whole page
			// The sent picture must be the whole page, with the page view's width and height.
			assertEquals(page.getWidth() + "x" + page.getHeight(), bmp.getWidth() + "x" + bmp.getHeight());
		}
	}
}
