/*
 * Tests of start-up through the cover screen: lists loaded on first start, the login screen,
 * logging in again with stored credentials, and refilling lists emptied since.
 */
package com.obledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obledor.common.Common;
import com.obledor.common.MemberCon;
import com.obledor.member.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
	@Test
	public void freshInstallLoadsListsThenLoginThenMainScreen() throws Exception {
		CoverActivity cover = launch();
		MemberCon mcon = member();
		assertEquals("1.0", mcon.getAppVersion());
		assertEquals("http://127.0.0.1:7000/app/", mcon.getServerPath());
		assertEquals("0", mcon.getLoginStatus());
		Common con = new Common(RuntimeEnvironment.getApplication());
		assertEquals(0, con.CheckAREA());
		assertEquals(0, con.CheckENUM());
		assertEquals("[广东, 广州]", con.ConvertIDtoName("4401").toString());
		assertEquals(3, con.ENUM_GetValue("trucktype").size());
		con.close();

		Intent login = Shadows.shadowOf(cover).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		UserLoginActivity ul = start(login);
		type(ul, R.id.ul_userid, "zhangsan");
		type(ul, R.id.sp_pwd, "123456");
		click(ul, R.id.ul_button_login);
		assertTrue(ul.isFinishing());
		assertEquals("1", member().getLoginStatus());

		// The cover screen stays open while the login screen runs; even a cancelled result moves
		// it on to the main screen.
		assertFalse(cover.isFinishing());
		Shadows.shadowOf(cover).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(".MainActivity", nextClass(cover));
	}

	@Test
	public void loggedInLogsInAgainAndOpensMainScreen() throws Exception {
		launch();
		// The member must exist on the server, since the next launch logs in again with the stored
		// credentials.
		registered("liwu", "pa&ss 1", "13855556666");
		loggedIn("liwu", "pa&ss 1");
		// This launch starts the main screen directly, skipping the login screen.
		CoverActivity cover = launch();
		assertEquals(".MainActivity", nextClass(cover));
		assertEquals("1", member().getLoginStatus());
	}

	@Test
	public void refusedLoginAgainOpensTheLoginScreen() {
		launch();
		loggedIn("zhangsan", "654321");
		// A stored password the server refuses shows the refusal, clears the login flag and sends
		// the user to the login screen.
		CoverActivity cover = launch();
		assertEquals("用户名或密码错误", dialog());
		assertEquals(".member.UserLoginActivity", nextClass(cover));
		assertEquals("0", member().getLoginStatus());
	}

	@Test
	public void emptyListsAreLoadedAgainAtTheNextStart() {
		launch();
		Common con = new Common(RuntimeEnvironment.getApplication());
		// Each table is emptied in turn and the next launch must refill it; both reads happen
		// before con is closed.
		con.db.delete("zt_enum", null, null);
		launch();
		int enums = con.ENUM_GetValue("trucktype").size();
		con.db.delete("zt_area", null, null);
		launch();
		String area = con.ConvertIDtoName("4401").toString();
		con.close();
		assertEquals(3, enums);
		assertEquals("[广东, 广州]", area);
	}
}
