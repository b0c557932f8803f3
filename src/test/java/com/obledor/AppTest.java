/*
 * Shared harness for the screen tests: the server starts once per test class, and static helpers
 * open activities, type into and tap views, read dialogs and follow started Intents. Every
 * controller opened through open and every MemberCon made through member is recorded in static
 * lists, which closeAll empties after each test. Taps idle the main looper so posted work and
 * dialogs are finished before a test inspects them.
 */
package com.obledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;

import com.obledor.common.MemberCon;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app's screens under Robolectric against the server replacement in stubs/. */
public abstract class AppTest {
	private static final List<ActivityController<?>> screens = new ArrayList<>();
	private static final List<MemberCon> stores = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws IOException {
		AppServer.start(AppServer.SEED);
	}

	/** Destroys every screen the test opened, as the system does when the app ends. */
	@After
	public void closeAll() {
		// Screens are destroyed newest first, the reverse of the order they were opened, so a
		// screen goes before the one that started it.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		screens.clear();
		for (MemberCon m : stores) {
			m.close();
		}
		stores.clear();
		// a database or cursor left open now kills the run through the app's StrictMode policy
		System.gc();
		System.runFinalization();
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> ac = Robolectric.buildActivity(c, intent);
		screens.add(ac);
		// setup runs create, start and resume and makes the activity visible, so callers get a
		// screen ready for input.
		return ac.setup().get();
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return open(c, null);
	}

	/** Launches the app as its launcher does and lets CoverActivity run its start. */
	protected static CoverActivity launch() {
		CoverActivity cover = open(CoverActivity.class);
		// idleFor also advances the looper clock, so delayed work the cover screen posts within
		// that time runs too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return cover;
	}

	/** Stores a login as a successful UserLoginActivity leaves it. */
	protected static void loggedIn(String userid, String pwd) {
		MemberCon mcon = member();
		mcon.SetUserID(userid);
		mcon.SetPassword(pwd);
		mcon.SetLoginStatus("1");
	}

	protected static MemberCon member() {
		MemberCon m = new MemberCon(RuntimeEnvironment.getApplication());
		// Recorded so closeAll closes it; each call opens its own MemberCon on the application
		// context.
		stores.add(m);
		return m;
	}

	/** Adds a member on the server, as a registration does. */
	protected static void registered(String userid, String pwd, String mobile) throws IOException {
		// The password is encoded once and sent as both password fields; cellphone and userid are
		// appended as given.
		pwd = URLEncoder.encode(pwd, "UTF-8");
		String q = "reg_new.php?step=1&dopost=regbase&cellphone=" + mobile + "&userid=" + userid + "&userpwd=" + pwd
				+ "&userpwdok=" + pwd + "&mtype=" + URLEncoder.encode("货主", "UTF-8");
		try (InputStream in = new URL("http://127.0.0.1:" + AppServer.PORT + "/app/" + q).openStream()) {
			in.readAllBytes();
		}
	}

	/** Starts the activity that an Intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// The Intent must name an explicit component, whose class name is loaded to build the
		// controller.
		return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected static Intent next(Activity a) {
		// getNextStartedActivity removes the Intent it returns, so a second call gives the
		// following one, or null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String nextClass(Activity a) {
		Intent i = next(a);
		// The short class name drops the package when it matches the app's, so results look like
		// .MainActivity.
		return i == null ? null : i.getComponent().getShortClassName();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the dialog shown last. */
	protected static void tap(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points the app at a port where no server answers, as when the network is down. */
	protected static void serverDown() {
		member().SetServerPath("http://127.0.0.1:9/app/");
	}

	/** The message of the dialog shown last, or null. */
	protected static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}
}
