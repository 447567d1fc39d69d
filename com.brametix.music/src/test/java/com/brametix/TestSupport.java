package com.brametix;

import com.brametix.core.LifeCycle;
import com.brametix.stubs.melon.MelonStandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * One set-up for the whole test JVM: settings, H2 and the user's home in a temporary folder, the
 * Melon stand-in on a free port (the Melon classes read its host once), tagged audio files, and the
 * e4 services a part gets from the workbench, as plain fakes.
 */
public final class TestSupport {
	private static Path home;
	private static MelonStandIn melon;

	private TestSupport() {
	}

	/** Call first in every test class (before any program class reads a setting). */
	public static synchronized Path init() {
		// Runs once per JVM; later calls return the same folder, so every test class shares one
		// home, settings file and database.
		if (home == null) {
			try {
				home = Files.createTempDirectory("brametix-test");
				// Set before any program class reads it; the delete test also finds the trash
				// under this home unless XDG_DATA_HOME is absolute.
				System.setProperty("user.home", home.toString());
				System.setProperty("brametix.config", home.resolve("brametix.properties").toString());
				System.setProperty("db.folder", home.resolve("db").toString());
				Files.createDirectories(home.resolve("Music"));
				System.setProperty("music.folders", home.resolve("Music").toString());
				melon = MelonStandIn.start(0);
				String host = "http://127.0.0.1:" + melon.port();
				System.setProperty("melon.host", host);
				System.setProperty("lyrics.host", host);
			} catch (IOException e) {
				// Wrapped because init() is called from @BeforeAll methods that declare no checked
				// exceptions.
				throw new IllegalStateException(e);
			}
		}
		return home;
	}

	/** A fresh folder under the music root. */
	public static File newFolder(String name) throws IOException {
		// The nanoTime suffix keeps folders apart, since home and the database outlive each test
		// and each class.
		return Files.createDirectories(init().resolve("Music").resolve(name + System.nanoTime())).toFile();
	}

	/** Copies the shipped 3-second MP3 into the folder and writes the given tags (null = left out). */
	public static File mp3(File folder, String fileName, String artist, String title, String album, String genre, String track)
			throws Exception {
		// The folder may not exist yet, e.g. a "sub" folder under a test folder.
		folder.mkdirs();
		File file = new File(folder, fileName);
		try (InputStream in = TestSupport.class.getResourceAsStream("/tone.mp3")) {
			// REPLACE_EXISTING lets a test write the same file name again.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		AudioFile audio = AudioFileIO.read(file);
		// The copied tone may carry no tag; this creates one so the fields can be set.
		Tag tag = audio.getTagOrCreateAndSetDefault();
		set(tag, FieldKey.ARTIST, artist);
		set(tag, FieldKey.TITLE, title);
		set(tag, FieldKey.ALBUM, album);
		set(tag, FieldKey.GENRE, genre);
		set(tag, FieldKey.TRACK, track);
		// The tags are on disk only after commit, before any parser reads the file.
		audio.commit();
		// Canonical, so it compares equal to paths built from canonical folders in the tests.
		return file.getCanonicalFile();
	}

	private static void set(Tag tag, FieldKey key, String value) throws Exception {
		if (value != null) {
			tag.setField(key, value);
		}
	}

	/** The title of the dialog answerNextDialog last answered. */
	public static volatile String answeredTitle;

	/**
	 * Presses the default button (OK/Yes) of the next modal dialog the program opens, whether it
	 * has a parent shell or not (Display.getShells() lists both).
	 */
	public static void answerNextDialog() {
		Display display = Display.getDefault();
		// The program opens the dialog later and blocks in its loop, so the press runs from a
		// timer. The timer re-arms every 300 ms until a dialog shows, and keeps polling if none
		// ever does.
		display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				for (Shell dialog : display.getShells()) {
					Button button = dialog.getDefaultButton();
					// Hidden shells and the non-modal test shell are skipped; only a visible modal
					// shell with a default button is pressed.
					if (dialog.isVisible() && button != null
							&& (dialog.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0) {
						answeredTitle = dialog.getText();
						// A Selection event on the default button acts as the user pressing it.
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				display.timerExec(300, this);
			}
		});
	}

	/**
	 * A fake e4 service: its methods do nothing (those returning boolean say true) and every call is
	 * recorded in calls as {"Type.method", arguments...}, e.g. {"IEventBroker.post", topic, data}.
	 */
	public static <T> T fake(Class<T> type, List<Object[]> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				// Object methods are answered here and not recorded: equals is identity, hashCode
				// 0, toString the type name.
				return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : type.getName();
			}
			List<Object> call = new ArrayList<>(List.of(type.getSimpleName() + "." + m.getName()));
			// The proxy passes null arguments for a method without parameters.
			call.addAll(Arrays.asList(a == null ? new Object[0] : a));
			calls.add(call.toArray());
			// A boolean method must return non-null because the proxy unboxes the result.
			return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
		}));
	}

	/** The argument after first (first == null: the first argument) of the last recorded call of that method. */
	public static Object last(List<Object[]> calls, String method, Object first) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			Object[] call = calls.get(i);
			if (call[0].equals(method) && (first == null || first.equals(call[1]))) {
				return call[first == null ? 1 : 2];
			}
		}
		throw new AssertionError(method + " " + first + " not called");
	}

	/**
	 * A context as the workbench gives a part: the shell, an application, fakes of the e4 services
	 * (recording their calls in calls), the program's own services as its LifeCycle adds them and
	 * a UISynchronize on the shell's display.
	 */
	public static IEclipseContext context(Shell shell, List<Object[]> calls) {
		IEclipseContext ctx = EclipseContextFactory.create();
		ctx.set(Shell.class, shell);
		MApplication app = MApplicationFactory.INSTANCE.createApplication();
		app.setContext(ctx);
		ctx.set(MApplication.class, app);
		for (Class<?> type : List.of(EMenuService.class, ESelectionService.class, EPartService.class, IEventBroker.class, EModelService.class)) {
			// Keyed by class name because the wildcard type rules out set(Class<T>, T); the key is
			// the same.
			ctx.set(type.getName(), fake(type, calls));
		}
		// Runs after the fakes are in, so the LifeCycle's additions can have them injected.
		ContextInjectionFactory.invoke(new LifeCycle(), ProcessAdditions.class, ctx);
		Display display = shell.getDisplay();
		ctx.set(UISynchronize.class, new UISynchronize() {
			public void syncExec(Runnable r) { display.syncExec(r); }
			public void asyncExec(Runnable r) { display.asyncExec(r); }
			protected boolean isUIThread(Thread t) { return display.getThread() == t; }
			// Runs directly with no busy indication.
			protected void showBusyWhile(Runnable r) { r.run(); }
			protected boolean dispatchEvents() { return display.readAndDispatch(); }
		});
		return ctx;
	}

	/**
	 * The part made as e4 makes it: in a child context with its own MPart (which then holds the part)
	 * and its own composite on the shell, wide and high enough for every column and row to show.
	 */
	public static <T> T part(IEclipseContext ctx, Class<T> partClass, MPart mPart) {
		IEclipseContext child = ctx.createChild();
		child.set(MPart.class, mPart);
		Composite comp = new Composite(ctx.get(Shell.class), SWT.NONE);
		// NatTable answers by visible position, so the composite is made large enough that no row
		// or column is scrolled off.
		comp.setSize(4000, 1000);
		child.set(Composite.class, comp);
		T part = ContextInjectionFactory.make(partClass, child);
		// Lays out the part's controls once it has made them, so they get their sizes.
		comp.layout(true, true);
		// Set after the part exists, as e4 does once it has made the object.
		mPart.setObject(part);
		return part;
	}

	public static <T> T part(IEclipseContext ctx, Class<T> partClass) {
		return part(ctx, partClass, MBasicFactory.INSTANCE.createPart());
	}

	/** Runs the UI loop until every background job (and the syncExec it waits for) is done, at most 20 s. */
	public static void settle() {
		Display display = Display.getDefault();
		// The loop gives up silently after 20 s even if jobs still run; the do-while dispatches at
		// least once when already idle.
		long end = System.currentTimeMillis() + 20000;
		do {
			while (display.readAndDispatch()) {
			}
			try {
				// Lets job threads run between drains of the event queue.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
		// Drains what the last job queued with asyncExec before it finished.
		while (display.readAndDispatch()) {
		}
	}
}
