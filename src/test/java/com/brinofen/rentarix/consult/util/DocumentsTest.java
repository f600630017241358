/*
 * Follows one record of the record clip through its life against a local RentarixServer: made in
 * the add dialog, a gallery picture uploaded to it, the file viewed and cached, then the file and
 * the record deleted. The steps share one list and run in this order, each waiting for the list or
 * a screen to reflect the server. find searches the attachment cache for the downloaded file.
 */
package com.brinofen.rentarix.consult.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brinofen.rentarix.AppHost;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.ReadAttachmentActivity;
import com.brinofen.rentarix.consult.activity.RecordClampActivity;
import com.brinofen.rentarix.core.io.FileAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import server.RentarixServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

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
	public void aRecordIsMadeItsFileUploadedListedDownloadedAndAllDeleted() throws Exception {
		AppHost.signIn(server, "13900000041");
		// as the patient's consult tab opens the record clip
		RecordClampActivity clip = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), RecordClampActivity.class));
		ListView list = (ListView) clip.findViewById(R.id.record_clamp_list);
		clip.findViewById(R.id.record_clamp_add).performClick();
		// The add button opens a dialog whose view holds two EditTexts, filled here in order.
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ViewGroup fields = (ViewGroup) Shadows.shadowOf(form).getView();
		((EditText) fields.getChildAt(0)).setText("Knee");
		((EditText) fields.getChildAt(1)).setText("X-ray after the fall");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the single new row that carries the entered text.
		AppHost.waitFor("the new record", () -> list.getChildCount() == 1);
		assertTrue(AppHost.texts(list).contains("X-ray after the fall"));

		// a picture from the gallery goes to the file server
		byte[] picture = "a picture of a knee".getBytes("UTF-8");
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver yields these bytes for this uri, so the upload sends them.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(picture));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Item 1 of the record's menu asks for content with ACTION_GET_CONTENT; the result below
		// hands back the registered uri.
		Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = Shadows.shadowOf(clip).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Shadows.shadowOf(clip).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// h12b_record_info formatted with an empty string and a count of 1, then trimmed, is the
		// row text once one file is attached.
		String oneFile = clip.getString(R.string.h12b_record_info, "", 1).trim();
		AppHost.waitFor("the uploaded file", () -> AppHost.texts(list).toString().contains(oneFile));

		// viewed: downloaded from the file server into the attachment cache
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Item 0 opens the viewer, which downloads the file.
		Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		ReadAttachmentActivity viewer = AppHost.next(clip);
		File[] cached = new File[1];
		// Polls the attachment image cache until a non-empty file exists, then checks it holds
		// exactly the uploaded bytes.
		AppHost.waitFor("the download", () -> (cached[0] = find(new File(FileAccessor.ATTACH_IMAGE))) != null);
		assertArrayEquals(picture, Files.readAllBytes(cached[0].toPath()));

		// the file deleted on the server, then the record
		viewer.findViewById(R.id.iv_rubbish).performClick();
		AppHost.waitFor("the deleted file", () -> viewer.isFinishing());
		// The same row text with a count of 0 marks the record as left without files.
		String noFile = clip.getString(R.string.h12b_record_info, "", 0).trim();
		AppHost.waitFor("the record without file", () -> AppHost.texts(list).toString().contains(noFile));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Item 3 deletes the record; the list then empties and the empty view shows.
		Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
		AppHost.waitFor("the deleted record", () -> list.getChildCount() == 0);
		assertEquals(View.VISIBLE, clip.findViewById(R.id.record_clamp_empty).getVisibility());
	}

	/**
	 * Depth-first over dir: returns the first file with content, skipping empty files, or null
	 * when nothing has content or dir cannot be listed.
	 */
	private static File find(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				File found = f.isDirectory() ? find(f) : f.length() > 0 ? f : null;
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
