package com.brinofen.rentarix.consult.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.brinofen.rentarix.ServerCalls.post;
import static com.brinofen.rentarix.ServerCalls.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.QRCodeActivity;
import com.brinofen.rentarix.consult.activity.RecommendActivity;
import com.brinofen.rentarix.consult.activity.SettingNumberDisplay;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.recommend.ElementView;
import com.brinofen.rentarix.consult.util.recommend.ElementViewFloatingService;
import com.brinofen.rentarix.consult.util.recommend.entity.Params;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.utils.Global;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class ConsultScreensTest {

	private RentarixServer server;

	@Before
	public void startServer() throws Exception {
		server = new RentarixServer(RentarixServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stop() throws Exception {
		server.stop();
		AppHost.reset();
	}

	@Test
	public void theDoctorsQrCodeCarriesTheAddressTheServerGives() throws Exception {
		AppHost.signIn(server, "13900000051");
		post("icallpm/api/saveDoctor", "phone", "13900000051", "name", "Dr Qi", "hosName", "East Hospital");
		HttpsConnect.getInstance().updateConsultInfo(null, "13900000051");
		// read once: the app saves its copy by deleting and inserting the row
		ConsultInfo[] saved = new ConsultInfo[1];
		AppHost.waitFor("the doctor's data", () -> (saved[0] = Global.consultUserInfo()) != null && saved[0].isDoctor());
		ConsultInfo me = saved[0];

		// as the doctor's home opens it from the QR icon
		Activity qr = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
				.putExtra(QRCodeActivity.TAGINTENT, me));
		ImageView code = (ImageView) qr.findViewById(R.id.qrcode_center);
		AppHost.waitFor("the code", () -> code.getDrawable() instanceof BitmapDrawable);
		assertTrue(AppHost.texts(qr.findViewById(android.R.id.content)).contains("East Hospital"));
		assertEquals("https://127.0.0.1:" + RentarixServer.DEFAULT_PORT + "/icallpm/qrcode?voip=" + me.getVoipId(),
				decode(((BitmapDrawable) code.getDrawable()).getBitmap()));

		// no address from the server: the screen says so and closes
		server.stop();
		Activity failed = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
				.putExtra(QRCodeActivity.TAGINTENT, me));
		AppHost.waitFor("the failure", () -> failed.isFinishing());
		assertEquals("二维码图片生成失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theChosenDisplayNumberIsTheOneTheServerGivesAndIsKept() throws Exception {
		AppHost.signIn(server, "13900000052");
		// as the enterprise contacts' menu opens it
		SettingNumberDisplay display = AppHost.start(new Intent(RuntimeEnvironment.getApplication(),
				SettingNumberDisplay.class));
		View self = display.findViewById(R.id.setting_show_num_self);
		AppHost.waitFor("the numbers", () -> self.hasOnClickListeners());
		// the server has no company or department number for this user
		assertEquals(View.GONE, display.findViewById(R.id.ll_setting_show_num_comp).getVisibility());
		assertEquals(View.GONE, display.findViewById(R.id.ll_setting_show_num_depa).getVisibility());
		self.performClick();
		View save = ((android.view.ViewGroup) MenuItemCompat.getActionView(Shadows.shadowOf(display).getOptionsMenu()
				.findItem(1))).getChildAt(0);
		save.performClick();
		assertTrue(display.isFinishing());
		assertEquals("13900000052", ConsultSQLManager.getInstance().queryNumDisplay("selectedPhoneNum"));
		assertEquals("userPhone", ConsultSQLManager.getInstance().queryNumDisplay("selectedPhoneNumName"));
	}

	@Test
	public void theRecommendersShowWhomTheUserIntroduced() throws Exception {
		AppHost.signIn(server, "13900000053");
		for (String phone : new String[] { "13900000054", "13900000055" }) {
			register(server, phone);
			post("icallpm/api/updateDoctor", "phone", phone, "introducerPhone", "13900000053");
		}
		// as the consult tab's "recommend" opens it
		Activity rec = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class));
		AppHost.waitFor("the recommenders", () -> {
			// the head is filled a little after the answer
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return AppHost.texts(rec.findViewById(R.id.top1)).contains("2人");
		});
	}

	@Test
	public void theRecommendButtonOpensThePhonesShareWithTheRecommendation() throws Exception {
		AppHost.signIn(server, "13900000056");
		Activity rec = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class));
		rec.findViewById(R.id.tv_txt_recommend).performClick();
		Intent chooser = Shadows.shadowOf(rec).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(rec.getString(R.string.share_doctor_recommend_content), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theRecommendOverlayLeavesNoWindowAfterTwoQuickAnimationsAndItsServiceStopsListeningWhenDestroyed() throws Exception {
		AppHost.signIn(server, "13900000057");
		Activity rec = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class));
		ServiceController<ElementViewFloatingService> overlay = Robolectric.buildService(ElementViewFloatingService.class,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		Params p = new Params();
		p.setEdge(40);
		p.setToX(200);
		p.setToY(300);
		// as RecommendUtil.displayIndirectData asks for it, a second time before the first animation ends
		Intent start = new Intent(ElementViewFloatingService.STARTELEMENTVIEWANIM).putExtra(ElementViewFloatingService.PARAMS, p);
		rec.sendBroadcast(start);
		rec.sendBroadcast(start);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(0, overlays(overlay.get()));

		overlay.destroy();
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertTrue(w.getBroadcastReceiver().getClass().getEnclosingClass() != ElementViewFloatingService.class);
		}
	}

	/** The animation windows the overlay service has on the screen. */
	private static int overlays(Context service) {
		int n = 0;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE)))
				.getViews()) {
			if (v instanceof FrameLayout && ((FrameLayout) v).getChildCount() > 0 && ((FrameLayout) v).getChildAt(0) instanceof ElementView) {
				n++;
			}
		}
		return n;
	}

	private static String decode(Bitmap code) throws Exception {
		int w = code.getWidth();
		int h = code.getHeight();
		int[] pixels = new int[w * h];
		code.getPixels(pixels, 0, w, 0, 0, w, h);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}
}
