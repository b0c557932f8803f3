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

		assertFalse(cover.isFinishing());
		Shadows.shadowOf(cover).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(".MainActivity", nextClass(cover));
	}

	@Test
	public void loggedInLogsInAgainAndOpensMainScreen() {
		launch();
		loggedIn("zhangsan", "123456");
		CoverActivity cover = launch();
		assertEquals(".MainActivity", nextClass(cover));
		assertEquals("1", member().getLoginStatus());
	}
}
