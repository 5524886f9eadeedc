/*
 * Stand-in for the phone's system where Robolectric, the app's host here, does not act by itself;
 * the start and the tests use it. It launches the manifest's launcher activity, creates PlayerServ
 * as the app's binds would and hands its binder to them, delivers each intent that the app starts
 * the service with, destroys the service when it is stopped, and serves stubs/server on the port
 * that the app's server_url names.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.SimpleFileServer;
import com.torsatro.musicplayer.PlayerServ;
import com.torsatro.musicplayer.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class Phone {
	private static ServiceController<PlayerServ> service;

	/**
	 * Starts the app as the launcher does, with its service ready for binds, and runs what the start
	 * posted.
	 */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		service = null;
		service();
		ActivityController<? extends Activity> main =
				Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
		runSystem();
		return main;
	}

	/**
	 * The running PlayerServ, created first if it is not running.
	 */
	public static PlayerServ service() {
		if (service == null) {
			Application app = RuntimeEnvironment.getApplication();
			service = Robolectric.buildService(PlayerServ.class).create();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerServ.class), service.get().onBind(null));
		}
		return service.get();
	}

	/**
	 * Does what the app asked of the system since the last call, then runs what was posted to the
	 * main thread.
	 */
	public static void runSystem() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent started; (started = app.getNextStartedService()) != null;) {
			service();
			// The start id is always 1; Android counts up with each start, which matters to
			// stopSelf(int).
			service.withIntent(started).startCommand(0, 1);
		}
		boolean stopped = false;
		while (app.getNextStoppedService() != null) {
			stopped = true;
		}
		// Destroys the service even while it is bound, where Android waits for the last unbind.
		if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
			service.destroy();
			service = null;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Serves stubs/server on this machine at the port of the app's server_url.
	 */
	public static HttpServer serve() throws Exception {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
		HttpServer server = SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
				Path.of("stubs/server").toAbsolutePath(), SimpleFileServer.OutputLevel.NONE);
		server.start();
		return server;
	}
}
