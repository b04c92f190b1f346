package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the MIDlet the way org.microemu.app.Headless does (record stores in memory) and reaches
 * its objects, which live in MicroEmulator's class loader, through reflection.
 */
public class Phone {
    public final MIDlet midlet;
    public final Object canvas;
    public final Object game;
    public final RecordStoreManager stores;

    private Phone(MIDlet midlet, RecordStoreManager stores) throws Exception {
        this.midlet = midlet;
        this.stores = stores;
        // canvas and game are read once, so a restarted MIDlet needs the new Phone that start
        // returns.
        canvas = get(midlet, "canvas");
        game = get(canvas, "game");
    }

    public static Phone start() throws Exception {
        return start(null, null);
    }

    /** stores: those of an earlier run to start over, or null; uploadUrl: the JAD's UploadURL, or null. */
    public static Phone start(RecordStoreManager stores, String uploadUrl) throws Exception {
        // The path is relative to the working directory, so tests must run from the folder that
        // holds poker.jad.
        String jad = new String(Files.readAllBytes(new File("poker.jad").toPath()), "UTF-8");
        // The regex's dot stops at the line end, so only the UploadURL line's value changes. A JAD
        // without that line stays as it is.
        if (uploadUrl != null)
            jad = jad.replaceAll("UploadURL: .*", "UploadURL: " + uploadUrl);
        // Edits go to a temporary copy, so poker.jad itself never changes.
        File jadFile = File.createTempFile("poker", ".jad");
        jadFile.deleteOnExit();
        Files.write(jadFile.toPath(), jad.getBytes("UTF-8"));

        // These are the arguments Headless would take: record stores in memory, the MIDlet class,
        // and the JAD copy for its properties.
        List<String> args = new ArrayList<String>();
        args.add("--rms");
        args.add("memory");
        args.add("com.sonyericsson.app.game.aceofspades.AOSMidlet");
        args.add("--propertiesjad");
        args.add(jadFile.getPath());
        // Kept so the wait below can tell the new MIDlet from the one already running.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        if (before != null && before.getClass().getName().endsWith("AOSMidlet"))
            onEventThread(before, () -> call(get(before, "canvas"), "exitGame")); // saves into its own record stores
        Common emulator = (Common) get(new Headless(), "emulator");
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Reusing an earlier run's stores keeps its records. Without them the run starts with
        // empty memory stores.
        if (stores != null)
            emulator.setRecordStoreManager(stores);
        emulator.initMIDlet(true);
        // Until the new canvas exists, get throws on null, and waitFor counts that as not ready
        // yet. Ready means a new MIDlet whose canvas has its table.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != before
                && get(get(MIDletBridge.getCurrentMIDlet(), "canvas"), "table") != null);
        return new Phone(MIDletBridge.getCurrentMIDlet(), emulator.getRecordStoreManager());
    }

    /** Picks the first language on the first start and waits for the main menu. */
    public static Phone startAtMenu() throws Exception {
        Phone phone = start();
        // FIRE picks the first language. start() never reuses stores here, so the language list
        // always shows at this point.
        phone.key(Canvas.FIRE);
        return phone;
    }

    /** Runs an action on the MIDlet's event thread, where the phone delivers keys and commands. */
    private static void onEventThread(MIDlet midlet, Callable<Object> action) throws Exception {
        // The array carries the action's exception out of the lambda so it can be rethrown on the
        // test thread.
        Exception[] failed = new Exception[1];
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the action after the events already queued, so keys arrive in order
        // with the phone's own events.
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                action.call();
            } catch (Exception e) {
                failed[0] = e;
            }
            // Only Exception is caught. An Error from the action skips countDown and shows up as
            // the ten-second timeout.
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS))
            throw new AssertionError("the event thread did not run the action");
        if (failed[0] != null)
            throw failed[0];
    }

    /** A key press with the key code of a game action, as the phone sends it. */
    public void key(int gameAction) throws Exception {
        // keyPressed takes the device's key code, not the game action, so the action is mapped to
        // its code first.
        int code = ((Canvas) canvas).getKeyCode(gameAction);
        onEventThread(midlet, () -> call(canvas, "keyPressed", code));
    }

    /** The left soft key of the full-screen table. */
    public void softKey() throws Exception {
        onEventThread(midlet, () -> call(canvas, "keyPressed", -6));
    }

    /** Picks the command that the field of owner holds on the current screen. */
    public void command(Object owner, String field) throws Exception {
        onEventThread(midlet, () -> {
            ((CommandListener) owner).commandAction((Command) get(owner, field), current());
            return null;
        });
    }

    /** Ends the MIDlet as its Exit does. */
    public void exit() throws Exception {
        onEventThread(midlet, () -> call(canvas, "exitGame"));
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The text of every item of the current form. */
    public String formText() {
        Form form = (Form) current();
        // For example, a form titled "Help" with one StringItem "x" gives "Help|x|". Items of
        // other kinds are left out.
        StringBuilder sb = new StringBuilder(form.getTitle()).append('|');
        for (int i = 0; i < form.size(); i++)
            if (form.get(i) instanceof StringItem)
                sb.append(((StringItem) form.get(i)).getText()).append('|');
        return sb.toString();
    }

    /** A static field of the MIDlet's own AppStorage. */
    public Object storage(String field) throws Exception {
        // Loaded through the MIDlet's class loader, because the test's own AppStorage is a
        // different class with its own static fields.
        Field f = midlet.getClass().getClassLoader().loadClass("unnamed.AppStorage").getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Row i of the high-score table. */
    public Object entry(int i) throws Exception {
        return ((java.util.Vector<?>) get(get(canvas, "table"), "entries")).elementAt(i);
    }

    public Object storageCall(String method, Class<?>[] types, Object... args) throws Exception {
        // getMethod finds only public methods with exactly these parameter types.
        Method m = midlet.getClass().getClassLoader().loadClass("unnamed.AppStorage").getMethod(method, types);
        return m.invoke(null, args);
    }

    public Object hand() throws Exception {
        return get(game, "hand");
    }

    public int credits() throws Exception {
        return (Integer) call(hand(), "getCredits");
    }

    public int bet() throws Exception {
        return (Integer) call(hand(), "getBet");
    }

    public Object handler() throws Exception {
        return get(canvas, "keyHandler");
    }

    public boolean handlerIs(String name) throws Exception {
        return handler() != null && handler().getClass().getSimpleName().equals(name);
    }

    public String[] strings() throws Exception {
        return (String[]) storage("strings");
    }

    /**
     * Stops the shuffles (the deck and the double-up draw get a Random that always gives 0) and
     * puts the given cards, as suit and rank pairs, on top of the deck in that order.
     */
    public void arrange(int... suitRank) throws Exception {
        // Only the no-argument nextInt() returns 0. Other Random methods still draw as usual.
        Random fixed = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        Object deck = get(game, "deck");
        set(deck, "rand", fixed);
        set(get(game, "dealController"), "rand", fixed);
        Object[] cards = (Object[]) get(deck, "cards");
        // For each pair k, the matching card is swapped from position k or later into position k,
        // so cards placed earlier never move. A pair with no match leaves the deck as it is. For
        // example, arrange(0, 14, 1, 14) puts the ace of suit 0 at 0 and the ace of suit 1 at 1.
        for (int k = 0; k < suitRank.length / 2; k++)
            for (int i = k; i < cards.length; i++)
                if (suit(cards[i]) == suitRank[2 * k] && rank(cards[i]) == suitRank[2 * k + 1]) {
                    Object c = cards[k];
                    cards[k] = cards[i];
                    cards[i] = c;
                }
    }

    public static int suit(Object card) throws Exception {
        return (Integer) call(card, "getSuit");
    }

    public static int rank(Object card) throws Exception {
        return (Integer) call(card, "getRank");
    }

    public static Object get(Object o, String field) throws Exception {
        // Searches from the runtime class up through its superclasses, and the first field with
        // the name wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(field)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
        throw new NoSuchFieldException(field);
    }

    public static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    public static Object call(Object o, String method, Object... args) throws Exception {
        // Matches on name and argument count only, so among overloads the first declared one with
        // that count is used. Ints arrive boxed and invoke unboxes them.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // An exception thrown by the method arrives wrapped in
                    // InvocationTargetException.
                    return m.invoke(o, args);
                }
        throw new NoSuchMethodException(method);
    }

    /** Waits up to ten seconds for the timed phases (deal, draw, double-up, blink). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                // An exception from the condition counts as "not yet" and is rethrown only once
                // the deadline has passed.
                if (condition.call())
                    return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
