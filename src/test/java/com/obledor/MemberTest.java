/*
 * Tests of the account screens: login refusals, the three-page registration, its exit question,
 * password reset and change, and the mine tab's links and log-off. A screen that finishes counts
 * as success, and the codes the server sends are read from AppServer.codes.
 */
package com.obledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import appserver.AppServer;

import com.obledor.member.RegisterActivity;
import com.obledor.member.ResetPasswordActivity;
import com.obledor.member.SetPasswordActivity;
import com.obledor.member.SettingActivity;
import com.obledor.member.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberTest extends AppTest {
	/** Installs the app: its first start, whose login screen is left aside. */
	@Before
	public void install() {
		next(launch());
	}

	/**
	 * Fills both fields and taps login; whether the returned screen is finishing shows if the
	 * login was accepted.
	 */
	private static UserLoginActivity login(String userid, String pwd) {
		UserLoginActivity ul = open(UserLoginActivity.class);
		type(ul, R.id.ul_userid, userid);
		type(ul, R.id.sp_pwd, pwd);
		click(ul, R.id.ul_button_login);
		return ul;
	}

	@Test
	public void loginRefusalsShowTheirDialogAndStayLoggedOff() {
		// Each row is {userid, password, expected message}; no refusal may finish the screen or
		// set the login flag.
		String[][] cases = {{"", "123456", "用户名不能为空"}, {"zhangsan", "", "密码不能为空"}, {"zhangsan", "654321", "用户名或密码错误"}};
		for (String[] c : cases) {
			UserLoginActivity ul = login(c[0], c[1]);
			assertEquals(c[2], dialog());
			assertFalse(ul.isFinishing());
			assertEquals("0", member().getLoginStatus());
		}
	}

	@Test
	public void registerThreePagesThenLogIn() throws Exception {
		UserLoginActivity ul = open(UserLoginActivity.class);
		click(ul, R.id.ul_registernew);
		RegisterActivity rn = start(next(ul));
		type(rn, R.id.rn_mobile, "13811112222");
		type(rn, R.id.rn_uname, "zhaoliu");
		click(rn, R.id.rn_bt_ok);
		click(rn, R.id.rn_bt_getvalidcode);
		// The code sent to a number is read from the server's map, and it must have six
		// characters.
		String code = AppServer.codes.get("13811112222");
		assertEquals(6, code.length());
		// Any six-digit value except the real one is a wrong code; the choice keeps the two from
		// colliding.
		type(rn, R.id.rn_validcode, code.equals("000000") ? "111111" : "000000");
		click(rn, R.id.rn_bt_ok3);
		assertEquals("验证码不正确。", dialog());
		// The same button id serves both the code page and the password page.
		type(rn, R.id.rn_validcode, code);
		click(rn, R.id.rn_bt_ok3);
		type(rn, R.id.rn_newpwd, "ab&c 123");
		type(rn, R.id.rn_pwdcfm, "ab&c 124");
		click(rn, R.id.rn_bt_ok3);
		assertEquals("密码前后不一致。", dialog());
		type(rn, R.id.rn_pwdcfm, "ab&c 123");
		click(rn, R.id.rn_bt_ok3);
		assertEquals("注冊成功", dialog());
		assertFalse(rn.isFinishing());
		// Success leaves the screen open until the dialog's positive button is tapped.
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(rn.isFinishing());
		assertTrue(login("zhaoliu", "ab&c 123").isFinishing());
		assertEquals("1", member().getLoginStatus());
	}

	@Test
	public void registerBackAsksBeforeLeaving() throws Exception {
		RegisterActivity rn = open(RegisterActivity.class);
		click(rn, R.id.rn_back_1);
		assertEquals("退出注冊？", dialog());
		// The negative button keeps the form; the same question is asked from the second page too.
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(rn.isFinishing());
		type(rn, R.id.rn_mobile, "13866667777");
		type(rn, R.id.rn_uname, "wujiu");
		click(rn, R.id.rn_bt_ok);
		serverDown();
		click(rn, R.id.rn_bt_getvalidcode);
		assertEquals("验证码发送失败", dialog());
		click(rn, R.id.rn_back_2);
		assertEquals("退出注冊？", dialog());
		tap(AlertDialog.BUTTON_POSITIVE);
		assertTrue(rn.isFinishing());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		registered("qianqi", "old111", "13822223333");
		UserLoginActivity ul = open(UserLoginActivity.class);
		// rn_regnew on the login screen leads to the reset screen.
		click(ul, R.id.rn_regnew);
		ResetPasswordActivity rp = start(next(ul));
		type(rp, R.id.rp_mobile, "13822223333");
		click(rp, R.id.rp_bt_getvalidcode);
		type(rp, R.id.rp_validcode, AppServer.codes.get("13822223333"));
		click(rp, R.id.rp_bt_ok);
		type(rp, R.id.rp_newpwd, "new222");
		type(rp, R.id.rp_pwdcfm, "new222");
		click(rp, R.id.rp_bt_ok2);
		assertEquals("密码修改成功", dialog());
		assertTrue(rp.isFinishing());
		// The old password is then refused and the new one accepted.
		assertFalse(login("qianqi", "old111").isFinishing());
		assertTrue(login("qianqi", "new222").isFinishing());
	}

	@Test
	public void mineTabShowsUserLinksAndLogsOff() throws Exception {
		loggedIn("zhangsan", "123456");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.tab_mine);
		assertEquals("zhangsan", text(main, R.id.my_uname));
		click(main, R.id.text_about_us);
		assertEquals(".member.AboutUsActivity", nextClass(main));
		click(main, R.id.contact_no);
		Intent dial = next(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// The setting screen, started from the mine tab, links on to the password change.
		click(main, R.id.button_setting);
		SettingActivity st = start(next(main));
		click(st, R.id.st_setpassword);
		assertEquals(".member.SetPasswordActivity", nextClass(st));

		// One button logs off when logged in and opens the login screen when logged off; its label
		// shows which.
		Button bt = (Button) main.findViewById(R.id.button_login);
		assertEquals("退出登录", bt.getText().toString());
		click(main, R.id.button_login);
		assertEquals("0", member().getLoginStatus());
		assertEquals("登 录", bt.getText().toString());
		click(main, R.id.button_login);
		assertEquals(".member.UserLoginActivity", nextClass(main));
	}

	@Test
	public void changePasswordKeepsItForTheNextStart() throws Exception {
		registered("sunba", "pass01", "13833334444");
		loggedIn("sunba", "pass01");
		SetPasswordActivity sp = open(SetPasswordActivity.class);
		// Each row is {current, new, confirm, expected message}; the fields keep their text from
		// one row to the next.
		String[][] refused = {{"pass01", "", "", "密码不能为空"}, {"pass01", "pass02", "pass03", "输入密码错误"},
				{"wrong1", "pa&s 02", "pa&s 02", "密码修改失败"}};
		for (String[] c : refused) {
			type(sp, R.id.sp_pwd, c[0]);
			type(sp, R.id.sp_newpwd, c[1]);
			type(sp, R.id.sp_cfmpwd, c[2]);
			click(sp, R.id.sp_bt_ok1);
			assertEquals(c[3], dialog());
			assertFalse(sp.isFinishing());
		}
		// Only the current password is retyped; new and confirm still hold the last row's matching
		// value, which becomes the password.
		type(sp, R.id.sp_pwd, "pass01");
		click(sp, R.id.sp_bt_ok1);
		assertEquals("密码修改成功", dialog());
		assertTrue(sp.isFinishing());
		assertEquals("pa&s 02", member().getPassword());
		// A new launch logs in with the changed stored password, so the login flag stays 1.
		launch();
		assertEquals("1", member().getLoginStatus());
		assertFalse(login("sunba", "pass01").isFinishing());
	}
}
