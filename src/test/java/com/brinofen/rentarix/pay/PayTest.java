/*
 * Drives the payment screens against a local RentarixServer to check that no plugin answer unlocks
 * a service on its own. The first test shows the server refusing the order on every payment choice
 * of both screens. The second feeds cancel and paid answers straight into the pay classes' private
 * handlers through reflection. The third checks that the parsers never turn a cancel, an empty
 * reply or a malformed reply into a result.
 */
package com.brinofen.rentarix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.brinofen.rentarix.ServerCalls.field;
import static com.brinofen.rentarix.ServerCalls.post;
import static com.brinofen.rentarix.ServerCalls.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alipay.android.app.sdk.AliPay;
import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.ConsultPayActivity;
import com.brinofen.rentarix.consult.activity.PatientDealActivity;
import com.brinofen.rentarix.consult.activity.PayPlatform;
import com.brinofen.rentarix.pay.util.Key;
import com.brinofen.rentarix.pay.util.Parser;
import com.unionpay.upomp.lthj.util.PluginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * The toast text the tests wait for as the sign that the server's refusal reached the screen.
	 */
	private static final String REFUSED = "payment is not available";

	private RentarixServer server;

	@Before
	public void startServer() throws Exception {
		server = new RentarixServer(RentarixServer.DEFAULT_PORT);
		server.start();
	}

	@After
	public void stop() throws Exception {
		// The paid flags are set through static calls, so they outlive a test and must be cleared
		// here, or the next test would get a paid answer.
		AliPay.setPaid(false);
		PluginHelper.setPaid(false);
		server.stop();
		AppHost.reset();
	}

	@Test
	public void payingForAHealthServiceIsRefusedByTheServerOnEveryPlatformAndUnlocksNothing() throws Exception {
		// Sets up a signed-in patient and an authenticated doctor, reads the patient's voipId, and
		// fetches the doctor's vipPriceId with an empty sickVoip. That price's service is then
		// opened.
		AppHost.signIn(server, "13900000011");
		String doctorVoip = doctor("13900000012");
		String sickVoip = field(post("icallpm/api/queryUser", "phone", "13900000011"), "voipId");
		String priceId = field(post("icallpm/vipApi/queryHealthServiceList1_7", "doctorVoip", doctorVoip, "sickVoip", ""), "vipPriceId");
		post("icallpm/vipApi/openOrCloseVip1_7", "vipPriceId", priceId);
		// the stand-ins would even answer paid: the server's refusal of the order comes first
		AliPay.setPaid(true);
		PluginHelper.setPaid(true);

		ConsultPayActivity pay = payScreen(priceId);
		for (int way : new int[] { R.id.iv_m_one, R.id.iv_m_two, R.id.iv_m_three }) {
			// The toast is reset on each pass, so waitFor sees this pass's refusal and not the
			// previous one.
			ShadowToast.reset();
			pay.findViewById(way).performClick();
			pay.findViewById(R.id.buy).performClick();
			AppHost.waitFor("the refusal", () -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
			// The screen staying open shows that the purchase did not go through.
			assertFalse(pay.isFinishing());
		}
		// This time the list is read with the patient's voipId; after all three refusals the
		// service must still be "no".
		assertEquals("no", field(post("icallpm/vipApi/queryHealthServiceList1_7", "doctorVoip", doctorVoip, "sickVoip", sickVoip), "isVip"));

		// the recharge screen offers Alipay and UnionPay: refused, no deal shown
		for (int way : new int[] { R.id.pay_platform_alipay, R.id.pay_platform_union }) {
			// A fresh PayPlatform is started on each pass, because each choice ends by finishing
			// the screen.
			Activity recharge = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PayPlatform.class)
					.putExtra("mobile", "13900000011").putExtra("product", priceId));
			recharge.findViewById(way).performClick();
			AppHost.waitFor("the recharge's end", () -> recharge.isFinishing());
			// A cancelled result and no next activity mean that no deal screen followed the
			// refusal.
			assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(recharge).getResultCode());
			assertEquals(null, Shadows.shadowOf(recharge).getNextStartedActivity());
		}
	}

	@Test
	public void aNotPaidAnswerNeverCountsAsPaidAndAPaidOneStillWaitsForTheServer() throws Exception {
		AppHost.signIn(server, "13900000013");
		ConsultPayActivity pay = payScreen("1");
		Activity deal = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PayPlatform.class)
				.putExtra("mobile", "13900000013").putExtra("product", "1"));

		// the plugins' answers as they reach the pay classes' handlers once an order is had
		UnionPay union = UnionPay.getInstance(pay);
		// The order is refused first. LaunchPlugin then delivers the plugin's answer to the
		// private mPost handler, and with the paid flag off that answer gives the cancel toast.
		union.pay("1", "13900000013", "", "", pay);
		AppHost.waitFor("the refused order", () -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
		PluginHelper.LaunchPlugin(pay, handler(union, "mPost"), new Bundle());
		AppHost.idle();
		assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
		// A cancel answer leaves the pay screen open.
		assertFalse(pay.isFinishing());

		AlipayPay ali = AlipayPay.getInstance(deal);
		ali.pay("13900000013", "1", "", "", (PayPlatform) deal);
		AppHost.waitFor("the refused order", () -> deal.isFinishing());
		// The first screen finishes once its order is refused, so the answers below go to a second
		// screen that is still open.
		Activity deal2 = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PayPlatform.class)
				.putExtra("mobile", "13900000013").putExtra("product", "1"));
		ali = AlipayPay.getInstance(deal2);
		ali.pay("13900000013", "1", "", "", (PayPlatform) deal2);
		AppHost.waitFor("the refused order", () -> deal2.isFinishing());
		// A hand-built order string. With the paid flag off, the answer AliPay returns for it must
		// lead only to the cancel toast and no deal screen.
		String order = "partner=\"2088\"&out_trade_no=\"0815\"&subject=\"vip\"";
		Handler post = handler(ali, "post");
		// The answer is posted as message what 0, with AliPay's return value as obj.
		post.sendMessage(post.obtainMessage(0, new AliPay(deal2, post).pay(order)));
		AppHost.idle();
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Shadows.shadowOf(deal2).getNextStartedActivity());

		// a test's paid answer: the health service only shows that it waits for the server's notice
		PluginHelper.setPaid(true);
		PluginHelper.LaunchPlugin(pay, handler(union, "mPost"), new Bundle());
		AppHost.idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.h12b_pay_wait_notice),
				ShadowToast.getTextOfLatestToast());
		// Finishing is expected only after the paid answer; the cancel earlier left this screen
		// open.
		assertTrue(pay.isFinishing());
		AliPay.setPaid(true);
		post.sendMessage(post.obtainMessage(0, new AliPay(deal2, post).pay(order)));
		AppHost.idle();
		Intent shown = Shadows.shadowOf(deal2).getNextStartedActivity();
		// Only the paid answer on the post handler leads on to PatientDealActivity.
		assertEquals(PatientDealActivity.class.getName(), shown.getComponent().getClassName());
	}

	@Test
	public void thePayParsersReadNoRefusalOrCancelAsPaid() throws Exception {
		String cancelled = "<?xml version='1.0' encoding='UTF-8' ?><upomp application='LanchPay.Rsp' version='1.0.0' >"
				+ "<respCode>9999</respCode><respDesc>用户取消支付</respDesc></upomp>";
		// A cancel reply parses into its code 9999 and its description; it is read as a result,
		// not rejected with an exception.
		assertEquals("9999", Parser.parseUnionResult(cancelled).getCode());
		assertEquals("用户取消支付", Parser.parseUnionResult(cancelled).getDes());
		// an answer without a code is no success either: the parser refuses it
		for (String xml : new String[] { "<upomp><respCode> </respCode></upomp>", "<upomp><respDesc>x</respDesc></upomp>", "" }) {
			try {
				// fail() throws AssertionError, which the catch for Exception does not catch, so a
				// parser that returns instead of throwing fails the test.
				Parser.parseUnionResult(xml);
				fail("read as a result: " + xml);
			} catch (Exception expected) {
				// not paid
			}
		}
		// the refused order gives no order string, and so nothing to decrypt
		assertEquals("", Parser.parseAlipayContent("{\"code\":\"-1\",\"msg\":\"" + REFUSED + "\"}"));
		assertEquals("", Parser.parseAlipayContent(""));
		assertEquals("", Parser.parseAlipayContent("<html>502</html>"));
		assertEquals("", Key.getAsecString(""));
		assertEquals("", Key.getAsecString("not an order"));
	}

	/**
	 * Starts ConsultPayActivity with the extras the pay screen reads. Only priceId varies; the
	 * month, price, service content and flag "2" are fixed.
	 */
	private ConsultPayActivity payScreen(String priceId) throws Exception {
		// as the patient's health services start it for a service the doctor invited to
		return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ConsultPayActivity.class)
				.putExtra("preHandleId", "").putExtra("month", "1").putExtra("price", "100.00")
				.putExtra("priceId", priceId).putExtra("serviceContent", "diamond").putExtra("flag", "2"));
	}

	/**
	 * Reads a private Handler field by name through reflection so the tests can post plugin
	 * answers to it. getDeclaredField searches only the object's own class, so an inherited field
	 * would not be found.
	 */
	private static Handler handler(Object pay, String field) throws Exception {
		java.lang.reflect.Field f = pay.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return (Handler) f.get(pay);
	}

	/** A doctor registered and authenticated on the server; its voipId. */
	private String doctor(String phone) throws Exception {
		// Registers the phone, saves a doctor profile, marks the doctor authenticated on the
		// server side, then reads back the voipId.
		register(server, phone);
		post("icallpm/api/saveDoctor", "phone", phone, "name", "Dr Li", "hosName", "First Hospital");
		server.authenticateDoctor(phone);
		return field(post("icallpm/api/queryUser", "phone", phone), "voipId");
	}
}
