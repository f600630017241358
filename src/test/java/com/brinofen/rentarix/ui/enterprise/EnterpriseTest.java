/*
 * Checks the enterprise address book. Without a server, it checks the JSON parser's handling of a
 * top department with a null parent. Against a local RentarixServer, it follows an invited
 * member's confirmation, the department tree reached by a pull and clicks, a colleague's detail
 * and the choice of which number a member shows. The helpers find a level's EnterpriseListFragment
 * by its mIndex once its view exists, pull its list with the same touch sequence the
 * pull-to-refresh test uses, and read or click rows by Department name.
 */
package com.brinofen.rentarix.ui.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.SettingNumberDisplay;
import com.brinofen.rentarix.core.parser.json.JSONParserImpl;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.enterprise.Department;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.ui.LauncherUI;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import server.RentarixServer;

/** The enterprise of the server's data file (stubs/server/dictionary.txt). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseTest {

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
	public void theBookReadsATopDepartmentWhoseParentIsNull() throws Exception {
		String json = "{\"Response\":{\"head\":{\"statuscode\":\"000000\"},\"body\":{\"dept\":"
				+ "[{\"department_id\":1,\"parent_dept\":null,\"department_name\":\"HQ\"}],\"person\":[]}}}";
		// The one department must come back with parent id 0 where the JSON has null.
		Document book = new JSONParserImpl().doParser("101031", true, new ByteArrayInputStream(json.getBytes("UTF-8")));
		assertEquals(1, book.getDataList().size());
		assertEquals(0, ((Department) book.getDataList().get(0)).getParentId());
	}

	@Test
	public void anInvitedMemberConfirmsAndSeesTheDepartmentsAColleagueAndHisDetail() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13600001004");
		tabs.findViewById(R.id.biz_contact_entrance_architecture).performClick();
		EnterpriseActivity org = AppHost.next(tabs);
		assertEquals("康宁医疗集团", ((TextView) org.findViewById(R.id.company_name)).getText().toString());
		org.findViewById(R.id.confim_btn).performClick();
		// The invite state is kept as a string in the client info: confirming must move it to 2
		// and the retry button to 3.
		AppHost.waitFor("the confirmation", () -> "2".equals(Global.clientInfo().getCompanyInvite()));
		org.findViewById(R.id.enterprise_retry_invite).performClick();
		AppHost.waitFor("the membership", () -> "3".equals(Global.clientInfo().getCompanyInvite()));

		// the book comes with a pull on the departments
		EnterpriseActivity.EnterpriseListFragment top = departments(org, 0);
		// The top level stays empty until a pull asks the server for the book.
		pull(top.getPullBaseView());
		AppHost.waitFor("the departments", () -> names(top).contains("医务部") && names(top).contains("护理部"));
		// click idles the looper after the tap, and departments then waits for the level-1
		// fragment the click opens.
		click(top, "医务部");
		EnterpriseActivity.EnterpriseListFragment office = departments(org, 1);
		// Sub-departments and people both come as Department rows, so the colleague is found by
		// name in the same list.
		AppHost.waitFor("the department", () -> names(office).contains("心内科") && names(office).contains("李医生"));
		click(office, "李医生");
		EnterpriseContactDetailActivity colleague = AppHost.next(org);
		assertEquals("李医生", ((TextView) colleague.findViewById(R.id.contact_nameTv)).getText().toString());
		List<String> shown = AppHost.texts(colleague.findViewById(R.id.contact_details));
		// The list of shown texts is the assertion message, so a failure reports what the detail
		// actually displayed.
		assertTrue(shown.toString(), shown.contains("13600001002") && shown.contains("医务科长") && shown.contains("8101"));
	}

	@Test
	public void aMemberShowsHisOwnTheCompanysOrHisDepartmentsNumber() throws Exception {
		LauncherUI tabs = AppHost.signIn(server, "13600001003");
		tabs.findViewById(R.id.biz_contact_entrance_employee).performClick();
		EnterpriseContactActivity colleagues = AppHost.next(tabs);
		Shadows.shadowOf(colleagues).clickMenuItem(0);
		SettingNumberDisplay numbers = AppHost.next(colleagues);
		// the screen takes taps once it has the numbers
		AppHost.waitFor("the numbers", () -> numbers.findViewById(R.id.setting_show_num_comp).hasOnClickListeners());
		// For this member both the company row and the department row are shown, and the
		// department number was stored in the local database on load.
		assertEquals(View.VISIBLE, numbers.findViewById(R.id.ll_setting_show_num_comp).getVisibility());
		assertEquals(View.VISIBLE, numbers.findViewById(R.id.ll_setting_show_num_depa).getVisibility());
		assertEquals("01065880200", ConsultSQLManager.getInstance().queryNumDisplay("departPhone"));
		// Choosing the company number and confirming through the action view of options item 1
		// stores it as the selected number.
		numbers.findViewById(R.id.setting_show_num_comp).performClick();
		((ViewGroup) MenuItemCompat.getActionView(Shadows.shadowOf(numbers).getOptionsMenu().findItem(1))).getChildAt(0).performClick();
		assertEquals("01065880000", ConsultSQLManager.getInstance().queryNumDisplay("selectedPhoneNum"));
	}

	/** The department list of a level, once shown. */
	private static EnterpriseActivity.EnterpriseListFragment departments(EnterpriseActivity org, int level) {
		// A list because the lambda can only add to a captured object; later polls may add the
		// same fragment again, and the first match is returned.
		List<EnterpriseActivity.EnterpriseListFragment> found = new ArrayList<>();
		AppHost.waitFor("the department list " + level, () -> {
			for (Fragment f : org.getSupportFragmentManager().getFragments()) {
				if (f instanceof EnterpriseActivity.EnterpriseListFragment && f.getView() != null
						&& ((EnterpriseActivity.EnterpriseListFragment) f).mIndex == level) {
					found.add((EnterpriseActivity.EnterpriseListFragment) f);
				}
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** A finger pulls the list down and lets it go. */
	private static void pull(CCPPullToRefreshListView view) {
		// The down and first move go to the intercept handler, the last move and the lift to
		// onTouchEvent; the move from 50 to 400 carries it well past the header.
		view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		view.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 400, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static List<String> names(EnterpriseActivity.EnterpriseListFragment list) {
		List<String> names = new ArrayList<>();
		// The adapter is null before the fragment binds, which gives an empty list so waits keep
		// polling.
		ListAdapter adapter = list.getListView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Department) {
				names.add(((Department) adapter.getItem(i)).getDepartmentName());
			}
		}
		return names;
	}

	private static void click(EnterpriseActivity.EnterpriseListFragment list, String name) {
		ListView view = list.getListView();
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Department && name.equals(((Department) adapter.getItem(i)).getDepartmentName())) {
				// Passes the row's adapter view and id so the item click handler gets the same
				// arguments as from a tap.
				view.performItemClick(adapter.getView(i, null, view), i, adapter.getItemId(i));
				AppHost.idle();
				return;
			}
		}
		// Fails the test at once when no row has the name, rather than clicking nothing.
		throw new AssertionError("no row " + name);
	}
}
