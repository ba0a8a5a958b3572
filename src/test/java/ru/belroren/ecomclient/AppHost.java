package ru.belroren.ecomclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does the part of Android's work that Robolectric leaves undone: runs the services the app starts,
 * opens the activities it starts (handing results back to the one that asked), runs its AsyncTasks
 * and idles the loopers, so that broadcasts and loader results arrive, until the app rests.
 */
public class AppHost {

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		boolean resumed = true;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final ShadowApplication mShadowApp = shadowOf(mApp);
	private final PausedExecutorService mTasks = new PausedExecutorService();
	private final List<Screen> mStack = new ArrayList<>();
	/** Activities the app asked other programs for, in order. */
	public final List<IntentForResult> mOutside = new ArrayList<>();

	public AppHost() {
		ShadowPausedAsyncTask.overrideExecutor(mTasks);
	}

	/** Opens an activity as the launcher or another program would, and lets the app rest. */
	public Activity launch(Intent intent) {
		open(intent, -1);
		settle();
		return top();
	}

	/** The activity on top of the stack, or null when the app has closed. */
	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
	}

	/** Runs everything the app has set going until nothing is left to do. */
	public void settle() {
		int quiet = 0;
		for (int round = 0; round < 2000 && quiet < 3; round++) {
			if (step()) {
				quiet = 0;
			} else {
				quiet++;
				waitForLoaders();
			}
		}
	}

	private boolean step() {
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		busy |= mTasks.runAll() > 0;
		IntentForResult started = mShadowApp.getNextStartedActivityForResult();
		if (started != null) {
			mShadowApp.getNextStartedActivity();
			if (started.intent.getComponent() == null) {
				// meant for another program: kept for the test to answer
				mOutside.add(started);
				return true;
			}
			cover();
			open(started.intent, started.requestCode);
			return true;
		}
		Intent service = mShadowApp.getNextStartedService();
		if (service != null) {
			runService(service);
			return true;
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Screen screen = mStack.get(i);
			if (screen.controller.get().isFinishing()) {
				close(i);
				return true;
			}
		}
		return busy;
	}

	private void open(Intent intent, int requestCode) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
			Screen screen = new Screen(controller, intent, requestCode);
			// as Android does, an activity that finishes in onCreate is destroyed without being resumed
			if (controller.get().isFinishing()) {
				screen.resumed = false;
			} else {
				controller.start().postCreate(null).resume().visible().topActivityResumed(true);
			}
			mStack.add(screen);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void cover() {
		if (!mStack.isEmpty() && mStack.get(mStack.size() - 1).resumed) {
			Screen top = mStack.get(mStack.size() - 1);
			top.controller.pause().stop();
			top.resumed = false;
		}
	}

	private void close(int index) {
		Screen screen = mStack.remove(index);
		boolean wasTop = index == mStack.size();
		Activity activity = screen.controller.get();
		if (screen.resumed) {
			screen.controller.pause().stop();
		}
		screen.controller.destroy();
		if (wasTop && !mStack.isEmpty()) {
			Screen parent = mStack.get(mStack.size() - 1);
			if (screen.requestCode >= 0) {
				shadowOf(parent.controller.get()).receiveResult(screen.intent,
						shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			if (!parent.controller.get().isFinishing() && !parent.resumed) {
				parent.controller.restart().resume();
				parent.resumed = true;
			}
		}
	}

	private void runService(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service service = Robolectric.buildService(cls, intent).create().get();
			if (service instanceof IntentService) {
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} else {
				service.onStartCommand(intent, 0, 1);
			}
			service.onDestroy();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Support loaders run on their own thread pool: wait until it has nothing left. */
	private void waitForLoaders() {
		try {
			Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
			field.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
			for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
				Thread.sleep(10);
			}
			Thread.sleep(10);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The title and the visible texts of the top screen, and of a dialog shown over it. */
	public String describe() {
		StringBuilder b = new StringBuilder();
		Activity top = top();
		if (top == null) {
			return "(the app has closed)";
		}
		b.append(top.getClass().getSimpleName()).append(": ").append(top.getTitle()).append('\n');
		texts(top.getWindow().getDecorView(), b);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			b.append("[dialog]\n");
			texts(dialog.getWindow().getDecorView(), b);
		}
		return b.toString();
	}

	private static void texts(View view, StringBuilder b) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			b.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), b);
			}
		}
	}
}
